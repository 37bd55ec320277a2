/*
 * Properties subclass whose getTypeInfo throws the exception returned by Metadata.notYet.
 */
package DorriRel;

public class DirectProperties extends ProviderProperties
{
	public TypeInfo[] getTypeInfo() throws DataException
	{
		throw Metadata.notYet();
	}
}

/*
 * Growable list of schemas whose no-argument toArray returns a typed SchemaInfo array instead of
 * Object[].
 */
package DorriRel;

public class SchemaInfoList extends java.util.ArrayList<SchemaInfo>
{
	public SchemaInfo[] toArray()
	{
		return toArray(new SchemaInfo[0]);
	}
}

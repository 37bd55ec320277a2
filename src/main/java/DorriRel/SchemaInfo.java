/*
 * Holds a schema name for listings; the user and description passed to the constructor are not
 * kept.
 */
package DorriRel;

public class SchemaInfo
{
	private final String schemaName;

	public SchemaInfo(String user, String schemaName, String description)
	{
		this.schemaName = schemaName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}
}

/*
 * Type the table and view metadata methods return; the constructor keeps none of its arguments.
 */
package DorriRel;

public class TableInfo
{
	public TableInfo(String catalog, String schema, String name, String type, String owner, String description, boolean system,
			java.util.List<String> properties)
	{
	}
}

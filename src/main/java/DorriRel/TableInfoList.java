/*
 * Growable list of tables that accepts a whole TableInfo array and returns a typed array.
 */
package DorriRel;

public class TableInfoList extends java.util.ArrayList<TableInfo>
{
	public void addAll(TableInfo[] tables)
	{
		// List.of rejects null elements, so an array containing null throws NullPointerException.
		addAll(java.util.List.of(tables));
	}

	public TableInfo[] toArray()
	{
		return toArray(new TableInfo[0]);
	}
}

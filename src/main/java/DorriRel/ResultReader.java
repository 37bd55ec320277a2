/*
 * Forward-only row source; a negative update count means it yields rows.
 */
package DorriRel;

public interface ResultReader extends AutoCloseable
{
	ColumnInfo[] getColumns();

	boolean next() throws Exception;

	Object getValue(int index) throws Exception;

	int getUpdateCount();
}

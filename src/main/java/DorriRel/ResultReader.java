package DorriRel;

public interface ResultReader
{
	ColumnInfo[] getColumns();

	boolean next() throws Exception;

	Object getValue(int index) throws Exception;

	/**
	 * The number of documents written, or -1 for rows.
	 */
	int getUpdateCount();

	void close() throws Exception;
}

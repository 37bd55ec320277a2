package DorriRel;

public interface ResultReader
{
	ColumnInfo[] getColumns();

	boolean next() throws Exception;

	Object getValue(int index) throws Exception;

	int getUpdateCount();

	void close() throws Exception;
}

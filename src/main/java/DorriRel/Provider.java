package DorriRel;

/**
 * What a provider doesn't implement throws UnsupportedOperationException.
 */
public interface Provider
{
	default TypeInfo[] getTypeInfo() throws Exception { return refuse(); }
	default SchemaInfo[] getSchemas(String userName) throws Exception { return refuse(); }
	default TableInfo[] getTables(String userName, String schemaName, String tableName, String[] typeFilters) throws Exception { return refuse(); }
	default ColumnInfo[] getColumns(String userName, String schemaName, String tabName, String columnFilter) throws Exception { return refuse(); }
	default ProcedureInfo[] getProcedures(String userName, String schemaName, String funcName) throws Exception { return refuse(); }
	default KeyInfo[] getPrimaryKeys(String userName, String schemaName, String tabName) throws Exception { return refuse(); }
	default IndexInfo[] getIndexes(String userName, String schemaName, String tabName) throws Exception { return refuse(); }
	default KeyInfo[] getForeignKeys(String userName, String schemaName, String tableName) throws Exception { return refuse(); }
	default IndexInfo[] getStatistics(String userName, String schemaName, String tableName) throws Exception { return refuse(); }
	default Statement prepare(StatementInfo op) throws Exception { return refuse(); }
	default ParameterMetadata getParameterMetadata(Statement operation) throws Exception { return refuse(); }
	default ResultReader execute(Statement op, ExecutionContext cur, int maxRows) throws Exception { return refuse(); }
	default void testConnection() throws Exception { refuse(); }
	default void open() throws Exception { refuse(); }
	default void close() throws Exception { refuse(); }
	default Transaction getTransaction() throws Exception { return refuse(); }
	default void addBatch(Statement connection, SqlQuery query) throws Exception { refuse(); }
	default void addBatchItem(Statement connection, SqlQuery query, ExecutionContext bInfo) throws Exception { refuse(); }
	default void endBatch() throws Exception { refuse(); }
	default int[] executeBatch() throws Exception { return refuse(); }
	default int getUpdateCount(int index) { return refuse(); }
	default Exception getError(int index) { return refuse(); }
	default int getBatchCount() { return refuse(); }

	private static <T> T refuse()
	{
		throw new UnsupportedOperationException();
	}
}

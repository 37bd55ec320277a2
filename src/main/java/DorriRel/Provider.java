/*
 * Contract for a data provider, covering metadata lookups, statement preparation and execution,
 * connection lifecycle, transactions and batches. Every method has a default that calls refuse, so
 * each one throws UnsupportedOperationException unless an implementation overrides it.
 * Implementations such as BaseProvider override only what they support and inherit the refusal for
 * the rest.
 */
package DorriRel;

public interface Provider
{
	default TypeInfo[] getTypeInfo() throws Exception { return refuse(); }
	default SchemaInfo[] getSchemas(String u) throws Exception { return refuse(); }
	default TableInfo[] getTables(String u, String s, String t, String[] f) throws Exception { return refuse(); }
	default ColumnInfo[] getColumns(String u, String s, String t, String f) throws Exception { return refuse(); }
	default ProcedureInfo[] getProcedures(String u, String s, String n) throws Exception { return refuse(); }
	default KeyInfo[] getPrimaryKeys(String u, String s, String t) throws Exception { return refuse(); }
	default IndexInfo[] getIndexes(String u, String s, String t) throws Exception { return refuse(); }
	default KeyInfo[] getForeignKeys(String u, String s, String t) throws Exception { return refuse(); }
	default IndexInfo[] getStatistics(String u, String s, String t) throws Exception { return refuse(); }
	default Statement prepare(StatementInfo op) throws Exception { return refuse(); }
	default ParameterMetadata getParameterMetadata(Statement op) throws Exception { return refuse(); }
	default ResultReader execute(Statement op, ExecutionContext c, int maxRows) throws Exception { return refuse(); }
	default void testConnection() throws Exception { refuse(); }
	default void open() throws Exception { refuse(); }
	default void close() throws Exception { refuse(); }
	default Transaction getTransaction() throws Exception { return refuse(); }
	default void addBatch(Statement op, SqlQuery q) throws Exception { refuse(); }
	default void addBatchItem(Statement op, SqlQuery q, ExecutionContext c) throws Exception { refuse(); }
	default void endBatch() throws Exception { refuse(); }
	default int[] executeBatch() throws Exception { return refuse(); }
	/**
	 * These three declare no checked exception; refuse still works here because
	 * UnsupportedOperationException is unchecked.
	 */
	default int getUpdateCount(int i) { return refuse(); }
	default Exception getError(int i) { return refuse(); }
	default int getBatchCount() { return refuse(); }

	/**
	 * Declared to return T so that callers of any result type can write return refuse(), and void
	 * callers can simply call it; it never returns because it always throws.
	 */
	private static <T> T refuse()
	{
		throw new UnsupportedOperationException();
	}
}

/*
 * Exposes a document database connection as a relational data provider. Metadata calls list
 * databases as schemas and collections and views as tables, then read columns, keys and indexes
 * through reader classes, while execute runs SQL or shell-style queries through executors.
 * Metadata and query calls borrow the connection registered under connName and switch it to the
 * target database before reading. open reloads settings and builds the three batch handlers and
 * the lookup caches, so it must run before any batch call; the batch methods then route through
 * whichever handler the last addBatch or addBatchItem chose.
 */
package DorriRel;

import java.util.HashMap;

public class MongoProvider extends BaseProvider implements Provider
{
	/**
	 * the properties of the connection.
	 */
	private ProviderProperties props;

	/**
	 * The settings of current connection.
	 */
	private MongoSettings settings;

	/**
	 * The connection name
	 */
	private String connName;

	/**
	 * Indicate whether supports the enhanced SQL syntaxes
	 */
	private boolean supportEnhancedSql = true;

	/**
	 * The mongo connection manager used to manage the connection.
	 */
	private final ConnectionManager connections = new ConnectionManager();

	/**
	 * The handler to query
	 */
	private Provider queryHandler;

	/**
	 * The handler is used to query aggregate.
	 */
	private Provider aggregateHandler;

	/**
	 * The handler is used to run commands.
	 */
	private Provider commandHandler;

	/**
	 * Set by the last addBatch or addBatchItem that matched a query part and cleared by endBatch;
	 * while it is null, endBatch, executeBatch and the per-item getters throw
	 * IllegalArgumentException.
	 */
	private Provider batchHandler;

	/**
	 * Built in open only when props is DirectProperties; addBatchItem needs it whenever
	 * existsCache has no answer.
	 */
	private SystemCatalog sysCatalog;

	/**
	 * Maps a statement name plus ".rsd" to whether sysCatalog found it, so each name is looked up
	 * once per open.
	 */
	private HashMap<String, Boolean> existsCache;

	/**
	 * Keyed by SQL text; a hit in addBatchItem replaces the incoming query with the stored one.
	 */
	private HashMap<String, SqlQuery> rewriteCache;

	/**
	 * Registers props under the name given by "_userconnection" and takes settings from the
	 * registered entry, if any; open later replaces these settings.
	 */
	public MongoProvider(ProviderProperties props)
	{
		super(props);

		this.props = props;
		this.connName = this.props.getProperty("_userconnection");
		this.connections.register(connName, props);
		ConnectionEntry conn = this.connections.getEntry(connName);
		if (conn != null)
			this.settings = conn.settings;
		// Any exception while reading SupportEnhancedSQL is swallowed, which leaves the field at
		// its initial value of true.
		try
		{
			// set the supportEnhancedSql property.
			supportEnhancedSql = Utils.toBoolean(this.props.getProperty("SupportEnhancedSQL"), true);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public TypeInfo[] getTypeInfo() throws Exception
	{
		// Requires props to be DirectProperties; any other type fails the cast with
		// ClassCastException.
		return ((DirectProperties) props).getTypeInfo();
	}

	@Override
	public SchemaInfo[] getSchemas(String userName) throws Exception
	{
		if (userName == null)
			userName = props.getUser();

		// A comma list in BrowsableSchemas replaces the server lookup, so "a,b" yields two schemas
		// without touching the connection.
		if (!Utils.isEmpty(props.getProperty("BrowsableSchemas")))
		{
			String[] schemas = Utils.split(props.getProperty("BrowsableSchemas"), ",");
			SchemaInfoList sc = new SchemaInfoList();
			for (String s : schemas)
				sc.add(new SchemaInfo(userName, s, null));
			return sc.toArray();
		}

		// get all databases.
		MongoConnection conn = connections.getConnection(connName);
		try
		{
			// Switches to the system database before CollectionReader reads the schemas. On
			// failure it returns only the configured database, or rethrows when none is set.
			conn.useDatabase(MongoConstants.SYSTEM_DATABASE);
		}
		catch (Exception ex)
		{
			// throw if the database is not set for the connection
			if (Utils.isEmpty(settings.database))
				throw ex;
			return new SchemaInfo[] { new SchemaInfo(userName, settings.database, null) };
		}
		return new CollectionReader(conn, userName).readSchemas();
	}

	@Override
	public TableInfo[] getTables(String userName, String schemaName, String tableName, String[] typeFilters) throws Exception
	{
		// if no type filters
		if (typeFilters == null)
		{
			typeFilters = new String[] { "TABLE", "VIEW" };
		}

		TableInfoList results = new TableInfoList();
		// Filters match ignoring case and unknown ones add nothing, so {"view"} lists only views;
		// a null filter list asks for both tables and views.
		for (String ts : typeFilters)
		{
			if (Utils.equalsIgnoreCase("TABLE", ts))
				listTables(userName, schemaName, results);
			if (Utils.equalsIgnoreCase("VIEW", ts))
				listViews(userName, schemaName, results);
		}
		return results.toArray();
	}

	/**
	 * Get all tables, to simulate each collection as a table.
	 */
	private void listTables(String userName, String schemaName, TableInfoList receiver) throws Exception
	{
		if (userName == null)
			userName = props.getUser();
		// An empty schema falls back to the configured database. If that is empty too, every
		// schema from getSchemas is listed, and a schema that fails is only logged at level 1.
		if (Utils.isEmpty(schemaName))
			schemaName = settings.database;

		MongoConnection conn = connections.getConnection(connName);
		CollectionReader reader = new CollectionReader(conn, userName);

		if (Utils.isEmpty(schemaName))
		{
			// List all tables in all databases.
			for (SchemaInfo s : getSchemas(userName))
				try
				{
					listTable(conn, s.getSchemaName(), reader, receiver);
				}
				catch (Exception ex)
				{
					conn.log(Utils.getMessage(ex), 1);
				}
		}
		else
		{
			listTable(conn, schemaName, reader, receiver);
		}
	}

	private static void listTable(MongoConnection conn, String schemaName, MetadataReader reader, TableInfoList receiver) throws Exception
	{
		// set the database firstly.
		conn.useDatabase(schemaName);
		// The reader was built on this same connection, so the database switch just above decides
		// which database it reads.
		receiver.addAll(reader.readTables(schemaName));
	}

	private void listViews(String userName, String schemaName, TableInfoList receiver) throws Exception
	{
		if (userName == null)
			userName = props.getUser();
		// Uses the same fallback and per-schema logging as listTables, but reads through
		// ViewReader.
		if (Utils.isEmpty(schemaName))
			schemaName = settings.database;

		MongoConnection conn = connections.getConnection(connName);
		ViewReader reader = new ViewReader(conn, userName);

		if (Utils.isEmpty(schemaName))
		{
			// List all views in all databases.
			for (SchemaInfo s : getSchemas(userName))
				try
				{
					listView(s.getSchemaName(), conn, reader, receiver);
				}
				catch (Exception ex)
				{
					conn.log(Utils.getMessage(ex), 1);
				}
		}
		else
		{
			listView(schemaName, conn, reader, receiver);
		}
	}

	private static void listView(String schemaName, MongoConnection conn, MetadataReader reader, TableInfoList receiver) throws Exception
	{
		// set the database firstly.
		conn.useDatabase(schemaName);
		receiver.addAll(reader.readViews(schemaName));
	}

	@Override
	public ColumnInfo[] getColumns(String userName, String schemaName, String tabName, String columnFilter) throws Exception
	{
		if (userName == null)
			userName = props.getUser();

		if (Utils.isEmpty(schemaName))
			schemaName = settings.database;

		if (Utils.isEmpty(schemaName))
			throw Errors.create("The Database can't be empty.");

		MongoConnection conn = connections.getConnection(connName);
		// set the database firstly.
		conn.useDatabase(schemaName);

		MetadataReader reader;
		// get the object type of the tabName
		ObjectType type = ObjectTypes.resolve(props, schemaName, tabName);
		// An unknown name is treated as an ArrayObject when it parses to a field set whose first
		// child has children of its own; any other unknown name is reported as missing.
		if (type == ObjectType.NonExists)
		{
			FieldSet fields = FieldSet.parse(new String[] { tabName }, new String[] { tabName },
					",", MongoSettings.load(props).parseOptions);
			FieldSet obj = null;
			if (fields.children != null)
				obj = fields.children.get(0);
			if (obj != null && obj.children != null && obj.children.size() != 0)
			{
				type = ObjectType.ArrayObject;
			}
			else
				throw Errors.create("The collection or view '{0}' doesn't exist.", tabName);
		}

		// View and ArrayObject types get their own readers; other collections use ViewReader only
		// when settings.useViewReader is set.
		if (type == ObjectType.View)
		{
			reader = new ViewReader(conn, userName);
		}
		else if (type == ObjectType.ArrayObject)
		{
			reader = new ArrayObjectReader(conn, userName);
		}
		else if (settings.useViewReader)
		{
			reader = new ViewReader(conn, userName);
		}
		else
		{
			reader = new CollectionReader(conn, userName);
		}
		ColumnInfo[] columns = reader.readColumns(schemaName, tabName, type);

		// The recorded label follows the resolved type, not the reader, so a collection read
		// through ViewReader is still recorded as Collection.
		if (type == ObjectType.ArrayObject)
			recordObjectType(userName, schemaName, tabName, columnFilter, "ArrayObject");
		else if (type == ObjectType.View)
			recordObjectType(userName, schemaName, tabName, columnFilter, "View");
		else
			recordObjectType(userName, schemaName, tabName, columnFilter, "Collection");

		return columns;
	}

	@Override
	public ProcedureInfo[] getProcedures(String userName, String schemaName, String funcName) throws Exception
	{
		return MetadataHelper.getProcedures((DirectProperties) props, userName, schemaName, funcName);
	}

	@Override
	public KeyInfo[] getPrimaryKeys(String userName, String schemaName, String tabName) throws Exception
	{
		if (userName == null)
			userName = props.getUser();

		if (Utils.isEmpty(schemaName))
			schemaName = settings.database;

		MongoConnection conn = connections.getConnection(connName);
		// set the database firstly.
		conn.useDatabase(schemaName);
		// Keys come from CollectionReader whether tabName names a collection or a view.
		return new CollectionReader(conn, userName).readPrimaryKeys(schemaName, tabName);
	}

	@Override
	public IndexInfo[] getIndexes(String userName, String schemaName, String tabName) throws Exception
	{
		if (userName == null)
			userName = props.getUser();

		if (Utils.isEmpty(schemaName))
			schemaName = settings.database;

		MongoConnection conn = connections.getConnection(connName);
		// set the database firstly.
		conn.useDatabase(schemaName);
		return new CollectionReader(conn, userName).readIndexes(schemaName, tabName);
	}

	@Override
	public KeyInfo[] getForeignKeys(String userName, String schemaName, String tableName) throws Exception
	{
		// Foreign keys and statistics are not derived here, so both calls return empty arrays
		// rather than null.
		return new KeyInfo[0];
	}

	@Override
	public IndexInfo[] getStatistics(String userName, String schemaName, String tableName) throws Exception
	{
		return new IndexInfo[0];
	}

	@Override
	public Statement prepare(StatementInfo op) throws Exception
	{
		return new MongoStatement(this.props, op);
	}

	@Override
	public ParameterMetadata getParameterMetadata(Statement operation) throws Exception
	{
		return null;
	}

	@Override
	public ResultReader execute(Statement op, ExecutionContext context, int maxRows) throws Exception
	{
		StatementInfo operation = op.getInfo();

		SqlQuery query = operation.getQuery();
		TableReference tr = query.getStatement() != null ? query.getStatement().getTable() : null;

		// get target schema name firstly.
		String schemaName;
		// The schema comes from the statement's table reference when it names one, and otherwise
		// from the configured database.
		if (tr != null && tr.getSchema() != null)
			schemaName = tr.getSchema();
		else
			schemaName = settings.database;

		// get the connection to execute the query.
		MongoConnection conn = null;
		// DELETE, UPDATE and INSERT go to the primary node's connection; every other statement
		// type uses the default connection.
		if (operation.getQuery().getType() == StatementType.DELETE || operation.getQuery().getType() == StatementType.UPDATE
				|| operation.getQuery().getType() == StatementType.INSERT)
		{
			// for update|delete|insert, use the primary node to execute.
			conn = connections.getNodeConnection(connName, NodeType.Primary, null);
		}
		else
		{
			conn = connections.getConnection(connName);
		}
		// set the database firstly.
		conn.useDatabase(schemaName);

		// provide a select operation.
		ExecutionResult select = null;

		// With queryPassthrough set, the SQL text must parse as a shell command, and the result is
		// returned here without reaching the SQL paths below.
		if (settings.queryPassthrough)
		{
			// Shell command
			ShellCommandParser cp = new ShellCommandParser(query.getSql());
			try
			{
				cp.parse();
			}
			catch (Exception ex)
			{
				// not a shell command, raise an exception.
				String errMsg = Errors.format("Unable to parse the shell command, {0}, {1}.", query.getSql(),
						Utils.getMessage(ex));
				// unable to parse the shell command.
				if (settings.queryPassthrough)
					errMsg = Errors.format("Only Mongo shell commands are supported when QueryPassthrough=true. Error: {0}.",
							errMsg);
				throw Errors.create(errMsg);
			}

			Executor executor = null;
			// A command with more than one call runs as a pipeline; a single call runs as a plain
			// query.
			if (cp.getCommand().getCalls().size() > 1)
				executor = new PipelineExecutor(props, conn, cp.getCommand(), null);
			else
				executor = new QueryExecutor(props, conn, cp.getCommand(), null, false);
			select = executor.execute();
			if (null != select)
				return select.getReader();
			else
			{
				conn.log(Errors.format("The query '{0}' is not supported.", query.getSql()),
						0);
				return new EmptyResultReader();
			}
		}

		if (supportEnhancedSql && operation.getQuery().getStatement() != null
				&& operation.getQuery().getStatement().getCondition() != null)
		{
			// rewrite the select statement.
			SqlQuery rewritten = new SqlQuery(operation.getQuery().getStatement());

			new QuotingRewriter().rewrite(rewritten);
			new LiteralRewriter().rewrite(rewritten);
			new SqlNormalizer(false).rewrite(rewritten);
		}

		// check if it's generated by the script engine.
		if (operation.getProperties() != null && operation.getProperties().containsKey("@scriptinfo")
				&& query.getStatement() != null)
		{
			// Statements that carry the "@scriptinfo" property run through ScriptExecutor, and
			// SELECT results are narrowed to the statement's columns by ProjectingResultReader.
			select = new ScriptExecutor(props, conn, operation, context).execute();
			if (operation.getQuery().getType() == StatementType.SELECT)
				return new ProjectingResultReader(select.getReader(), operation.getQuery().getStatement().getColumns());
			else
				return select.getReader();
		}

		// For a SELECT on a table, client-side plans are walked against the table's metadata, and
		// a count stage builder is attached when the plan needs a count.
		if (tr != null && operation.getQuery().getType() == StatementType.SELECT)
		{
			// check it's a client side query.
			if (operation.getQuery().getPlan().getOptions().isClientSide())
			{
				new ClientQueryWalker(MetadataHelper.findTable(this.props, null, schemaName, tr.getName())).walk(operation.getQuery());
			}

			if (operation.getQuery().getPlan().needsCount())
			{
				// create the $count aggregate pipe.
				operation.getQuery().getPlan().setCountBuilder(new CountStageBuilder(props, schemaName, tr.getName()));
			}
		}

		if (tr != null)
		{
			Executor executor = null;
			// A table with a mapping runs as a pipeline; otherwise QueryExecutor gets true as its
			// last argument exactly when maxRows equals 16.
			if (TableMappings.find(tr, props) != null)
				executor = new PipelineExecutor(props, conn, query.getStatement(), context);
			else
				executor = new QueryExecutor(props, conn, query.getStatement(), context, maxRows == 16);
			select = executor.execute();
		}

		// select stays null when there is no table reference, so such statements are only logged
		// at level 0 and return an empty reader.
		if (select == null)
		{
			conn.log(Errors.format("The query '{0}' is not supported.",
					query.getSql()), 0);
			return new EmptyResultReader();
		}
		else
			return select.getReader();
	}

	/**
	 * Only the switch to the configured database is checked; with no database set, obtaining the
	 * connection is the whole test. A DataException is rethrown with a hint about credentials or
	 * the database, and other exceptions pass through.
	 */
	@Override
	public void testConnection() throws Exception
	{
		// get connection from connection manager
		MongoConnection conn = connections.getConnection(connName);
		/* execute the test connection */
		try
		{
			// set the database firstly.
			if (!Utils.isEmpty(settings.database))
				conn.useDatabase(settings.database);
		}
		catch (DataException ex)
		{
			throw Errors.create("Test connection failed with error: {0}. This could be caused by incorrect credentials or an invalid Database in the connection settings.", Utils.getMessage(ex));
		}
	}

	@Override
	public void open() throws Exception
	{
		// re-load the settings.
		settings = MongoSettings.load(props);
		// initialize runs on the freshly loaded settings, which replace those taken in the
		// constructor.
		settings.initialize();

		// create the mongo connection.
		MongoConnection conn = connections.getConnection(connName);

		// handle the direct connection
		if (props instanceof DirectProperties)
		{
			super.open();
		}

		if (!Utils.isEmpty(conn.getOptions().initScript))
		{
			// The init script's result is kept on the connection options.
			conn.getOptions().initScriptResult = new InitScriptRunner(new ScriptHost(props, conn), conn.getOptions().initScript).run();
		}

		// Handlers and caches are rebuilt on each open, so batch routing and cached lookups do not
		// carry over between opens.
		queryHandler = new FindBatchHandler(props, conn);
		aggregateHandler = new AggregateBatchHandler(props, conn);
		commandHandler = new CommandBatchHandler(props, conn);
		if (props instanceof DirectProperties)
			this.sysCatalog = new SystemCatalog((DirectProperties) props, null);
		existsCache = new HashMap<String, Boolean>();
		rewriteCache = new HashMap<String, SqlQuery>();
	}

	@Override
	public void close() throws Exception
	{
		connections.release(connName);
	}

	@Override
	public Transaction getTransaction() throws Exception
	{
		return null;
	}

	@Override
	public void addBatch(Statement statement, SqlQuery query) throws Exception
	{
		// Routing prefers the find part, then the aggregate part, then the command part; a query
		// with none of them leaves batchHandler as it was.
		if (query.getFindPart() != null)
		{
			queryHandler.addBatch(statement, query);
			this.batchHandler = queryHandler;
		}
		else if (query.getAggregatePart() != null)
		{
			aggregateHandler.addBatch(statement, query);
			this.batchHandler = aggregateHandler;
		}
		else if (query.getCommandPart() != null)
		{
			commandHandler.addBatch(statement, query);
			this.batchHandler = commandHandler;
		}
		
	}

	@Override
	public void addBatchItem(Statement statement, SqlQuery query, ExecutionContext context) throws Exception
	{
		// Runs only when no handler is chosen yet. For statement name "orders" the key is
		// "orders.rsd", which is looked up once in sysCatalog and then cached.
		if (this.batchHandler == null)
		{
			// try to find in the system collection.
			String lookupKey = query.getStatement().getName() + "." + "rsd";
			boolean exists = false;
			if (this.existsCache.containsKey(lookupKey))
			{
				exists = existsCache.get(lookupKey);
			} 
			else
			{
				exists = this.sysCatalog.find(lookupKey) != null;
				this.existsCache.put(lookupKey, exists);
			}
			// When the name is found, a query already stored under the same SQL text replaces the
			// incoming one.
			if (exists)
			{
				if (this.rewriteCache.containsKey(query.getSql()))
					query = rewriteCache.get(query.getSql());
			}
		}

		if (query.getFindPart() != null)
		{
			queryHandler.addBatchItem(statement, query, context);
			this.batchHandler = queryHandler;
		}
		else if (query.getAggregatePart() != null)
		{
			aggregateHandler.addBatchItem(statement, query, context);
			this.batchHandler = aggregateHandler;
		}
		else if (query.getCommandPart() != null)
		{
			commandHandler.addBatchItem(statement, query, context);
			this.batchHandler = commandHandler;
		}
		// Throws only when neither this call nor an earlier one chose a handler.
		if (this.batchHandler == null)
			throw new IllegalArgumentException(Errors.format("Invalid batch operation."));
	}

	@Override
	public void endBatch() throws Exception
	{
		if (this.batchHandler == null)
			throw new IllegalArgumentException(Errors.format("Invalid batch operation."));
		this.batchHandler.endBatch();
		// Because the handler is cleared here, executeBatch and the getters throw after endBatch,
		// so results must be read before it is called.
		this.batchHandler = null;
	}

	@Override
	public int[] executeBatch() throws Exception
	{
		if (this.batchHandler == null)
			throw new IllegalArgumentException(Errors.format("Invalid batch operation."));
		return this.batchHandler.executeBatch();
	}

	@Override
	public int getUpdateCount(int index)
	{
		if (this.batchHandler == null)
			throw new IllegalArgumentException(Errors.format("Invalid batch operation."));
		return this.batchHandler.getUpdateCount(index);
	}

	@Override
	public Exception getError(int index)
	{
		if (this.batchHandler == null)
			throw new IllegalArgumentException(Errors.format("Invalid batch operation."));
		return this.batchHandler.getError(index);
	}

	@Override
	public int getBatchCount()
	{
		if (this.batchHandler == null)
			throw new IllegalArgumentException(Errors.format("Invalid batch operation."));
		return this.batchHandler.getBatchCount();
	}

}

/*
 * Turns Mongo query results into rows for a ResultReader. QueryCursor opens a find on the
 * collection a QuerySpec names, applying its read preference, filter, sort and limit. It hands the
 * iterator to CommandResult, which asks a RowMapper to turn each document into an Object[] in
 * FieldSet column order. RowMapper walks each column path through nested documents and converts
 * BSON values into JDBC-friendly Java values. Command running, JSON schema parsing,
 * FieldSet.arrayOf and FieldSet.parse throw "not supported yet".
 */
package DorriRel;

import java.util.*;

import org.bson.Document;
import org.bson.types.*;

import com.mongodb.ReadPreference;

class CommandResult implements ResultReader
{
	private final Iterator<Document> documents;
	private final RowMapper mapper;
	private Object[] row;

	CommandResult(Iterator<Document> documents, RowMapper mapper)
	{
		this.documents = documents;
		this.mapper = mapper;
	}

	public ColumnInfo[] getColumns() { return mapper.fields.columns; }
	/**
	 * Holds the mapped current row, or null once the iterator is exhausted, so getValue is only
	 * meaningful after next returned true.
	 */
	public boolean next() { return (row = documents.hasNext() ? mapper.map(documents.next()) : null) != null; }
	public Object getValue(int index) { return row[index]; }
	/**
	 * -1 marks a row-producing result; JdbcStatement.run builds a ResultSet only when the count is
	 * negative.
	 */
	public int getUpdateCount() { return -1; }
	/**
	 * The driver's cursor iterator is closeable, so closing the result releases the server cursor;
	 * a plain iterator needs nothing.
	 */
	public void close() throws Exception { if (documents instanceof AutoCloseable c) c.close(); }
}

class QueryCursor extends CommandResult
{
	QueryCursor(MongoConnection connection, QuerySpec spec, RowMapper mapper)
	{
		// A limit of 0 means no limit to the Mongo driver.
		super(connection.client.getDatabase(spec.database).getCollection(spec.collection).withReadPreference(spec.readOptions)
				.find(spec.filter).sort(spec.sort).limit(spec.limit).iterator(), mapper);
	}
}

class QuerySpec
{
	final String database, collection;
	final ReadPreference readOptions;
	/**
	 * Set by the caller after construction and read once when QueryCursor opens the find.
	 */
	Document filter, sort;
	int limit;

	QuerySpec(String database, String collection, ReadPreference readOptions)
	{
		this.database = database;
		this.collection = collection;
		this.readOptions = readOptions;
	}
}

class CommandRunner
{
	CommandRunner(MongoConnection connection)
	{
	}

	CommandResult run(String command, FieldSet[] projections, Object... args) throws DataException
	{
		throw Metadata.notYet();
	}
}

class RowMapper
{
	private final MongoSettings options;
	final FieldSet fields;

	RowMapper(MongoSettings options, FieldSet fields)
	{
		this.options = options;
		this.fields = fields;
	}

	Object[] map(Document document)
	{
		// One slot per path; a path missing from the document leaves its slot null.
		Object[] row = new Object[fields.paths.length];
		for (int i = 0; i < row.length; i++)
		{
			Object v = valueAt(document, fields.paths[i]);
			// Nested documents and arrays become JSON text. The value is wrapped as {"a": v} and
			// serialized, then the leading {"a": and trailing } are stripped, leaving just the
			// value's JSON, e.g. [1, 2] for a list. Dates become Timestamps, Decimal128 becomes
			// BigDecimal and ObjectId its hex string; other values pass through.
			row[i] = v instanceof Document || v instanceof List ? new Document("a", v).toJson().replaceAll("^\\{\"a\": |}$", "")
					: v instanceof Date d ? new java.sql.Timestamp(d.getTime()) : v instanceof Decimal128 d ? d.bigDecimalValue()
							: v instanceof ObjectId ? v.toString() : v;
		}
		return row;
	}

	Object valueAt(Document document, String path)
	{
		Object value = document;
		// parseOptions is the path separator, "." by default, quoted so it matches literally;
		// "address.city" reads document.address.city. Stepping into anything that is not a
		// document yields null for the rest of the path.
		for (String part : path.split(java.util.regex.Pattern.quote(options.parseOptions)))
			value = value instanceof Document d ? d.get(part) : null;
		return value;
	}
}

class FieldSet
{
	final ColumnInfo[] columns;
	final String[] paths;
	List<FieldSet> children;

	private FieldSet(ColumnInfo[] columns, String[] paths)
	{
		this.columns = columns;
		this.paths = paths;
	}

	static FieldSet of(String[] names, String[] paths)
	{
		// Columns built from bare names are all typed VARCHAR.
		return new FieldSet(Arrays.stream(names).map(n -> new ColumnInfo(n, java.sql.Types.VARCHAR)).toArray(ColumnInfo[]::new), paths);
	}

	static FieldSet of(ColumnInfo[] columns)
	{
		// Each column's name doubles as the document path it reads.
		return new FieldSet(columns, Arrays.stream(columns).map(ColumnInfo::getName).toArray(String[]::new));
	}

	static FieldSet[] arrayOf(String[] names, String[] paths) throws DataException
	{
		throw Metadata.notYet();
	}

	static FieldSet parse(String[] names, String[] paths, String separator, String pathSeparator) throws DataException
	{
		throw Metadata.notYet();
	}

	int indexOf(String name)
	{
		// Searches paths, not column names, and gives -1 when the path is absent.
		return Arrays.asList(paths).indexOf(name);
	}
}

class DocumentBuilder
{
	private Document document;

	DocumentBuilder(Document document)
	{
		this.document = document;
	}

	void begin()
	{
		// Creates an empty document only when none was supplied; a given document is built on in
		// place.
		if (document == null)
			document = new Document();
	}

	void end()
	{
	}

	Document toDocument()
	{
		return document;
	}
}

abstract class ObjectLoader
{
	MongoConnection connection;
	String catalog, databaseName;

	public abstract TableInfo[] loadTables() throws DataException;
}

class JsonSchemaParser
{
	static Vector<SchemaField> parse(String json, String prefix) throws DataException
	{
		throw Metadata.notYet();
	}
}

class SchemaField
{
	String description;
}

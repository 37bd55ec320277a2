package DorriRel;

import java.util.*;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import org.bson.Document;
import org.bson.types.*;

import com.mongodb.ReadPreference;

/**
 * Rows of documents, read along a mapper's paths.
 */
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

	/**
	 * The documents, with a column for each of their fields.
	 */
	static CommandResult of(MongoSettings options, List<Document> documents)
	{
		return new CommandResult(documents.iterator(), new RowMapper(options, FieldSet.of(CollectionReader.columnsOf(documents))));
	}

	public ColumnInfo[] getColumns() { return mapper.fields.columns; }
	public boolean next() { return (row = documents.hasNext() ? mapper.map(documents.next()) : null) != null; }
	public Object getValue(int index) { return row[index]; }
	public int getUpdateCount() { return -1; }
	public void close() { }
}

/**
 * The documents of a find that the spec keeps.
 */
class QueryCursor extends CommandResult
{
	QueryCursor(MongoConnection connection, QuerySpec spec, RowMapper mapper)
	{
		super(StreamSupport.stream(connection.client.getDatabase(spec.database).getCollection(spec.collection).withReadPreference(spec.readOptions)
				.find(spec.filter).sort(spec.sort).limit(spec.limit).spliterator(), false).filter(spec.keep).iterator(), mapper);
	}
}

class QuerySpec
{
	final String database, collection;
	final ReadPreference readOptions;
	Document filter, sort;
	int limit;
	Predicate<Document> keep = d -> true;

	QuerySpec(String database, String collection, ReadPreference readOptions)
	{
		this.database = database;
		this.collection = collection;
		this.readOptions = readOptions;
	}
}

/**
 * Runs a command that answers with a cursor, its rows read along the projections.
 */
class CommandRunner
{
	private final MongoConnection connection;

	CommandRunner(MongoConnection connection)
	{
		this.connection = connection;
	}

	CommandResult run(String command, FieldSet[] projections, Object[] args)
	{
		Document reply = connection.client.getDatabase((String) args[0]).runCommand(new Document(command, 1));
		return new CommandResult(reply.get("cursor", Document.class).getList("firstBatch", Document.class).iterator(), new RowMapper(
				connection.getOptions(), FieldSet.of(Arrays.stream(projections).flatMap(p -> Arrays.stream(p.columns)).toArray(ColumnInfo[]::new))));
	}
}

/**
 * A document's values along the field paths, as JDBC gives them: a nested document or an array as JSON text.
 */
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
		Object[] row = new Object[fields.paths.length];
		for (int i = 0; i < row.length; i++)
		{
			Object v = valueAt(document, fields.paths[i]);
			row[i] = v instanceof Document d ? d.toJson() : v instanceof List ? new Document("a", v).toJson().replaceAll("^\\{\"a\": |}$", "")
					: v instanceof Date d ? new java.sql.Timestamp(d.getTime()) : v instanceof Decimal128 d ? d.bigDecimalValue()
							: v instanceof ObjectId ? v.toString() : v;
		}
		return row;
	}

	Object valueAt(Document document, String path)
	{
		Object value = document;
		for (String part : path.split(java.util.regex.Pattern.quote(options.parseOptions)))
			value = value instanceof Document d ? d.get(part) : null;
		return value;
	}
}

/**
 * Named field paths; parsed, each path's first part with the rest as its child.
 */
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
		return new FieldSet(Arrays.stream(names).map(n -> new ColumnInfo(n, java.sql.Types.VARCHAR)).toArray(ColumnInfo[]::new), paths);
	}

	static FieldSet of(ColumnInfo[] columns)
	{
		return new FieldSet(columns, Arrays.stream(columns).map(ColumnInfo::getName).toArray(String[]::new));
	}

	static FieldSet[] arrayOf(String[] names, String[] paths)
	{
		FieldSet[] sets = new FieldSet[names.length];
		for (int i = 0; i < names.length; i++)
			sets[i] = of(new String[] { names[i] }, new String[] { paths[i] });
		return sets;
	}

	static FieldSet parse(String[] names, String[] paths, String separator, String pathSeparator)
	{
		FieldSet root = of(names, paths);
		root.children = new ArrayList<FieldSet>();
		for (String path : paths)
		{
			String[] parts = path.split(java.util.regex.Pattern.quote(pathSeparator), 2);
			FieldSet child = of(parts[0]);
			child.children = parts.length > 1 ? List.of(of(parts[1])) : List.of();
			root.children.add(child);
		}
		return root;
	}

	private static FieldSet of(String path)
	{
		return of(new String[] { path }, new String[] { path });
	}

	int indexOf(String name)
	{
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

/**
 * A validator's $jsonSchema: the root, then its properties.
 */
class JsonSchemaParser
{
	static Vector<SchemaField> parse(String json, String prefix) throws DataException
	{
		Vector<SchemaField> fields = new Vector<SchemaField>();
		try
		{
			Document schema = Document.parse(json).get("$jsonSchema", Document.class);
			Document properties = schema == null ? null : schema.get("properties", Document.class);
			if (schema != null)
				fields.add(new SchemaField(prefix, schema.getString("description")));
			for (String name : properties == null ? Set.<String> of() : properties.keySet())
				fields.add(new SchemaField(prefix + name, properties.get(name, Document.class).getString("description")));
		}
		catch (RuntimeException ex)
		{
			throw Errors.create(Utils.getMessage(ex));
		}
		return fields;
	}
}

class SchemaField
{
	final String name, description;

	SchemaField(String name, String description)
	{
		this.name = name;
		this.description = description;
	}
}

package DorriRel;

import java.sql.Types;
import java.util.*;

import org.bson.Document;
import org.bson.types.Decimal128;

import com.mongodb.client.MongoDatabase;

abstract class MetadataReader
{
	protected final MongoConnection connection;
	protected final String user;

	MetadataReader(MongoConnection connection, String user)
	{
		this.connection = connection;
		this.user = user;
	}

	abstract TableInfo[] readTables(String schema) throws DataException;

	abstract TableInfo[] readViews(String schema) throws DataException;

	abstract ColumnInfo[] readColumns(String schema, String table, ObjectType type);
}

/**
 * Tables from the CollectionLoader; columns from a sample of the documents.
 */
class CollectionReader extends MetadataReader
{
	CollectionReader(MongoConnection connection, String user)
	{
		super(connection, user);
	}

	SchemaInfo[] readSchemas()
	{
		SchemaInfoList schemas = new SchemaInfoList();
		for (String name : connection.client.listDatabaseNames())
			schemas.add(new SchemaInfo(user, name, null));
		return schemas.toArray();
	}

	TableInfo[] readTables(String schema) throws DataException
	{
		return loader(schema).loadTables();
	}

	TableInfo[] readViews(String schema) throws DataException
	{
		return loader(schema).loadViews();
	}

	private CollectionLoader loader(String schema)
	{
		CollectionLoader loader = new CollectionLoader();
		loader.connection = connection;
		loader.databaseName = schema;
		return loader;
	}

	ColumnInfo[] readColumns(String schema, String table, ObjectType type)
	{
		return columnsOf(sample(connection.client.getDatabase(schema), table));
	}

	Iterable<Document> sample(MongoDatabase database, String table)
	{
		return database.getCollection(table).find().limit(100);
	}

	KeyInfo[] readPrimaryKeys(String schema) throws DataException
	{
		return Arrays.stream(readTables(schema)).map(t -> new KeyInfo(t.getName(), "_id")).toArray(KeyInfo[]::new);
	}

	IndexInfo[] readIndexes(String schema, String table)
	{
		ArrayList<IndexInfo> indexes = new ArrayList<IndexInfo>();
		for (Document index : connection.client.getDatabase(schema).getCollection(table).listIndexes())
			for (String column : index.get("key", Document.class).keySet())
				indexes.add(new IndexInfo(table, index.getString("name"), column));
		return indexes.toArray(new IndexInfo[0]);
	}

	/**
	 * A column for each field, nested documents flattened to a.b, the SQL type from the first value that isn't null.
	 */
	static ColumnInfo[] columnsOf(Iterable<Document> documents)
	{
		LinkedHashMap<String, Integer> types = new LinkedHashMap<String, Integer>();
		for (Document document : documents)
			flatten("", document, types);
		return types.entrySet().stream().map(e -> new ColumnInfo(e.getKey(), e.getValue() == Types.NULL ? Types.VARCHAR : e.getValue()))
				.toArray(ColumnInfo[]::new);
	}

	private static void flatten(String prefix, Document document, Map<String, Integer> types)
	{
		document.forEach((name, v) -> {
			if (v instanceof Document nested)
				flatten(prefix + name + ".", nested, types);
			else
				types.merge(prefix + name, v == null ? Types.NULL : v instanceof Integer ? Types.INTEGER : v instanceof Long ? Types.BIGINT
						: v instanceof Double ? Types.DOUBLE : v instanceof Boolean ? Types.BOOLEAN : v instanceof Date ? Types.TIMESTAMP
								: v instanceof Decimal128 ? Types.DECIMAL : Types.VARCHAR, (old, now) -> old == Types.NULL ? now : old);
		});
	}
}

/**
 * A view is sampled as a collection is, through its pipeline.
 */
class ViewReader extends CollectionReader
{
	ViewReader(MongoConnection connection, String user)
	{
		super(connection, user);
	}
}

/**
 * The columns of the documents in an array field, for a table named collection.arrayField.
 */
class ArrayObjectReader extends CollectionReader
{
	ArrayObjectReader(MongoConnection connection, String user)
	{
		super(connection, user);
	}

	Iterable<Document> sample(MongoDatabase database, String table)
	{
		String[] mapping = table.split("\\.", 2);
		List<Document> pipeline = TableMappings.unwind(mapping[1]);
		pipeline.add(new Document("$limit", 100));
		return database.getCollection(mapping[0]).aggregate(pipeline);
	}
}

/**
 * A table named collection.arrayField stands for the documents in that array.
 */
class TableMappings
{
	/**
	 * The collection and the array's path; null for a collection or view.
	 */
	static String[] find(TableReference table, ProviderProperties props)
	{
		ObjectType type = table.getName().contains(".") ? ObjectTypes.resolve(props, table.getSchema(), table.getName()) : null;
		return type == ObjectType.NonExists || type == ObjectType.ArrayObject ? table.getName().split("\\.", 2) : null;
	}

	static List<Document> unwind(String path)
	{
		return new ArrayList<Document>(List.of(new Document("$unwind", "$" + path), new Document("$replaceRoot", new Document("newRoot", "$" + path))));
	}
}

class ObjectTypes
{
	/**
	 * What the provider recorded, by connection, schema and table.
	 */
	static final HashMap<String, ObjectType> recorded = new HashMap<String, ObjectType>();

	static String key(ProviderProperties props, String schema, String table)
	{
		return props.getProperty("_userconnection") + "/" + schema + "/" + table;
	}

	static ObjectType resolve(ProviderProperties props, String schema, String table)
	{
		MongoConnection conn = new ConnectionManager().getConnection(props.getProperty("_userconnection"));
		MongoDatabase database = schema == null ? conn.database : conn.client.getDatabase(schema);
		ObjectType known = recorded.get(key(props, database.getName(), table));
		if (known != null)
			return known;
		for (Document info : database.listCollections())
			if (table.equals(info.getString("name")))
				return "view".equals(info.getString("type")) ? ObjectType.View : ObjectType.Collection;
		return ObjectType.NonExists;
	}
}

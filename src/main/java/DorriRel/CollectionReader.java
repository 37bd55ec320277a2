/*
 * Infers SQL column metadata for a Mongo collection by sampling its documents. Every other
 * metadata query here throws the "not supported yet" DataException that Metadata.notYet builds:
 * schemas, tables, views, keys, indexes and object types. readColumns samples at most 100
 * documents, and columnsOf flattens each one into dotted column paths. Each path keeps the first
 * non-null SQL type seen for it, and paths stay in the order they were first met. ViewReader and
 * ArrayObjectReader inherit this behaviour unchanged.
 */
package DorriRel;

import java.sql.Types;
import java.util.*;

import org.bson.Document;
import org.bson.types.Decimal128;

/**
 * Base for metadata readers, holding the connection and user name that subclasses read through.
 */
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

class CollectionReader extends MetadataReader
{
	CollectionReader(MongoConnection connection, String user)
	{
		super(connection, user);
	}

	SchemaInfo[] readSchemas() throws DataException
	{
		throw Metadata.notYet();
	}

	TableInfo[] readTables(String schema) throws DataException
	{
		throw Metadata.notYet();
	}

	TableInfo[] readViews(String schema) throws DataException
	{
		throw Metadata.notYet();
	}

	ColumnInfo[] readColumns(String schema, String table, ObjectType type)
	{
		// schema names the database and table names the collection, and the ObjectType argument is
		// not used. Only the first 100 documents the find returns are sampled, so a field that
		// first appears later gets no column.
		return columnsOf(connection.client.getDatabase(schema).getCollection(table).find().limit(100));
	}

	KeyInfo[] readPrimaryKeys(String schema, String table) throws DataException
	{
		throw Metadata.notYet();
	}

	IndexInfo[] readIndexes(String schema, String table) throws DataException
	{
		throw Metadata.notYet();
	}

	static ColumnInfo[] columnsOf(Iterable<Document> documents)
	{
		// A LinkedHashMap keeps columns in the order their paths are first met across the sample.
		LinkedHashMap<String, Integer> types = new LinkedHashMap<String, Integer>();
		for (Document document : documents)
			flatten("", document, types);
		// A path that was null in every sampled document is still Types.NULL here and is reported
		// as VARCHAR.
		return types.entrySet().stream().map(e -> new ColumnInfo(e.getKey(), e.getValue() == Types.NULL ? Types.VARCHAR : e.getValue()))
				.toArray(ColumnInfo[]::new);
	}

	private static void flatten(String prefix, Document document, Map<String, Integer> types)
	{
		// merge keeps the first non-null type for a path. A path seen as null and then as Integer
		// ends as INTEGER, while one seen as Integer and then as String stays INTEGER. Nested
		// documents recurse with a dotted prefix, so {address: {city: "Oslo"}} yields
		// "address.city". Lists and any other unmatched value types map to VARCHAR.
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

class ViewReader extends CollectionReader
{
	ViewReader(MongoConnection connection, String user)
	{
		super(connection, user);
	}
}

class ArrayObjectReader extends CollectionReader
{
	ArrayObjectReader(MongoConnection connection, String user)
	{
		super(connection, user);
	}

}

// Not done yet (most metadata): the forms that MongoProvider calls.
class Metadata
{
	/**
	 * Returns rather than throws, so callers write throw Metadata.notYet() and the compiler sees
	 * the method end there.
	 */
	static DataException notYet()
	{
		return Errors.create("This metadata is not supported yet.");
	}
}

class ObjectTypes
{
	static ObjectType resolve(ProviderProperties props, String schema, String table) throws DataException
	{
		throw Metadata.notYet();
	}
}

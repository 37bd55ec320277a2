/*
 * Runs one parsed SQL statement against the MongoDB collection named by the statement's table. The
 * WHERE condition is first turned into a filter document, and then the statement kind picks the
 * path. An insert builds documents for insertMany, an update builds a $set document for
 * updateMany, and a delete calls deleteMany. A lone COUNT select runs an aggregation, and any
 * other select becomes a QuerySpec read through a QueryCursor. Literals and placeholders all
 * resolve through value, which looks up parameters in the ExecutionContext.
 */
package DorriRel;

import java.util.*;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import net.sf.jsqlparser.expression.*;
import net.sf.jsqlparser.expression.operators.conditional.*;
import net.sf.jsqlparser.expression.operators.relational.*;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.*;
import net.sf.jsqlparser.statement.update.*;

class QueryExecutor implements Executor
{
	/**
	 * Maps SQL comparison operators to MongoDB query operators; both <> and != become $ne, and any
	 * operator missing here makes filter reject the condition.
	 */
	private static final Map<String, String> OPERATORS = Map.of("=", "$eq", "<>", "$ne", "!=", "$ne", "<", "$lt", "<=", "$lte", ">", "$gt", ">=", "$gte");

	private final MongoConnection conn;
	private final Object query;
	private final ExecutionContext context;
	/**
	 * When true, reads are capped at 16 rows.
	 */
	private final boolean preview;

	QueryExecutor(ProviderProperties props, MongoConnection conn, Object query, ExecutionContext context, boolean preview)
	{
		this.conn = conn;
		this.query = query;
		this.context = context;
		this.preview = preview;
	}

	public ExecutionResult execute() throws Exception
	{
		// The query object must be a SqlStatement; any other type fails with ClassCastException.
		return new ExecutionResult(run((SqlStatement) query));
	}

	private ResultReader run(SqlStatement statement) throws Exception
	{
		String table = statement.getTable().getName();
		MongoCollection<Document> collection = conn.database.getCollection(table);
		// Built before the statement kind is checked; inserts carry no condition, so their filter
		// is an empty document that the insert path ignores.
		Document filter = filter(statement.getCondition(), context);
		if (statement.parsed instanceof Insert insert)
		{
			ExpressionList<?> values = insert.getValues().getExpressions();
			ArrayList<Document> documents = new ArrayList<Document>();
			// A single parenthesised row such as VALUES (1, 'a') becomes one row; otherwise each
			// item is a row, and an item that is not itself a list becomes a one-value row.
			for (Object row : values instanceof ParenthesedExpressionList ? List.of(values) : values)
				documents.add(document(insert.getColumns(), row instanceof List<?> l ? l : List.of(row)));
			collection.insertMany(documents);
			// Reports the number of documents built, not a count returned by the server.
			return new EmptyResultReader(documents.size());
		}
		if (statement.parsed instanceof Update update)
		{
			Document set = new Document();
			for (UpdateSet s : update.getUpdateSets())
				set.putAll(document(s.getColumns(), s.getValues()));
			// The modified count is cast to int; documents that matched but already held the new
			// values are not counted.
			return new EmptyResultReader((int) collection.updateMany(filter, new Document("$set", set)).getModifiedCount());
		}
		if (statement.getType() == StatementType.DELETE)
			return new EmptyResultReader((int) collection.deleteMany(filter).getDeletedCount());
		QueryPlan plan = statement.getPlan();
		if (plan.needsCount())
		{
			Document count = collection.aggregate(plan.countBuilder.build(filter)).first();
			// $count emits no document when nothing matches, so a missing result is reported as a
			// count of 0.
			List<Document> rows = List.of(new Document("count", count == null ? 0 : count.get("count")));
			// Returns a single row with a single column named count.
			return new CommandResult(rows.iterator(), new RowMapper(conn.getOptions(), FieldSet.of(CollectionReader.columnsOf(rows))));
		}
		PlainSelect select = (PlainSelect) statement.parsed;
		QuerySpec spec = new QuerySpec(conn.database.getName(), table, conn.getOptions().readOptions);
		spec.filter = filter;
		spec.sort = new Document();
		// Each ORDER BY element becomes a sort key, with 1 for ascending and -1 for descending, in
		// SQL order; ORDER BY a DESC, b gives {a: -1, b: 1}.
		for (OrderByElement o : select.getOrderByElements() == null ? List.<OrderByElement> of() : select.getOrderByElements())
			spec.sort.append(SqlStatement.unquote(o.getExpression().toString()), o.isAsc() ? 1 : -1);
		// A missing LIMIT gives 0, meaning no limit. The row count may be a literal or a
		// placeholder, and it must resolve to a Number.
		spec.limit = select.getLimit() == null ? 0 : ((Number) value(select.getLimit().getRowCount(), context)).intValue();
		// In preview, no limit or a limit above 16 drops to 16, so LIMIT 100 gives 16 while LIMIT
		// 5 stays 5.
		if (preview && (spec.limit == 0 || spec.limit > 16))
			spec.limit = 16;
		// Reads every known column of the collection so that the selected names can take their
		// types.
		ColumnInfo[] all = new CollectionReader(conn, null).readColumns(spec.database, table, null);
		// With SELECT * all columns are used; otherwise the selected names keep their order and
		// take the matching column's type, or VARCHAR when the collection has no column of that
		// name.
		ColumnInfo[] columns = statement.getColumns() == null ? all : Arrays.stream(statement.getColumns()).map(n -> Arrays.stream(all)
				.filter(c -> c.getName().equals(n)).findFirst().orElse(new ColumnInfo(n, java.sql.Types.VARCHAR))).toArray(ColumnInfo[]::new);
		return new QueryCursor(conn, spec, new RowMapper(conn.getOptions(), FieldSet.of(columns)));
	}

	/**
	 * Pairs columns with values by position and unquotes the names; extra values are ignored, and
	 * fewer values than columns makes get fail with IndexOutOfBoundsException.
	 */
	private Document document(List<Column> columns, List<?> values) throws DataException
	{
		Document document = new Document();
		for (int i = 0; i < columns.size(); i++)
			document.append(SqlStatement.unquote(columns.get(i).getColumnName()), value((Expression) values.get(i), context));
		return document;
	}

	/**
	 * Translates a condition tree recursively: parentheses are dropped, AND and OR become
	 * two-branch $and and $or, and supported comparisons become {field: {$op: value}}. For
	 * example, a > 5 AND b IS NULL gives {$and: [{a: {$gt: 5}}, {b: null}]}. The field name is the
	 * left side's text, so the column must be on the left.
	 */
	static Document filter(Expression e, ExecutionContext context) throws DataException
	{
		// No condition matches every document.
		if (e == null)
			return new Document();
		if (e instanceof Parenthesis p)
			return filter(p.getExpression(), context);
		if (e instanceof AndExpression || e instanceof OrExpression)
			return new Document(e instanceof AndExpression ? "$and" : "$or", List.of(filter(((BinaryExpression) e).getLeftExpression(), context),
					filter(((BinaryExpression) e).getRightExpression(), context)));
		if (e instanceof IsNullExpression n)
			return new Document(n.getLeftExpression().toString(), n.isNot() ? new Document("$ne", null) : null);
		// Anything else, such as LIKE, IN or an operator missing from OPERATORS, raises a
		// DataException.
		if (!(e instanceof ComparisonOperator c) || !OPERATORS.containsKey(c.getStringExpression()))
			throw Errors.create("The condition '{0}' is not supported.", e);
		return new Document(c.getLeftExpression().toString(), new Document(OPERATORS.get(c.getStringExpression()), value(c.getRightExpression(), context)));
	}

	/**
	 * Resolves a literal or a placeholder to a Java value; anything else, such as a column or a
	 * function call, raises a DataException.
	 */
	static Object value(Expression e, ExecutionContext context) throws DataException
	{
		if (e instanceof Parenthesis p)
			return value(p.getExpression(), context);
		// Placeholders are looked up by their parser index; an index with no entry in the context
		// yields null.
		if (e instanceof JdbcParameter p)
			return context.get(p.getIndex());
		// A long that fits in an int is narrowed, so 7 becomes Integer 7 while 3000000000 stays a
		// Long.
		if (e instanceof LongValue v)
			return v.getValue() == (int) v.getValue() ? (Object) (int) v.getValue() : v.getValue();
		if (e instanceof DoubleValue v)
			return v.getValue();
		if (e instanceof StringValue v)
			return v.getValue();
		if (e instanceof NullValue)
			return null;
		throw Errors.create("The value '{0}' is not supported.", e);
	}
}

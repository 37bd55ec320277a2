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

/**
 * Runs a SQL statement, or a shell command's single call, on a collection of the connection's database.
 */
class QueryExecutor implements Executor
{
	private static final Map<String, String> OPERATORS = Map.of("=", "$eq", "<>", "$ne", "!=", "$ne", "<", "$lt", "<=", "$lte", ">", "$gt", ">=", "$gte");

	private final MongoConnection conn;
	private final Object query;
	private final ExecutionContext context;
	private final boolean preview;

	/**
	 * @param query a SqlStatement or a ShellCommand
	 */
	QueryExecutor(ProviderProperties props, MongoConnection conn, Object query, ExecutionContext context, boolean preview)
	{
		this.conn = conn;
		this.query = query;
		this.context = context;
		this.preview = preview;
	}

	public ExecutionResult execute() throws Exception
	{
		ResultReader reader = query instanceof ShellCommand command ? run(command) : run((SqlStatement) query);
		return reader == null ? null : new ExecutionResult(reader);
	}

	private ResultReader run(SqlStatement statement) throws Exception
	{
		String table = statement.getTable().getName();
		MongoCollection<Document> collection = conn.database.getCollection(table);
		Document filter = filter(statement.getCondition(), context);
		if (statement.parsed instanceof Insert insert)
		{
			ExpressionList<?> values = insert.getValues().getExpressions();
			ArrayList<Document> documents = new ArrayList<Document>();
			for (Object row : values.get(0) instanceof ExpressionList ? values : List.of(values))
				documents.add(document(insert.getColumns(), (ExpressionList<?>) row));
			collection.insertMany(documents);
			return new EmptyResultReader(documents.size());
		}
		if (statement.parsed instanceof Update update)
		{
			Document set = new Document();
			for (UpdateSet s : update.getUpdateSets())
				set.putAll(document(s.getColumns(), s.getValues()));
			return new EmptyResultReader((int) collection.updateMany(filter, new Document("$set", set)).getModifiedCount());
		}
		if (statement.getType() == StatementType.DELETE)
			return new EmptyResultReader((int) collection.deleteMany(filter).getDeletedCount());
		QueryPlan plan = statement.getPlan();
		if (plan.needsCount())
		{
			Document count = collection.aggregate(plan.countBuilder.build(filter)).first();
			return CommandResult.of(conn.getOptions(), List.of(new Document("count", count == null ? 0 : count.get("count"))));
		}
		PlainSelect select = (PlainSelect) statement.parsed;
		QuerySpec spec = new QuerySpec(conn.database.getName(), table, conn.getOptions().readOptions);
		spec.filter = filter;
		spec.sort = new Document();
		for (OrderByElement o : select.getOrderByElements() == null ? List.<OrderByElement> of() : select.getOrderByElements())
			spec.sort.append(SqlStatement.unquote(o.getExpression().toString()), o.isAsc() ? 1 : -1);
		spec.limit = select.getLimit() == null ? 0 : ((Number) value(select.getLimit().getRowCount(), context)).intValue();
		if (preview && (spec.limit == 0 || spec.limit > 16))
			spec.limit = 16;
		RowMapper mapper = new RowMapper(conn.getOptions(), FieldSet.of(new CollectionReader(conn, null).readColumns(spec.database, table, null)));
		spec.keep = d -> plan.clientConditions.stream().allMatch(c -> holds(c.getStringExpression(),
				mapper.valueAt(d, c.getLeftExpression().toString()), mapper.valueAt(d, c.getRightExpression().toString())));
		return new ProjectingResultReader(new QueryCursor(conn, spec, mapper), statement.getColumns());
	}

	@SuppressWarnings("unchecked")
	private ResultReader run(ShellCommand command)
	{
		MongoCollection<Document> collection = conn.database.getCollection(command.collection);
		List<Object> args = command.getCalls().get(0).getValue();
		Document first = args.isEmpty() ? new Document() : (Document) args.get(0);
		ArrayList<Document> documents = new ArrayList<Document>();
		switch (command.getCalls().get(0).getKey())
		{
		case "find":
			collection.find(first).projection(args.size() > 1 ? (Document) args.get(1) : null).into(documents);
			break;
		case "aggregate":
			collection.aggregate((List<Document>) args.get(0)).into(documents);
			break;
		case "countDocuments":
			documents.add(new Document("count", collection.countDocuments(first)));
			break;
		case "insertOne":
			collection.insertOne(first);
			return new EmptyResultReader(1);
		default:
			return null;
		}
		return CommandResult.of(conn.getOptions(), documents);
	}

	private Document document(List<Column> columns, ExpressionList<?> values) throws DataException
	{
		Document document = new Document();
		for (int i = 0; i < columns.size(); i++)
			document.append(SqlStatement.unquote(columns.get(i).getColumnName()), value(values.get(i), context));
		return document;
	}

	static Document filter(Expression e, ExecutionContext context) throws DataException
	{
		if (e == null)
			return new Document();
		if (e instanceof Parenthesis p)
			return filter(p.getExpression(), context);
		if (e instanceof AndExpression || e instanceof OrExpression)
			return new Document(e instanceof AndExpression ? "$and" : "$or", List.of(filter(((BinaryExpression) e).getLeftExpression(), context),
					filter(((BinaryExpression) e).getRightExpression(), context)));
		if (e instanceof IsNullExpression n)
			return new Document(n.getLeftExpression().toString(), n.isNot() ? new Document("$ne", null) : null);
		if (!(e instanceof ComparisonOperator c) || !OPERATORS.containsKey(c.getStringExpression()))
			throw Errors.create("The condition '{0}' is not supported.", e);
		return new Document(c.getLeftExpression().toString(), new Document(OPERATORS.get(c.getStringExpression()), value(c.getRightExpression(), context)));
	}

	static Object value(Expression e, ExecutionContext context) throws DataException
	{
		if (e instanceof JdbcParameter p)
			return context.get(p.getIndex());
		if (e instanceof LongValue v)
			return v.getValue() == (int) v.getValue() ? (Object) (int) v.getValue() : (Object) v.getValue();
		if (e instanceof DoubleValue v)
			return v.getValue();
		if (e instanceof StringValue v)
			return v.getValue();
		if (e instanceof NullValue)
			return null;
		throw Errors.create("The value '{0}' is not supported.", e);
	}

	/**
	 * Whether a comparison of two values holds; with a null none does.
	 */
	static boolean holds(String operator, Object left, Object right)
	{
		if (left == null || right == null)
			return false;
		int order = left instanceof Number a && right instanceof Number b ? Double.compare(a.doubleValue(), b.doubleValue())
				: left.toString().compareTo(right.toString());
		return operator.equals("=") ? order == 0 : operator.equals("<") ? order < 0 : operator.equals("<=") ? order <= 0
				: operator.equals(">") ? order > 0 : operator.equals(">=") ? order >= 0 : order != 0;
	}
}

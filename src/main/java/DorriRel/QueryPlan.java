package DorriRel;

import java.util.*;

import org.bson.Document;

import net.sf.jsqlparser.expression.*;
import net.sf.jsqlparser.expression.operators.relational.*;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;

class QueryPlan
{
	private final PlanOptions options;
	private final boolean count;
	/**
	 * The column-to-column comparisons, checked on the client.
	 */
	final ArrayList<ComparisonOperator> clientConditions = new ArrayList<ComparisonOperator>();
	CountStageBuilder countBuilder;

	QueryPlan(SqlStatement statement)
	{
		boolean[] clientSide = { false };
		statement.rewrite(e -> {
			clientSide[0] |= isColumnComparison(e);
			return e;
		});
		options = new PlanOptions(clientSide[0]);
		count = statement.parsed instanceof PlainSelect s && s.getSelectItems().size() == 1
				&& s.getSelectItems().get(0).getExpression() instanceof Function f && f.getName().equalsIgnoreCase("COUNT");
	}

	static boolean isColumnComparison(Expression e)
	{
		return e instanceof ComparisonOperator c && c.getLeftExpression() instanceof Column && c.getRightExpression() instanceof Column;
	}

	PlanOptions getOptions()
	{
		return options;
	}

	boolean needsCount()
	{
		return count;
	}

	void setCountBuilder(CountStageBuilder countBuilder)
	{
		this.countBuilder = countBuilder;
	}
}

class PlanOptions
{
	private final boolean clientSide;

	PlanOptions(boolean clientSide)
	{
		this.clientSide = clientSide;
	}

	boolean isClientSide()
	{
		return clientSide;
	}
}

/**
 * Takes the identifier quotes off the condition's column names.
 */
class QuotingRewriter
{
	void rewrite(SqlQuery query)
	{
		query.getStatement().getCondition().accept(new ExpressionVisitorAdapter()
		{
			public void visit(Column column)
			{
				column.setColumnName(SqlStatement.unquote(column.getColumnName()));
			}
		});
	}
}

/**
 * A signed number becomes one literal.
 */
class LiteralRewriter
{
	void rewrite(SqlQuery query)
	{
		query.getStatement().rewrite(e -> {
			if (!(e instanceof SignedExpression s) || !(s.getExpression() instanceof LongValue || s.getExpression() instanceof DoubleValue))
				return e;
			String number = (s.getSign() == '-' ? "-" : "") + s.getExpression();
			return s.getExpression() instanceof LongValue ? new LongValue(number) : new DoubleValue(number);
		});
	}
}

/**
 * Turns a comparison with the literal on the left round, so that the column comes first.
 */
class SqlNormalizer
{
	SqlNormalizer(boolean strict)
	{
	}

	void rewrite(SqlQuery query)
	{
		query.getStatement().rewrite(e -> {
			if (!(e instanceof ComparisonOperator c) || c.getLeftExpression() instanceof Column || !(c.getRightExpression() instanceof Column))
				return e;
			ComparisonOperator turned = c instanceof GreaterThan ? new MinorThan() : c instanceof MinorThan ? new GreaterThan()
					: c instanceof GreaterThanEquals ? new MinorThanEquals() : c instanceof MinorThanEquals ? new GreaterThanEquals() : c;
			Expression literal = c.getLeftExpression();
			turned.setLeftExpression(c.getRightExpression());
			turned.setRightExpression(literal);
			return turned;
		});
	}
}

/**
 * Takes the column-to-column comparisons out of the condition into the plan.
 */
class ClientQueryWalker
{
	ClientQueryWalker(TableInfo table)
	{
	}

	void walk(SqlQuery query)
	{
		query.getStatement().rewrite(e -> {
			if (!QueryPlan.isColumnComparison(e))
				return e;
			query.getPlan().clientConditions.add((ComparisonOperator) e);
			return null;
		});
	}
}

class CountStageBuilder
{
	CountStageBuilder(ProviderProperties props, String schema, String table)
	{
	}

	List<Document> build(Document filter)
	{
		return List.of(new Document("$match", filter), new Document("$count", "count"));
	}
}

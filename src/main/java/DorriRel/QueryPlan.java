/*
 * Helpers around a parsed statement. QueryPlan decides whether a select is a lone COUNT call, and
 * CountStageBuilder turns a filter into the match-then-count pipeline that QueryExecutor runs for
 * it. Three rewriters walk a statement's condition through SqlStatement.rewrite. One unquotes
 * column names, one folds a sign into a numeric literal, and one moves a column from the right of
 * a comparison to the left, mirroring the operator.
 */
package DorriRel;

import java.util.List;

import org.bson.Document;

import net.sf.jsqlparser.expression.*;
import net.sf.jsqlparser.expression.operators.relational.*;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;

class QueryPlan
{
	private final boolean count;
	/**
	 * QueryExecutor reads this directly whenever needsCount is true, so setCountBuilder must have
	 * been called before such a statement runs.
	 */
	CountStageBuilder countBuilder;

	QueryPlan(SqlStatement statement)
	{
		// True only for a plain select whose single item is COUNT in any letter case, such as
		// SELECT count(*) FROM t; SELECT COUNT(*), a has two items and gives false.
		count = statement.parsed instanceof PlainSelect s && s.getSelectItems().size() == 1
				&& s.getSelectItems().get(0).getExpression() instanceof Function f && f.getName().equalsIgnoreCase("COUNT");
	}

	PlanOptions getOptions()
	{
		return new PlanOptions();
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
	boolean isClientSide()
	{
		return false;
	}
}

class QuotingRewriter
{
	void rewrite(SqlQuery query)
	{
		query.getStatement().rewrite(e -> {
			if (e instanceof Column c)
				c.setColumnName(SqlStatement.unquote(c.getColumnName()));
			return e;
		});
	}
}

class LiteralRewriter
{
	void rewrite(SqlQuery query)
	{
		query.getStatement().rewrite(e -> {
			if (!(e instanceof SignedExpression s) || !(s.getExpression() instanceof LongValue || s.getExpression() instanceof DoubleValue))
				return e;
			// Rebuilds the literal from its text with the sign prefixed, so -5 becomes the literal
			// -5 rather than a signed expression, which QueryExecutor.value cannot resolve; a plus
			// sign is dropped.
			String number = (s.getSign() == '-' ? "-" : "") + s.getExpression();
			return s.getExpression() instanceof LongValue ? new LongValue(number) : new DoubleValue(number);
		});
	}
}

class SqlNormalizer
{
	SqlNormalizer(boolean strict)
	{
	}

	void rewrite(SqlQuery query)
	{
		query.getStatement().rewrite(e -> {
			// Only comparisons with a non-column on the left and a column on the right are turned.
			if (!(e instanceof ComparisonOperator c) || c.getLeftExpression() instanceof Column || !(c.getRightExpression() instanceof Column))
				return e;
			// Strict and inclusive inequalities flip direction, so 5 < a becomes a > 5; =, <> and
			// other kinds reuse the same object and only swap sides.
			ComparisonOperator turned = c instanceof GreaterThan ? new MinorThan() : c instanceof MinorThan ? new GreaterThan()
					: c instanceof GreaterThanEquals ? new MinorThanEquals() : c instanceof MinorThanEquals ? new GreaterThanEquals() : c;
			// The left side is saved first because, when turned is c itself, the next line
			// overwrites it.
			Expression literal = c.getLeftExpression();
			turned.setLeftExpression(c.getRightExpression());
			turned.setRightExpression(literal);
			return turned;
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

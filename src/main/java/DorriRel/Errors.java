/*
 * Builds DataExceptions from message templates and causes. format runs MessageFormat only when
 * arguments are given, and wrap takes its code from a MongoException. Failures and Utils add small
 * helpers for cause chains, null-safe string tests and splitting.
 */
package DorriRel;

import java.text.MessageFormat;

import com.mongodb.MongoException;

class Errors
{
	static DataException create(String message, Object... args)
	{
		return new DataException(null, format(message, args), null);
	}

	static String format(String message, Object... args)
	{
		// Single quotes are doubled so MessageFormat prints them instead of treating them as
		// quoting. With no arguments the text is returned untouched, so "{0}" stays literal.
		return args.length == 0 ? message : MessageFormat.format(message.replace("'", "''"), args);
	}

	static DataException wrap(Exception cause, boolean keepCause, String message, Object... args)
	{
		// The code is the Mongo error number as text, or null for any other cause.
		DataException ex = new DataException(Failures.errorCode(cause), format(message, args), null);
		if (keepCause)
			ex.initCause(cause);
		return ex;
	}

	static DataException wrapWithDetails(DataException ex, String detail, Object... args)
	{
		// The new detail text becomes the message and the old message moves into detail, while the
		// code is kept.
		return new DataException(ex.getCode(), format(detail, args), ex.getMessage());
	}
}

class Failures
{
	static String errorCode(Throwable t)
	{
		return t instanceof MongoException m ? String.valueOf(m.getCode()) : null;
	}

	static Throwable rootCause(Throwable t)
	{
		// Returns the innermost cause, or t itself when it has none.
		return t.getCause() == null ? t : rootCause(t.getCause());
	}

	static CopiedDataException propagate(DataException ex)
	{
		return new CopiedDataException(ex);
	}
}

class Utils
{
	static boolean equals(String a, String b)
	{
		return java.util.Objects.equals(a, b);
	}

	static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	static String getMessage(Throwable ex)
	{
		return ex.getMessage() != null ? ex.getMessage() : ex.toString();
	}

	static boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}

	static boolean toBoolean(String text, boolean defaultValue)
	{
		return isEmpty(text) ? defaultValue : Boolean.parseBoolean(text);
	}

	static String[] split(String text, String separator)
	{
		// Trims the text and splits on the separator along with any whitespace around it: split("
		// a , b ", ",") gives [a, b].
		return text.trim().split("\\s*" + java.util.regex.Pattern.quote(separator) + "\\s*");
	}
}

/*
 * Checked exception carrying an optional error code and a detail text besides the message; Errors
 * fills either with null when absent.
 */
package DorriRel;

public class DataException extends Exception
{
	private final String code;
	private final String detail;

	public DataException(String code, String message, String detail)
	{
		super(message);
		this.code = code;
		this.detail = detail;
	}

	public String getCode()
	{
		return code;
	}

	public String getDetail()
	{
		return detail;
	}
}

package DorriRel;

/**
 * An exception carrying the code, message and detail of another one.
 */
class CopiedDataException extends DataException
{

	/**
	 * Only code, message and detail are passed on; the original exception itself is not handed to
	 * the superclass.
	 */
	public CopiedDataException(DataException original)
	{
		super(original.getCode(), original.getMessage(), original.getDetail());
	}

}

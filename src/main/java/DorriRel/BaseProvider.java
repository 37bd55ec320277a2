/*
 * Keeps the shared provider properties for subclasses and overrides open so that it does nothing
 * instead of throwing.
 */
package DorriRel;

public abstract class BaseProvider implements Provider
{
	protected final ProviderProperties props;

	public BaseProvider(ProviderProperties props)
	{
		this.props = props;
	}

	public void open() throws Exception
	{
	}

	protected void recordObjectType(String user, String schema, String table, String columnFilter, String type)
	{
	}
}

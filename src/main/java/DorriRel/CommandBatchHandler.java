/*
 * Batch handler hierarchy: the find and aggregate handlers extend the command handler, which
 * extends BaseProvider, so all three share its stored properties and its no-op open.
 */
package DorriRel;

// Not done yet: batches are refused, as Provider does.
class CommandBatchHandler extends BaseProvider
{
	CommandBatchHandler(ProviderProperties props, MongoConnection conn)
	{
		super(props);
	}
}

class FindBatchHandler extends CommandBatchHandler
{
	FindBatchHandler(ProviderProperties props, MongoConnection conn)
	{
		super(props, conn);
	}
}

class AggregateBatchHandler extends CommandBatchHandler
{
	AggregateBatchHandler(ProviderProperties props, MongoConnection conn)
	{
		super(props, conn);
	}
}

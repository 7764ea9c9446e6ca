/*
 * Failure handler for config-management events that answers every failed event, bulk or single,
 * with a COMPENSATE response. It refuses cancellation and declares itself applicable to every
 * orchestration.
 */
package oracle.iam.configservice.impl.handlers;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ConfigManagementFailedHandler implements FailedHandler, ConditionalEventHandler {

	@Override
	public FailedEventResult execute(long pid, long eventid, BulkOrchestration bulkOrchestration) {
		return new FailedEventResult(FailedEventResult.Response.COMPENSATE);
	}

	@Override
	public FailedEventResult execute(long pid, long eventid, Orchestration orchestration) {
		return new FailedEventResult(FailedEventResult.Response.COMPENSATE);
	}

	@Override
	public boolean cancel(long pid, long eventid) {
		return false;
	}

	@Override
	public void initialize(HashMap<String, String> args) {}

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orch) {
		// Returning true unconditionally means no orchestration this handler is registered for is
		// filtered out.
		return true;
	}

}

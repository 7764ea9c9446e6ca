/*
 * Registered as a conditional post-process handler with the same applicability test as the lock
 * and enable/disable handlers, but it changes no accounts. The single-event execute only logs its
 * entry and returns an empty EventResult, while the bulk execute returns null.
 */
package oracle.iam.ssointg.impl.handlers.account;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

public class LockUnlockLDAPAccountPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {

	private static final Logger logger = __.LOGGER;

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		logger.entering(this.getClass().getName(), METHOD_NAME);
		// Logged at SEVERE, so the entry shows up even where FINER entering records are filtered
		// out.
		logger.log(Level.SEVERE, "Entering " +this.getClass().getName());
		EventResult eventResult = new EventResult();
		return eventResult;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// Returns null rather than a BulkEventResult.
		return null;
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		ContextManager.ContextTypes ctxType = ContextManager.getContextType();
		// Applies only for connector-based OAM integration outside a reconciliation context.
		return (SSOIntegrationUtil.isConnectorBasedOAMIntegration()
				&& !ContextManager.ContextTypes.RECON.equals(ctxType));
	}
}

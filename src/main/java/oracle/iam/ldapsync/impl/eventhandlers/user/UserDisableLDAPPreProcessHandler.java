/*
 * Restricts the disable-user LDAP handler, run as a pre-process step, to events outside
 * reconciliation. isApplicable first needs the parent's check to pass and then rejects any event
 * whose context type is RECON. compensate only delegates to the parent's rollback.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserDisableLDAPPreProcessHandler extends UserDisableLDAPHandler
		implements PreProcessHandler, ConditionalEventHandler {

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		if (!super.isApplicable(orchestration)) {
			return false;
		}
		// A null context type counts as outside reconciliation, so the handler still applies.
		if (ContextManager.getContextType() != null
				&& ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
			return false;
		}
		return true;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		super.compensate(processId, eventId, orchestration);
	}

}

/*
 * Restricts the lock-user LDAP handler, run as a pre-process step, to events outside
 * reconciliation. isApplicable needs the parent's check and then rejects the RECON context type.
 * compensate only delegates to the parent's unlock.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserLockLDAPPreProcessHandler extends UserLockLDAPHandler
		implements PreProcessHandler, ConditionalEventHandler {

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		if (!super.isApplicable(orchestration)) {
			return false;
		}
		// A null context type is treated as outside reconciliation, so the handler applies.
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

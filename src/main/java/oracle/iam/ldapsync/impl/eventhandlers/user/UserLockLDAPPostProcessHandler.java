/*
 * Runs the lock-user LDAP handler as a post-process step only for reconciliation events that don't
 * come from the LDAPUser profile. isApplicable needs the parent's check first, then looks at the
 * context type and the profileName context value. compensate delegates to the parent's unlock.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserLockLDAPPostProcessHandler extends UserLockLDAPHandler
		implements PostProcessHandler, ConditionalEventHandler {

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		if (!super.isApplicable(orchestration)) {
			return false;
		}
		if (ContextManager.getContextType() != null) {
			if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
				// skip reconciliation coming from the LDAP user profile
				String profileName = (String) ContextManager
						.getValue("profileName");
				// Reconciliation from the LDAPUser profile is skipped; a missing profileName still
				// counts as applicable.
				if (profileName != null && profileName.equals("LDAPUser")) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
		// A null context type is not reconciliation, so the handler stays off.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		super.compensate(processId, eventId, orchestration);
	}

}

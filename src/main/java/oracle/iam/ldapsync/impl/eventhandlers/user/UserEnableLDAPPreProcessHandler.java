package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/**
 * UserEnableLDAPPreProcessHandler-This class is used to implement
 * enable account to the LDAP User outside reconciliation
 */

public class UserEnableLDAPPreProcessHandler extends UserEnableLDAPHandler
		implements PreProcessHandler, ConditionalEventHandler {

	/**
	 * Applies to every context except reconciliation, which the post-process variant covers. The
	 * two variants never both apply to one event.
	 */
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		if (!super.isApplicable(orchestration)) {
			return false;
		}
		// A null context type counts as not reconciliation, so the handler applies.
		if (ContextManager.getContextType() != null
				&& ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
			return false;
		}
		return true;
	}

    /**
     * compensate method of enable User LDAP Handler revert back the LDAP user to
     * disabled state
     *
     */
    public void compensate(long processId, long eventId,
                           final AbstractGenericOrchestration orchestration) {
        super.compensate(processId, eventId, orchestration);
    }
}

/*
 * Runs the inherited revoke logic before the operation in every context except reconciliation,
 * which the post-process handler covers.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class RoleMembershipRevokeLDAPPreProcessHandler extends RoleMembershipRevokeLDAPHandler implements PreProcessHandler, ConditionalEventHandler {

	public RoleMembershipRevokeLDAPPreProcessHandler() {
	}

	public boolean isApplicable(AbstractGenericOrchestration orchestration) {

		if (!super.isApplicable(orchestration)) {
			return false;
		}
		
		// When no context type is set, the handler still applies, so the revoke still reaches
		// LDAP.
		if (ContextManager.getContextType() != null) {

			if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {

				return false;
			}
		}
		
		return true;
	}
}

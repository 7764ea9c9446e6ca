/*
 * Runs the inherited revoke logic after the operation, and only during reconciliation. Even then,
 * the profiles "LDAPRoleHierarchy", "LDAPRole" and "LDAPRoleMembership" are excluded, so those
 * profiles do not trigger LDAP revokes.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class RoleMembershipRevokeLDAPPostProcessHandler extends RoleMembershipRevokeLDAPHandler implements PostProcessHandler, ConditionalEventHandler {

	public RoleMembershipRevokeLDAPPostProcessHandler() {
	}
	
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {

		if (!super.isApplicable(orchestration)) {
			return false;
		}

		if (ContextManager.getContextType() != null) {

			if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {

				// A null profile name counts as not excluded, so the handler applies.
				String profileName = (String) ContextManager.getValue("profileName");

				/**
				 * Exclude the Target Reconciliation role hierarchy and membership from invoking Post LDAP Role
				 * Membership Revoke Event Handler. 
				 */
				
				if (profileName != null && (profileName.equals("LDAPRoleHierarchy") || profileName.equals("LDAPRole") || profileName.equals("LDAPRoleMembership"))) { 
					return false; 
				} else { 
					return true;
				}
			}
			else {
				// Contexts other than reconciliation, including a missing context type, are left
				// to the pre-process handler.
				return false;
			}
		}
		
		return false;
	}
}

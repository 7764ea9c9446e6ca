package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/**
 * Synchronize the creation of a role membership to the target identity repository.
 * Performed in a Post-processing context
 *
 */
public class RoleMembershipCreateLDAPPostProcessHandler extends RoleMembershipCreateLDAPHandler implements PostProcessHandler, ConditionalEventHandler {

  /*####################################################
   * Implementations of ConditionalEventHandler
   ####################################################*/

  /* (non-Javadoc)
   * @see oracle.iam.platform.kernel.spi.ConditionalEventHandler#isApplicable(oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
   */
  @Override
  public boolean isApplicable(AbstractGenericOrchestration pOrchestration) {
    // The base class conditions are checked first, and this subclass only narrows them further.
    if (super.isApplicable(pOrchestration) == false) {
      return false;
    }
    // Only reconciliation events are handled in post-processing, to complement the pre-process
    // handler, which handles every non-recon event.
    if (ContextManager.getContextType() != null) {
      if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
        String profileName = (String)ContextManager.getValue("profileName");
        // Recon from the LDAPRoleHierarchy profile is skipped, since that recon carries
        // memberships read from LDAP and writing them back would be redundant.
        if (profileName != null && profileName.equals("LDAPRoleHierarchy")) {
          return false;
        }
        // Reconciliation from any other profile
        return true;
      }
      // From other contexts
      return false;
    }

    // No context type available
    return false;
  }
}

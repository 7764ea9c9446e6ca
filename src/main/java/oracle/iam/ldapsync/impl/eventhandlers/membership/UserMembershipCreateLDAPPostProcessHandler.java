/*
 * Selects the membership grant for post-processing during reconciliation: it applies only when the
 * parent's isApplicable passes, the context type is RECON and the profileName context value is not
 * LDAPRoleMembership.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

@SuppressWarnings("serial")
public class UserMembershipCreateLDAPPostProcessHandler extends UserMembershipCreateLDAPHandler implements PostProcessHandler, ConditionalEventHandler {

  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration) {
    if (super.isApplicable(orchestration) == false) {
      return false;
    }

    if (ContextManager.getContextType() != null) {
      if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
        String profileName = (String)ContextManager.getValue("profileName");
        // A null profileName counts as some other profile, so the handler applies.
        if (profileName != null && profileName.equals("LDAPRoleMembership")) {
          return false;
        }
        else {
          return true;
        }
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }
}

/*
 * Selects the membership grant for pre-processing outside reconciliation: once the parent's
 * isApplicable passes, it applies for every context type except RECON, and also when no context
 * type is set.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

@SuppressWarnings("serial")
public class UserMembershipCreateLDAPPreProcessHandler extends UserMembershipCreateLDAPHandler implements PreProcessHandler, ConditionalEventHandler {

  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration) {
    if (super.isApplicable(orchestration) == false) {
      return false;
    }
    // Only RECON blocks it; during reconciliation the post-process variant is the one that can
    // apply.
    if (ContextManager.getContextType() != null) {
      if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
        return false;
      }
    }
    return true;
  }
}

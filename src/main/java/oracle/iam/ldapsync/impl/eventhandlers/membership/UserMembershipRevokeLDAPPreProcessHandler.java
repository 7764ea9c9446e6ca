/*
 * Limits the inherited revoke logic to pre-processing outside reconciliation, the mirror image of
 * the post-process handler.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserMembershipRevokeLDAPPreProcessHandler extends UserMembershipRevokeLDAPHandler
  implements PreProcessHandler, ConditionalEventHandler 
{
  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    // First check if we are disabled
    if (!super.isApplicable(orchestration))
    {
      return false;
    }
    // A null context type counts as outside reconciliation, so the handler applies.
    if (ContextManager.getContextType() != null)
    {
      // skip all LDAP operation during Recon synchronization
      if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)
        return false;
    }
    return true;
  }
}

/*
 * Limits the inherited revoke logic to post-processing inside a reconciliation context, and skips
 * it for the three reconciliation profiles checked below.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserMembershipRevokeLDAPPostProcessHandler extends UserMembershipRevokeLDAPHandler
  implements PostProcessHandler, ConditionalEventHandler
{
  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    // First check if we are disabled
    if (!super.isApplicable(orchestration))
    {
      return false;
    }
    // A null context type or any context other than recon returns false, so outside reconciliation
    // only the pre-process handler acts.
    if (ContextManager.getContextType() != null)
      {
        if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)
          {
            String profileName = (String)ContextManager.getValue("profileName");
            if (profileName != null)
              {
                // skip all LDAP operation during Recon synchronization
                if ((profileName.equals("LDAPRoleMembership")) ||
                    (profileName.equals("LDAPRole")) ||
                    (profileName.equals("LDAPRoleHierarchy"))) {
                  return false;
                }
                 else
                {
                  return true;
                }
              
              }
          
          }
        else
        {
          return false;
        }
      }
      else
      {
        return false;
      }
    // Reached only in recon when no profileName is set, and in that case the handler applies.
    return true;
  }
}

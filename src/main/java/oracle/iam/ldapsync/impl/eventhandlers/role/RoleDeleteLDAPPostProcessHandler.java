/*
 * Post-process handler that runs the inherited LDAP role deletion only during reconciliation.
 * isApplicable returns true in a RECON context unless the "profileName" context value equals
 * "LDAPRole", and false for any other or absent context type.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class RoleDeleteLDAPPostProcessHandler extends RoleDeleteLDAPHandler
  implements PostProcessHandler, ConditionalEventHandler
{
  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    if (ContextManager.getContextType() != null) {
      if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
        String profileName = (String)ContextManager.getValue("profileName");
        if ((profileName != null) && (profileName.equals("LDAPRole"))) {
          return false;
        }
        return true;
      }
      return false;
    }
    return false;
  }
}

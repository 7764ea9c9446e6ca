/*
 * Runs the LDAP unlock as a post-process step only during reconciliation from a profile other than
 * LDAPUser, with the parent's relock as compensation.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserUnlockLDAPPostProcessHandler
  extends UserUnlockLDAPHandler
  implements PostProcessHandler, ConditionalEventHandler
{
  public boolean isApplicable(AbstractGenericOrchestration event)
  {
    if (!super.isApplicable(event)) {
      return false;
    }
    // No context type, or any type other than RECON, means the handler does not apply; in RECON,
    // profileName LDAPUser gives false and any other or null profile gives true.
    if (ContextManager.getContextType() != null)
    {
      if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)
      {
        String profileName = (String)ContextManager.getValue("profileName");
        if ((profileName != null) && (profileName.equals("LDAPUser"))) {
          return false;
        }
        return true;
      }
      return false;
    }
    return false;
  }
  
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    super.compensate(processId, eventId, orchestration);
  }
}

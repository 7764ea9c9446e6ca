/*
 * Runs the LDAP unlock as a pre-process step for events outside reconciliation that pass the base
 * check, with the parent's relock as compensation.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserUnlockLDAPPreProcessHandler
  extends UserUnlockLDAPHandler
  implements PreProcessHandler, ConditionalEventHandler
{
  public boolean isApplicable(AbstractGenericOrchestration event)
  {
    if (!super.isApplicable(event)) {
      return false;
    }
    // A null context type counts as non-reconciliation, so the handler applies; any RECON context
    // returns false.
    if ((ContextManager.getContextType() != null) && 
      (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)) {
      return false;
    }
    return true;
  }
  
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    super.compensate(processId, eventId, orchestration);
  }
}

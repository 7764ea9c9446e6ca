package oracle.iam.ldapsync.impl.eventhandlers.membership;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/**
 * Synchronize the creation of a role membership to the target identity repository.
 *
 */
public class RoleMembershipCreateLDAPPreProcessHandler extends RoleMembershipCreateLDAPHandler implements PreProcessHandler, ConditionalEventHandler{

  /*####################################################
   * Implementations of ConditionalEventHandler
   ####################################################*/

  /** @inheritDoc */
  @Override
  public boolean isApplicable(AbstractGenericOrchestration pOrchestration) {
    // Exactly one of the pre and post handlers applies to a given event, so each membership is
    // written to LDAP once.
    if (super.isApplicable(pOrchestration) == false) {
      return false;
    }
    // Reconciliation events are handled in post-processing
    if (ContextManager.getContextType() != null && ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
      return false;
    }
    
    return true;
  }
}

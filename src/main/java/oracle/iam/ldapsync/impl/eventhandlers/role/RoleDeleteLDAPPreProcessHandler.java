/*
 * Pre-process handler that runs the inherited LDAP role deletion outside reconciliation.
 * isApplicable returns false in a RECON context; otherwise the parent's applicability check
 * decides. Any exception from that check is logged and rethrown as an EventFailedException with
 * code IAM-3010003. The post-process variant covers the reconciliation case.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class RoleDeleteLDAPPreProcessHandler extends RoleDeleteLDAPHandler
  implements PreProcessHandler, ConditionalEventHandler
{
  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    String METHOD_NAME = "isApplicable";
    if ((ContextManager.getContextType() != null) && 
      (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)) {
      return false;
    }

    try
    {
      return super.isApplicable(orchestration);
    } catch (Exception ex) {
      RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
        "IAM-3010003", ex);
      throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, 
        "IAM-3010003");
    }
  }
}

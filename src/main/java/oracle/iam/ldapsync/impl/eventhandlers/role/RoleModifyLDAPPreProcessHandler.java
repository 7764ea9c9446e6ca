/*
 * Runs the shared modify logic before the role change completes, and never under a reconciliation
 * context. A changed LDAP DN is not written directly; instead it is put into the orchestration's
 * parameters under "LDAP DN", joining the role change in progress.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;

public class RoleModifyLDAPPreProcessHandler extends RoleModifyLDAPHandler implements PreProcessHandler, ConditionalEventHandler {

    /**
     * RECON contexts are excluded. Otherwise the inherited isApplicable decides, and any exception
     * it throws is logged and rethrown as IAM-3010003.
     */
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration){
        final String METHOD_NAME = "isApplicable";
        if (ContextManager.getContextType() != null) {
            if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
                return false;
            }
          }
          try{
              if (super.isApplicable(orchestration)) {
                    return true;
                }
                return false;
          } catch(Exception ex){
              RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", ex);
              throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, "IAM-3010003");
          }
    }
    
    @Override
    public EventResult updateRoleDN(AbstractGenericOrchestration orch,String entityId, String dn)
    {
      // Only the orchestration's parameter map is changed here; nothing is written to LDAP or the
      // store.
      HashMap<String, Serializable> orchParams = orch.getParameters();
      orchParams.put("LDAP DN", dn);   
      return new EventResult();
    }
    
    public RoleModifyLDAPPreProcessHandler()
    {
    }
    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
       super.compensate(processId, eventId, orchestration);
    }
}

/*
 * Runs the shared role-to-LDAP modify logic after the role change, only under a reconciliation
 * context whose profile is not LDAPRole. It saves a changed LDAP DN by writing it to the target
 * entity, and it checks the RDN through LDAPSyncUtil before each LDAP write. The execute and
 * compensate overrides only delegate to the base class.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleModifyLDAPPostProcessHandler extends RoleModifyLDAPHandler implements PostProcessHandler, ConditionalEventHandler{

    /**
     * A RECON context with profile "LDAPRole" gives false; a RECON context with any other or no
     * profile name gives true. A missing or non-RECON context type gives false.
     */
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration){
        if (ContextManager.getContextType() != null) {
            if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
                String profileName = (String) ContextManager.getValue("profileName");
                if (profileName != null && profileName.equals("LDAPRole")) {
                    return false;
                }
                return true;
              } else {
                return false;
              }
        } else {
            return false;
        }
    }

    @Override
    public EventResult updateRoleDN(AbstractGenericOrchestration orch,String entityId, String dn)
    {
      EventResult res = new EventResult();
      try {
        HashMap<String, Object> params = new HashMap<String,Object>();
        params.put("LDAP DN", dn);
        EntityManager entityManager = Platform.getService(EntityManager.class);
        // The DN is written to the entity of the orchestration's target type under the role key. A
        // failure is only logged as a warning, and an empty EventResult is still returned.
        entityManager.modifyEntity(orch.getTarget().getType(), entityId, params);
      } catch (Exception e) {
        RoleHandlerLog.LOGGER.log(Level.WARNING, "IAM-3010016", new Object[] {entityId, LDAPSyncUtil.getPrintableStackTrace(e)});
      }
      return res;
    }   

    @Override
    public void validateRoleRDN(String entityId, String operation, Map<String, Object> params)
    {
      // Runs before every LDAP modify, with the operation name and the full attribute map.
      LDAPSyncUtil.validateRoleRDN(entityId, operation, params);
    }    

    public RoleModifyLDAPPostProcessHandler()
    {
    }
    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
    {
       return super.execute(processId, eventId, orchestration);
    }

    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration)
    {
       return super.execute(processId, eventId, orchestration);
    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
       super.compensate(processId, eventId, orchestration);
    }
}

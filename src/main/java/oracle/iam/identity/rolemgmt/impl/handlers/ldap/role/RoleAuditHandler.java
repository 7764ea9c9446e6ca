/*
 * Writes CAF audit records for role create, modify, delete and membership-rule events, based on
 * the role's state before and after the change. For each role, audit finds the entity id, falling
 * back to the process's action result when the target has none. It takes the earlier Identity from
 * inter-event data keyed by that id and reloads the current role unless the operation is DELETE.
 * auditWithCAF reduces both states to their non-MLS form, builds an attribute map shaped by the
 * operation and logs it, turning exceptions into warnings.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.handlers.role.RoleHandler;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.audit.CAFAuditUtil;

/**
 * This Class helps to do the audit operation to create, modify, delete role and
 * set user membership rule. The events are logged through CAF.
 */
public class RoleAuditHandler extends RoleHandler implements AuditHandler {    
	
	protected String errCode = "IAM-3051112";
    private static Set<String> operationsSupported = new HashSet<String>();

    static {
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("DELETE");
        operationsSupported.add("MODIFY_RULE");
    }
    
    public void initialize(HashMap<String, String> parameters) {       
    }

    public void audit(long processId, long eventId, Orchestration orchestration) {  
        String opName = orchestration.getOperation();
        String entityId = orchestration.getTarget().getEntityId();                
        Identity oldData = null;
        Identity newData = null;
        
        if(entityId == null){
          //Entity id is not set, so take it from the action result of the process
          OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
          entityId = (String)orchEngine.getActionResult(processId);
        }     
      
        // Earlier role state is looked up by entity id; with no inter-event data or no entry for
        // this id, oldData stays null.
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {
          //Read inter event data
          Object obj = interEventData.get(entityId);          
          if(obj != null ){
            oldData = (Identity)obj;
          }            
        }             
              
        // For DELETE newData stays null, so only the earlier state is audited.
        if(!opName.equals("DELETE")) {
          //Get updated role data
          newData = RoleManagerUtils.getRole(entityId);
        }
        
        auditWithCAF(opName, entityId, oldData,newData); 

      
    }

    /**
     * Bulk variant: one audit record for each entity id on the target, all drawing on the same
     * inter-event data map.
     */
    public void audit(long processId, long eventId, BulkOrchestration orchestration) {     
        OrchestrationTarget target =  orchestration.getTarget();
        String entityId = null;
        String opName = orchestration.getOperation();
        
      //Read all entity ids associated with the orchestration
      String[] entityIds = target.getAllEntityId();
        
      HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
      
      Identity oldData = null;
      Identity newData = null;
      
      for(int i=0;i<entityIds.length;i++) {
          entityId=null;
          entityId = entityIds[i];
          // Reset on every pass so a role with no earlier state does not inherit the previous
          // role's state.
          oldData = null;
          if(entityId == null){
              //Entity id is not set, so take it from the action result of the process
               OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
                entityId = (String)orchEngine.getActionResult(processId);
            }
          
          if (interEventData != null) {
              //Read inter event data
              Object obj = interEventData.get(entityId);             
              if(obj != null){
                oldData = (Identity)obj;
              }            
          }            
          if(!opName.equals("DELETE")) {
            //Get updated role data
            newData = RoleManagerUtils.getRole(entityId);
          }
          
          auditWithCAF(opName, entityId, oldData,newData);
      }
    }
    
    /**
     * Builds and logs one audit record; the acting user comes from the role data itself when
     * possible and from the current session otherwise.
     */
    private void auditWithCAF(String opName, String entityId, Identity oldData, Identity newData) {
    	String eventType = null;  
        Identity oldRoleState = null; 
        Identity newRoleState = null;
        Map<String,Object> oldRoleStateMap = new HashMap<String,Object>();
        Map<String,Object> newRoleStateMap = new HashMap<String,Object>();
        String loggedUserDN = null;
        // For CREATE the actor is the role's ugp_createby value, for other operations its
        // updated-by value; DELETE has no newData and so always uses the fallback below.
        if(newData!=null && newData.getAttributes()!=null) {
        	if(opName.equals("CREATE")) {
        		loggedUserDN = (String) newData.getAttributes().get("ugp_createby");
        	}else {
        		loggedUserDN = (String) newData.getAttributes().get(RoleManagerConstants.ROLE_UPDATED_BY);
        	}
        }
        if(loggedUserDN==null) {
        	loggedUserDN = Utils.getLoggedUserDN();
        }
        HashMap<String,Object> auditMap = new HashMap<String,Object>();
        try {              
          // MODIFY and MODIFY_RULE load both states, CREATE only the new one and DELETE only the
          // old one, which matches what each branch below reads.
          if(!opName.equals("CREATE")) {
            oldRoleState = Utils.getNonMLSIdentity(oldData);
            oldRoleStateMap = oldRoleState.getAttributes();         
          }
          
          if(!opName.equals("DELETE")) {
            newRoleState = Utils.getNonMLSIdentity(newData);
            newRoleStateMap = newRoleState.getAttributes();
          }    

          // A create record holds the role key, every non-MLS attribute of the new role and the
          // creator.
          if (opName.equals("CREATE")) {
              eventType = "CreateRole";
              auditMap.put(RoleManagerConstants.ROLE_KEY ,entityId);
              for(Object key : newRoleStateMap.keySet()) {
                auditMap.put((String)key,newRoleStateMap.get(key));
              }
              auditMap.put("ugp_createby", loggedUserDN);
          } else if (opName.equals("MODIFY") || opName.equals("MODIFY_RULE")) {
              // MODIFY maps to ModifyRole and MODIFY_RULE to SetUserMembershipRule; both record
              // the current role name plus only the attributes that CAFAuditUtil finds changed
              // between the two maps.
              eventType = opName.equals("MODIFY") ? "ModifyRole" : "SetUserMembershipRule";
              
              auditMap.put(RoleManagerConstants.ROLE_NAME, newRoleStateMap.get(RoleManagerConstants.ROLE_NAME));
              auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldRoleStateMap, newRoleStateMap));           
          } else if (opName.equals("DELETE")) {
              eventType = "DeleteRole";
              // The name comes from the earlier state, since no current state is loaded for a
              // deleted role.
              auditMap.put(RoleManagerConstants.ROLE_NAME ,oldRoleStateMap.get(RoleManagerConstants.ROLE_NAME));
          }
          // Added for every operation, so a create record carries the same DN under both
          // ugp_createby and the updated-by key.
          auditMap.put(RoleManagerConstants.ROLE_UPDATED_BY, loggedUserDN);
          CAFAuditUtil.logAuditMsg("Role", eventType, "Role " + opName + "operation completed successfully.", auditMap);
      } catch (Exception e) {
            RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "auditWithCAF", e);          
        }
    }
}

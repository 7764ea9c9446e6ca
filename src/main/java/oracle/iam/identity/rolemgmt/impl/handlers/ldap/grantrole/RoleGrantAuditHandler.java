/*
 * Writes one CAF audit record per role and user membership pair after a grant or revoke event, for
 * single and bulk orchestrations alike. Both audit methods have RoleManagerUtils.loadKeys fill
 * parallel lists of user keys and role keys from the orchestration, then pass them to
 * auditWithCAF. That method maps the operation to an event type and logs each pair with the role
 * DN and the logged-in user's DN. Errors are logged as warnings and not rethrown, so a failed
 * audit does not fail the event itself.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.grantrole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.audit.CAFAuditUtil;

/**
 * This Class helps to do the audit operation to Grant / Revoke Role Membership.
 *
 */
public class RoleGrantAuditHandler implements AuditHandler 
{
    private static final String errCode = "IAM-3051114";
    private static Set<String> operationsSupported = new HashSet<String>();

    static {
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("DELETE");
    }

    public void initialize(HashMap<String, String> parameters) {
    }


    /**
     * Single-event entry point; the bulk overload below does the same work, and loadKeys receives
     * the orchestration in both.
     */
    public void audit(long processId, long eventId, Orchestration orchestration) {
        String opName = orchestration.getOperation();   
        final String METHOD_NAME = "audit";
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();
        try {
            RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), 
                                       METHOD_NAME, orchestration); 
            auditWithCAF(opName, roleKeys, userKeys);   

        } catch(Exception e){
            // The exception is swallowed after logging, so an audit failure never reaches the
            // orchestration engine.
            RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "audit", e);
        }      

    }

    public void audit(long processId, long eventId, BulkOrchestration orchestration) {
        String opName = orchestration.getOperation();     
        final String METHOD_NAME = "audit";
        List<String> userKeys = new ArrayList<String>();
        List<String> roleKeys = new ArrayList<String>();
        try {
            RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), 
                                       METHOD_NAME, orchestration);           
            auditWithCAF(opName, roleKeys, userKeys); 

        } catch(Exception e){
            RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "audit", e);
        }
    }
    
    /**
     * CREATE and MODIFY both become AssignRoleMemberships and DELETE becomes
     * RevokeRoleMemberships; any other operation leaves eventType null and still logs.
     */
    private void auditWithCAF(String opName, List<String> roleKeys, List<String> userKeys) {
        try{
        String eventType = null;
          HashMap<String,Object> auditMap = new HashMap<String,Object>();         
        if (opName.equals("CREATE")) {
            eventType = "AssignRoleMemberships";            
        } else if (opName.equals("MODIFY")) {
            eventType = "AssignRoleMemberships";            
        } else if (opName.equals("DELETE")) {
            eventType = "RevokeRoleMemberships";
        } 

        // Read once and stamped on every record in the loop, because all pairs come from the same
        // request.
        String loggedUserDN = Utils.getLoggedUserDN();
        
        // Entries are paired by position, so role i is audited with user i; userKeys must hold at
        // least as many entries as roleKeys.
        for (int i=0;i<roleKeys.size();i++) {
            auditMap=null;
          // Each record gets its own map, so no entries from one pair reach the next record.
          auditMap = new HashMap<String,Object>();
          // The role key is turned into a DN, while the user key is stored exactly as loadKeys
          // gave it.
          auditMap.put(RoleManagerConstants.ROLE_KEY,  RoleManagerUtils.getRoleDN(roleKeys.get(i)));
          auditMap.put("usr_key", userKeys.get(i));         
          auditMap.put(RoleManagerConstants.ROLE_UPDATED_BY, loggedUserDN);         
          CAFAuditUtil.logAuditMsg("Role", eventType, "Role membership " + opName + " operation completed successfully.", auditMap);
        }
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "auditWithCAF", e);
        }
    }
}

/*
 * Writes one audit record for each parent–child role link touched by a role relationship CREATE,
 * MODIFY or DELETE orchestration. Both audit entry points ask
 * RoleRelationshipActionHandler.loadKeys to fill two parallel lists of parent and child role keys
 * from the orchestration. They then hand the lists to auditWithCAF. That method maps the operation
 * to an event type, resolves the acting user's DN and logs each pair through CAFAuditUtil, with
 * role DNs in place of role keys.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.rolerelationship;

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

public class RoleRelationshipAuditHandler implements AuditHandler
{

    private static final String errCode = "IAM-3051115";
    private static final String CHILD_ROLE_KEY = "Child Role Key";
    private static Set<String> operationsSupported = new HashSet();

    static {
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("DELETE");
    }

    @Override
    public void initialize(HashMap<String, String> hashMap) {

    }

    @Override
    public void audit(long processId, long eventId, Orchestration orchestration) {
        String opName = orchestration.getOperation();
        String METHOD_NAME = "audit";
        List<String> roleParentKeys = new ArrayList();
        List<String> roleChildKeys = new ArrayList();

        // loadKeys fills both lists in place, so entry i of the parent list pairs with entry i of
        // the child list.
        RoleRelationshipActionHandler.loadKeys(roleParentKeys, roleChildKeys, getClass().getName(), METHOD_NAME, orchestration);
        auditWithCAF(opName, roleParentKeys, roleChildKeys);
    }

    @Override
    public void audit(long processId, long eventId, BulkOrchestration orchestration) {
        String opName = orchestration.getOperation();
        String METHOD_NAME = "audit";
        List<String> roleParentKeys = new ArrayList();
        List<String> roleChildKeys = new ArrayList();

        // Bulk orchestrations go through the same key loading and audit path as single ones, so
        // one record per pair is written either way.
        RoleRelationshipActionHandler.loadKeys(roleParentKeys, roleChildKeys, getClass().getName(), METHOD_NAME, orchestration);
        auditWithCAF(opName, roleParentKeys, roleChildKeys);
    }

    private void auditWithCAF(String opName, List<String> roleParentKeys, List<String> roleChildKeys) {
        String eventType = null;
        HashMap<String, Object> auditMap = new HashMap<>();

        try {
            // CREATE and MODIFY both log as AssignRoleHierarchies and DELETE logs as
            // RevokeRoleHierarchies; any other operation leaves eventType null.
            if (opName.equals("CREATE")) {
                eventType = "AssignRoleHierarchies";
            } else if (opName.equals("MODIFY")) {
                eventType = "AssignRoleHierarchies";
            } else if (opName.equals("DELETE")) {
                eventType = "RevokeRoleHierarchies";
            }

            // get the logged in user DN
            String loggedUserDN = Utils.getRequesterID();
            // The requester ID takes precedence, and the logged-in user DN is used only when no
            // requester ID is available.
            if (loggedUserDN == null) {
                loggedUserDN = Utils.getLoggedUserDN();
            }

            // Walks by parent index and reads the child list at the same index, so the child list
            // must be at least as long as the parent list; for example, parents [A, B] with
            // children [X, Y] log A→X and then B→Y.
            for (int i = 0; i < roleParentKeys.size(); i++) {
                auditMap = null;
                auditMap = new HashMap<>();
                auditMap.put(RoleManagerConstants.ROLE_KEY, RoleManagerUtils.getRoleDN(roleParentKeys.get(i)));
                // Both keys are turned into role DNs before logging, so a key that cannot be
                // resolved throws and ends the loop.
                auditMap.put("Child Role Key", RoleManagerUtils.getRoleDN(roleChildKeys.get(i)));                
                auditMap.put(RoleManagerConstants.ROLE_UPDATED_BY, loggedUserDN);

                CAFAuditUtil.logAuditMsg("Role", eventType, opName + "operation completed successfully", auditMap);
            }
        } catch (Exception e) {
            // A failure on any pair is logged at WARNING and not rethrown, and the remaining pairs
            // are not audited.
            RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "auditWithCAF", e);
        }
    }
}

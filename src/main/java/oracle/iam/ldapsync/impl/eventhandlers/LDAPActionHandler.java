/*
 * Decides whether an LDAP sync event handler should run for an orchestration by evaluating exclude
 * entity filter rules in LDAPSyncUtil against attribute maps built for the users and roles the
 * event touches. The answer is true when no exclude rule exists for the target type, and also when
 * any step throws. Membership events are judged on both sides: the user or child role first, then
 * the role or parent role. A false from the first side ends the check without looking at the
 * second.
 */
package oracle.iam.ldapsync.impl.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/** Class : LDAPActionHandler
 *  Description:
 *  EH to isApplicable() method for user, role and membership events
 */
public class LDAPActionHandler {

    /** isApplicable()
     *  Description:
     *  Method to guide whether the event handler to be executed
     */
    public boolean isApplicable(AbstractGenericOrchestration orch) {
        final String METHOD_NAME = "isApplicable";
        try {
            HashMap<String, Serializable> orchParams;
            String entityType = orch.getTarget().getType();
            // Without an exclude rule for this type there is nothing to filter, so the handler
            // always applies.
            if(!LDAPSyncUtil.isExcludeEntityFilterRulePresent(entityType)) {
                return true;
            }
            orchParams = orch.getParameters();
            // Role-in-role events are checked before the operation is looked at, so they never
            // reach the branches below; both the child and the parent are matched against the
            // LDAPRole rule.
            if(entityType.equalsIgnoreCase("RoleRole")) {
                HashMap<String, Serializable> roleRoleParams = orchParams;
                String roleKey = (String)roleRoleParams.get("roleChildKey");
                // Child role
                orchParams = LDAPSyncUtil.getParamsFromRoleIdentity("Role", roleKey);
                boolean group1 = LDAPSyncUtil.evaluateExcludeEntityFilterRule("LDAPRole", orchParams);
                if(!group1) {
                    return group1;
                }
                // Parent role
                roleKey = (String)roleRoleParams.get("roleParentKey");
                orchParams = LDAPSyncUtil.getParamsFromRoleIdentity("Role", roleKey);
                boolean group2 = LDAPSyncUtil.evaluateExcludeEntityFilterRule("LDAPRole", orchParams);
                // Returning based on evaluation of both roles
                return group2;
            }
            // On create, only RoleUser gets special handling; any other type falls through to the
            // final evaluation with the orchestration parameters unchanged.
            if (orch.getOperation().equalsIgnoreCase("create")) {
                if (entityType.equalsIgnoreCase("RoleUser")) {
                    orchParams = LDAPSyncUtil.getOrchParamsForMembership(orchParams);
                    boolean group1 = LDAPSyncUtil.evaluateExcludeEntityFilterRule("LDAPUser", orchParams);
                    if(!group1) {
                        return group1;
                    }
                    // The role key is read again from the orchestration, because orchParams now
                    // holds the user's membership map.
                    String roleKey = (String)orch.getParameters().get("roleKey");
                    orchParams = LDAPSyncUtil.getParamsFromRoleIdentity("Role", roleKey);
                    boolean group2 = LDAPSyncUtil.evaluateExcludeEntityFilterRule("LDAPRole", orchParams);
                    // Returning based on evaluation of both the user and the role
                    return group2;
                }
            } else {
                if(entityType.equalsIgnoreCase("RoleUser") || entityType.equalsIgnoreCase("RoleRole")) {
                    orchParams = LDAPSyncUtil.getOrchParamsForMembership(orchParams);
                    boolean group1 = LDAPSyncUtil.evaluateExcludeEntityFilterRule("LDAPUser", orchParams);
                    if(!group1) {
                        return group1;
                    }
                    String roleKey = (String)orch.getParameters().get("roleKey");
                    orchParams = LDAPSyncUtil.getParamsFromRoleIdentity("Role", roleKey);
                    boolean group2 = LDAPSyncUtil.evaluateExcludeEntityFilterRule("LDAPRole", orchParams);
                    // Returning based on evaluation of both the user and the role
                    return group2;
                } else if(entityType.equals("User")) {
                    String userKey = orch.getTarget().getEntityId();
                    orchParams = LDAPSyncUtil.getParamsFromUserIdentity(entityType, userKey);
                } else {
                    String roleKey = orch.getTarget().getEntityId();
                    orchParams = LDAPSyncUtil.getParamsFromRoleIdentity("Role", roleKey);
                }
                // Orchestration parameters are copied over the looked-up attributes, so a key
                // present in both takes the orchestration's value.
                orchParams.putAll(orch.getParameters());
            }

            return LDAPSyncUtil.evaluateExcludeEntityFilterRule(entityType, orchParams);
        } catch (Exception ex) {
            // Any failure is logged and treated as applicable, falling through to return true.
            EventHandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3012054", ex);
        }
        return true;
    }
}

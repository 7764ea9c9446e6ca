/*
 * After an organization's membership rule is set, either recomputes the organization's users right
 * away or records a changelog entry so they are evaluated later, depending on the
 * evaluateOrgUserRuleLater parameter. The immediate path asks the rule engine for the users to add
 * and remove and stores both sets in the orchestration's inter-event data for later handlers of
 * the same event. It then applies the changes and flushes cached user-organization memberships.
 * Failures on either path are logged and rethrown as event failures carrying the organization key.
 * Bulk orchestrations are rejected.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.setrule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.util.DynamicEvaluationChangelogHelper;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;

public class OrgUserRulePostProcessHandler implements PostProcessHandler {

    static final String errCode = "IAM-3051328";

    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

    @Override
    public EventResult execute(long pid, long lid, Orchestration orchestration) {

        final String METHOD_NAME = "execute";

        EventResult result = new EventResult();
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { pid, lid });
        String orgKey = orchestration.getTarget().getEntityId();
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);

        // Boolean.valueOf gives TRUE only for the text "true" in any letter case, and gives FALSE
        // for a missing parameter. For example, an absent flag makes the rule engine run now,
        // while "TRUE" defers evaluation.
        Boolean evaluateMemebrshipsLater = Boolean.valueOf((String) params.get("evaluateOrgUserRuleLater"));

        try {

            if ((evaluateMemebrshipsLater != null) && !(evaluateMemebrshipsLater)) {
                callRuleEngine(orgKey, orchestration);
            }
            else {
                // record a changelog entry so the memberships are evaluated later
                DynamicEvaluationChangelogHelper.createChangelogEntry(orgKey,
                        DynamicEvaluationChangelogHelper.RelationType.ORG_USER);
            }
        }
        catch (Exception e) {
            Object[] errData = { orgKey };
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            // The exception itself is passed on as the cause, and the organization key is added
            // as error data.
            throw Utils.createEventFailedException(e, METHOD_NAME, errCode, errData);
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
    }

    private void callRuleEngine(String entityId, Orchestration orchestration) throws Exception {
        final String METHOD_NAME = "callRuleEngine";
        HashMap<String, Object> params = Utils.getParameters(orchestration);
        // calculate the relationship changes W.R.T the search rule
        RuleEngine rengine = RuleEngine.getRuleEngine();
        // The Organization is built from the key and this event's parameters.
        Organization org = new Organization(entityId, params); // build an Organization object
        // for the orgKey
        RelationshipChanges relationshipChanges = rengine.getRelationshipChanges("OrganizationUser", org, true);
        Set<String> usersToAdd = relationshipChanges.getEntitiesToAdd();
        Set<String> usersToRemove = relationshipChanges.getEntitiesToRemove();
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "Users to add = " + usersToAdd);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "Users to remove = " + usersToRemove);

        // set the relationship changes on the orchestration object's inter event data
        HashMap<String, Serializable> interEventDataMap = orchestration.getInterEventData();

        // Creates and attaches the map when the orchestration has none yet, so the puts below are
        // kept on the orchestration.
        if (interEventDataMap == null) {
            interEventDataMap = new HashMap<String, Serializable>();
            orchestration.setInterEventData(interEventDataMap);
        }

        // Casting to HashSet gives the sets the Serializable value type the map requires. Later
        // readers find them under the keys usersToAdd and usersToRemove.
        interEventDataMap.put("usersToAdd", (HashSet) usersToAdd);
        interEventDataMap.put("usersToRemove", (HashSet) usersToRemove);

        // Applies the computed additions and removals to the organization for the User entity.
        OrgMgrUtil.assignAndRemoveEntityToOrg(entityId, usersToAdd, usersToRemove, "User");

        // flush the cache
        Cache cache = Cache.getInstance();
        // Flushing after the changes keeps cached user-organization memberships from showing the
        // old set.
        cache.flushCategory("User_Organization_Membership");
    }

    @Override
    public BulkEventResult execute(long pid, long lid, BulkOrchestration orchestration) {
        // Only single orchestrations are supported.
        throw new UnsupportedOperationException("Cannot set User membership rule on organizations in bulk");
    }

    @Override
    public void compensate(long lid, long lid1, AbstractGenericOrchestration bo) {
    }

    @Override
    public boolean cancel(long lid, long lid1, AbstractGenericOrchestration bo) {
        return false;
    }

}

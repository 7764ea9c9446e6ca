/*
 * Saves a search rule on an organization: either its user-membership rule or its available-roles
 * rule. execute reads the orchestration parameters and converts the chosen SearchRule to a string
 * against the "User" or "Role" entity type. It writes that string to the Organization entity
 * through EntityManager.modifyEntity under the same key as the parameter. entityMgr is set only in
 * initialize, so initialize must run before execute. Success returns "SUCCESS", and any write
 * failure is raised as EventFailedException with code IAM-3051321.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.ldap;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.handlers.OrganizationActionHandler;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class SetOrganizationRuleActionHandler extends OrganizationActionHandler implements ActionHandler {
    private static final String ERR_CODE = "IAM-3051321";
    private String oldRule = null;
    /**
     * Package-visible and null until initialize runs.
     */
    EntityManager entityMgr = null;

    public void initialize(HashMap<String, String> parameters) {
        this.entityMgr = (Platform.getService(EntityManager.class));
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Returns null; this handler performs no bulk status change.
     */
    @Override
    public DataProviderBulkResult getBulkResult(String entityType, String[] entityIds)
            throws NoSuchEntityException,
            oracle.iam.platform.entitymgr.UnsupportedOperationException {
        return null;
    }

    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {

        // Every path either replaces this placeholder with "SUCCESS" or throws, so "FAILURE" is
        // never returned.
        ContextAware result = new ContextAwareString("FAILURE");

        HashMap<String, Object> params = Utils.getParameters(orchestration);

        // The available-roles rule takes precedence. If both rules are supplied, only the roles
        // rule is saved and the membership rule is ignored.
        if (params.containsKey(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE)) {
            return setAvailableRolesRule(orchestration);
        }

        OrchestrationTarget target = orchestration.getTarget();
        String orgKey = target.getEntityId();

        SearchRule userMembershipRule = (SearchRule) params
                .get(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);

        HashMap<String, Object> modifyAttributes = new HashMap<>();

        // The rule is serialized against the "User" entity type, since membership rules select
        // users.
        String stringifiedRule = SearchRuleUtils.getSearchRuleString(userMembershipRule, "User");

        modifyAttributes.put(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE, stringifiedRule);

        try {
            this.entityMgr.modifyEntity("Organization", orgKey, modifyAttributes);
        } catch (Exception ex) {
            // Wraps any write failure, labelled with the SET_MEMBERSHIP_RULE operation name.
            throw Utils.createEventFailedException(ex, "SET_MEMBERSHIP_RULE", "IAM-3051321");
        }

        result = new ContextAwareString("SUCCESS");

        return result;
    }

    /**
     * Mirrors the membership path, but serializes the rule against the "Role" entity type and
     * stores it under the available-roles key.
     */
    private ContextAware setAvailableRolesRule(Orchestration orchestration) {
        ContextAware result = new ContextAwareString("FAILURE");

        Map<String, Object> params = Utils.getParameters(orchestration);

        OrchestrationTarget target = orchestration.getTarget();
        String orgKey = target.getEntityId();

        SearchRule availableRolesRule = (SearchRule) params
                .get(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);

        HashMap<String, Object> modifyAttributes = new HashMap<>();

        String stringifiedRule = SearchRuleUtils.getSearchRuleString(availableRolesRule, "Role");

        modifyAttributes.put(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE, stringifiedRule);

        try {
            this.entityMgr.modifyEntity("Organization", orgKey, modifyAttributes);
            // SUCCESS is assigned inside the try, only after the write has returned without an
            // exception.
            result = new ContextAwareString("SUCCESS");
        } catch (Exception ex) {
            throw Utils.createEventFailedException(ex, "setAvailableRolesRule", "IAM-3051321");
        }

        return result;
    }
}

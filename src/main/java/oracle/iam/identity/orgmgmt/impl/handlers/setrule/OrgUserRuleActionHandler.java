/*
 * Stores an organization's user membership rule by turning the rule object from the orchestration
 * parameters into its string form for the User entity and writing it onto the organization record
 * through the entity manager. initialize must run before the single-orchestration execute, because
 * it fetches the entity manager that execute uses. Bulk execution, compensation and cancel do no
 * work here.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.setrule;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class OrgUserRuleActionHandler implements ActionHandler {

    private static final String ERR_CODE = "IAM-3051321";
    /**
     * Set by initialize and null until then, so execute depends on initialize having run first.
     */
    EntityManager entityMgr = null;

    @Override
    public void initialize(HashMap<String, String> hm) {
        entityMgr = Platform.getService(EntityManager.class);
    }

    @Override
    public Serializable execute(long processId, long eventId, Orchestration orchestration) {

        ContextAware result = new ContextAwareString("FAILURE");

        final String METHOD_NAME = "execute";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });

        HashMap<String, Object> params = Utils.getParameters(orchestration);
        OrchestrationTarget target = orchestration.getTarget();
        // The target's entity id is the key of the organization record that gets modified.
        String orgKey = target.getEntityId();
        SearchRule userMembershipRule = (SearchRule) params.get(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
        HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
        // The rule is stored as a string for the User entity, so it can be written as a plain
        // attribute value of the organization.
        String stringifiedRule = SearchRuleUtils.getSearchRuleString(userMembershipRule, "User");
        modifyAttributes.put(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE, stringifiedRule);

        try {
            entityMgr.modifyEntity("Organization", orgKey, modifyAttributes);
        } catch (Exception ex) {
            // Any failure from the write is wrapped in an event-failed exception built from the
            // original exception, the operation name and ERR_CODE.
            throw Utils.createEventFailedException(ex, "SET_MEMBERSHIP_RULE", ERR_CODE);
        }

        // Reached only when modifyEntity returned normally, so the result becomes SUCCESS only
        // after the write.
        result = new ContextAwareString("SUCCESS");
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;

    }

    @Override
    public BulkResult execute(long processId, long eventId, BulkOrchestration bo) {
        return null;
    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration age) {
    }

    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration age) {
        return false;
    }

}

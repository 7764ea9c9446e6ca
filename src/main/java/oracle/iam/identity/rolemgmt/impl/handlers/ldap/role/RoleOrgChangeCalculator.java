package oracle.iam.identity.rolemgmt.impl.handlers.ldap.role;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * After a role change, asks the rule engine which organizations to link to or unlink from the role
 * and applies both sets.
 */
public class RoleOrgChangeCalculator implements PostProcessHandler {
    private String errCode = "IAM-3058102";
    
    /**
     * Initializes the EventHandler. Nothing to do.
     *
     * @param hm The hash map of information
     */
    public void initialize(final HashMap<String, String> hm) {
    }
    
    
    /**
     * Compensating action. Nothing to do.
     *
     * @param processId The process Id.
     * @param eventId The Event Id.
     * @param orchestration The Orchestration object.
     */
    @Override
    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orchestration) {
    }

    /**
     * Cancel call.
     *
     * @param processId The process Id.
     * @param eventId The Event Id.
     * @param orchestration The Orchestration object.
     *
     * @return always false
     */
    @Override
    public boolean cancel(long processId, long eventId,
                          AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Executes this operation for Orchestration.
     *
     * @param processId The process Id.
     * @param eventId The Event Id.
     * @param orchestration The Orchestration object.
     *
     * @return event result after execution of this operation
     */
    @Override
    public EventResult execute(long processId, long eventId,
                               Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {
            Long.valueOf(processId), Long.valueOf(eventId)
        });
        final EventResult result = new EventResult();
        String entityId = null;

        try {
            final OrchestrationTarget target = orchestration.getTarget();
            final String entityType = target.getType();
            final String operation = orchestration.getOperation();
            entityId = target.getEntityId();

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                                "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                                "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                                "entityId = " + entityId);


            final HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
            // The parameters come from the orchestration, so the rule engine sees the role as
            // built from this request's values.
            callRuleEngine(entityId, params , operation);
        } catch (EventFailedException e) {
            throw e; //rethrow this without further data
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode,
                                    e);
            final Object[] errData = new Object[] {
                entityId
            };
            // The exception itself is wrapped as the cause of the created event failure.
            throw Utils.createEventFailedException(e, METHOD_NAME,
                                                         errCode, errData);
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
    }

    /**
     * Calls rule engine with the below arguements
     * @param entityId
     * @param params - new params
     * @param operation
     *
     * @throws Exception
     */
    private void callRuleEngine(final String entityId, final HashMap<String, Object> params,
                                final String operation) throws Exception {

        final String METHOD_NAME = "callRuleEngine";
        // The role is rebuilt from its key and the new parameters so the OrganizationRole rules
        // are evaluated against the changed values.
        final RuleEngine rengine = RuleEngine.getRuleEngine();

        final Role role = new Role(entityId, params);
        final RelationshipChanges relationshipChanges =
            rengine.getRelationshipChanges("OrganizationRole", role,
                                           false);

        final Set<String> orgsToAdd = relationshipChanges.getEntitiesToAdd();
        final Set<String> orgsToRemove = relationshipChanges.getEntitiesToRemove();

        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                            "orgsToAdd = " + orgsToAdd);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                            "orgsToRemove = " + orgsToRemove);

        // Links the organizations in orgsToAdd and unlinks those in orgsToRemove for this role in
        // one call.
        OrgMgrUtil.assignAndRemoveOrgsToEntity(entityId, orgsToAdd, orgsToRemove, "Role");
    }


    /**
     * Executes this operation for BulkOrchestration.
     *
     * @param processId The process Id.
     * @param eventId The Event Id.
     * @param orchestration The Orchestration object.
     *
     * @return event result array after execution of this operation
     */
    @Override
    public BulkEventResult execute(long processId, long eventId,
                               BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute (bulk)";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {
            Long.valueOf(processId), Long.valueOf(eventId)
        });
        final BulkEventResult result = new BulkEventResult();

        try {
            final OrchestrationTarget target = orchestration.getTarget();
            final String entityType = target.getType();
            final String operation = orchestration.getOperation();
            final String[] entityIds = target.getAllEntityId();
            // The parameter maps are index-aligned with entityIds; entityIds[i] uses
            // paramsList[i].
            final HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                                "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                                "operation = " + operation);
            // Concatenating an array logs its identity string, not the keys it contains.
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                                "entityIds = " + entityIds);

            for (int i = 0; i < entityIds.length; i++) {
                final String entityId = entityIds[i];
                final HashMap<String, Object> params = paramsList[i];
                String oldStaticOrgKey = null;
                // Roles are handled one at a time; if one fails, the loop stops and the roles
                // before it keep their changes, since compensate does nothing.
                callRuleEngine(entityId, params, operation);
            }
        } catch (EventFailedException e) {
            throw e; //rethrow this without further data
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode,
                                    e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
    }
}

/*
 * Builds and logs audit events for organization orchestrations, one event per target org.
 * initialize must run first, because both audit methods use the AuditEventManager and
 * EntityManager it looks up. For each org, the pre-change state comes from the orchestration's
 * inter-event data and the current state is read again through Utils.getOrg. Both states are
 * copied into maps and stripped by filterAttributes, then turned into modified and replaced value
 * maps chosen by the operation. The result is wrapped in an AuditEvent, given request details when
 * running in a request flow, and logged; checked failures are logged and swallowed.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.audit;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.impl.util.AuditEventManagerUtil;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.utils.AuditUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.AuditEventCreateException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 *
 * This handler class will get the modified data from the Orchestration object
 * passed to the Audit methods and build @AuditEvent object which will be passed
 * to AuditEventManager.
 */

public class OrganizationAuditHandler implements AuditHandler {
    /**
     * Both services are assigned only in initialize and stay null until then, so an audit call
     * made before initialize fails at the metadata lookup.
     */
    AuditEventManager auditManager = null;
    EntityManager entityManager = null;
    /**
     * Inter-event data key for the pre-change state: the single-target audit casts its value to
     * Identity, the bulk audit to an Identity array.
     */
    private static final String CURRENT_ORG = "CURRENT_ORG";

    /**
     * Audits one target; the old state may be absent, in which case every old-side map is empty.
     */
    @Override
    public void audit(long processId, long eventId, Orchestration orchestration) {
        String operation = orchestration.getOperation();
        String entityId = orchestration.getTarget().getEntityId();
        String entityType = orchestration.getTarget().getType();
        String reason = null;
        Identity oldState = null;
        Identity newState = null;

        if (entityId == null) {
            // no target id yet, take it from the action result
            OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
            // The cast assumes the action result is a String id; any other result type throws
            // ClassCastException here.
            entityId = (String) orchEngine.getActionResult(processId);
        }

        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {

            //trying to get the data out of interenvent data
            if (interEventData.get(CURRENT_ORG) != null) {
                // A CURRENT_ORG entry takes priority over an entry keyed by the entity id. If
                // neither is present, or there is no inter-event data at all, oldState stays null.
                oldState = (Identity) interEventData.get(CURRENT_ORG);
            } else {
                Object obj = interEventData.get(entityId);
                if (obj != null) {
                    oldState = (Identity) obj;
                }
            }
        }
        // get the current org state
        newState = Utils.getOrg(entityId);
        // If the metadata lookup fails, em stays null and is still passed to the diff helpers
        // below.
        EntityMetadata em = null;
        try {
            em = entityManager.getEntityMetadata(entityType);
        } catch (NoSuchEntityException e) {
            AuditLog.LOGGER.log(Level.SEVERE, "NoSuchEntityException in getting Entity Metadata object", e.getMessage());
        }

        // The copies let filterAttributes remove keys without altering the Identity objects; a
        // null state becomes an empty map.
        Map<String, Object> newStateMap = newState != null ? new HashMap<>(newState.getAttributes()) : Collections.emptyMap();
        Map<String, Object> oldStateMap = oldState != null ? new HashMap<>(oldState.getAttributes()) : Collections.emptyMap();

        // need to do some filtering on the attributes based on operation type
        filterAttributes(operation,newStateMap,oldStateMap);
        String entityName = null;
        // DELETE reads the name from the old state, which describes the org before removal; every
        // other operation reads it from the freshly fetched state.
        if ("DELETE".equals(operation)) {
            entityName = (String) oldStateMap.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        } else {
            entityName = (String) newStateMap.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        }
        Map<String, Object> modifiedValues = null;
        Map<String, Object> replacedValues = null;
        // CREATE diffs the new state against an empty map and reports nothing replaced. DELETE
        // reports the whole filtered old state as replaced and nothing as modified. Any other
        // operation diffs the old state against the new one.
        if ("CREATE".equals(operation)) {
            modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, Collections.emptyMap(), newStateMap);
            replacedValues = Collections.emptyMap();
        } else if ("DELETE".equals(operation)) {
            modifiedValues = Collections.emptyMap();
            replacedValues = oldStateMap;
        } else {
            modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, oldStateMap, newStateMap);
            // replacedValues is derived before act_update and act_updateby are dropped below, so
            // those two removals change only modifiedValues.
            replacedValues = AuditEventManagerUtil.getEntityReplacedAttributeValues(em, oldStateMap, modifiedValues);
            // drop the update audit attributes
            modifiedValues.remove("act_update");
            modifiedValues.remove("act_updateby");
        }
        AuditEvent event = null;
        // Any of the five caught checked exceptions is logged at SEVERE and the event is dropped;
        // none reaches the caller.
        try {
            // Both maps are converted before the rule check, so its emptiness tests see the
            // converted maps.
            modifiedValues = AuditUtils.getStateMap(modifiedValues);
            replacedValues = AuditUtils.getStateMap(replacedValues);
            // SET_MEMBERSHIP_RULE is relabelled from the diff result. For example, 0 replaced and
            // 1 modified gives CREATE_RULE, and 1 replaced and 0 modified gives DELETE_RULE. Both
            // non-empty, or both empty, gives MODIFY_RULE.
            if ("SET_MEMBERSHIP_RULE".equals(operation)) {
                if (replacedValues.isEmpty() && !modifiedValues.isEmpty()) {
                    operation = "CREATE_RULE";
                } else if (modifiedValues.isEmpty() && !replacedValues.isEmpty()) {
                    operation = "DELETE_RULE";
                } else {
                    operation = "MODIFY_RULE";
                }
            }
            // reason is never assigned, so every event is built with a null reason.
            event  = AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, operation, modifiedValues, replacedValues, reason);
            // Inside a request flow the event also carries request details before it is logged.
            if (AuditUtils.isRequestFlow()) {
                AuditUtils.updateRequestDetails(event);
            }
            auditManager.log(event);
        } catch (AuditEventCreateException e) {
            AuditLog.LOGGER.log(Level.SEVERE, "AuditEventCreateException in creating AuditEvent object", e.getMessage());
        } catch (NoSuchEntityException e) {
            AuditLog.LOGGER.log(Level.SEVERE, "NoSuchEntityException in creating AuditEvent object", e.getMessage());
        } catch (AccessDeniedException e) {
            AuditLog.LOGGER.log(Level.SEVERE, "AccessDeniedException in creating AuditEvent object", e.getMessage());
        } catch (ValidationFailedException e) {
            AuditLog.LOGGER.log(Level.SEVERE, "ValidationFailedException in creating AuditEvent object", e.getMessage());
        } catch (EntitySearchException e) {
            AuditLog.LOGGER.log(Level.SEVERE, "EntitySearchException in creating AuditEvent object", e.getMessage());
        }
    }

    /**
     * Audits each entity of a bulk target in array order, with a single metadata lookup shared by
     * all of them.
     */
    @Override
    public void audit(long processId, long eventId, BulkOrchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String[] entityIds = target.getAllEntityId();
        String entityType = orchestration.getTarget().getType();
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        String reason = null;
        Identity[] oldStates = null;
        Identity newState = null;

        if (interEventData != null) {
            Object obj = interEventData.get(CURRENT_ORG);
            if (obj != null) {
                // The array is matched to entityIds by index. It must hold at least
                // entityIds.length elements, or oldStates[i] throws in the loop.
                oldStates = (Identity[]) obj;
            }
        }
        EntityMetadata em = null;
        try {
            em = entityManager.getEntityMetadata(entityType);
        } catch (NoSuchEntityException e) {
            AuditLog.LOGGER.log(Level.SEVERE, "NoSuchEntityException in getting Entity Metadata object", e.getMessage());
        }

        for (int i = 0; i < entityIds.length; i++) {
            String entityId = entityIds[i];
            // each entity gets its own resolved operation
            String entityOperation = operation;
            if (entityId == null) {
                // no target id yet, take it from the action result
                OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
                // Every null id in the array resolves to the same action result for this process.
                entityId = (String) orchEngine.getActionResult(processId);
            }
            Identity oldState = null;
            if (oldStates != null) {
                oldState = oldStates[i];
            }
            // get the current org state
            newState = Utils.getOrg(entityId);
            Map<String, Object> newStateMap = newState != null ? new HashMap<>(newState.getAttributes()) : Collections.emptyMap();
            Map<String, Object> oldStateMap = oldState != null ? new HashMap<>(oldState.getAttributes()) : Collections.emptyMap();
            // need to do some filtering on the attributes based on operation type
            filterAttributes(operation,newStateMap,oldStateMap);
            String entityName = null;
            // Name selection, diffing and the rule relabel below follow the single-target audit
            // step for step.
            if ("DELETE".equals(operation)) {
                entityName = (String) oldStateMap.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
            } else {
                entityName = (String) newStateMap.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
            }
            Map<String, Object> modifiedValues = null;
            Map<String, Object> replacedValues = null;
            if ("CREATE".equals(operation)) {
                modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, Collections.emptyMap(), newStateMap);
                replacedValues = Collections.emptyMap();
            } else if ("DELETE".equals(operation)) {
                modifiedValues = Collections.emptyMap();
                replacedValues = oldStateMap;
            } else {
                modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, oldStateMap, newStateMap);
                replacedValues = AuditEventManagerUtil.getEntityReplacedAttributeValues(em, oldStateMap, modifiedValues);
                // drop the update audit attributes
                modifiedValues.remove("act_update");
                modifiedValues.remove("act_updateby");
            }
            AuditEvent event = null;
            // The try sits inside the loop, so a failure for one entity is logged and the loop
            // moves on to the next.
            try {
                modifiedValues = AuditUtils.getStateMap(modifiedValues);
                replacedValues = AuditUtils.getStateMap(replacedValues);
                if ("SET_MEMBERSHIP_RULE".equals(entityOperation)) {
                    if (replacedValues.isEmpty() && !modifiedValues.isEmpty()) {
                        entityOperation = "CREATE_RULE";
                    } else if (modifiedValues.isEmpty() && !replacedValues.isEmpty()) {
                        entityOperation = "DELETE_RULE";
                    } else {
                        entityOperation = "MODIFY_RULE";
                    }
                }
                event  = AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, entityOperation, modifiedValues, replacedValues, reason);
                if (AuditUtils.isRequestFlow()) {
                    AuditUtils.updateRequestDetails(event);
                }
                auditManager.log(event);
            } catch (NoSuchEntityException e) {
                AuditLog.LOGGER.log(Level.SEVERE, "NoSuchEntityException in creating AuditEvent object", e.getMessage());
            } catch (AuditEventCreateException e) {
                AuditLog.LOGGER.log(Level.SEVERE, "AuditEventCreateException in creating AuditEvent object", e.getMessage());
            } catch (AccessDeniedException e) {
                AuditLog.LOGGER.log(Level.SEVERE, "AccessDeniedException in creating AuditEvent object", e.getMessage());
            } catch (ValidationFailedException e) {
                AuditLog.LOGGER.log(Level.SEVERE, "ValidationFailedException in creating AuditEvent object", e.getMessage());
            } catch (EntitySearchException e) {
                AuditLog.LOGGER.log(Level.SEVERE, "EntitySearchException in creating AuditEvent object", e.getMessage());
            }
        }
    }

    /**
     * Looks up the two platform services that both audit methods use; the parameters map is not
     * read.
     */
    @Override
    public void initialize(HashMap<String, String> parameters) {
        auditManager = Platform.getService(AuditEventManager.class);
        entityManager = Platform.getService(EntityManager.class);
    }

    /**
     * This will filter out unwanted attributes based on operation type like DELETE/CREATE etc.
     */

    private void filterAttributes(String operation, Map<String,Object> newStateMap, Map<String, Object> oldStateMap) {
        // Both maps are changed in place, which is why callers pass HashMap copies rather than the
        // Identity attribute maps.
        newStateMap.remove("parent_key");
        oldStateMap.remove("parent_key");
        newStateMap.remove(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
        oldStateMap.remove(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
        // we want org name rather than org key to be logged. So we need to remove org key from state data
        if (newStateMap.containsKey(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())){
            // ID_FIELD is removed only when ORG_NAME is present, so a map without a name still
            // keeps the key. For example, {ID_FIELD, ORG_NAME} loses ID_FIELD, while {ID_FIELD}
            // alone keeps it.
            newStateMap.remove(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
        }
        if (oldStateMap.containsKey(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())) {
            oldStateMap.remove(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
        }

        // On CREATE the creation and update audit attributes are dropped from the new state before
        // the diff. For other operations, act_update and act_updateby are removed later from
        // modifiedValues instead.
        if ("CREATE".equals(operation)) {
            newStateMap.remove("act_createby");
            newStateMap.remove("act_updateby");
            newStateMap.remove("act_create");
            newStateMap.remove("act_update");
        }

    }
}

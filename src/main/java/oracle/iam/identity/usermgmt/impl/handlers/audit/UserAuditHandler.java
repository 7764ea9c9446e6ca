/*
 * Turns completed user orchestrations into audit events by comparing the user's state before and
 * after the operation and logging the difference through the audit event manager. initialize must
 * run first, since it fetches the audit and entity services that both audit methods use. A single
 * orchestration reads one old and one new identity from inter-event data, adjusts them for proxy
 * operations, strips bookkeeping attributes and hands off to auditUserEvent. A bulk orchestration
 * does the same for each entity, using state arrays indexed like the target's entity IDs. Failures
 * while creating or logging events are written to the log and never reach the orchestration.
 */
package oracle.iam.identity.usermgmt.impl.handlers.audit;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.impl.util.AuditEventManagerUtil;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.ProxyUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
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
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class UserAuditHandler implements AuditHandler {

    /**
     * Both services stay null until initialize is called.
     */
    AuditEventManager auditManager = null;
    EntityManager entityManager = null;
    /**
     * Inter-event data keys for the user state after and before the operation.
     */
    private static final String NEW_USER_STATE = "NEW_USER_STATE";
    private static final String CURRENT_USER_STATE = "CURRENT_USER";

    public void initialize(HashMap<String, String> parameters) {
        auditManager = Platform.getService(AuditEventManager.class);
        entityManager = Platform.getService(EntityManager.class);
    }

    @Override
    public void audit(long processId, long eventId, Orchestration orchestration) {
        String operation = orchestration.getOperation();
        AuditEvent event = null;
        if (isAuditedOperation(operation)) {
            Map<String, Object> newStateMap;
            Map<String, Object> oldStateMap;
            Identity newState = null;
            Identity oldState = null;
            if (orchestration.getInterEventData() != null) {
                newState = Utils.getNonMLSIdentity((Identity) orchestration.getInterEventData()
                        .get(NEW_USER_STATE));
                oldState = Utils.getNonMLSIdentity((Identity) orchestration.getInterEventData()
                        .get(CURRENT_USER_STATE));
            }
            newStateMap = (newState != null) ? new HashMap(newState.getAttributes())
                    : Collections.<String, Object> emptyMap();
            oldStateMap = (oldState != null) ? new HashMap(oldState.getAttributes())
                    : Collections.<String, Object> emptyMap();

            // Removing all proxies yields one event per former proxy, each with that proxy's
            // attributes as the old state and the same new state, all under the login given in
            // pxyOrigUserLogin.
            if ("REMOVE_ALL_PROXIES".equals(operation)) {
                List<Proxy> proxies = (List) orchestration.getInterEventData().get("oldProxiesState");
                String entityName = (String) orchestration.getParameters().get("pxyOrigUserLogin");
                for (Proxy proxy : proxies) {
                    oldStateMap = AuditUtils.getProxyAttributes(entityName, proxy);
                    filterAttributes(operation, newStateMap, oldStateMap);
                    auditUserEvent(orchestration, newStateMap, oldStateMap);
                }
            } else {
                // Proxy operations replace the user states: an added proxy takes its new state
                // from a proxy lookup, an updated proxy takes its old state from oldProxyState and
                // its new state from the lookup, and a removed proxy takes only the old state.
                if ("ADD_PROXY".equals(operation)) {
                    if (orchestration.getParameters() != null) {
                        newStateMap = getNewProxyState(orchestration);
                    }
                } else if ("UPDATE_PROXY".equals(operation)) {
                    oldStateMap = (Map) orchestration.getInterEventData().get("oldProxyState");
                    newStateMap = getNewProxyState(orchestration);
                } else if ("REMOVE_PROXY".equals(operation)) {
                    oldStateMap = (Map) orchestration.getInterEventData().get("oldProxyState");
                }
                filterAttributes(operation, newStateMap, oldStateMap);
                auditUserEvent(orchestration, newStateMap, oldStateMap);
            }
        }
    }

    @Override
    public void audit(long processId, long eventId, BulkOrchestration orchestration) {
        String operation = orchestration.getOperation();
        String entityType = orchestration.getTarget().getType();

        if (isAuditedOperation(operation)) {
            String[] entityIds = orchestration.getTarget().getAllEntityId();
            Identity[] oldUserStates = (Identity[]) getOldUserStates(orchestration);
            Identity[] newUserStates = (Identity[]) getNewUserStates(orchestration);

            EntityMetadata em = null;
            // Metadata is fetched once for all entities; if the entity type is unknown, the
            // failure is logged and null metadata is still passed to the diff helpers.
            try {
                em = entityManager.getEntityMetadata(entityType);
            } catch (NoSuchEntityException e) {
                LogHolder.LOGGER.log(Level.SEVERE, "NoSuchEntityException in getting Entity Metadata object",
                        new Object[] { e.getMessage() });
            }

            // Checked once before the loop and applied to every event.
            boolean isRequestFlow = AuditUtils.isRequestFlow();

            for (int i = 0; i < entityIds.length; ++i) {
                Map<String, Object> newStateMap = Collections.<String, Object> emptyMap();
                Map<String, Object> oldStateMap = Collections.<String, Object> emptyMap();

                // A delete keeps an empty new state and a create keeps an empty old state, so each
                // side holds only what the operation has.
                if (!"DELETE".equals(operation)) {
                    newStateMap = (newUserStates != null) ? new HashMap(Utils.getNonMLSIdentity(
                            newUserStates[i]).getAttributes()) : Collections
                            .<String, Object> emptyMap();

                }
                if (!"CREATE".equals(operation)) {
                    if (oldUserStates == null || oldUserStates[i] == null)
                        oldStateMap = Collections.<String, Object> emptyMap();
                    else {
                        Identity id = Utils.getNonMLSIdentity(oldUserStates[i]);
                        oldStateMap = (id != null) ? new HashMap(id.getAttributes()) : Collections
                                .<String, Object> emptyMap();
                    }

                }
                filterAttributes(operation, newStateMap, oldStateMap);
                // fetch userid(usr_login) based on user operation type
                String entityName = null;
                // The login comes from the state that exists: the old one for a delete, the new
                // one otherwise.
                if ("DELETE".equals(operation)) {
                    entityName = (String) oldStateMap
                            .get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                } else {
                    entityName = (String) newStateMap
                            .get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                }
                if (entityName == null) {
                    // still userid(usr_login) is null, fetching userid
                    // based on entityId
                    entityName = AuditUtils
                            .getEntityName(entityIds[i], AuditUtils.EntityType.USER);
                }
                Map<String, Object> modifiedValues = null;
                Map<String, Object> replacedValues = null;
                // A create records every new attribute as modified, and a delete records the whole
                // old state as replaced. Any other operation records the changed attributes and
                // the values they replaced, then drops updated-by and update date from the
                // changes. Example: old {A=1, updatedBy=x} and new {A=1, updatedBy=y} give
                // modified {updatedBy=y}, which then becomes empty, so no event is logged.
                if ("CREATE".equals(operation)) {
                    modifiedValues = AuditEventManagerUtil
                            .getEntityModifiedAttributeValues(em,
                                    Collections.<String, Object> emptyMap(),
                                    newStateMap);
                    replacedValues = null;
                } else if ("DELETE".equals(
                        operation)) {
                    modifiedValues = null;
                    replacedValues = oldStateMap;
                } else {
                    modifiedValues = AuditEventManagerUtil
                            .getEntityModifiedAttributeValues(em, oldStateMap,
                                    newStateMap);
                    replacedValues = AuditEventManagerUtil
                            .getEntityReplacedAttributeValues(em, oldStateMap,
                                    modifiedValues);

                    modifiedValues.remove(UserManagerConstants.AttributeName.USER_UPDATEBY.getId());
                    modifiedValues.remove(UserManagerConstants.AttributeName.USER_UPDATE.getId());
                }
                AuditEvent event = null;
                try {
                    // deletions have no modified values and are always audited
                    if (modifiedValues == null || (!modifiedValues.isEmpty())) {
                        event = AuditEventManagerUtil.getAuditEvent(
                                entityIds[i], entityName, entityType,
                                operation,
                                AuditUtils.getStateMap(modifiedValues),
                                AuditUtils.getStateMap(replacedValues), null);
                        if (isRequestFlow) {
                            AuditUtils.updateRequestDetails(event);
                        }
                        auditManager.log(event);
                    }
                } catch (AuditEventCreateException e) {
                    LogHolder.LOGGER.log(Level.SEVERE,
                            "AuditEventCreateException in creating AuditEvent object",
                            new Object[] { e.getMessage() });
                } catch (NoSuchEntityException e) {
                    LogHolder.LOGGER.log(Level.SEVERE,
                            "NoSuchEntityException in creating AuditEvent object",
                            new Object[] { e.getMessage() });
                } catch (AccessDeniedException e) {
                    LogHolder.LOGGER.log(Level.SEVERE,
                            "AccessDeniedException in creating AuditEvent object",
                            new Object[] { e.getMessage() });
                } catch (ValidationFailedException e) {
                    LogHolder.LOGGER.log(Level.SEVERE,
                            "ValidationFailedException in creating AuditEvent object",
                            new Object[] { e.getMessage() });
                } catch (EntitySearchException e) {
                    LogHolder.LOGGER.log(
                            Level.SEVERE,
                            "EntitySearchException in creating AuditEvent object",
                            new Object[] { e.getMessage() });
                }
            }

        }
    }

    /**
     * Builds and logs one audit event for a single user's change; the single-orchestration path
     * calls it once, or once per proxy for REMOVE_ALL_PROXIES.
     */
    private void auditUserEvent(Orchestration orchestration,
            Map<String, Object> newStateMap, Map<String, Object> oldStateMap) {
        String operation = orchestration.getOperation();
        String entityId = orchestration.getTarget().getEntityId();
        String entityType = orchestration.getTarget().getType();
        String reason = null;
        // fetch userid(usr_login) based on user operation type
        String entityName = null;
        // For proxy operations with parameters, the name and ID come from pxyOrigUserLogin and
        // pxyOriginalUserEntityId and replace the target's entity ID, so the event is recorded
        // against the original user.
        if (((("ADD_PROXY".equals(operation))
                || ("UPDATE_PROXY"
                        .equals(operation))
                || ("REMOVE_PROXY"
                        .equals(operation))
                || ("REMOVE_ALL_PROXIES"
                        .equals(operation))))
                && orchestration.getParameters() != null) {
            entityName = (String) orchestration.getParameters().get(
                    "pxyOrigUserLogin");
            entityId = (String) orchestration.getParameters().get(
                    "pxyOriginalUserEntityId");
        } else {
            if ("DELETE".equals(operation)) {
                entityName = (String) oldStateMap
                        .get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            } else {
                entityName = (String) newStateMap
                        .get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            }
        }

        // The lookup by ID runs only when an ID is known; otherwise the event may carry a null
        // name.
        if (entityName == null && entityId != null) {
            // still entityName is null, fetching entityName based on
            // entityId
            entityName = AuditUtils
                    .getEntityName(entityId, AuditUtils.EntityType.USER);
        }

        EntityMetadata em = null;
        try {
            em = entityManager.getEntityMetadata(entityType);
        } catch (NoSuchEntityException e) {
            LogHolder.LOGGER.log(Level.SEVERE,
                    "NoSuchEntityException in getting Entity Metadata object",
                    new Object[] { e.getMessage() });
        }
        Map<String, Object> modifiedValues = null;
        Map<String, Object> replacedValues = null;
        // Removals (delete and both proxy removals) record only the old state, while proxy adds
        // and updates fall to the diff branch like a modify.
        if ("CREATE".equals(operation)) {
            modifiedValues = AuditEventManagerUtil
                    .getEntityModifiedAttributeValues(em,
                            Collections.<String, Object> emptyMap(), newStateMap);
            replacedValues = null;
        } else if ("DELETE".equals(operation)
                || ("REMOVE_PROXY".equals(
                        operation) || ("REMOVE_ALL_PROXIES"
                        .equals(operation)))) {
            modifiedValues = null;
            replacedValues = oldStateMap;

        } else {
            modifiedValues = AuditEventManagerUtil
                    .getEntityModifiedAttributeValues(em, oldStateMap,
                            newStateMap);
            replacedValues = AuditEventManagerUtil
                    .getEntityReplacedAttributeValues(em, oldStateMap,
                            modifiedValues);

            modifiedValues.remove(UserManagerConstants.AttributeName.USER_UPDATEBY.getId());
            modifiedValues.remove(UserManagerConstants.AttributeName.USER_UPDATE.getId());
        }
        AuditEvent event;
        try {
            // removals have no modified values and are always audited
            if (modifiedValues == null || (!modifiedValues.isEmpty())) {
                event = AuditEventManagerUtil.getAuditEvent(entityId,
                        entityName, entityType, operation,
                        AuditUtils.getStateMap(modifiedValues),
                        AuditUtils.getStateMap(replacedValues), reason);
                // Unlike the bulk path, the request-flow check runs for each event.
                if (AuditUtils
                        .isRequestFlow()) {
                    AuditUtils.updateRequestDetails(event);
                }
                auditManager.log(event);
            }

        } catch (AuditEventCreateException e) {
            LogHolder.LOGGER.log(Level.SEVERE,
                    "AuditEventCreateException in creating AuditEvent object",
                    new Object[] { e.getMessage() });
        } catch (NoSuchEntityException e) {
            LogHolder.LOGGER.log(Level.SEVERE,
                    "NoSuchEntityException in creating AuditEvent object",
                    new Object[] { e.getMessage() });
        } catch (AccessDeniedException e) {
            LogHolder.LOGGER.log(Level.SEVERE,
                    "AccessDeniedException in creating AuditEvent object",
                    new Object[] { e.getMessage() });
        } catch (ValidationFailedException e) {
            LogHolder.LOGGER.log(Level.SEVERE,
                    "ValidationFailedException in creating AuditEvent object",
                    new Object[] { e.getMessage() });
        } catch (EntitySearchException e) {
            LogHolder.LOGGER.log(Level.SEVERE,
                    "EntitySearchException in creating AuditEvent object",
                    new Object[] { e.getMessage() });
        }
    }

    /**
     * Every operation is audited except SELFSETCHALLENGE and EVALUATE_POLICIES; the operation must
     * be non-null.
     */
    private boolean isAuditedOperation(String operation) {
        return !((operation.equals("SELFSETCHALLENGE")) || operation
                .equals("EVALUATE_POLICIES"));
    }

    /**
     * Returns whatever is stored under the prior-state key, or null when there is no inter-event
     * data or no entry. The single path expects one Identity there and the bulk path an
     * Identity[]; getNewUserStates below does the same for the new-state key.
     */
    private Object getOldUserStates(AbstractGenericOrchestration orchestration) {
        Object oldUserStates = null;

        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {
            oldUserStates = interEventData.get(CURRENT_USER_STATE);
        }
        return oldUserStates;
    }

    private Object getNewUserStates(AbstractGenericOrchestration orchestration) {
        Object newUserStates = null;
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {
            newUserStates = interEventData.get(NEW_USER_STATE);
        }
        return newUserStates;
    }

    /**
     * Edits only the new state. A create drops created-by, updated-by, update date and created
     * date, and a modify drops the password-reset attempts counter, so these are left out of the
     * new state that the diff reads.
     */
    private void filterAttributes(String operation,
            Map<String, Object> newStateMap, Map<String, Object> oldStateMap) {
        if ("CREATE".equals(operation)) {
            newStateMap.remove(UserManagerConstants.AttributeName.USER_CREATEBY.getId());
            newStateMap.remove(UserManagerConstants.AttributeName.USER_UPDATEBY.getId());
            newStateMap.remove(UserManagerConstants.AttributeName.USER_UPDATE.getId());
            newStateMap.remove(UserManagerConstants.AttributeName.USRCREATED.getId());
        }
        else if ("MODIFY".equals(operation)) {
            newStateMap.remove(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId());
        }
    }

    /**
     * Reads proxykey and pxyOrigUserLogin from the parameters, which must be present. It looks up
     * the proxy's details by key alone when the data provider is the database, and by login and
     * key otherwise.
     */
    private Map<String, Object> getNewProxyState(Orchestration orchestration) {
        Map<String, Object> newState = null;
        String proxyId = (String) orchestration.getParameters()
                .get("proxykey");
        String originalUserLogin = (String) orchestration.getParameters()
                .get("pxyOrigUserLogin");
        if (Utils.isDBDataProvider()) {
            newState = ProxyUtils.fetchOldProxyDetails(proxyId);
        } else {
            newState = ProxyUtils.fetchOldProxyDetails(originalUserLogin, proxyId);
        }
        return newState;
    }
}

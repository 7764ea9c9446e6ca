/*
 * Runs the per-event part of reconciliation for one entity type: process refreshes an event and
 * applies the profile's action rules, and the chosen action leads to create, modify or delete.
 * Each of those builds an orchestration from the event's staging-table row and MLS data, runs it
 * through the OrchestrationEngine from a subclass-chosen stage, records its process id in a
 * ProcessResult and hands the result to the subclass's updateReconEvents. Subclasses supply
 * matching, action choice, target ids and event updates, and several of these hooks throw
 * ReconciliationException here until overridden. Bulk post-process orchestration and deletion of
 * old-state rows in a separate transaction are also offered to subclasses.
 */
package oracle.iam.reconciliation.impl;

import static oracle.iam.reconciliation.impl.ReconLogger.LOGGER;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.exception.CreateException;
import oracle.iam.reconciliation.exception.DeleteException;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.exception.ModifyException;
import oracle.iam.reconciliation.exception.ReconciliationException;
import oracle.iam.reconciliation.utils.Sys;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Base class (abstract) for different Object. All the object should extend
 * this class and implement the abstract methods.
 * 
 */
public abstract class EntityTypeHandler extends BaseEntityTypeHandler {

    @Override
    public void process(ReconEvent event, Profile profile, ProcessResult result) {
        // refreshObject returns the session's refreshed copy; reassigning event makes rule
        // handling read that copy instead of the instance passed in.
        event = (ReconEvent) Platform.getToplinkSession().refreshObject(event);
        // handle reconEvent
        applyRule(event, profile, result);
    }

    /**
     * Delegates matching of one event to executeSingleEventMatch; OrganizationHandler runs it
     * through ReconActionDao.executeOrgMatch.
     */
    @Override
    public void match(ReconEvent event, Profile profile,
            ProcessResult procResult) {
        executeSingleEventMatch(event, profile);
    }

    protected abstract boolean executeSingleEventMatch(ReconEvent event,
            Profile profile);

    /**
     * Flow: checkEvent may veto, getAction maps the event's status to an action, then the action
     * picks the operation. Example for organizations: status "No Org Match Found" with a noMatch
     * to createOrganization rule and a change type other than DELETE or MODIFY leads to create; a
     * link action with change type DELETE leads to delete. An action that is neither the create
     * action nor link does nothing.
     */
    protected void applyRule(ReconEvent event, Profile profile,
            ProcessResult procResult) {
        // check event
        if (!checkEvent(event)) {
            // A false check ends processing with no log or update; OrganizationHandler's override
            // returns true or throws.
            return;
        }
        // get action
        Action action = getAction(event, profile.getActionRules()
                .getActionRule());

        // do action
        if (action == null || action == Action.none) {
            // Nothing to do: the event key and status are logged at INFO and the event is left as
            // is.
            LOGGER.log(Level.INFO, "IAM-5010066", new Object[] {
                    event.getReKey(), event.getReStatus() });
            return;
        }
        // Reached for every action other than null or none, so a subclass must override
        // getCreateAction or this comparison throws ReconciliationException.
        if (getCreateAction() == action) {
            // A create rule applies only to new records: DELETE and "MODIFY" change types are
            // logged and skipped rather than turned into a create.
            if (event.getReChangeType().equals(Constants.DELETE)
                    || event.getReChangeType().equals("MODIFY")) {
                LOGGER.log(Level.INFO, "IAM-5010022", new Object[] {
                        event.getReChangeType(), event.getReKey() });
                return;
            } else {
                // "Rule Based Linking" and "EVENT" travel through as link source and action log to
                // updateReconEvents once the orchestration succeeds.
                create(event, profile, "Rule Based Linking",
                        "EVENT", procResult);
            }
        } else if (Action.link == action) {
            // Linked events are deleted or modified; matchedKey is null in both calls, so the
            // target id comes from getTargetEntityId.
            if (Constants.DELETE.equals(event.getReChangeType())) {
                delete(event, profile, null, "Rule Based Linking",
                        "EVENT", procResult);
            } else {
                modify(event, profile, null, "Rule Based Linking",
                        "EVENT", procResult);
            }
        }
    }

    /**
     * Default throws; concrete handlers override it, and OrganizationHandler returns
     * createOrganization.
     */
    protected Action getCreateAction() {
        throw new ReconciliationException("method not implemented");
    }

    protected abstract Action getAction(ReconEvent event,
            ActionRule[] actionRules);

    /**
     * No matched key is passed, so the target comes from getTargetEntityId, or has no id when that
     * returns null. Returns true on success and throws otherwise.
     */
    protected boolean create(ReconEvent event, Profile profile,
            String linkSource, String actionLog, ProcessResult procResult) {
        try {
            // do orchestration and update event detail
            return executeSingleEvent(event, profile, null, linkSource,
                    actionLog, "CREATE", "Creation Succeeded",
                    procResult);
        } catch (InvalidEventException irex) {
            // Invalid event data propagates unchanged; every other failure, checked ones included,
            // is wrapped in CreateException.
            throw irex;
        } catch (Throwable e) {
            throw new CreateException(e);
        }
    }

    /**
     * Target id is matchedKey when given (42 gives "42"), else the subclass's getTargetEntityId; a
     * null id yields a target with no entity id. Parameters come from the first staging-table row
     * for the event plus that event's MLS data.
     */
    public AbstractGenericOrchestration getOrchestration(String operation,
            ReconEvent event, Profile profile, Long matchedKey) {
        String targetEntityId = null;
        if (null != matchedKey) {
            targetEntityId = matchedKey.toString();
        } else {
            targetEntityId = getTargetEntityId(event);
        }
        // creating orchestration
        EntityOrchestration target = null;
        if (null == targetEntityId) {
            target = new EntityOrchestration(entityType.toString());
        } else {
            target = new EntityOrchestration(entityType.toString(),
                    targetEntityId);
        }
        // Only entity.get(0) is used below, so the staging table must hold at least one row for
        // the event.
        List<HashMap<String, Serializable>> entity = getTargetTableEntity(null,
                profile.getForm().getStagingTableName(), event);
        // MLS data is fetched for a one-event batch and looked up by the event's key; a null map
        // leaves eventMlsData null.
        HashMap<Long, HashMap<String, HashMap<String, Serializable>>> mlsData = getMlsDataForBatch(
                null, Arrays.asList(event), profile);
        HashMap<String, HashMap<String, Serializable>> eventMlsData = (null != mlsData) ? mlsData
                .get(event.getReKey()) : null;

        Orchestration orchestration = new Orchestration(operation, true, target);
        HashMap<String, Serializable> params = getOrchestrationParams(event,
                profile, entity.get(0), eventMlsData);
        LOGGER.log(Level.INFO, "IAM-5010000", "Single Orchestration entityType :: "
                + entityType + " operation :: " + operation + " params :: "
                + params.keySet());
        orchestration.setParameter(params);
        return orchestration;
    }

    /**
     * executeSingleEvent calls this after every successful orchestration, so subclasses that use
     * create, modify or delete must override this default, which throws.
     */
    protected void updateReconEvents(OrchestrationResult result,
            ReconEvent event, String linkSource, String actionLog, String status) {
        throw new ReconciliationException("method not implemented");
    }

    /**
     * Works like create with operation "MODIFY"; a non-null matchedKey becomes the target id
     * instead of getTargetEntityId.
     */
    protected boolean modify(ReconEvent event, Profile profile,
            Long matchedKey, String linksrcEngine, String actionLog,
            ProcessResult procResult) {
        try {
            // do orchestration and update event detail
            return executeSingleEvent(event, profile, matchedKey,
                    linksrcEngine, actionLog, "MODIFY",
                    "Update Succeeded", procResult);
        } catch (InvalidEventException irex) {
            throw irex;
        } catch (Throwable e) {
            // Failures other than InvalidEventException are wrapped in ModifyException.
            throw new ModifyException(e);
        }
    }

    protected boolean delete(ReconEvent event, Profile profile,
            Long matchedKey, String linkSource, String actionLog,
            ProcessResult procResult) {
        // Without an exact match as the subclass defines it (exactly one for organizations) the
        // method returns false and no orchestration runs.
        if (!exactMatchExists(event)) {
            return false;
        }
        try {
            // do orchestration and update event detail
            return executeSingleEvent(event, profile, matchedKey, linkSource,
                    actionLog, Constants.DELETE, "Delete Succeeded", procResult);
        } catch (InvalidEventException irex) {
            throw irex;
        } catch (Throwable e) {
            // Failures other than InvalidEventException are wrapped in DeleteException.
            throw new DeleteException(e);
        }
    }

    /**
     * Runs the orchestration synchronously and checks for failure three ways before touching the
     * event: a Throwable result, a failure reason the engine holds for the process id, and a null
     * result. Only when all pass is updateReconEvents called and true returned.
     */
    protected boolean executeSingleEvent(ReconEvent event, Profile profile,
            Long matchedKey, String linkSource, String actionLog,
            String operation, String status, ProcessResult procResult)
            throws Throwable {
        OrchestrationEngine orchEngine = Platform
                .getService(OrchestrationEngine.class);
        OrchestrationResult result = orchEngine.orchestrate(getOrchestration(
                operation, event, profile, matchedKey),
                getOrchestrationStartStage());
        // The process id is recorded before any failure check, so failed orchestrations still
        // appear in the ProcessResult; a null procResult skips recording.
        if (null != procResult) {
            procResult.add(new OrchDetail(result.getProcessId(), operation));
        }
        if (result.getResult() instanceof Throwable) {
            throw (Throwable) result.getResult();
        }
        Throwable failure = orchEngine.getFailureReason(result.getProcessId());
        if (null != failure) {
            throw failure;
        }
        if (null == result.getResult()) {
            throw new SuperRuntimeException("Orchestration Result is Null");
        }
        updateReconEvents(result, event, linkSource, actionLog, status);
        return true;
    }

    /**
     * Submits a PopulateOrchBeneficiariesTableTask for the orchestration's process id to the
     * AsyncService; OrganizationHandler overrides this to do nothing.
     */
    protected void callAyncPopulateOrchBeneficiariesTableTask(
            OrchestrationResult result) {
        Platform.getService(AsyncService.class).submit(new PopulateOrchBeneficiariesTableTask(result.getProcessId()));
    }

    /**
     * Default first stage for single-event orchestration; OrganizationHandler starts at VALIDATE
     * instead.
     */
    protected Stage getOrchestrationStartStage() {
        return Stage.PREPROCESS;
    }

    /**
     * Default hook throws; getOrchestration calls it whenever matchedKey is null.
     */
    protected String getTargetEntityId(ReconEvent event) {
        throw new ReconciliationException("method not implemented");
    }

    /**
     * Default hook throws; delete calls it before orchestrating.
     */
    protected boolean exactMatchExists(ReconEvent event) {
        throw new ReconciliationException("method not implemented");
    }

    /**
     * Runs a post-process-only bulk orchestration, targeting targetIds when given or only the
     * entity type otherwise. bulkParams take precedence over params, and if both are null no
     * parameters are set. procResult is used here without a null check, so callers must supply
     * one. A Throwable result is rethrown wrapped in SuperRuntimeException.
     */
    protected void handleBulkPostProcessing(Serializable actionResult,
            String operation, ResourceType entityType,
            ArrayList<HashMap<String, Serializable>> bulkParams,
            String[] targetIds, HashMap<String, Serializable> params,
            ProcessResult procResult,
            HashMap<String, Serializable> interEventData) {

        OrchestrationEngine engine = Platform
                .getService(OrchestrationEngine.class);
        OrchestrationTarget target = null;
        if (null != targetIds) {
            target = new EntityOrchestration(entityType.toString(), targetIds);
        } else {
            target = new EntityOrchestration(entityType.toString());
        }
        PostProcessOnlyBulkOrchestration orchestration = new PostProcessOnlyBulkOrchestration(
                operation, true, target);
        LOGGER.log(Level.INFO, "IAM-5010000", "Bulk params :: " + bulkParams);
        LOGGER.log(Level.INFO, "IAM-5010000", "Params :: " + params);
        if (null != bulkParams) {
            // Each list entry becomes one bulk parameter map, in list order.
            orchestration.setBulkParameters((HashMap<String, Serializable>[]) bulkParams
                    .toArray(new HashMap[0]));
        } else {
            if (null != params) {
                orchestration.setParameter(params);
            }
        }
        orchestration.setInterEventData(interEventData);
        orchestration.setActionResult(actionResult);

        OrchestrationResult result = engine.orchestrate(orchestration);
        if (null != result) {
            procResult.add(new OrchDetail(result.getProcessId(), operation));
            if (result.getResult() instanceof Throwable) {
                throw new SuperRuntimeException((Throwable) result.getResult());
            }
        }
        // Reached only when no Throwable result was thrown above.
        callAyncPopulateOrchBeneficiariesTableTask(result);
    }

    protected void cleanOldStateTable(Collection<Long> eventsList,
            String oldStateTable) {
        // Nothing happens for an empty list or when recon.doNotCleanOldState parses as true
        // (case-insensitive "true"); any other value, absent included, lets the delete run.
        if (eventsList.size() > 0
                && !Boolean.parseBoolean(Sys
                        .getProperty("recon.doNotCleanOldState"))) {
            OIMTransactionManager txManager = Platform
                    .getOIMTransactionManager();
            // REQUIRES_NEW makes the delete commit or roll back on its own, apart from any
            // transaction the caller is in.
            txManager
                    .setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            txManager
                    .executeTransaction(new OIMTransactionCallbackWithoutResult() {
                        @Override
                        public void processWithoutResult(
                                TransactionStatus txStatus) throws Throwable {
                            Connection con = null;
                            PreparedStatement stmt = null;
                            try {
                                con = Platform.getOperationalDS()
                                        .getConnection();
                                // oldStateTable is concatenated into the statement, so it must
                                // name a table with a re_key column.
                                stmt = con
                                        .prepareStatement("Delete from "
                                                + oldStateTable
                                                + " where re_key = ?");
                                // One batched delete per event id; a repeated id just deletes
                                // nothing the second time.
                                for (Long eventId : eventsList) {
                                    stmt.setLong(1, eventId);
                                    stmt.addBatch();
                                }
                                stmt.executeBatch();
                            } catch (Throwable t) {
                                // Any failure marks the new transaction rollback-only and is
                                // rethrown to the transaction manager.
                                txStatus.setRollbackOnly();
                                throw t;
                            } finally {
                                // Statement then connection are closed, and close errors are
                                // swallowed so they do not replace the outcome of the delete.
                                if (null != stmt) {
                                    try {
                                        stmt.close();
                                    } catch (SQLException sqlex) {
                                    }
                                }
                                if (null != con) {
                                    try {
                                        con.close();
                                    } catch (SQLException sqlex) {
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Hook returning keys of existing entities that match inputData under the form's rule,
     * optionally narrowed by scope; OrganizationHandler returns ACT_KEY values.
     */
    protected abstract List getMatchingData(Profile profile, Form form,
            Map<String, Serializable> inputData,
            Map<String, Serializable> scope);

    protected abstract List<Map<String, Object>> getMatchingKeys(
            Profile profile, Form form, Map<String, Serializable> inputData,
            boolean fullMatch);

    /**
     * Hook returning SQL that selects existing entities not present in the reconciled data,
     * restricted by scope.
     */
    protected abstract String getMissingDataQuery(Profile profile,
            Collection<Serializable> inputData,
            Map<String, Serializable> scope);
}

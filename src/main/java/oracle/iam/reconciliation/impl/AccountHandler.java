/*
 * Reconciles account events: it matches staged target records against existing accounts or against
 * owners (users or organizations), applies the profile's action rules to create, update or delete
 * accounts, and then sends the succeeded events to the orchestration engine for post-processing.
 * In batch mode, processBatchEvent runs the account match for the whole batch and refreshes it.
 * applyRule(batch) then uses setActionList to sort the events into create, modify and delete lists
 * and runs each one. Single events go through process or the manual entry points createAccount and
 * establishAccountLink, which reach the same create, modify and delete helpers. bulkPostProcess
 * later groups the batch's events by their succeeded status and starts one post-process-only
 * orchestration per operation.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ReconType;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.dao.event.ReconAccountMatch;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconOrgMatch;
import oracle.iam.reconciliation.dao.event.ReconUserMatch;
import oracle.iam.reconciliation.exception.CreateAccountException;
import oracle.iam.reconciliation.exception.DeleteAccountException;
import oracle.iam.reconciliation.exception.InvalidChangeTypeException;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.exception.InvalidEventStatusException;
import oracle.iam.reconciliation.exception.InvalidOwnerTypeException;
import oracle.iam.reconciliation.exception.ModifyAccountException;
import oracle.iam.reconciliation.exception.NoSuchEventException;
import oracle.iam.reconciliation.exception.UnmatchKeyException;
import oracle.iam.reconciliation.impl.config.ExtendedActionRule;
import oracle.iam.reconciliation.impl.config.ProfileUtil;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.ReconTypeUtils;
import oracle.iam.reconciliation.utils.Sys;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Account-specific implementation of the EntityTypeHandler hooks: matching, rule application,
 * provisioning transactions and bulk post-processing for the Account resource type.
 */
public class AccountHandler extends EntityTypeHandler {

    /**
     * className becomes the prefix of every begin/end log line. entityType is the orchestration
     * entity name used by handleBulkPostProcessing when SSO integration is off.
     */
    public AccountHandler() {
        className = getClass().getName();
        entityType = ResourceType.Account;
    }

    /**
     * Organization-owned profiles are processed one event at a time through executeBatchPerEvent.
     * Every other owner type is matched and applied for the whole batch by a single DAO call keyed
     * by the batch key.
     */
    protected void executeBulkCUD(ReconBatch batch, Long UserID, Profile profile) {
        ReconActionDao reconDao = new ReconActionDao();
        if (ResourceType.Organization == profile.getOwnerType())
            executeBatchPerEvent(batch, UserID, profile);
        else
            reconDao.executeBulkAccountMatchCRUD(UserID, batch.getRbKey(), profile);
    }

    /**
     * Organization-owned profiles are post-processed only when SSO integration is enabled;
     * otherwise the method returns before logging anything. Only events whose status is Creation,
     * Update or Delete Succeeded are forwarded. Failed or unmatched events are dropped from
     * post-processing.
     */
    protected void bulkPostProcess(ReconBatch batch, Profile profile, ProcessResult procResult) {
        boolean isSSOIntegrationEnabled = isSSOIntegrationEnabled(batch, profile);
        if (ResourceType.Organization == profile.getOwnerType() && !isSSOIntegrationEnabled)
            return;
        String methodName = "bulkPostProcess";
        ReconLogger.LOGGER.log(Level.INFO, (new StringBuilder(String.valueOf(className))).append(".").append(methodName).append(" beginning").toString());
        // The batch is reloaded from the TopLink session so that statuses written by the earlier
        // create, modify and delete steps are seen.
        batch = (ReconBatch) Platform.getToplinkSession().refreshObject(batch);
        ArrayList<HashMap<String, Serializable>> createdParams = new ArrayList<HashMap<String, Serializable>>();
        ArrayList<HashMap<String, Serializable>> modifiedParams = new ArrayList<HashMap<String, Serializable>>();
        ArrayList<HashMap<String, Serializable>> deletedParams = new ArrayList<HashMap<String, Serializable>>();
        HashMap<ReconEvent, HashMap<String, Serializable>> params = getOrchestrationParams(batch, profile);
        // Each event's parameter map goes into at most one of the three lists, chosen by its
        // status. For example, a batch with one Creation Succeeded event, one Update Failed event
        // and one Delete Succeeded event yields a create list of 1, an empty modify list and a
        // delete list of 1. That means two orchestrations are started.
        for (ReconEvent event : params.keySet()) {
            if ("Creation Succeeded".equals(event.getReStatus())) {
                createdParams.add(params.get(event));
                continue;
            }
            if ("Update Succeeded".equals(event.getReStatus())) {
                modifiedParams.add(params.get(event));
                continue;
            }
            if ("Delete Succeeded".equals(event.getReStatus()))
                deletedParams.add(params.get(event));
        }

        // With SSO integration, the orchestration entity name comes from the batch's recon type.
        // Without it, the handler's own entity type is used. Empty lists are skipped, so no
        // orchestration is started for an operation that has nothing to report.
        if (isSSOIntegrationEnabled) {
            handleBulkPostProcessingForSSOIntg(batch, profile, createdParams, modifiedParams, deletedParams, procResult);
        } else {
            if (!createdParams.isEmpty())
                handleBulkPostProcessing("CREATE", entityType.toString(), createdParams, procResult);
            if (!modifiedParams.isEmpty())
                handleBulkPostProcessing("MODIFY", entityType.toString(), modifiedParams, procResult);
            if (!deletedParams.isEmpty())
                handleBulkPostProcessing(Constants.DELETE, entityType.toString(), deletedParams, procResult);
        }

        ReconLogger.LOGGER.log(Level.INFO, (new StringBuilder(String.valueOf(className))).append(".").append(methodName).append(" ending").toString());
    }

    /**
     * Builds a post-process-only bulk orchestration against the given entity target and runs it
     * through the engine. The same list of per-event maps is passed both as bulk parameters and as
     * the action result. When a result comes back, its process id is recorded in procResult with
     * the operation. If the result payload is a Throwable, it is rethrown wrapped in
     * SuperRuntimeException, after the procResult entry has already been added.
     */
    protected void handleBulkPostProcessing(String operation, String entityType, ArrayList<HashMap<String, Serializable>> bulkParams, ProcessResult procResult) {
        String methodName = "handleBulkPostProcessing";
        ReconLogger.LOGGER.log(Level.INFO, (new StringBuilder(String.valueOf(className))).append(".").append(methodName).append(" beginning").toString());
        OrchestrationEngine engine = Platform.getService(oracle.iam.platform.kernel.OrchestrationEngine.class);
        OrchestrationTarget target = new EntityOrchestration(entityType);
        PostProcessOnlyBulkOrchestration orchestration = new PostProcessOnlyBulkOrchestration(operation, true, target);
        ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000", (new StringBuilder("Bulk params :: ")).append(bulkParams).toString());
        // One array element per event; the array order follows the order in which bulkPostProcess
        // added the maps.
        orchestration.setBulkParameters(bulkParams.toArray(new HashMap[0]));
        orchestration.setActionResult(bulkParams);
        OrchestrationResult result = engine.orchestrate(orchestration);
        callAyncPopulateOrchBeneficiariesTableTask(result);
        if (null != result) {
            procResult.add(new OrchDetail(result.getProcessId(), operation));
            ReconLogger.LOGGER.log(Level.INFO, (new StringBuilder(String.valueOf(className))).append(".").append(methodName).append(" - orch result : ").toString(), result);
            // The engine reports failure through the result payload rather than by throwing, so
            // the payload has to be inspected here.
            if (result.getResult() instanceof Throwable)
                throw new SuperRuntimeException((Throwable) result.getResult());
        }
    }

    /**
     * Works in two passes. The first pass builds, for each event of the batch, the fixed keys
     * taken from the event and the profile. The second pass reads the staging rows of the batch
     * and merges each row's attribute parameters into the map of the event it belongs to. eventMap
     * links a staging row's re_key back to its event; rows whose key is not an event of this batch
     * are skipped.
     */
    protected HashMap<ReconEvent, HashMap<String, Serializable>> getOrchestrationParams(ReconBatch batch, Profile profile) {
        ReconActionDao reconDao = new ReconActionDao();
        java.util.List<ReconEvent> events = reconDao.getEventsByBatchId(batch.getRbKey());
        HashMap<Long, ReconEvent> eventMap = new HashMap<Long, ReconEvent>();
        HashMap<ReconEvent, HashMap<String, Serializable>> params = new HashMap<ReconEvent, HashMap<String, Serializable>>();
        for (ReconEvent event : events) {
            eventMap.put(event.getReKey(), event);
            HashMap<String, Serializable> data = new HashMap<String, Serializable>();
            data.put("re_key", event.getReKey());
            data.put("ACT_KEY", event.getActKey());
            data.put("OBJ_KEY", event.getObjKey());
            data.put("ORC_KEY", event.getOrcKey());
            data.put("TABLE_NAME", profile.getForm().getOimTableName());
            data.put("OST_KEY", ProfileUtil.getOSTKey(profile).toString());
            // Child tables are numbered from zero. A form with two child forms gives
            // CHILD_TABLE_NAME_0, CHILD_TABLE_NAME_1 and CHILD_TABLE_COUNT 2. A form with none
            // gives only CHILD_TABLE_COUNT 0.
            int i = 0;
            if (null != profile.getForm().getForm()) {
                for (Form f : profile.getForm().getForm()) {
                    data.put((new StringBuilder("CHILD_TABLE_NAME_")).append(i).toString(), f.getOimTableName());
                    i++;
                }
            }
            data.put("CHILD_TABLE_COUNT", Integer.valueOf(i));
            data.put("AUDIT_FLAG", String.valueOf(Sys.doAccountAudit(profile)));
            java.util.List<ReconUserMatch> userMatch = event.getReconUserMatchList();
            // USR_KEY is set only when exactly one user matched. With zero or several matches the
            // key is left out of the map.
            if (userMatch.size() == 1) {
                Long usrKey = userMatch.get(0).getUsrKey();
                data.put("USR_KEY", usrKey);
            }
            data.put("RECON_BATCH", event.getReconBatch().getRbKey());
            params.put(event, data);
        }

        java.util.List<HashMap<String, Serializable>> entities = getTargetTableEntity(batch.getRbKey(), profile.getForm().getStagingTableName(), null);
        for (HashMap<String, Serializable> entity : entities) {
            Long eventId = (Long) entity.get("re_key");
            ReconEvent event = eventMap.get(eventId);
            if (null == event)
                continue;
            HashMap<String, Serializable> data = params.get(event);
            // The per-row parameters are merged after the fixed keys, so any key returned by the
            // overload replaces a fixed key of the same name.
            data.putAll(getOrchestrationParams(event, profile, entity, null));
            params.put(event, data);
        }

        return params;
    }

    /**
     * Loads only the key, status and account key of the batch's events that already have an
     * account key. dontMaintainCache keeps these partially filled objects out of the session
     * cache, as TopLink requires for partial-attribute reads.
     */
    protected java.util.List<ReconEvent> getPartialEventData(ReconBatch batch) {
        ExpressionBuilder event = new ExpressionBuilder();
        Expression exp = event.get("reconBatch").equal(batch).and(event.get("orcKey").notNull());
        ReadAllQuery query = new ReadAllQuery(ReconEvent.class, exp);
        for (String field : new String[] { "reKey", "reStatus", "orcKey" }) {
            query.addPartialAttribute(field);
        }

        query.dontMaintainCache();
        java.util.Vector<ReconEvent> events = (java.util.Vector) Platform.getToplinkSession().executeQuery(query);
        // The query result Vector is copied into an ArrayList before being returned.
        return new ArrayList<ReconEvent>(events);
    }

    /**
     * Runs the DAO account match for one event in "EVENT" mode, using the event's modifier as the
     * acting user. The DAO's boolean is returned unchanged.
     */
    protected boolean executeSingleEventMatch(ReconEvent event, Profile profile) {
        ReconActionDao reconDao = new ReconActionDao();
        return reconDao.executeAccountMatch(event.getReModifier().longValue(), event.getReKey().longValue(), "EVENT", profile);
    }

    /**
     * The event is refreshed first so that the match status the DAO stored in the database is
     * read. The rule is then applied as "Rule Based Linking" for a regular account, not a service
     * account.
     */
    public void process(ReconEvent event, Profile profile, ProcessResult processresult) {
        event = (ReconEvent) Platform.getToplinkSession().refreshObject(event);
        applyRule(event, profile, "Rule Based Linking", false);
    }

    /**
     * checkEvent either returns true, for events with no user, organization or account key yet, or
     * throws. The action is then chosen from the event's match status, and only the link action
     * leads to any work. Each failure is rethrown as the account exception that fits the attempted
     * operation.
     */
    private void applyRule(ReconEvent event, Profile profile, String linkSrc, boolean srvAccount) {
        if (!checkEvent(event))
            return;
        Action action = getAction(event, profile.getActionRules().getActionRule());
        if (action == null || action == Action.none) {
            ReconLogger.LOGGER.log(Level.INFO, "IAM-5010066", new Object[] { event.getReKey(), event.getReStatus() });
            return;
        }
        // These ifs have no braces, so each else pairs with the nearest if. The account-match test
        // is the alternative to the owner-match test, and the modify call is the alternative to
        // the DELETE test.
        if (Action.link == action)
            if ("Single User Match Found".equals(event.getReStatus()) || "Single Org Match Found".equals(event.getReStatus())) {
                // An owner match means no account exists yet, so DELETE and MODIFY events have
                // nothing to act on. They are logged and left unchanged.
                if (event.getReChangeType().equals(Constants.DELETE) || event.getReChangeType().equals("MODIFY")) {
                    ReconLogger.LOGGER.log(Level.INFO, "IAM-5010022", new Object[] { event.getReChangeType(), event.getReKey() });
                    return;
                }
                try {
                    create(event, profile, "EVENT", linkSrc, srvAccount);
                } catch (Exception e) {
                    throw new CreateAccountException(e);
                }
            } else if ("Single Account Match Found".equals(event.getReStatus()))
            if (event.getReChangeType().equals(Constants.DELETE))
                try {
                    delete(event, profile, null, linkSrc, "EVENT");
                } catch (Exception e) {
                    throw new DeleteAccountException(e);
                }
            else
                try {
                    modify(event, profile, null, linkSrc, "EVENT");
                } catch (Exception e) {
                    throw new ModifyAccountException(e);
                }
    }

    /**
     * Maps the event status to a Condition, then returns the action of the first rule with that
     * condition. An unrecognized status, or no rule for the condition, gives Action.none. An
     * "Assign To" action records the assignment through the DAO and returns null. For example,
     * "Multiple Users Match Found" maps to multipleMatch; if that rule assigns, the assignment is
     * stored and applyRule logs IAM-5010066 and stops.
     */
    protected Action getAction(ReconEvent event, ActionRule actionlist[]) {
        Condition condition = null;
        String eventStatus = event.getReStatus();
        if ("Single Account Match Found".equals(eventStatus))
            condition = Condition.oneProcessMatch;
        else if ("Multiple Accounts Match Found".equals(eventStatus))
            condition = Condition.multipleProcessMatch;
        else if ("Single User Match Found".equals(eventStatus) || "Single Org Match Found".equals(eventStatus))
            condition = Condition.singleMatch;
        else if ("Multiple Users Match Found".equals(eventStatus) || "Multiple Org Match Found".equals(eventStatus))
            condition = Condition.multipleMatch;
        else if ("No User Match Found".equals(eventStatus) || "No Org Match Found".equals(eventStatus))
            condition = Condition.noMatch;
        if (condition == null)
            return Action.none;
        ReconActionDao reconDao = new ReconActionDao();
        for (ActionRule actionRule : actionlist) {
            if (actionRule.getCondition() == condition) {
                Action action = actionRule.getAction();
                if (action.toString().startsWith("Assign To")) {
                    // Assignment rules must be ExtendedActionRule instances; any other ActionRule
                    // type fails this cast with a ClassCastException.
                    long userKey = ((ExtendedActionRule) actionRule).getUserKey();
                    long groupKey = ((ExtendedActionRule) actionRule).getGroupKey();
                    reconDao.addEventAssignment(event, Long.valueOf(userKey), Long.valueOf(groupKey));
                    return null;
                }
                return actionRule.getAction();
            }
        }

        return Action.none;
    }

    /**
     * Provisions a new account for the event's single matched owner. A user match goes to
     * provisionUsrAccount and an organization match goes to provisionOrgAccount. A status other
     * than these two, or a match list whose size is not exactly one, throws
     * CreateAccountException. The method returns true whenever no exception escapes, even when
     * provisioning stopped early because of missing staging data.
     */
    private boolean create(ReconEvent event, Profile profile, String actionLog, String linkSrc, boolean srvAccount) throws CreateAccountException, Exception {
        boolean success = true;
        String eventStatus = event.getReStatus();
        if ("Single User Match Found".equals(eventStatus)) {
            java.util.List<ReconUserMatch> userMatch = event.getReconUserMatchList();
            if (userMatch.size() != 1)
                throw new CreateAccountException((new StringBuilder("Single user match not found for event ")).append(event.getReKey()).toString());
            Long usrKey = userMatch.get(0).getUsrKey();
            provisionUsrAccount(event, profile, usrKey, linkSrc, actionLog, srvAccount);
        } else if ("Single Org Match Found".equals(eventStatus)) {
            java.util.List<ReconOrgMatch> orgMatch = event.getReconOrgMatchList();
            if (orgMatch.size() != 1)
                throw new CreateAccountException((new StringBuilder("Single org match not found for event ")).append(event.getReKey()).toString());
            Long actKey = orgMatch.get(0).getActKey();
            provisionOrgAccount(event, profile, actKey, linkSrc, actionLog);
        } else {
            throw new CreateAccountException((new StringBuilder("Invalid status for ")).append(eventStatus).append(" for event id ").append(event.getReKey()).toString());
        }
        return success;
    }

    /**
     * Updates an existing account from the event's staging data. The account key is the one passed
     * in by manual linking, or otherwise the event's single account match; any other match count
     * throws. When the staging row is missing, the retry count is reset with "Data Validation
     * Failed" and the method returns false. After a successful update, the event is stamped with
     * the account, its owner and "Update Succeeded".
     */
    private boolean modify(ReconEvent event, Profile profile, Long matchedOrcKey, String linkSource, String actionLog) throws Exception {
        Long orcKey;
        if (matchedOrcKey != null) {
            orcKey = matchedOrcKey;
        } else {
            java.util.List<ReconAccountMatch> accountMatch = event.getReconAccountMatchList();
            if (accountMatch.size() != 1)
                throw new ModifyAccountException((new StringBuilder("Matched accounts should be 1 but was ")).append(accountMatch.size()).toString());
            orcKey = accountMatch.get(0).getOrcKey();
        }
        // getLoggedInUser may return null; inside the transaction the event's own modifier is used
        // in that case.
        Long modifier = getLoggedInUser();
        ReconActionDao reconDao = new ReconActionDao();
        Entity entity = getTargetTblEntity(event.getReKey(), profile);
        if (entity == null) {
            ReconLogger.LOGGER.log(Level.INFO, "IAM-5010015", event.getReKey());
            reconDao.resetRetryCount(event, modifier, "Data Validation Failed", LRB.DEFAULT.getString("IAM-5010067", new Object[] { profile.getForm().getStagingTableName() }));
            return false;
        }
        // The note passed to processReconData carries two localized messages, the first naming the
        // event key.
        StringBuffer schNoteValue = new StringBuffer();
        schNoteValue.append(LRB.DEFAULT.getString("IAM-5010018", new Object[] { event.getReKey() }));
        schNoteValue.append("\n" + LRB.DEFAULT.getString("IAM-5010016") + "\n");
        AccountAction accountAction = new AccountAction();
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        // The account update commits or rolls back on its own, apart from any outer transaction.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // A false result from processReconData is turned into an exception, so both a false return
        // and a thrown failure mark the transaction rollback-only before the exception is
        // rethrown.
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Long spmodifier = modifier;
                if (spmodifier == null)
                    spmodifier = event.getReModifier();
                try {
                    if (!accountAction.processReconData(event.getReKey(), orcKey, spmodifier, profile, entity, schNoteValue, false))
                        throw new ModifyAccountException();
                } catch (Throwable t) {
                    txStatus.setRollbackOnly();
                    throw new ModifyAccountException(t);
                }
            }
        });
        // The owner key is looked up after the update so that updateReconEvents can store the
        // owner as either a user key or an organization key.
        Long ownerKey = accountAction.findAccountOwnerKey(orcKey);
        updateReconEvents(event, profile, linkSource, orcKey, ownerKey, "Update Succeeded", actionLog);
        return true;
    }

    /**
     * Revokes the matched account. A caller-supplied account key is used only when it is positive;
     * null, zero or a negative key falls back to the event's single account match, and any other
     * match count throws. The owner key is read before the revoke transaction runs, and the event
     * is then marked "Delete Succeeded".
     */
    private boolean delete(ReconEvent event, Profile profile, Long matchedOrcKey, String linkSource, String actionLog) throws Exception {
        Long orcKey;
        if (matchedOrcKey != null && matchedOrcKey.longValue() > 0L) {
            orcKey = matchedOrcKey;
        } else {
            java.util.List<ReconAccountMatch> accountMatch = event.getReconAccountMatchList();
            if (accountMatch.size() != 1)
                throw new DeleteAccountException((new StringBuilder("Matched accounts should be 1 but was ")).append(accountMatch.size()).toString());
            ReconAccountMatch accMatch = accountMatch.get(0);
            orcKey = accMatch.getOrcKey();
        }
        AccountAction accountAction = new AccountAction();
        Long ownerKey = accountAction.findAccountOwnerKey(orcKey);
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // Same rollback pattern as modify: a false result from revokeProcess is converted into
        // DeleteAccountException, and the transaction is marked rollback-only before the exception
        // is rethrown.
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                try {
                    if (!accountAction.revokeProcess(event.getReKey(), orcKey, profile))
                        throw new DeleteAccountException();
                } catch (Throwable t) {
                    txStatus.setRollbackOnly();
                    throw new DeleteAccountException(t);
                }
            }
        });
        updateReconEvents(event, profile, linkSource, orcKey, ownerKey, "Delete Succeeded", actionLog);
        return true;
    }

    /**
     * The owner key goes into the user-key slot for User-owned profiles and into the
     * organization-key slot for every other owner type. For example, a User profile with ownerKey
     * 42 gives usrKey 42 and actKey null.
     */
    private void updateReconEvents(ReconEvent event, Profile profdata, String linkSource, Long orcKey, Long ownerKey, String status, String actionLog) {
        Long usrKey;
        Long actKey;
        usrKey = null;
        actKey = null;
        if (profdata.getOwnerType() == ResourceType.User)
            usrKey = ownerKey;
        else
            actKey = ownerKey;
        updateEventDetails(event, actKey, orcKey, null, null, usrKey, linkSource, status, null, actionLog);
    }

    /**
     * Reads the staging row for the event. If it is missing, the retry count is reset and the
     * method returns without an exception, which leaves the event unlinked. Otherwise it
     * provisions the user's account and runs rogue-account processing in one transaction, then
     * records the new account key and the owner on the event.
     */
    private void provisionUsrAccount(final ReconEvent event, final Profile profile, final Long usrKey, final String linkSource, final String actionLog, boolean ServiceAccount) throws Exception {
        Entity entity = getTargetTblEntity(event.getReKey(), profile);
        ReconActionDao reconDao = new ReconActionDao();
        if (entity == null) {
            ReconLogger.LOGGER.log(Level.INFO, "IAM-5010015", event.getReKey());
            reconDao.resetRetryCount(event, getLoggedInUser(), "Data Validation Failed", LRB.DEFAULT.getString("IAM-5010067", new Object[] { profile.getForm().getStagingTableName() }));
            return;
        }
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        // Provisioning joins a transaction that is already running, so
        // a failure marks the whole enclosing transaction rollback-only.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        Long orcKey = (Long) txManager.executeTransaction(new OIMTransactionCallback<Long>() {
            public Long process(TransactionStatus txStatus) throws Throwable {
                Long orcKey;
                try {
                    AccountAction accountAction = new AccountAction();
                    // The service-account flag is copied into a local before being passed to
                    // provisionUser.
                    boolean ServAcct = false;
                    if (ServiceAccount)
                        ServAcct = true;

                    orcKey = accountAction.provisionUser(event.getReKey(), usrKey, profile, entity, ServAcct);
                    // A null account key from provisioning counts as a failure and goes through
                    // the same rollback path as a thrown error.
                    if (orcKey == null) {
                        throw new SuperRuntimeException("orcKey is null");
                    }
                    // AccountHandler.this is needed because the call is made inside the anonymous
                    // callback class.
                    reconDao.executeRogueAccountProcessesing(profile, AccountHandler.this.getLoggedInUser(), event.getReKey());
                } catch (Throwable t) {
                    txStatus.setRollbackOnly();
                    throw new SuperRuntimeException(t);
                }
                return orcKey;
            }
        });

        updateReconEvents(event, profile, linkSource, orcKey, usrKey, "Creation Succeeded", actionLog);
    }

    /**
     * Organization counterpart of provisionUsrAccount. The acting user is read once before the
     * transaction, so the retry reset and the rogue-account processing use the same modifier.
     */
    private void provisionOrgAccount(final ReconEvent event, final Profile profile, final Long actKey, final String linkSource, final String actionLog) throws Exception {
        ReconActionDao reconDao = new ReconActionDao();
        Entity entity = getTargetTblEntity(event.getReKey(), profile);
        final Long modifier = getLoggedInUser();
        if (entity == null) {
            ReconLogger.LOGGER.log(Level.INFO, "IAM-5010015", event.getReKey());
            reconDao.resetRetryCount(event, modifier, "Data Validation Failed", LRB.DEFAULT.getString("IAM-5010067", new Object[] { profile.getForm().getStagingTableName() }));
            return;
        }
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        // Joins any running transaction, as user provisioning does, so a failure here marks the
        // enclosing transaction rollback-only.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        Long orcKey = (Long) txManager.executeTransaction(new OIMTransactionCallback<Long>() {
            public Long process(TransactionStatus txStatus) throws Throwable {
                Long orcKey;
                try {
                    AccountAction accountAction = new AccountAction();
                    orcKey = accountAction.provisionOrg(event.getReKey(), actKey, profile, entity);
                    if (orcKey == null) {
                        throw new SuperRuntimeException("orcKey is null");
                    }
                    reconDao.executeRogueAccountProcessesing(profile, modifier, event.getReKey());
                } catch (Throwable t) {
                    txStatus.setRollbackOnly();
                    throw new SuperRuntimeException(t);
                }
                return orcKey;
            }
        });
        updateReconEvents(event, profile, linkSource, orcKey, actKey, "Creation Succeeded", actionLog);
    }

    /**
     * The base check runs first, and its result is ignored. The event then passes only when it has
     * no user, organization or account key, meaning it has not been linked yet. Otherwise
     * InvalidEventException is thrown, so this method never returns false.
     */
    protected boolean checkEvent(ReconEvent event) {
        super.checkEvent(event);
        if (event.getUsrKey() == null && event.getActKey() == null && event.getOrcKey() == null)
            return true;
        else
            throw new InvalidEventException(LRB.DEFAULT.getString("IAM-5010020", new Object[] { event.getReKey() }));
    }

    /**
     * Matches the whole batch in the database, refreshes the batch so the match results are
     * visible, and applies the action rules. Any Throwable is logged and rethrown unchanged;
     * otherwise the method returns true.
     */
    public boolean processBatchEvent(ReconBatch batch, Long userId, Profile profile) throws Throwable {
        ReconLogger.LOGGER.log(Level.INFO, "IAM-5010002", new Object[] { entityType.toString(), "BATCH", batch.getRbKey() });
        try {
            ReconActionDao reconDao = new ReconActionDao();
            reconDao.executeAccountMatch(userId.longValue(), batch.getRbKey().longValue(), "BATCH", profile);
            reconDao.refreshBatch(batch);
            batch = applyRule(batch, profile);
        } catch (Throwable e) {
            ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006", e);
            throw e;
        }
        return true;
    }

    /**
     * Runs all creates, then all modifies, then all deletes. A failing event is marked with the
     * matching failure status and processing moves on to the next event. autoLinkCount counts
     * events that succeeded and events that failed. A modify or delete that returns false because
     * staging data is missing is not counted. The batch is marked Completed in every case,
     * including when there is nothing to act on. Example: two successful creates, one modify with
     * a missing staging row and one delete that throws give a count of 3.
     */
    private ReconBatch applyRule(ReconBatch batch, Profile profile) {
        long autoLinkCount = 0L;
        ReconActionDao reconDao = new ReconActionDao();
        java.util.List<ReconEvent> events = reconDao.getEventsByBatchId(batch.getRbKey());
        ArrayList<ReconEvent> createAccountList = new ArrayList<ReconEvent>();
        ArrayList<ReconEvent> modifyAccountList = new ArrayList<ReconEvent>();
        ArrayList<ReconEvent> deleteAccountList = new ArrayList<ReconEvent>();
        // setActionList returns false when all three lists are empty, and in that case all three
        // loops are skipped.
        if (setActionList(events, profile, createAccountList, modifyAccountList, deleteAccountList)) {
            for (ReconEvent cevent : createAccountList)
                try {
                    if (create(cevent, profile, "BATCH", "Rule Based Linking", false))
                        autoLinkCount++;
                } catch (Exception e) {
                    ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006", e);
                    setEventStatusToFailed(cevent, "Creation Failed", "BATCH");
                    autoLinkCount++;
                }

            for (ReconEvent mevent : modifyAccountList)
                try {
                    if (modify(mevent, profile, null, "Rule Based Linking", "BATCH"))
                        autoLinkCount++;
                } catch (Exception e) {
                    ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006", e);
                    setEventStatusToFailed(mevent, "Update Failed", "BATCH");
                    autoLinkCount++;
                }

            for (ReconEvent devent : deleteAccountList)
                try {
                    if (delete(devent, profile, null, "Rule Based Linking", "BATCH"))
                        autoLinkCount++;
                } catch (Exception e) {
                    ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006", e);
                    setEventStatusToFailed(devent, "Delete Failed", "BATCH");
                    autoLinkCount++;
                }

        }
        updateBatchDetails(batch, "Completed", autoLinkCount, 0L, 0L, 0L, null);
        return batch;
    }

    /**
     * Sorts the events into the caller's create, modify and delete lists using the same rules as
     * the single-event applyRule. Events that fail checkEvent are skipped silently. Owner-matched
     * DELETE or MODIFY events are collected and marked after the loop instead. Returns true when
     * at least one list is non-empty.
     */
    private boolean setActionList(java.util.List<ReconEvent> events, Profile profile, ArrayList<ReconEvent> createList, ArrayList<ReconEvent> modifyList,
    ArrayList<ReconEvent> deleteList) {
        boolean retval = false;
        ArrayList<ReconEvent> ignoreEventList = new ArrayList<ReconEvent>();
        for (ReconEvent event : events) {
            try {
                checkEvent(event);
            } catch (Exception e) {
                continue;
            }
            Action action = getAction(event, profile.getActionRules().getActionRule());
            // Only the link action selects an event. A null result (an assignment was recorded)
            // and Action.none both fall through without classification.
            if (null != action && Action.none != action && Action.link == action) {
                if ("Single User Match Found".equals(event.getReStatus()) || "Single Org Match Found".equals(event.getReStatus())) {
                    if (event.getReChangeType().equals(Constants.DELETE) || event.getReChangeType().equals("MODIFY")) {
                        ReconLogger.LOGGER.log(Level.INFO, "IAM-5010022", new Object[] { event.getReChangeType(), event.getReKey() });
                        ignoreEventList.add(event);
                    } else {
                        createList.add(event);
                    }
                    continue;
                }
                // An account match with a DELETE change type goes to the delete list; any other
                // change type goes to the modify list.
                if ("Single Account Match Found".equals(event.getReStatus()))
                    if (event.getReChangeType().equals(Constants.DELETE))
                        deleteList.add(event);
                    else
                        modifyList.add(event);
            }
        }

        for (ReconEvent event : ignoreEventList)
            setEventStatusToFailed(event, event.getReStatus(), "No recon action performed since no account match found");

        if (createList.size() > 0 || modifyList.size() > 0 || deleteList.size() > 0)
            retval = true;
        return retval;
    }

    /**
     * Manual creation for a chosen owner. The event is first reset to "Being Re-evaluated" under
     * the caller's upper-cased login. The profile is then loaded by the batch's profile name.
     * Next, the account match is rerun with a rule that pins the owner: act_key for
     * organization-owned profiles, usr_key otherwise. For example, ownerKey 1001 on a user profile
     * gives "usr_key=1001". Only when the match reports true is the event refreshed and the rule
     * applied with the caller's link source and service-account flag.
     */
    public void createAccount(long eventId, long ownerKey, String linkSource, String actionLog, boolean ServiceAccount) throws NoSuchEventException, InvalidEventStatusException, InvalidChangeTypeException,
    InvalidOwnerTypeException, CreateAccountException {
        ReconActionDao reconDao = new ReconActionDao();
        ReconEvent event = reconDao.getEvent(Long.valueOf(eventId));
        EventMgmtDao eventDao = new EventMgmtDao();
        String usrLogin = ContextManager.getOIMUser().toUpperCase();
        eventDao.performReEvalRetry(new ArrayList<Long>(Arrays.asList(new Long[] { Long.valueOf(eventId) })), usrLogin, "Event Re-evaluated", "Being Re-evaluated");
        ProfileManager profileMgr = Platform.getBean(oracle.iam.reconciliation.config.api.ProfileManager.class);
        Profile profile = profileMgr.getProfile(event.getReconBatch().getRbProfileName());
        String ownerMatchingRule = null;
        if (profile.getOwnerType() == ResourceType.Organization)
            ownerMatchingRule = (new StringBuilder("act_key=")).append(ownerKey).toString();
        else
            ownerMatchingRule = (new StringBuilder("usr_key=")).append(ownerKey).toString();
        if (reconDao.executeAccountMatch(getLoggedInUser().longValue(), eventId, "EVENT", profile, ownerMatchingRule)) {
            event = reconDao.refreshEvent(event);
            applyRule(event, profile, linkSource, ServiceAccount);
        }
    }

    /**
     * Manual linking of an event to a given account. Checks run in this order: the event exists,
     * it is unlinked, its change type is not CREATE, its status is a single or multiple account
     * match, and it has no child match rows. It then runs delete or modify against the supplied
     * account key.
     */
    public void establishAccountLink(long eventId, long orcKey, String linkSource, String actionLog) throws NoSuchEventException, InvalidEventStatusException, InvalidChangeTypeException,
    ModifyAccountException, DeleteAccountException {
        ReconActionDao reconDao = new ReconActionDao();
        ReconEvent event = reconDao.getEvent(Long.valueOf(eventId));
        if (event == null)
            throw new NoSuchEventException();
        if (!checkEvent(event))
            throw new InvalidEventStatusException();
        if ("CREATE".equals(event.getReChangeType()))
            throw new InvalidChangeTypeException();
        if (!"Single Account Match Found".equals(event.getReStatus()) && !"Multiple Accounts Match Found".equals(event.getReStatus())) {
            throw new InvalidEventStatusException();
        } else {
            if (event.getReconChildMatchList().size() != 0) {
                ReconLogger.LOGGER.log(Level.WARNING, "IAM-5010059", Long.valueOf(eventId));
                throw new UnmatchKeyException();
            }
            ProfileManager profileMgr = Platform.getBean(ProfileManager.class);
            Profile profile = profileMgr.getProfile(event.getReconBatch().getRbProfileName());
            boolean isDelete = false;

            boolean status = false;
            try {
                if (Constants.DELETE.equals(event.getReChangeType())) {
                    isDelete = true;
                    status = delete(event, profile, Long.valueOf(orcKey), linkSource, actionLog);
                } else {
                    status = modify(event, profile, Long.valueOf(orcKey), linkSource, actionLog);
                }
            } catch (DeleteAccountException e) {
                ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006", e);
                setEventStatusToFailed(event, "Delete Failed", actionLog);
                throw e;
            } catch (ModifyAccountException e) {
                ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006", e);
                setEventStatusToFailed(event, "Update Failed", actionLog);
                throw e;
            } catch (Exception e) {
                ReconLogger.LOGGER.log(Level.INFO, "IAM-5010006", e);
                if (isDelete)
                    throw new DeleteAccountException(e);
                else
                    throw new ModifyAccountException(e);
            }
            // A false result means the staging row was missing, which has already been recorded as
            // a data-validation failure; it is still reported to the caller as an exception.
            if (!status)
                if (isDelete)
                    throw new DeleteAccountException();
                else
                    throw new ModifyAccountException();
            return;
        }
    }

    /**
     * A bare ReconEvent carrying only the key is enough to query the staging table for that one
     * event. The first entity returned is used, and null is returned when the lookup gives null.
     */
    private Entity getTargetTblEntity(Long eventId, Profile profile) {
        ReconEvent re = new ReconEvent();
        re.setReKey(eventId);
        java.util.List<Entity> targetEntity = getTargetTableEntity(Arrays.asList(new ReconEvent[] { re }), profile.getForm().getStagingTableName());
        Entity entity = null;
        if (targetEntity != null)
            entity = targetEntity.get(0);
        return entity;
    }

    /**
     * Loads the parent profile and the named child form, then has AccountAction delete the child
     * data for the event using the parent and child table names and their matching rules. The list
     * indexes read here are 0 for the profile, 1 for the child staging table, 2 for the child form
     * table and 3 for the child matching rule.
     */
    void processChildDeleteEvents(String resourceObjectName, String multiValFieldName, long reconEventKey) {
        java.util.List<Object> collection = getDataFromProfile(resourceObjectName, multiValFieldName);
        Profile profile = (Profile) collection.get(0);
        String oimUdParentTableName = profile.getForm().getOimTableName();
        String horizontalParentTableName = profile.getForm().getStagingTableName();
        String parentAccountMatchingRule = profile.getForm().getMatchingRule();
        String udChildTableName = (String) collection.get(2);
        String childMatchingRule = (String) collection.get(3);
        String horizontalChildTableName = (String) collection.get(1);
        AccountAction accountAction = new AccountAction();
        accountAction.deleteDataFromUDTable(oimUdParentTableName, horizontalParentTableName, udChildTableName, horizontalChildTableName, parentAccountMatchingRule, childMatchingRule, reconEventKey);
    }

    /**
     * The order of the elements added here is the contract that processChildDeleteEvents reads
     * index by index. Reordering or inserting elements would hand it the wrong values.
     */
    private java.util.List<Object> getDataFromProfile(String resourceObjectName, String multiValFieldName) {
        java.util.List<Object> collection = new ArrayList<Object>();
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        Profile profile = profileManager.getProfile(resourceObjectName);
        Form childForm = ProfileUtil.getChildForm(profile, multiValFieldName);
        String udChildName = childForm.getOimTableName();
        String horizontalChildTableName = childForm.getStagingTableName();
        collection.add(profile);
        collection.add(horizontalChildTableName);
        collection.add(udChildName);
        collection.add(childForm.getMatchingRule());
        return collection;
    }

    /**
     * Works on a copy of the form's matching rule. When a scope is given, updateMatchingRule may
     * extend that copy and return the extra bind values. Only the ORC_KEY of each matched row is
     * returned, and the list is empty when nothing matches.
     */
    protected java.util.List getMatchingData(Profile profile, Form form, Map<String, Serializable> inputData, Map<String, Serializable> scope) {
        StringBuilder matchingRule = new StringBuilder(form.getMatchingRule());
        java.util.List<Object> values = null;
        if (null != scope)
            values = updateMatchingRule(matchingRule, form, scope);
        java.util.List<Object> list = new ArrayList<Object>(0);
        java.util.List<Map<String, Object>> result = getMatchingKeys(profile, form, inputData, matchingRule.toString(), false, values);
        for (Map<String, Object> map : result) {
            list.add(map.get("ORC_KEY"));
        }

        return list;
    }

    protected java.util.List<Map<String, Object>> getMatchingKeys(Profile profile, Form form, Map<String, Serializable> reconData, boolean fullMatch) {
        return getMatchingKeys(profile, form, reconData, form.getMatchingRule(), fullMatch, null);
    }

    /**
     * Builds and runs the account match query. It selects the form's key column and ORC_KEY from
     * the form table joined to the owner instance table and OST. The owner instance table is OIU
     * for user-owned profiles and OIO for organization-owned ones. When the recon data carries the
     * OIM_OBJECT_STATUS attribute, that entry is removed from the caller's map and used as a
     * status filter rather than as a matching column.
     */
    private java.util.List<Map<String, Object>> getMatchingKeys(Profile profile, Form form, Map<String, Serializable> reconData, String matchingRule, boolean fullMatch,
    java.util.List<Object> matchingValues) {
        if (null == matchingValues)
            matchingValues = new ArrayList<Object>();
        String ownerTableName = "OIU";
        if (profile.getOwnerType() == ResourceType.Organization)
            ownerTableName = "OIO";
        String oimTableName = form.getOimTableName();
        // The key column is the table name plus "_KEY", for example UD_T gives UD_T_KEY.
        String keyColumn = (new StringBuilder(String.valueOf(oimTableName))).append("_KEY").toString();
        String oimObjectStatus = null;
        String colName;
        for (TargetAttribute ta : form.getMappedAttributes()) {
            String oimDescName = ta.getOIMDescName();
            if (!reconData.containsKey(oimDescName))
                continue;

            colName = ta.getOIMAttribute().getFieldName();

            if (colName.equalsIgnoreCase("OIM_OBJECT_STATUS")) {
                oimObjectStatus = (String) reconData.remove(oimDescName);
                // Only the first mapped attribute with that field name is used; the loop stops
                // once it is found.
                break;
            }
        }

        java.util.List<Object> values = new ArrayList<Object>();
        // The FROM list ends in a comma here. getMatchingSql must complete the FROM list and open
        // the WHERE clause, because the AND conditions below extend it.
        StringBuilder sql = (new StringBuilder("SELECT ")).append(oimTableName).append(".").append(keyColumn).append(" ").append(keyColumn).append(",").append(oimTableName).append(".")
        .append("ORC_KEY ORC_KEY FROM ").append(oimTableName).append(",").append(ownerTableName).append(", OST,");
        getMatchingSql(form, matchingRule, oimTableName, reconData, fullMatch, values, sql);
        sql.append(" AND ").append(ownerTableName).append(".OST_KEY=OST.OST_KEY AND ").append(ownerTableName).append(".ORC_KEY=").append(oimTableName).append(".ORC_KEY ");
        // bound as the last parameter, since its placeholder ends the statement
        String statusValue = null;
        // ENABLED also matches provisioned accounts. Any other status is compared in upper case
        // through a bind value; for example, "disabled" is bound as "DISABLED".
        if (null != oimObjectStatus) {
            if (oimObjectStatus.equalsIgnoreCase("ENABLED")) {
                sql.append(" AND (upper(OST.OST_STATUS)='ENABLED' OR upper(OST.OST_STATUS) = 'PROVISIONED')");
            } else {
                sql.append(" AND upper(OST.OST_STATUS)=?");
                statusValue = oimObjectStatus.toUpperCase();
            }
        }

        // Bind order follows placeholder order: the values from getMatchingSql come first, then
        // the scope values, then the optional status.
        values.addAll(matchingValues);
        if (null != statusValue)
            values.add(statusValue);
        return executeSql(sql.toString(), values.toArray(new Object[0]), new String[] { keyColumn, "ORC_KEY" });
    }

    /**
     * Returns the parent key of child rows that fully match the child form's rule and belong to
     * the given parent. The entry's key is a column name written into the SQL text, and its value
     * is bound last. For example, the entry ("UD_P_KEY", 55) ends the query with UD_C.UD_P_KEY= ?
     * bound to 55.
     */
    public java.util.List<Map<String, Object>> getChildMatchingKeys(Profile profile, Form form, Map<String, Serializable> reconData, java.util.Map.Entry<String, Object> parentData) {
        java.util.List<Object> values = new ArrayList<Object>();
        String oimTableName = form.getOimTableName();
        StringBuilder sql = (new StringBuilder("SELECT ")).append(parentData.getKey()).append(" FROM ").append(oimTableName).append(",");
        getMatchingSql(form, form.getMatchingRule(), oimTableName, reconData, true, values, sql);
        sql.append(" AND ").append(oimTableName).append(".").append(parentData.getKey()).append("= ? ");
        values.add(parentData.getValue());
        return executeSql(sql.toString(), values.toArray(new Object[0]), new String[] { parentData.getKey() });
    }

    /**
     * Accounts supply no missing-data query; null is always returned.
     */
    protected java.lang.String getMissingDataQuery(Profile profile, Collection<Serializable> collection, Map<String, Serializable> map) {
        return null;
    }

    /**
     * For Group, GroupHierarchy and GroupMembership recon types, the orchestration entity name is
     * "SSOINTG" followed by the upper-cased recon type id. For example, an id of "abc" gives
     * "SSOINTGABC". Every other recon type uses the Account entity name. As in the non-SSO path,
     * empty operation lists are skipped.
     */
    private void handleBulkPostProcessingForSSOIntg(ReconBatch batch, Profile profile, ArrayList<HashMap<String, Serializable>> createdParams, ArrayList<HashMap<String, Serializable>> modifiedParams,
            ArrayList<HashMap<String, Serializable>> deletedParams, ProcessResult procResult) {
        String methodName = "handleBulkPostProcessingForSSOIntg";
        ReconLogger.LOGGER.log(Level.INFO, (new StringBuilder(String.valueOf(className))).append(".").append("handleBulkPostProcessingForSSOIntg").append(" beginning").toString());
        String entityTypePrefix = "SSOINTG";
        String entityType = null;
        String batchReconType = ReconTypeUtils.getReconTypeForBatch(batch, profile);
        if (batchReconType.equalsIgnoreCase(ReconType.Group.getId()) || batchReconType.equalsIgnoreCase(ReconType.GroupHierarchy.getId()) || batchReconType.equalsIgnoreCase(ReconType.GroupMembership.getId())) {
            entityType = (new StringBuilder(String.valueOf(entityTypePrefix))).append(batchReconType.toUpperCase()).toString();
        } else {
            entityType = ResourceType.Account.toString();
        }
        if (!createdParams.isEmpty()) {
            handleBulkPostProcessing("CREATE", entityType, createdParams, procResult);
        }
        if (!modifiedParams.isEmpty()) {
            handleBulkPostProcessing("MODIFY", entityType, modifiedParams, procResult);
        }
        if (!deletedParams.isEmpty()) {
            handleBulkPostProcessing(Constants.DELETE, entityType, deletedParams, procResult);
        }
        ReconLogger.LOGGER.log(Level.INFO, (new StringBuilder(String.valueOf(className))).append(".").append("handleBulkPostProcessingForSSOIntg").append(" ending").toString());
    }

    /**
     * True only when connector-based OAM integration is on and the batch resolves to a non-empty
     * recon type. A true result makes bulkPostProcess run even for organization-owned profiles.
     */
    private boolean isSSOIntegrationEnabled(ReconBatch batch, Profile profile) {
        boolean isConnectorBasedOAMIntegration = EntityUtil.isConnectorBasedOAMIntegration();
        if (!isConnectorBasedOAMIntegration) {
            return false;
        }
        String batchReconType = ReconTypeUtils.getReconTypeForBatch(batch, profile);
        if (batchReconType != null && !batchReconType.isEmpty()) {
            return true;
        } else
            return false;
    }

    /**
     * Assigned once in the constructor and used only as the prefix of log messages.
     */
    private final String className;

}

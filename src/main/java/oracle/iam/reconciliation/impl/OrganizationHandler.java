/*
 * Handles reconciliation of organizations: matching runs through ReconActionDao's org match, the
 * event's match status selects an action, and create, modify and delete orchestrations start at
 * VALIDATE and target the first matched organization key. Events that already carry an
 * organization key are rejected. Batches are processed one event at a time with no bulk
 * post-processing, and matching and missing-data SQL run against the ACT table, leaving out
 * organizations whose status is 'Deleted'.
 */
package oracle.iam.reconciliation.impl;

import static oracle.iam.reconciliation.impl.ReconLogger.LOGGER;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconOrgMatch;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.resources.LRB;

/**
 * Organization types for supporting the Generic Reconciliation engine
 * 
 */
public class OrganizationHandler extends EntityTypeHandler {

    public OrganizationHandler() {
        // Set once here; the base class uses entityType for orchestration targets and log
        // messages.
        this.entityType = ResourceType.Organization;
    }

    @Override
    protected boolean executeSingleEventMatch(ReconEvent event, Profile profdata) {
        ReconActionDao reconDao = new ReconActionDao();
        return reconDao.executeOrgMatch(event, profdata);
    }

    @Override
    protected Action getCreateAction() {
        return Action.createOrganization;
    }

    @Override
    protected boolean checkEvent(ReconEvent event) {
        super.checkEvent(event);
        if (null != event.getActKey()) {
            throw new InvalidEventException(LRB.DEFAULT.getString(
                    "IAM-5010020", new Object[] { event.getReKey() }));
        }
        return true;
    }

    @Override
    protected Action getAction(ReconEvent event, ActionRule[] actionlist) {
        Condition condition = null;
        String eventStatus = event.getReStatus();
        if ("Single Org Match Found".equals(eventStatus)) {
            condition = Condition.singleMatch;
        } else if ("Multiple Org Match Found".equals(eventStatus)) {
            condition = Condition.multipleMatch;
        } else if ("No Org Match Found".equals(eventStatus)) {
            condition = Condition.noMatch;
        }
        if (condition == null) {
            return Action.none;
        }
        for (ActionRule actionRule : actionlist) {
            if (condition == actionRule.getCondition()) {
                return actionRule.getAction();
            }
        }
        return Action.none;
    }

    @Override
    protected void updateReconEvents(OrchestrationResult result,
            ReconEvent event, String linkSource, String actionLog, String status) {
        // The result is read as the organization key in string form, e.g. "1001" becomes 1001L,
        // and is the only key written to the event details.
        Long orgId = new Long((String) result.getResult());
        updateEventDetails(event, orgId, null, null, null, null, linkSource,
                status, null, actionLog);
    }

    @Override
    protected String getTargetEntityId(ReconEvent event) {
        List<ReconOrgMatch> matches = event
                .getReconOrgMatchList();
        if (null != matches && !matches.isEmpty() && null != matches.get(0)) {
            return matches.get(0).getActKey().toString();
        }
        return null;
    }

    @Override
    protected boolean exactMatchExists(ReconEvent event) {
        List<ReconOrgMatch> matches = event
                .getReconOrgMatchList();
        if (matches.size() != 1) {
            LOGGER.log(Level.INFO, "IAM-5010010", new Object[] { entityType,
                    event.getReKey() });
            return false;
        }
        return true;
    }

    @Override
    protected List getMatchingData(Profile profile, Form form,
            Map<String, Serializable> inputData,
            Map<String, Serializable> scope) {
            // Works on a copy of the form's rule; when scope is given updateMatchingRule extends
            // that copy and returns the extra bind values. The ACT_KEY of each matching row is
            // returned in query order.
            StringBuilder matchingRule = new StringBuilder(
                    form.getMatchingRule());
            List<Object> values = null;
            if (null != scope) {
                values = updateMatchingRule(matchingRule, form, scope);
            }
            List<Object> list = new ArrayList<Object>(0);
            List<Map<String, Object>> result = getMatchingKeys(profile, form, inputData,
                    matchingRule.toString(), false, values);
            for (Map<String, Object> map : result) {
                list.add(map.get("ACT_KEY"));
            }
            return list;
    }
    
    @Override
    protected void executeBulkCUD(ReconBatch batch, Long userId,
            Profile profileData) {
        // Organizations are not bulk-processed; each event in the batch runs on its own.
        executeBatchPerEvent(batch, userId, profileData);
    }

    @Override
    protected void bulkPostProcess(ReconBatch batch, Profile profileData,
            ProcessResult result) {
        //do nothing
    }
    
    @Override
    protected List<ReconEvent> getPartialEventData(ReconBatch batch) {
        return null;
    }

    @Override
    protected void filterParams(HashMap<String, Serializable> entity,
            HashMap<String, Serializable> params, TargetAttribute targetAttrib,
            ReconActionDao reconDao,
            HashMap<String, HashMap<String, Serializable>> mlsData) {
        // Copies the staging value straight into params under the OIM attribute name, with no
        // lookup and no use of mlsData; a missing value is put as null.
        String attr = targetAttrib.getOIMDescName();
        Serializable value = entity.get(attr);
        params.put(attr, value);
    }
    
    @Override
    protected Stage getOrchestrationStartStage() {
        return Stage.VALIDATE;
    }

    @Override
    public boolean modify(ReconEvent event, Profile profile, Long matchedKey,
            String linksrcEngine, String actionLog, ProcessResult procResult) {
        // Overrides only to make modify public; behaviour is the base's.
        return super.modify(event, profile, matchedKey, linksrcEngine, actionLog,
                procResult);
    }
    
    @Override
    public boolean delete(ReconEvent event, Profile profile, Long matchedKey,
            String linksrcEngine, String actionLog, ProcessResult procResult) {
        return super.delete(event, profile, matchedKey, linksrcEngine, actionLog, procResult);
    }

    @Override
    protected List<Map<String, Object>> getMatchingKeys(Profile profile, Form form,
            Map<String, Serializable> reconData, boolean fullMatch) {
        // Uses the form's full matching rule with no extra bind values.
        return getMatchingKeys(profile, form, reconData, form.getMatchingRule(), fullMatch, null);
    }
    
    /**
     * getMatchingSql appends the rule to "select ACT_KEY from ACT," with alias ACT and fills
     * values; deleted organizations are then excluded. Bind values from the rule come first and
     * matchingValues are appended after them.
     */
    private List<Map<String, Object>> getMatchingKeys(Profile profile, Form form,
            Map<String, Serializable> reconData, String matchingRule, boolean fullMatch,
            List<Object> matchingValues) {
        if (null == matchingValues) {
            matchingValues = new ArrayList<Object>();
        }
        StringBuilder sql = new StringBuilder("select ACT_KEY from ACT,");

        List<Object> values = new ArrayList<Object>();
        getMatchingSql(form, matchingRule,
                "ACT", reconData, fullMatch, values, sql);
        sql.append(" AND ACT.ACT_STATUS != 'Deleted'");
        values.addAll(matchingValues);
        return executeSql(sql.toString(), values.toArray(new Object[0]),
                new String[] { "ACT_KEY" });
    }

    @Override
    protected String getMissingDataQuery(Profile profile,
            Collection<Serializable> inputData, Map<String, Serializable> scope) {
        // Selects non-deleted organizations whose data level is null or other than 1 and 2 and
        // whose act_key is not among the keys bound to the single TABLE(?) collection parameter,
        // followed by getScopeQuery's clause.
        String query = "select act.*, '' as obj_name from act where act_status!='Deleted' " +
            "and ((act_data_level!=1 and act_data_level!=2) or act_data_level is null) " +
            "and NOT exists (SELECT 1 FROM TABLE(?) tab  WHERE tab.COLUMN_VALUE=act.act_key)" + getScopeQuery(profile, scope);
        return query;
    }

    @Override
    protected void callAyncPopulateOrchBeneficiariesTableTask(
            OrchestrationResult result) {
        //do nothing
    }
}

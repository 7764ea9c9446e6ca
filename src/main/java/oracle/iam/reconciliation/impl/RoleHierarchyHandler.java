/*
 * Reconciles role-to-role (parent/child) relationships as the RoleRole entity type by filling in
 * the EntityTypeHandler hooks. Per-event matching and bulk create/delete are done by
 * ReconActionDao. getMatchingKeys assembles the matching SQL over gpg and UGP, and getMatchingData
 * reshapes its rows into Role/RoleRole key maps. After a batch runs, bulkPostProcess reloads the
 * batch and reads a slim projection of its events through getPartialEventData. It then starts one
 * post-process-only orchestration per created or deleted relationship. Event status strings tie
 * the steps together: getAction reads the match outcome and bulkPostProcess reads the action
 * outcome.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconRoleHierarchyMatch;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.Utility;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Class to implement operations on role relationship.
 */

public class RoleHierarchyHandler extends EntityTypeHandler 
{
    /**
     * Fixes entityType to RoleRole; the IAM-5010010 log entry and the orchestration target built
     * in bulkPostProcess both read this field.
     */
    public RoleHierarchyHandler()
    {
        super();
        this.entityType = ResourceType.RoleRole;        
    }

    @Override
    protected boolean exactMatchExists(ReconEvent event)
    {        
        List<ReconRoleHierarchyMatch> matches = event.getReconRoleHierMatchList();
        // Exactly one candidate relationship counts as a match; zero or several are logged under
        // IAM-5010010 with the event key and reported as no exact match. getOrchestrationParams
        // and updateReconEvents read entry 0 of this same list.
        if( matches.size() != 1 )
        {
            //raise reconciliation system message IAM-5010010
            ReconLogger.LOGGER.log(Level.INFO, "IAM-5010010", new Object[]{this.entityType, event.getReKey()});
            return false;
        }

        return true;
    }
    
    @Override
    protected boolean executeSingleEventMatch(ReconEvent event, Profile profdata)
    {
        // Matching for one event is handed to the DAO with the event's modifier, its key and the
        // mode string "EVENT"; the DAO's boolean is returned unchanged.
        ReconActionDao reconDao = new ReconActionDao();

        return reconDao.executeRoleHierarchyMatch(event.getReModifier(),
                                                  event.getReKey(),
                                                  "EVENT",
                                                  profdata);
    }

    @Override
    protected Action getAction(ReconEvent event, ActionRule[] actionlist)
    {
        Condition condition = null;
        // Only two match statuses are recognised. Any other status yields Action.none without
        // scanning the rules, and so does null, because equals is called on the literal.
        String eventStatus = event.getReStatus();
        if ("Single Role Relationship Match Found".equals(eventStatus))
            condition = Condition.singleMatch;
        else if ("No Role Relationship Match Found".equals(eventStatus))
            condition = Condition.noMatch;

        if (condition == null)
            return Action.none;

        // The first rule whose condition equals the derived one wins, so array order decides
        // between duplicates; an empty array or no matching rule gives Action.none.
        for(ActionRule actionRule : actionlist)
        {
            if(actionRule.getCondition() == condition )
            {
                return actionRule.getAction();
            }
        }

        return Action.none;
    }

    @Override
    protected Action getCreateAction()
    {
        return Action.createRoleRole;
    }

    /**
     * Returns false and leaves procResult unchanged, so a matched relationship adds no
     * orchestration detail here.
     */
    @Override
    protected boolean modify(ReconEvent event,
                             Profile profdata, Long matchedKey,
                             String linksrcEngine, String actionLog, ProcessResult procResult)
    {
        //no op as there is no modify action for Role Relationship
        return false;
    }

    @Override 
    protected void bulkPostProcess(ReconBatch batch, Profile profileData, ProcessResult procResult)
    {
        // The batch is refreshed through the TopLink session first, so the event query below works
        // from the batch's current database state rather than a cached copy.
        batch = (ReconBatch)Platform.getToplinkSession().refreshObject(batch);
        
        List<ReconEvent> reconEvents = getPartialEventData(batch); //returns only event key, status and role keys

        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class); 
        
        // Each qualifying event is orchestrated on its own. A failure on one is logged under
        // IAM-5010000 with its event key, and the loop continues with the next event.
        for(int i = 0;i < reconEvents.size();i++)
        {
            ReconEvent event = reconEvents.get(i);
            try
            {
                String operation = null;
                // Only events whose action succeeded are post-processed: Creation Succeeded maps
                // to CREATE, Delete Succeeded maps to DELETE, and every other status is skipped.
                if ("Creation Succeeded".equals(event.getReStatus()))
                    operation = "CREATE";
                else if ("Delete Succeeded".equals(event.getReStatus()))
                    operation = "DELETE";

                if (null != operation)
                {
                    OrchestrationTarget target =
                        new EntityOrchestration(entityType.toString());    

                    //create an post-process only orchestration as base orchestration has
                    //already carried out an action
                    PostProcessOnlyOrchestration orchestration =
                        new PostProcessOnlyOrchestration(operation, true, target);
                
                    // One params map serves three roles: the orchestration parameters, the source
                    // of the inter-event key and the action result. Its keys are roleChildKey and
                    // roleParentKey, with decimal-string values; getPartialEventData only returns
                    // events with both role keys set, so both toString calls have a value.
                    HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                    params.put("roleChildKey", event.getUgpKey().toString());
                    params.put("roleParentKey", event.getParentUgpKey().toString());

                    orchestration.setParameter(params);
                    
                    //inter event data consumed by the post process handlers
                    HashMap<String, Serializable> interEventData = generateInterEventData(operation, params);
                    orchestration.setInterEventData(interEventData);

                    orchestration.setActionResult(params);
            
                    OrchestrationResult result = orchEngine.orchestrate(orchestration);
                    // A process id is recorded in procResult only when the engine returns a
                    // non-null result.
                    if (null != result)
                        procResult.add(new OrchDetail(result.getProcessId(), operation));
                }
            }
            catch (Exception e)
            {
                ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", "Post processing failed for event Id = "
                                                               + event.getReKey());
                ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
            }
        }        
    }

    //a row version entry is added for the "DELETE" operation
    private HashMap<String, Serializable> generateInterEventData(String operation, HashMap<String,
                                                                         Serializable> params)
    {
        // CREATE yields an empty map, while DELETE yields exactly one entry.
        HashMap<String, Serializable> interEventData= new HashMap<String, Serializable>();
        if("DELETE".equals(operation))
        {
            //key is parent role key || child role key || operation
            byte[] rowVersion = new byte[]{0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
            // Example: parent key 3, child key 8 and operation DELETE give the key "38DELETE",
            // mapped to a fixed eight-byte row version.
            interEventData.put( (String)params.get("roleParentKey") + (String)params.get("roleChildKey") + operation, rowVersion);
        }
        
        return interEventData;
    }

    @Override
    protected void executeBulkCUD(ReconBatch batch, Long userId, Profile profileData)
    {
        ReconActionDao reconDao = new ReconActionDao();
        // The whole batch is matched and its creates and deletes executed in one DAO call, keyed
        // by the batch key and run with the given userId and profile.
        reconDao.executeBulkRoleHierarchyMatchCRUD(userId, batch.getRbKey(), profileData);
    }

    @Override
    protected HashMap<String, Serializable> getOrchestrationParams(ReconEvent event,
                                                                   Profile profdata,
                                                                   HashMap<String, Serializable> entity,
                                                                   HashMap<String, HashMap<String, Serializable>> mlsData)
    {  
        // Reads only entry 0 of the match list, so it relies on a single match. An empty list
        // throws IndexOutOfBoundsException, and a null key throws NullPointerException at
        // toString.
        List<ReconRoleHierarchyMatch> matches = event.getReconRoleHierMatchList();
        Long roleId=matches.get(0).getUgpKey();
        Long parentUgpId=matches.get(0).getParentUgpKey();

        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("roleChildKey", roleId.toString());
        params.put("roleParentKey", parentUgpId.toString());

        return params;        
    }

    @Override
    protected void callAyncPopulateOrchBeneficiariesTableTask(OrchestrationResult result)
    {
        //for role relationship entity does not exists in OIM to be added to orchestration beneficiaries table
    }

    @Override
    protected void updateReconEvents(OrchestrationResult result, ReconEvent event, String linkSource,
                                     String actionLog, String status)
    {
        // Writes the parent and child keys of the single match back to the event, together with
        // link source, status and action log; every other slot is passed as null.
        List<ReconRoleHierarchyMatch> matches = event.getReconRoleHierMatchList();
        Long roleId=matches.get(0).getUgpKey();
        Long parentRoleId=matches.get(0).getParentUgpKey();

        //Staging table is populated with relationship information, but Entity_key column is null.        
        super.updateEventDetails(event,
                                 null,               //changetype
                                 null,               //usrkey
                                 parentRoleId,       //parent role key
                                 roleId,               //ugpkey
                                 null,              //enrole key
                                 linkSource,
                                 status,
                                 null,
                                 actionLog);
    }

    @Override
    protected String getTargetEntityId(ReconEvent event)
    {
        // Always null; no target entity id is derived for this entity type.
        return null;
    }
    
    @Override
    protected boolean checkEvent(ReconEvent event)
    {
        // Base checks run first, and any exception they throw propagates. The event is then
        // accepted only when ugpKey and parentUgpKey are both still null. If either is set,
        // InvalidEventException with IAM-5010020 and the event key is thrown, so the method never
        // returns false.
        super.checkEvent(event);

        if( null == event.getUgpKey() && null == event.getParentUgpKey()){
        }else{
            throw new InvalidEventException(LRB.DEFAULT.getString("IAM-5010020",
                                                                  new Object[] { event.getReKey() }));
        }
        return true;
    }

    @Override
    protected List getMatchingData(Profile prof, Form form, Map<String, Serializable> reconData,
                                   Map<String, Serializable> scope)
    {
        List<Object> list = new ArrayList<Object>(0);
       	// Matching runs with fullMatch false. Each row becomes a two-entry map: Role holds
       	// GPG_UGP_KEY and RoleRole holds UGP_KEY, the same keys getMissingDataQuery reads.
       	List<Map<String, Object>> result = getMatchingKeys(prof,
                                                           form,
                                                           reconData,
                                                           false);

        for(Map<String, Object> map : result)
        {
            HashMap<String, Long> r = new HashMap<String, Long>();

            r.put(ResourceType.Role.toString(), (Long)map.get("GPG_UGP_KEY"));
            r.put(ResourceType.RoleRole.toString(), (Long) map.get("UGP_KEY"));

            list.add(r);
        }
        return list;
    }

    /**
     * Always returns null for this entity type.
     */
    protected HashMap<Long,HashMap<String, HashMap<String, String>>> getMlsDataForBatch(List<ReconEvent> events,
                                                                                        Profile profileData)
    {
        return null;
    }


    @Override
    protected List<ReconEvent> getPartialEventData(ReconBatch batch)
    {
        ExpressionBuilder event = new ExpressionBuilder();
        // Selects the batch's events that have both child and parent role keys. Only key, status
        // and the two role keys are loaded, and dontMaintainCache keeps these partially filled
        // objects out of the session's identity map.
        Expression exp = ((event.get("reconBatch").equal(batch))
                          .and(event.get("ugpKey").notNull())
                          .and(event.get("parentUgpKey").notNull()));

        ReadAllQuery query = new ReadAllQuery(ReconEvent.class, exp);
        for(String field : new String[] { "reKey", "reStatus", "ugpKey", "parentUgpKey" })
        {
            query.addPartialAttribute(field);
        }
        query.dontMaintainCache();

        Vector<ReconEvent> events =
            (Vector<ReconEvent>) Platform.getToplinkSession().executeQuery(query);

        // Copied into an ArrayList, so callers get a plain List rather than the Vector the session
        // returns.
        return new ArrayList<ReconEvent>(events);
    }

    @Override
    protected List<Map<String, Object>> getMatchingKeys(Profile profile, Form form,
                                                        Map<String, Serializable> reconData,boolean fullMatch)
    {
        List<Object> values = new ArrayList<Object>();  
        // Builds "select UGP_KEY, GPG_UGP_KEY from gpg where gpg_ugp_key=(parent subquery) and
        // ugp_key=(child subquery)". The parent comes from the form's matching rule and the child
        // from the profile's.
        StringBuilder sql =
            new StringBuilder("select UGP_KEY, GPG_UGP_KEY from gpg where gpg_ugp_key=(");
        StringBuilder subSql =
            new StringBuilder("select distinct(UGP_KEY) from UGP,");
        // Both subqueries append their bind values to the same values list, in the order they
        // appear in the SQL. The parent subquery must therefore be built before the child one, or
        // placeholders and values no longer line up.
        getMatchingSql(form,
                       form.getMatchingRule(),
                       "UGP",
                       reconData,
	               fullMatch,
                       values,
                       subSql);
        // Each subquery is compared with =, so it must return at most one role; if it returns more
        // rows, the database rejects the statement.
        sql.append(subSql).append(") and ugp_key=(");
        // A fresh builder is needed because the first one has already been appended into sql.
        subSql = new StringBuilder("select distinct(UGP_KEY) from UGP,");
        getMatchingSql(form,
                       profile.getMatchingRule(),
                       "UGP",
                       reconData,
                       fullMatch,
                       values,
                       subSql);
        sql.append(subSql).append(")");
        return executeSql(sql.toString(),
                          values.toArray(new Object[0]),
                          new String[] { "GPG_UGP_KEY",
                                         "UGP_KEY" });
    }

    @Override
    protected String getMissingDataQuery(Profile profile,
                                         Collection<Serializable> inputData,
                                         Map<String, Serializable> scope)
    {
        // Each record becomes the Java string role value, "||", relationship value; for example,
        // Role 3 and RoleRole 8 give "3||8". A null inputData leaves the list empty.
        List<String> modInputData = new ArrayList<String>();
        if (null != inputData)
        {
            for (Object record : inputData)
            {
                HashMap memberMap = (HashMap) record;
                modInputData.add(memberMap.get(ResourceType.Role.toString()) +
                                 "||" + memberMap.get(ResourceType.RoleRole.toString()));
            }
        }
        
        // Reads gpg rows plus an empty obj_name column. Utility.getInClause builds the not in
        // condition over gpg_ugp_key||ugp_key with 1000 as its limit argument, and getScopeQuery's
        // scope text is appended right after it.
        String query =
        "select gpg.*,'' as obj_name from gpg " +
            "where "+ Utility.getInClause(modInputData,
                                          "gpg_ugp_key||ugp_key",
                                          "not in",
                                          1000) + getScopeQuery(profile, scope);
        
        return query;
    }
}

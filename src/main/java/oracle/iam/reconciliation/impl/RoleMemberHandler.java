/*
 * Reconciles role memberships (user-to-role grants) as the RoleUser entity type through the
 * EntityTypeHandler hooks. Single-event matching and bulk create/delete run through
 * ReconActionDao, and the matching SQL joins usg, usr and ugp before being reshaped into User/Role
 * key maps. After a batch, bulkPostProcess gathers succeeded creates and deletes into
 * index-aligned role and user key lists and starts at most one bulk post-processing run per
 * operation. generateInterEventData keys the delete rows by role, user and operation. getAction
 * reads match statuses, and bulkPostProcess reads action statuses.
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
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.Condition;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconRoleMemberMatch;
import oracle.iam.reconciliation.exception.InvalidEventException;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.Utility;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Class to implement operations on role membership.
 */

public class RoleMemberHandler extends EntityTypeHandler
{
    /**
     * Fixes entityType to RoleUser; exactMatchExists logs this field and bulkPostProcess passes it
     * to handleBulkPostProcessing.
     */
    public RoleMemberHandler()
    {
        super();
        this.entityType = ResourceType.RoleUser;
    }

    @Override
    protected Action getCreateAction()
    {
        return Action.createRoleUser;
    }

    @Override
    protected boolean checkEvent(ReconEvent event){
        // Base checks run first. The event passes only when ugpKey and usrKey are both null;
        // otherwise InvalidEventException with IAM-5010020 and the event key is thrown, so false
        // is never returned.
        super.checkEvent(event);
        if(null == event.getUgpKey() && null == event.getUsrKey()){
        }else{
            throw new InvalidEventException(LRB.DEFAULT.getString("IAM-5010020", new Object[] { event.getReKey() }));
        }
        return true;
    }

    @Override    
    protected void updateReconEvents(OrchestrationResult result, ReconEvent event, String linkSource, String actionLog, String status){
        
        // Only entry 0 is read, so this relies on exactly one match. The role key goes to the
        // ugpkey slot and the user key to the slot after it, and the remaining slots are null.
        List<ReconRoleMemberMatch> matches = event.getReconRoleMemberMatchList();
        Long roleId=matches.get(0).getUgpKey();
        Long usrId=matches.get(0).getUsrKey();
             
        //Staging table is populated with role membership information, but Entity_key column is null.        
        super.updateEventDetails(event,
                                 null,               //changetype
                                 null,               //usrkey
                                 null,               //parent role key
                                 roleId,               //ugpkey
                                 usrId,              //enrole key
                                 linkSource,
                                 status,
                                 null,
                                 actionLog);
    }

    @Override
    protected boolean exactMatchExists(ReconEvent event){
        // Exactly one candidate grant counts as a match; zero or several are logged under
        // IAM-5010010 and reported as no exact match.
        List<ReconRoleMemberMatch> matches = event.getReconRoleMemberMatchList();
        if( matches.size() != 1 ){
            //raise reconciliation system message IAM-5010010
            ReconLogger.LOGGER.log(Level.INFO, "IAM-5010010", new Object[]{this.entityType, event.getReKey()});
            return false;
        }
        return true;
    }

    @Override
    protected Action getAction(ReconEvent event, ActionRule[] actionlist){
        Condition condition=null;
        // Grant statuses map to conditions, and any other status, null included, returns
        // Action.none. Among rules sharing a condition, the first in the array wins.
        String eventStatus=event.getReStatus();
        if("Single Role Grant Match Found".equals(eventStatus))
            condition=Condition.singleMatch;
        else if("No Role Grant Match Found".equals(eventStatus))
            condition=Condition.noMatch;
        
        if(condition == null)
            return Action.none;
        
        for(ActionRule actionRule : actionlist){
            if(actionRule.getCondition()==condition ){
                return actionRule.getAction();
            }
        }
        return Action.none;
    }

    /**
     * Returns false and leaves procResult unchanged.
     */
    @Override
    protected boolean modify(ReconEvent event,
                             Profile profdata, Long matchedKey,
                             String linksrcEngine, String actionLog, ProcessResult procResult){
        //no op as there is no modify action for Role Membership
        return false;
    }

    @Override
    protected boolean executeSingleEventMatch(ReconEvent event, Profile profdata)
    {
        // Delegates to the DAO with the event's modifier, its key and the mode string "EVENT",
        // returning its boolean as is.
        ReconActionDao reconDao = new ReconActionDao();

        return reconDao.executeRoleMemberMatch(event.getReModifier(),
                                               event.getReKey(),
                                               "EVENT",
                                               profdata);
    }

    @Override
    protected void executeBulkCUD(ReconBatch batch, Long userId, Profile profileData)
    {
        ReconActionDao reconDao = new ReconActionDao();

        // One DAO call matches and applies the creates and deletes for the whole batch.
        reconDao.executeBulkRoleMemberMatchCRUD(userId, batch.getRbKey(), profileData);
    }
    
    @Override
    protected void bulkPostProcess(ReconBatch batch, Profile profileData, ProcessResult result)
    {     
        // Refreshed first, so the event query reads the batch's current database state instead of
        // a cached copy.
        batch = (ReconBatch)Platform.getToplinkSession().refreshObject(batch);
        
        List<ReconEvent> reconEvents = getPartialEventData(batch);//Return only event key, status, role and user keys
        // Each map holds a roleKeys list and a userKeys list. The lists are stored by reference,
        // so the loop below fills the maps as it fills the lists.
        HashMap<String, Serializable > createEntities= new HashMap<String, Serializable>();
        HashMap<String, Serializable > deleteEntities= new HashMap<String, Serializable>();
        
        // Lists ending in 1 collect CREATE pairs and lists ending in 2 collect DELETE pairs. Role
        // and user keys are always appended together, which keeps each pair of lists the same
        // length and index-aligned.
        ArrayList<String> roleKeys1 = new ArrayList<String>();
        ArrayList<String> userKeys1 = new ArrayList<String>();
        ArrayList<String> roleKeys2 = new ArrayList<String>();
        ArrayList<String> userKeys2 = new ArrayList<String>();
          
        createEntities.put("roleKeys", roleKeys1);
        createEntities.put("userKeys", userKeys1);
        deleteEntities.put("roleKeys", roleKeys2);
        deleteEntities.put("userKeys", userKeys2);        

        for(int i = 0; i < reconEvents.size(); i++) {
            ReconEvent event = reconEvents.get(i);
            Long roleId=  event.getUgpKey();
            Long userId=  event.getUsrKey();
          
            // Events missing either key are skipped, and statuses other than the two succeeded
            // ones add nothing.
            if ((null != roleId) && (null != userId)) {                
                if ("Creation Succeeded".equals(event.getReStatus())) {
                    roleKeys1.add(roleId.toString());
                    userKeys1.add(userId.toString());
                } else if ("Delete Succeeded".equals(event.getReStatus())) {
                    roleKeys2.add(roleId.toString());
                    userKeys2.add(userId.toString());
                }
            }
        }
            
        // An operation is posted only when it has at least one pair; since both lists grow
        // together, checking either one alone would give the same result.
        if(!(roleKeys1.isEmpty()) && !(userKeys1.isEmpty())) {
            HashMap<String, Serializable> interEventData = generateInterEventData("CREATE",createEntities);
            // The same map is passed as both the bulk parameters and the action result, together
            // with entityType, the result collector and the inter-event data.
            handleBulkPostProcessing(createEntities,
                                     "CREATE",                                 
                                     entityType, 
                                     null,
                                     null,
                                     createEntities,
                                     result, 
                                     interEventData);
        }
        
        if(!(roleKeys2.isEmpty()) && !(userKeys2.isEmpty())) {
            HashMap<String, Serializable> interEventData = generateInterEventData("DELETE",deleteEntities);
            handleBulkPostProcessing(deleteEntities,                                 
                                     "DELETE", 
                                     entityType,
                                     null,
                                     null,
                                     deleteEntities, 
                                     result,
                                     interEventData);
        }
    }
    
      private HashMap<String, Serializable> generateInterEventData(String operation,HashMap<String, Serializable > bulkParams)
    {
        HashMap<String, Serializable> interEventData = new HashMap<String, Serializable>();
        // CREATE returns an empty map. For DELETE, pair i becomes the key role+user+DELETE: roles
        // [10, 11] with users [20, 21] give "1020DELETE" and "1121DELETE", each mapped to a fixed
        // eight-byte row version. A repeated pair overwrites its own key.
        if ("DELETE".equals(operation)) {
            ArrayList<String> roleKeys = (ArrayList<String>) bulkParams.get("roleKeys");
            ArrayList<String> userKeys = (ArrayList<String>) bulkParams.get("userKeys");

            // userKeys is indexed by roleKeys' positions, so the two lists must be the same
            // length, which bulkPostProcess guarantees.
            for(int i = 0;i < roleKeys.size();i++) {
                String roleKey = roleKeys.get(i);
                String userKey = userKeys.get(i);
                byte[] rowVersion = new byte[] { 0x30,0x30,0x30,0x30,0x30, 0x30, 0x30, 0x30 };
                interEventData.put(roleKey + userKey + operation, rowVersion);
            }
        }        
        return interEventData;
    }

    @Override
    protected List getMatchingData(Profile prof,
                                   Form form,
                                   Map<String, Serializable> reconData,
                                   Map<String, Serializable> scope)
    {
        List<Object> list = new ArrayList<Object>(0);
        // Matching runs with fullMatch false. Each row becomes a map where User holds USR_KEY and
        // Role holds UGP_KEY, the keys getMissingDataQuery reads.
        List<Map<String, Object>> result = getMatchingKeys(prof,
                                                           form,
                                                           reconData,
                                                           false);

        for(Map<String, Object> map : result)
        {
            HashMap<String, Long> r = new HashMap<String,Long>();
            
            r.put(ResourceType.User.toString(), (Long)map.get("USR_KEY"));
            r.put(ResourceType.Role.toString(), (Long) map.get("UGP_KEY"));

            list.add(r);
        }

        return list;
    }

    @Override
    protected HashMap<String, Serializable> getOrchestrationParams(ReconEvent event, Profile profdata, 
                                                                   HashMap<String, Serializable> entity,HashMap<String, HashMap<String, Serializable>> mlsData){

        List<ReconRoleMemberMatch> matches = event.getReconRoleMemberMatchList();
        // Relies on exactly one match at index 0; a null key throws NullPointerException at
        // toString.
        Long roleId=matches.get(0).getUgpKey();
        Long usrId=matches.get(0).getUsrKey();

        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        // The per-event shape is a single roleKey string plus a userKeys list with one element.
        params.put("roleKey", roleId.toString());

        ArrayList<String> userKeys = new ArrayList<String>();
        userKeys.add(usrId.toString());
        params.put("userKeys", new ArrayList<String>(userKeys));

        return params;        
    }


    @Override
    protected String getTargetEntityId(ReconEvent event)
    {
        // Always null; no target entity id is derived for this entity type.
        return null;
    }

    /**
     * Always returns null for this entity type.
     */
    protected HashMap<Long,HashMap<String, HashMap<String, String>>> getMlsDataForBatch(List<ReconEvent> events, Profile profileData){
        return null;
    }
    

    @Override
    protected List<ReconEvent> getPartialEventData(ReconBatch batch)
    {
        ExpressionBuilder event = new ExpressionBuilder();
        // Selects the batch's events with both user and role keys set. It loads only key, status
        // and the two keys, and keeps these partial objects out of the session's identity map.
        Expression exp = ((event.get("reconBatch").equal(batch))
                          .and(event.get("usrKey").notNull())
                          .and(event.get("ugpKey").notNull()));

        ReadAllQuery query = new ReadAllQuery(ReconEvent.class, exp);
        for(String field : new String[] { "reKey", "reStatus", "ugpKey", "usrKey" })
        {
            query.addPartialAttribute(field);
        }
        query.dontMaintainCache();

        Vector<ReconEvent> events =
            (Vector<ReconEvent>) Platform.getToplinkSession().executeQuery(query);

        // Copied into an ArrayList so callers get a List rather than the session's Vector.
        return new ArrayList<ReconEvent>(events);
    }
    
    @Override
    protected List<Map<String, Object>> getMatchingKeys
    (Profile profile,Form form,Map<String, Serializable> reconData,boolean fullMatch)
    {
        List<Object> values = new ArrayList<Object>();  
        // The statement starts with usg USG, usr USR, ugp UGP and a trailing comma. getMatchingSql
        // extends it from there using the form's matching rule on USR and adds its bind values to
        // values in order.
        StringBuilder sql = new StringBuilder(
        "select USG.USR_KEY USR_KEY,USG.UGP_KEY UGP_KEY from usg USG,usr USR, ugp UGP,");
        getMatchingSql(form,
                       form.getMatchingRule(),
                       "USR",
                       reconData,
	               fullMatch,
                       values,
                       sql);
        // The appended text joins grants to users and roles, drops users whose status is Deleted,
        // and ends with the profile's matching rule as raw SQL, so that rule must be valid SQL
        // over these aliases.
        sql.append(" AND USG.usr_key=USR.USR_KEY AND " +
                   "USR.USR_STATUS != 'Deleted' AND USG.ugp_key=UGP.UGP_KEY AND ").
            append(profile.getMatchingRule());
        
        return executeSql(sql.toString(),
                          values.toArray(new Object[0]),
                          new String[] { "USR_KEY" , "UGP_KEY" });
    }
    
    @Override
    protected String getMissingDataQuery(Profile profile,Collection<Serializable> inputData,
                                         Map<String, Serializable> scope){
        // Each record becomes role value, "||", user value; for example, Role 10 and User 20 give
        // "10||20". A null inputData leaves the list empty.
        List<String> modInputData = new ArrayList<String>();
        if(null != inputData){
            for(Object record : inputData){
                HashMap memberMap=(HashMap)record;
                modInputData.add(memberMap.get(ResourceType.Role.toString()) + "||" + 
                                 memberMap.get(ResourceType.User.toString()));
            }
        }

        // Reads usg rows plus an empty obj_name column. Utility.getInClause builds the not in
        // condition over ugp_key||usr_key with 1000 as its limit argument, and getScopeQuery's
        // scope text follows it.
        String query =  "select usg.*,'' as obj_name from usg "
                        + "where "+ 
                        Utility.getInClause(modInputData,"ugp_key||usr_key","not in",1000) + getScopeQuery(profile,scope);

        return query;
    }  
}

/*
 * A scheduled job that handles LDAP role deletions. It reads changelog entries in batches,
 * starting from the stored "Last Change Number". For each deleted role that exists locally, it
 * revokes the members' grants, removes relations to users already marked Deleted, and raises a
 * delete reconciliation event. execute keeps calling deleteDetect from
 * lastProcessedChangeLogNumber until a batch comes back empty, and processResult advances that
 * shared field entry by entry. updateChangeNumber writes the field back into the job's parameters
 * when a stop is requested or the loop finishes, so the next run resumes there.
 */
package oracle.iam.ldapsync.scheduletasks.role;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcObjectNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.ldapsync.exception.ProcessLDAPReconDataException;
import oracle.iam.ldapsync.exception.ReconEventCreationException;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelog;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelogResult;
import oracle.iam.platform.entitymgr.spi.entity.DeleteDetectable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.reconciliation.api.ReconOperationsService;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.TaskSupport;

public class LDAPRoleDeleteReconTask
  extends TaskSupport
{
  /**
   * Created with the task instance and used only by createUserDeleteReconciliationEvent.
   */
  ReconOperationsService reconSrvce = Platform.getService(ReconOperationsService.class);
  /**
   * Cursor shared by all methods: execute replaces it with the job's "Last Change Number",
   * processResult advances it after each entry, and updateChangeNumber persists it.
   */
  String lastProcessedChangeLogNumber = "0";
  
  public void execute(HashMap attributes)
    throws Exception
  {
    EntityManager mgr = Platform.getService(EntityManager.class);
    DeleteDetectable deleteDtect = (DeleteDetectable)mgr.getEntityCapability("LDAPRole", DeleteDetectable.class);
    String lastChangeNumber = (String)attributes.get("Last Change Number");
    this.lastProcessedChangeLogNumber = lastChangeNumber;
    
    // The scheduler must supply Batch Size as a Long; it caps how many changelog entries each
    // deleteDetect call returns.
    int count = ((Long)attributes.get("Batch Size")).intValue();
    // A stop before any query saves the number unchanged, so the stored cursor is rewritten with
    // the value it already had.
    if (isStop())
    {
      updateChangeNumber(this.lastProcessedChangeLogNumber);
      return;
    }
    DataProviderChangelogResult result = 
      deleteDtect.deleteDetect(String.valueOf(this.lastProcessedChangeLogNumber), count, null);
    // An error from the data provider ends the run before updateChangeNumber at the end is
    // reached, so the stored number stays at its previous value.
    if (result.getError() != null) {
      throw new Exception(result.getError());
    }
    int loopCnt = 0;
    // Each pass re-queries from the number processResult last recorded; the loop ends only when a
    // query returns no entries. Example: with Batch Size 100, 250 pending entries give batches of
    // 100, 100, 50, then an empty one.
    while (result.getResultSet().size() > 0)
    {
      loopCnt++;
      __.LOGGER.logp(Level.FINEST, "LDAPRoleDeleteReconTask", "execute", "Loop Count : " + loopCnt + ", Size of results : " + result.getResultSet().size());
      if (isStop())
      {
        updateChangeNumber(this.lastProcessedChangeLogNumber);
        return;
      }
      processResult(result);
      // processResult may itself return early on a stop, so this check ends the loop instead of
      // querying again.
      if (isStop())
      {
        updateChangeNumber(this.lastProcessedChangeLogNumber);
        return;
      }
      result = 
        deleteDtect.deleteDetect(String.valueOf(this.lastProcessedChangeLogNumber), count, null);
      if (result.getError() != null) {
        throw new Exception(result.getError());
      }
    }
    updateChangeNumber(this.lastProcessedChangeLogNumber);
    __.LOGGER.logp(Level.FINEST, "LDAPRoleDeleteReconTask", "execute", "lastProcessedChangeLogNumber : " + this.lastProcessedChangeLogNumber);
  }
  
  /**
   * No task attributes are exposed; the job's values arrive through execute's map.
   */
  public HashMap getAttributes()
  {
    return null;
  }
  
  public void setAttributes() {}
  
  /**
   * Handles one changelog batch in order. Only DELETE entries are acted on; other change types are
   * skipped but still advance the saved number.
   */
  private void processResult(DataProviderChangelogResult result)
    throws Exception
  {
    // Used only to revoke grants of members who are still active.
    RoleManager roleMgr = Platform.getService(RoleManager.class);
    
    List<DataProviderChangelog> rset = result.getResultSet();
    try
    {
      // A null result set is treated as an empty batch.
      for (int i = 0; (rset != null) && (i < rset.size()); i++)
      {
        // Saving before handling entry i records only entries that were fully processed.
        if (isStop())
        {
          updateChangeNumber(this.lastProcessedChangeLogNumber);
          return;
        }
        HashMap<String, String> reconData = new HashMap();
        
        // The change number identifies the event; cn, dn and orclguid are added only when a local
        // role matches.
        reconData.put("Changelog Identifier", rset.get(i).getChangeNumber());
        
        DataProviderChangelog.ChangeType changeType = rset.get(i).getChangeType();
        __.LOGGER.logp(Level.FINEST, "LDAPRoleDeleteReconTask", "processResult", "rsetSequence : " + i + ", changeType : " + changeType);
        if (changeType.equals(DataProviderChangelog.ChangeType.DELETE))
        {
          // When the changelog cannot tell what the DN was, returnEntityType decides. User DNs and
          // DNs unknown locally are skipped with their number recorded, and only a DN that matches
          // a role falls through.
          if (rset.get(i).getEntityMatched().equals(DataProviderChangelog.EntityMatched.UNKNOWN))
          {
            String entityType = returnEntityType(rset.get(i).getDn());
            if ((entityType == null) || (entityType.equals("User")))
            {
              this.lastProcessedChangeLogNumber = rset.get(i).getChangeNumber();
              continue;
            }
          }
          EntityManager mgr = Platform.getService(EntityManager.class);
          
          // The role name feeds the event's cn and the LDAP GUID is compared with the changelog's
          // GUID below.
          Set<String> retAttr = new HashSet();
          retAttr.add(RoleManagerConstants.ROLE_NAME);
          retAttr.add(RoleManagerConstants.ROLE_LDAP_GUID);
          
          SearchCriteria filter = new SearchCriteria(RoleManagerConstants.ROLE_LDAP_DN, rset.get(i).getDn(), SearchCriteria.Operator.EQUAL);
          // Looks up the local role by LDAP DN and returns at most one match. If nothing matches,
          // the entry is skipped but its change number is still recorded.
          List<Entity> roleEntities = mgr.findEntities("Role", filter, retAttr, 
            Long.valueOf(1L), Long.valueOf(1L), null, null);
          if (roleEntities.size() > 0)
          {
            Entity role = roleEntities.get(0);
            
            String roleId = role.getID();
            List<String> userKeys = new ArrayList();
            List<String> deletedUserKeys = new ArrayList();
            List<String> roleKeys = new ArrayList();
            List<Entity> entities = RoleManagerUtils.getRelationshipEntities(role, "members", mgr, 1L, -1L);
            for (Entity user : entities) {
              userKeys.add(user.getID());
            }
            List<Entity> userEntities = new ArrayList();
            // The user query runs only when the role has members, so an IN filter is never built
            // from an empty list.
            if (userKeys.size() > 0)
            {
              retAttr = new HashSet();
              retAttr.add(UserManagerConstants.AttributeName.USER_KEY.getId());
              
              filter = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), userKeys, SearchCriteria.Operator.IN);
              SearchCriteria statusFilter = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), "Deleted", SearchCriteria.Operator.EQUAL);
              
              SearchCriteria combinedFilter = new SearchCriteria(filter, statusFilter, SearchCriteria.Operator.AND);
              userEntities = mgr.findEntities("User", combinedFilter, retAttr, 
                Long.valueOf(1L), Long.valueOf(-1L), null, null);
            }
            // roleId is added once per deleted user, keeping roleKeys and deletedUserKeys the same
            // length for deleteRelations. Example: deleted users u1 and u2 give roleKeys [r, r]
            // and deletedUserKeys [u1, u2].
            for (Entity user : userEntities)
            {
              deletedUserKeys.add(user.getID());
              roleKeys.add(roleId);
            }
            // Grants of remaining members are revoked; relations to already deleted users are removed directly
            userKeys.removeAll(deletedUserKeys);
            if (userKeys.size() > 0) {
              roleMgr.revokeRoleGrant(roleId, new HashSet(userKeys));
            }
            int size = deletedUserKeys.size();
            // An empty list sized to the number of relations is passed to deleteRelations as is.
            List<Date> timestamps = new ArrayList(size);
            if (size > 0) {
              mgr.deleteRelations("RoleUser", roleKeys, deletedUserKeys, timestamps);
            }
            reconData.put("cn", (String)role.getAttribute(RoleManagerConstants.ROLE_NAME));
            reconData.put("dn", rset.get(i).getDn());
            
            String guidFromChangelog = rset.get(i).getId();
            reconData.put("orclguid", guidFromChangelog);
            
            String guidFromRoleRecord = (String)role.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID);
            // A GUID mismatch is only logged; the event still carries the changelog's GUID.
            if (!guidFromChangelog.equals(guidFromRoleRecord)) {
              __.LOGGER.log(Level.INFO, 
                new StringBuilder().append("Possibly conflicting GUIDs for role ").append(role.getAttribute(RoleManagerConstants.ROLE_NAME)).append(" found ").append(guidFromChangelog).append(" in change log ").append(" but role record contains ").append(guidFromRoleRecord).toString());
            }
            __.LOGGER.logp(Level.FINEST, "LDAPRoleDeleteReconTask", "processResult", "Calling createUserDeleteReconciliationEvent - rsetSequence : " + i + ", reconData : " + reconData);
            // The event is raised only after the grants and relations have been removed; its
            // failure propagates and aborts the batch.
            createUserDeleteReconciliationEvent(reconData);
            
            this.lastProcessedChangeLogNumber = rset.get(i).getChangeNumber();
          }
        }
        // Runs for every entry, including non-DELETE changes and deletions with no matching local
        // role, so the cursor always passes entries that were only skipped.
        this.lastProcessedChangeLogNumber = rset.get(i).getChangeNumber();
      }
    }
    catch (Exception e)
    {
      // Any failure in the batch is wrapped in ProcessLDAPReconDataException; execute does not
      // catch it, so the cursor saved in the scheduler stays where it was.
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-3010037"), e);
      e.printStackTrace();
      throw new ProcessLDAPReconDataException(e);
    }
  }
  
  /**
   * Raises a delete event for entity "LDAPRole" from the built map. Both checked recon API
   * exceptions become ReconEventCreationException, and any other exception propagates unchanged.
   */
  private void createUserDeleteReconciliationEvent(HashMap result)
    throws Exception
  {
    try
    {
      long rceKey = this.reconSrvce.createDeleteReconciliationEvent("LDAPRole", result);
      __.LOGGER.logp(Level.FINEST, "LDAPRoleDeleteReconTask", "createUserDeleteReconciliationEvent", "Created reconEvent rceKey : " + rceKey);
    }
    catch (tcAPIException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-3010038"), e);
      throw new ReconEventCreationException(e);
    }
    catch (tcObjectNotFoundException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-3010038", new Object[] { e.getMessage() }), e);
      throw new ReconEventCreationException(e);
    }
  }
  
  /**
   * Looks up this task's job by its name, replaces the "Last Change Number" parameter with a new
   * JobParameter holding the given string, and saves the job through updateJob.
   */
  private void updateChangeNumber(String number)
    throws Exception
  {
    SchedulerService schedulerService = Platform.getService(SchedulerService.class);
    JobDetails job = schedulerService.getJobDetail(getName());
    HashMap params = job.getAttributes();
    JobParameter jobParam = new JobParameter();
    jobParam.setName("Last Change Number");
    jobParam.setValue(number);
    params.put("Last Change Number", jobParam);
    schedulerService.updateJob(job);
  }
  
  /**
   * Roles are checked before users, so a DN found in both is reported as "Role". A DN matching
   * neither returns null, which processResult treats like a user.
   */
  private String returnEntityType(String dn)
    throws Exception
  {
    EntityManager mgr = Platform.getService(EntityManager.class);
    Set<String> retAttr = new HashSet();
    retAttr.add(RoleManagerConstants.ROLE_NAME);
    
    SearchCriteria filter = new SearchCriteria(RoleManagerConstants.ROLE_LDAP_DN, dn, SearchCriteria.Operator.EQUAL);
    List<Entity> entities = mgr.findEntities("Role", filter, retAttr, 
      Long.valueOf(1L), Long.valueOf(1L), null, null);
    if (entities.size() > 0) {
      return "Role";
    }
    retAttr = new HashSet();
    retAttr.add("User Login");
    
    filter = new SearchCriteria("LDAP DN", dn, SearchCriteria.Operator.EQUAL);
    entities = mgr.findEntities("User", filter, retAttr, 
      Long.valueOf(1L), Long.valueOf(1L), null, null);
    if (entities.size() > 0) {
      return "User";
    }
    return null;
  }
}

/*
 * Carries out organization deletion as a kernel action handler, either for one target or for a
 * bulk orchestration. Both paths read the system property ORG.DisableDeleteActionEnabled. When it
 * is TRUE (in any case), each target is expanded with all its descendant organizations; their
 * admin-role memberships, entity publications and user memberships are removed, their static
 * members are deleted as users in one call, and then all the organizations are bulk-deleted.
 * Otherwise only the requested organizations themselves are cleaned up and deleted. Failures reach
 * the kernel as EventFailedException.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.impl.handlers.OrganizationActionHandler;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class DeleteOrganizationActionHandler extends OrganizationActionHandler
{
   public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
      return false;
   }

   /**
    * Compensation does nothing, so work already done by execute stays in place.
    */
   public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}

   /**
    * Handles a single target. For any operation other than DELETE nothing is changed, and the
    * target id is still returned.
    */
   public ContextAware execute(long processId, long eventId, Orchestration orchestration)
   {
       try
       {
           ContextAware retObj = null;
           OrchestrationTarget target = orchestration.getTarget();
           String operation = orchestration.getOperation();
           String entityType = target.getType();
           String entityId = target.getEntityId();
           HashMap params = null;
           HashMap<String, Serializable> contextParams = orchestration.getParameters();
           // Copies the orchestration parameters and unwraps each ContextAware to its plain value,
           // because the single-delete branch passes these raw values to deleteEntity. A null
           // parameter map leaves params null.
           if (contextParams != null)
           {
               params = new HashMap();
               for (String name : contextParams.keySet()) {
                   if ((contextParams.get(name) instanceof ContextAware))
                       params.put(name, ((ContextAware)contextParams.get(name)).getObjectValue());
                   else {
                       params.put(name, contextParams.get(name));
                   }
               }
           }
           EntityManager entityMgr = Platform.getService(EntityManager.class);
           if (operation.equals("DELETE"))
           {
               // zwei Varianten beim Loeschen leaf oder auch mit children
               SystemConfigurationService sysConf = Platform.getService(SystemConfigurationService.class);
               SystemProperty prop = sysConf.getSystemProperty("ORG.DisableDeleteActionEnabled");
               String value = prop.getPtyValue();
    
               // The value is compared without regard to case, so TRUE, true and True all select
               // the cascading delete. Null or any other value selects the single delete, for
               // which the validation handler refuses organizations that still have active
               // children or users.
               if ( (value != null) && (value.equalsIgnoreCase("TRUE")) )
               {
                   // multiple delete a user
                   List<String> orgsToDelete = OrganizationManagerUtils.getDescendentOrgIds(entityId);
                   // The target is appended after its descendants, so it comes last in the array
                   // passed to deleteBulkEntity; e.g. descendants [B, C] of A give [B, C, A].
                   orgsToDelete.add(entityId);
                   List<String> usersToDelete = new ArrayList<String>();
                   OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
                   UserManagerInternal umi = Platform.getService(UserManagerInternal.class);
                   for (String orgId : orgsToDelete)
                   {
                       // Cleanup runs for each organization before anything is deleted. The static
                       // members found here are only collected, not yet removed.
                       OrgMgrUtil.removeAdminRoleMembershipsForOrg(orgId);
                       OrgMgrUtil.removeEntityPublicationsForOrg(orgId);
                       OrgMgrUtil.removeUserMembershipsForOrg(orgId);
                       List<User> members = getStaticMembersOfOrg(omi, orgId);
                       for (User user : members)
                       {
                           usersToDelete.add(user.getEntityId());
                       }
                   }
                   // Users are deleted in one call, only when some were found, and before the
                   // organizations, so no organization in the list is removed while its static
                   // members remain.
                   if ( usersToDelete.size() > 0 )
                   {
                       umi.delete((ArrayList<String>)usersToDelete, false);
                   }
                   String[] orgIds = orgsToDelete.toArray(new String[orgsToDelete.size()]);
                   // Deletes every collected organization, the target included, in one bulk call.
                   entityMgr.deleteBulkEntity(entityType, orgIds, true, null);
               }
               else
               {
                   // single delete
                   entityMgr.deleteEntity(entityType, entityId, true, params);
                   // In this branch the entity is deleted first and its memberships and
                   // publications are removed afterwards, the reverse of the cascading order.
                   OrgMgrUtil.removeAdminRoleMembershipsForOrg(entityId);
                   OrgMgrUtil.removeEntityPublicationsForOrg(entityId);
                   OrgMgrUtil.removeUserMembershipsForOrg(entityId);
               }
           }
           // The target id is returned as a ContextAwareString whichever branch ran.
           retObj = new ContextAwareString(entityId);
           return retObj;   
       }
       catch (EventFailedException ex)
       {
           // Rethrown unchanged so it isn't wrapped a second time.
           throw ex;   
       }
       catch (Exception ex)
       {
           // Any other exception becomes an EventFailedException carrying its message, or the
           // localized text for IAM-0080001 when the message is null.
           if (ex.getMessage() == null)
           {
               throw new EventFailedException(LRB.DEFAULT.getString(new StringBuilder().append("IAM-").append("0080001").toString()), ex);   
           }
           throw new EventFailedException(ex.getMessage(), ex); 
       }
   }


   public void initialize(HashMap<String, String> parameters) {}

   /**
    * Handles a bulk orchestration of several organization ids. It uses the same property switch as
    * the single execute and turns the entity manager's result into the kernel's BulkResult.
    */
   public BulkResult execute(long processId, long operationId, BulkOrchestration orchestration)
   {
       String METHOD_NAME = "execute (bulk)";

       String operation = orchestration.getOperation();
       try
       {
           if (operation.equals(OrganizationManagerConstants.Operations.DELETE.toString())) {
               EntityManager entityMgr = Platform.getService(EntityManager.class);

               // zwei Varianten beim Loeschen leaf oder auch mit children
               SystemConfigurationService sysConf = Platform.getService(SystemConfigurationService.class);
               SystemProperty prop = sysConf.getSystemProperty("ORG.DisableDeleteActionEnabled");
               String value = prop.getPtyValue();

               if ( (value != null) && (value.equalsIgnoreCase("TRUE")) )
               {
                   
                   OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
                   UserManagerInternal umi = Platform.getService(UserManagerInternal.class);
                   
                   // multiple delete a user
                   List<String> usersToDelete = new ArrayList<String>();
                   List<String> orgsToDelete = new ArrayList<String>();
               
                   // Each requested id is expanded separately and the expansions are concatenated
                   // into orgsToDelete. Cleanup and member collection run per organization.
                   String[] entityIds = orchestration.getTarget().getAllEntityId();

                   for (String entityId : entityIds)
                   {
                       List<String> descendents = OrganizationManagerUtils.getDescendentOrgIds(entityId);
                       descendents.add(entityId);
                       orgsToDelete.addAll(descendents);
                       
                       for (String orgId : descendents)
                       {
                           OrgMgrUtil.removeAdminRoleMembershipsForOrg(orgId);
                           OrgMgrUtil.removeEntityPublicationsForOrg(orgId);
                           OrgMgrUtil.removeUserMembershipsForOrg(orgId);
                           List<User> members = getStaticMembersOfOrg(omi, orgId);
                           for (User user : members)
                           {
                               usersToDelete.add(user.getEntityId());
                           }
                       }
                   }
                   if ( usersToDelete.size() > 0 )
                   {
                       // Static members from every expanded tree are deleted in one user call
                       // before any organization is removed.
                       umi.delete((ArrayList<String>)usersToDelete, false);
                   }

                   // Orgs ueber orgsToDelete loeschen, nix mehr to do

                   String[] orgIds = orgsToDelete.toArray(new String[orgsToDelete.size()]);
		
                   oracle.iam.platform.entitymgr.vo.BulkResult bulkResult = entityMgr.deleteBulkEntity("Organization", orgIds, true, null);
                   // The result is mapped against the originally requested ids, not against the
                   // expanded orgIds list that was deleted.
                   return RoleManagerUtils.getBulkResult(bulkResult, orchestration, entityIds);   
               }
               else
               {
                   // bulk delete leaf organisations
                   String[] entityIds = orchestration.getTarget().getAllEntityId();
                   // Without the property only the requested organizations are cleaned up and
                   // deleted. Cleanup runs before the bulk delete, and descendants and members are
                   // not touched here.
                   for (String orgId : entityIds)
                   {
                       OrgMgrUtil.removeAdminRoleMembershipsForOrg(orgId);
                       OrgMgrUtil.removeEntityPublicationsForOrg(orgId);
                       OrgMgrUtil.removeUserMembershipsForOrg(orgId);
                   }
                   oracle.iam.platform.entitymgr.vo.BulkResult bulkResult = entityMgr.deleteBulkEntity("Organization", entityIds, true, null);
                   return RoleManagerUtils.getBulkResult(bulkResult, orchestration, entityIds);               
               }
           }
           // Any operation other than DELETE ends here. This exception is caught just below and,
           // like every other failure, is passed through
           // RoleManagerUtils.createEventFailedException with METHOD_NAME and IAM-3051009.
           throw new EventFailedException(LRB.DEFAULT.getString(new StringBuilder().append("IAM-").append("3051009").toString(), new Object[] { operation }));   
       } catch (Exception ex) {
           throw RoleManagerUtils.createEventFailedException(ex, METHOD_NAME, "IAM-3051009");   
       }
   }

   /**
    * Removes the given entities directly through the entity type's BulkRemovable capability in
    * synchronous mode, without the cleanup steps used by execute.
    */
   public DataProviderBulkResult getBulkResult(String entityType, String[] entityIds)
         throws NoSuchEntityException, oracle.iam.platform.entitymgr.UnsupportedOperationException
   {
      EntityManager entityMgr = Platform.getService(EntityManager.class);
      BulkRemovable bulkRemovable = (BulkRemovable)entityMgr.getEntityCapability(entityType, BulkRemovable.class);
      // One timestamp per id, each a new Date taken as the loop reaches it and matched to
      // entityIds by index; e.g. three ids give three Date objects.
      Date[] timestampList = new Date[entityIds.length];
      for (int i = 0; i < entityIds.length; i++) {
         timestampList[i] = new Date();
      }
      DataProviderBulkResult bulkResult = bulkRemovable.remove(entityIds, timestampList, DataProvider.OperationMode.SYNCHRONUS);
      return bulkResult;
   }
}

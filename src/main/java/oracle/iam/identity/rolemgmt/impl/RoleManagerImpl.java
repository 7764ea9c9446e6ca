/*
 * Implements the role manager API: creating, modifying, deleting, looking up and searching roles,
 * granting and revoking roles to users, managing parent-child role relationships, user membership
 * rules, pending grants and role audit history. Create, modify, delete and the request-style grant
 * and revoke calls build a RequestData and hand it to the unified OIMService with an intent of
 * DIRECT, ANY or REQUEST. Direct grants, revokes, grant updates, relationship changes and rule
 * changes build an orchestration and run it on the orchestration engine. Many public methods
 * follow the same order: resolve the keys through Utils.getEntityId or getEntityIds, check
 * authorization with hasAccess or hasRelationshipAccess, do the work, and turn kernel, service and
 * entity-manager exceptions into the role API's checked exceptions. Methods that take an attribute
 * name and value first resolve the role or user through a lookup that must match exactly one
 * entity, then call the key-based method.
 */
package oracle.iam.identity.rolemgmt.impl;

import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.vo.AuditConstants;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.configservice.api.Constants;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.IdentityException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleAlreadyExistsException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleManagerException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleConsolidation;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.ScopeObligation;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;
import org.apache.commons.collections.CollectionUtils;

/**
 * The implementation of the RoleManager interface: RoleManagerImpl class is default
 * implementation class for RoleManager interface.
 * <p>
 * The RoleManager interface defines operations to manage {@link Role} objects.
 * <p>
 * Role manager implementation. Each write operation builds a RequestData, submits it to the
 * unified service with the caller's intent, and turns kernel and service exceptions into the role
 * API's exceptions.
 * <p>
 * Implements role search, similar-role analysis and role grants, where grants are submitted as
 * requests through the unified service.
 * <p>
 * Grants and revokes role memberships, either directly through the orchestration engine or as
 * requests through the unified service.
 * <p>
 * Role grant and role membership operations. Each public method checks that the role or user key
 * exists, then checks authorization, then hands off to the orchestration engine or a
 * RoleManagerSearch.
 * <p>
 * Exposes the role API by attribute name and value: each public method here resolves its roles and
 * users to entity keys, then calls the key-based overload.
 */
@SuppressWarnings({"unchecked", "unused", "rawtypes", "deprecation"})
public class RoleManagerImpl extends RoleManagerCommon
   implements RoleManager, java.io.Serializable {
   private static final long serialVersionUID = 1L;
   // Transient, so it is not serialized with the object; every use goes through
   // getOIMServiceInstance, which fetches the service again whenever this field is null.
   private transient OIMService m_oimService = null;
   // Read only by the request-based grantRoles, to fetch the failure reason of an orchestration
   // that ended COMPENSATED or FAILED; the direct orchestration paths use the inherited
   // m_orchEngine instead.
   private transient OrchestrationEngine m_orchestrationEngine = null;

   // Holds the runtime class name, so log entries written by a subclass carry the subclass name
   // rather than this one.
   protected String CLASS_NAME;

   // Selects which query getRoleMembers(String, RoleMembers) runs: DIRECT for direct members only,
   // INDIRECT for direct and indirect members together, UNASSIGNED for the unassigned-member
   // search.
   protected enum RoleMembers {
      DIRECT, INDIRECT, UNASSIGNED
   }

   // Wires the platform services into the fields shared with RoleManagerCommon before any API call
   // can run; both m_orchEngine and m_orchestrationEngine get the orchestration engine here.
   public RoleManagerImpl() {

      String METHOD_NAME = "RoleManagerImpl";
      CLASS_NAME = getClass().getName();
      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

      m_entityManager = Platform.getService(
         EntityManager.class);
      m_orchEngine = Platform.getService(
         OrchestrationEngine.class);
      m_oimService = getOIMServiceInstance();
      m_userManager = Platform.getService(
         UserManagerInternal.class);
      m_orchestrationEngine = Platform.getService(
         OrchestrationEngine.class);
      // Left null here; getRoleManagerInternal looks the service up on first use.
      m_roleManagerInternal = null;
      // Calls RoleManagerUtils.flushCache on every construction, before the instance serves any
      // request.
      RoleManagerUtils.flushCache();
      
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
   }
   
   // Lazily fetches the internal role manager. Several methods route their inner lookups through
   // this service (getDetails, search, getRoleGrantDetails, getRoleMembers, getUserMembershipRule)
   // rather than calling this object directly.
   protected RoleManagerInternal getRoleManagerInternal()
   {
      if (m_roleManagerInternal == null)
         m_roleManagerInternal = Platform.getService(RoleManagerInternal.class);
      return m_roleManagerInternal;
   }

   /*
    * ROLE MANAGEMENT API
    */

   @Override
   public RoleManagerResult create(Role role) throws ValidationFailedException, AccessDeniedException,
      RoleAlreadyExistsException, RoleCreateException {

      // Direct-intent create: the unified service is asked to carry out the creation, and the
      // outcome is mapped by createWithIntent.
      return createWithIntent(role, OIMService.Intent.DIRECT);
   }
   
   // Same as create but with Intent.ANY, letting the unified service choose how to carry out the
   // operation.
   @Override
   public RoleManagerResult createWithIntentAny(Role role) throws ValidationFailedException, AccessDeniedException,
   RoleAlreadyExistsException, RoleCreateException{
	   return createWithIntent(role, OIMService.Intent.ANY);
   }
   
   // Shared by create and createWithIntentAny. The private create(Role, Intent) submits the role;
   // if the service ran an orchestration, its failure is rethrown as a RoleCreateException,
   // otherwise the returned status is built into a RoleManagerResult.
   private RoleManagerResult createWithIntent(Role role, OIMService. Intent intent) throws ValidationFailedException, AccessDeniedException,
   RoleAlreadyExistsException, RoleCreateException
   {
      final String METHOD_NAME = "create";
      RoleManagerResult result = null;
      OperationResult operResult = create(role, intent);
      
      OrchestrationResult orchResult = operResult.getOrchestrationResult();

      // A non-null value from checkOrchResult means the orchestration failed; the fresh
      // RoleCreateException fixes the exception type the caller receives.
      RoleCreateException rce = (RoleCreateException)
         checkOrchResult(orchResult, METHOD_NAME, new RoleCreateException());
      if (rce != null)
         throw rce;
      // When the service did not run an orchestration, for example because the operation became a
      // request, orchResult is null and the status is taken from the OperationResult instead.
      result = (orchResult == null) ? 
         getRoleManagerResult(operResult) : getRoleManagerResult(orchResult);
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
      return result;
   }

   // Request intent: nothing is applied directly, only the ID of the request raised by the unified
   // service is returned.
   @Override
   public String createRequest(Role role) throws ValidationFailedException,
      AccessDeniedException, RoleAlreadyExistsException, 
      RoleCreateException {

      return create(role, OIMService.Intent.REQUEST).getRequestID();
   }

   @Override
   public RoleManagerResult modify(Role role) 
      throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {
      
      // Direct-intent modify of a single role identified by the role's entity ID.
      return modifyWithIntent(role, OIMService.Intent.DIRECT);
   }
   
   // Intent.ANY variant of modify(Role).
   @Override
   public RoleManagerResult modifyWithIntentAny(Role role) 
      throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {
      return modifyWithIntent(role, OIMService.Intent.ANY);
   }
   
   // Wraps the role's entity ID in a one-element key set so the single-role call can reuse the
   // set-based private modify, then maps the orchestration or operation outcome as
   // createWithIntent does.
   private RoleManagerResult modifyWithIntent(Role role, OIMService.Intent intent)
      throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {
      final String METHOD_NAME = "modify";
      RoleManagerResult result = null;
      Set<String> keys = new HashSet<String>(1);
      keys.add(role.getEntityId());
      OperationResult operResult = modify(keys, role, intent);
      OrchestrationResult orchResult = operResult.getOrchestrationResult();
      RoleModifyException rme = (RoleModifyException)
         checkOrchResult(orchResult, METHOD_NAME, new RoleModifyException());
      if (rme != null)
         throw rme;
      result = (orchResult == null) ?
         getRoleManagerResult(operResult) : getRoleManagerResult(orchResult);
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
      return result;
   }

   // Request-intent modify of one role; returns the request ID.
   @Override
   public String modifyRequest(Role role)
      throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {
      Set<String> keys = new HashSet<String>(1);
      keys.add(role.getEntityId());
      return modify(keys, role, OIMService.Intent.REQUEST).getRequestID();
   }

   // Bulk modify that bypasses the unified service: it resolves the keys, checks MODIFY access,
   // runs one bulk orchestration that applies the same attribute map to every key, and reports
   // per-key success and failure.
   @Override
   public RoleManagerResult modify(Set<String> roleKeys, 
      Role role) throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {

      final String METHOD_NAME = "modify";
      final String OPERATION = "MODIFY";
      final String ENTITY = "Role";
      RoleManagerResult result = null;
      // Trimming runs before the attribute map is read, so the orchestration receives the trimmed
      // name and display name.
      role = removeLeadingAndTrailingSpacesFromRole(role);
      Map<String, Object> args = role.getAttributes();
      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

      EntityIds  roleEntityIds = null;
      try {
        // Any resolution failure, not only an unknown key, is reported as NoSuchRoleException.
        roleEntityIds = Utils.getEntityIds (ENTITY, roleKeys, false);
      } catch (Exception e) {
        throw new NoSuchRoleException (e.getMessage(), e);
      }

      // MODIFY access is checked only for the keys that resolved to existing roles.
      hasAccess(roleEntityIds.getValidIds(), PolicyConstants.Resources.ROLE,
         PolicyConstants.RoleActions.MODIFY);

      // The orchestration is built over roleKeys exactly as passed in; any key missing from the
      // engine's action result is later reported as failed by getRoleManagerResult.
      BulkOrchestration orch = RoleManagerUtils.getBulkOrchestration(
         roleKeys, ENTITY, OPERATION, args, true);

      RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
         RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(), args);

      OrchestrationResult orchResult = null;
      try {
         orchResult = m_orchEngine.orchestrate(orch);
         RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
            RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { OPERATION,
               orchResult.getResult() }
         );
      } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
         // The kernel's ValidationFailedException is converted to the API type, keeping its error
         // code and copying its error data into string parameters.
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME,METHOD_NAME,
            RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
         ValidationFailedException exception = new ValidationFailedException(
            e.getMessage(), e, e.getErrorCode());
         exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
         throw exception;
      } catch (Exception e) {
         // Every other engine failure becomes a RoleModifyException carrying the original as
         // cause.
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME,
            METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
            e);
         throw new RoleModifyException(e.getMessage(), e);
      }

      // Covers a run that returned normally but whose result reports failure.
      RoleModifyException rme = (RoleModifyException)
         checkOrchResult(orchResult, METHOD_NAME, new RoleModifyException());
      if (rme != null)
         throw rme;
      // Passing the requested keys lets the result list, per key, which roles were modified and
      // which were not.
      result = getRoleManagerResult(orchResult, new ArrayList(roleKeys));
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
      return result;
   }

   // Request-intent bulk modify; the same attribute map is proposed for every key and only the
   // request ID is returned.
   @Override
   public String modifyRequest(Set<String> roleKeys, 
      Role role) throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {

      return modify(roleKeys, role, OIMService.Intent.REQUEST).getRequestID();
   }

   // Single-key delete with forceUnlink false.
   @Override
   public RoleManagerResult delete(String roleKey)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {

      return delete(roleKey, false);
   }

   // Intent.ANY delete of one role with forceUnlink false.
   @Override
   public RoleManagerResult deleteWithIntentAny(String roleKey)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {
      
	  return deleteWithIntent(roleKey, false, OIMService.Intent.ANY);
   }
   
   // Single-key convenience form with forceUnlink false and a caller-chosen intent.
   private RoleManagerResult deleteWithIntent(String roleKey, OIMService.Intent intent)
   throws ValidationFailedException,
   AccessDeniedException, RoleDeleteException, NoSuchRoleException{
	   return deleteWithIntent(roleKey, false, intent);
   }
   
   // Direct-intent delete; forceUnlink is passed to the request data by the private delete.
   @Override
   public RoleManagerResult delete(String roleKey, boolean forceUnlink)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {

      return deleteWithIntent(roleKey, forceUnlink, OIMService.Intent.DIRECT);
   }
   
   // Intent.ANY single-role delete with an explicit forceUnlink flag.
   @Override
   public RoleManagerResult deleteWithIntentAny(String roleKey, boolean forceUnlink)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {
	  return deleteWithIntent(roleKey, forceUnlink, OIMService.Intent.ANY);
   }
   
   // Wraps the key in a one-element set, submits the delete, and maps the outcome the same way
   // createWithIntent does.
   private RoleManagerResult deleteWithIntent (String roleKey, boolean forceUnlink, OIMService.Intent intent)
           throws ValidationFailedException,
           AccessDeniedException, RoleDeleteException, NoSuchRoleException {

          final String METHOD_NAME = "delete";
          RoleManagerResult result = null;
          Set<String> keys = new HashSet<String>(1);
          keys.add(roleKey);
          OperationResult operResult = delete(keys, intent, forceUnlink);
          OrchestrationResult orchResult = operResult.getOrchestrationResult();
          RoleDeleteException rde = (RoleDeleteException)
             checkOrchResult(orchResult, METHOD_NAME, new RoleDeleteException());
          if (rde != null)
             throw rde;
          result = (orchResult == null) ?
             getRoleManagerResult(operResult) : getRoleManagerResult(orchResult);
          RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
          return result;
       }

   // Request-intent single-role delete with forceUnlink false.
   @Override
   public String deleteRequest(String roleKey)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      return deleteRequest(roleKey, false);
   }

   // Request-intent single-role delete; returns the ID of the raised request.
   @Override
   public String deleteRequest(String roleKey, boolean forceUnlink)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      Set<String> keys = new HashSet<String>(1);
      keys.add(roleKey);
      return delete(keys, OIMService.Intent.REQUEST, forceUnlink).getRequestID();
   }

   // Bulk delete with forceUnlink false.
   @Override
   public RoleManagerResult delete(Set<String> roleKeys)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {

      return delete(roleKeys, false);
   }
    
   // Intent.ANY bulk delete with forceUnlink false.
   public RoleManagerResult deleteWithIntentAny(Set<String> roleKeys)
           throws ValidationFailedException, AccessDeniedException,
           RoleDeleteException, NoSuchRoleException {

	   return deleteWithIntent(roleKeys, false, OIMService.Intent.ANY);
	
}

   // Delegates with Intent.ANY, the same call deleteWithIntentAny(Set, boolean) makes.
   @Override
   public RoleManagerResult delete(Set<String> roleKeys, boolean forceUnlink)
           throws ValidationFailedException,
           AccessDeniedException, RoleDeleteException, NoSuchRoleException {
       return deleteWithIntent(roleKeys, forceUnlink, OIMService.Intent.ANY);
   }

   // Intent.ANY bulk delete with an explicit forceUnlink flag.
   public RoleManagerResult deleteWithIntentAny(Set<String> roleKeys, boolean forceUnlink)
           throws ValidationFailedException,
           AccessDeniedException, RoleDeleteException, NoSuchRoleException {
       return deleteWithIntent(roleKeys, forceUnlink, OIMService.Intent.ANY);
   }
   
   // Resolves the keys up front so a lookup failure surfaces as NoSuchRoleException before
   // anything is submitted; the private delete then builds and submits the request and its outcome
   // is mapped as in the single-key form.
   private RoleManagerResult deleteWithIntent (Set<String> roleKeys, boolean forceUnlink, OIMService.Intent intent)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      final String METHOD_NAME = "delete";
      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

      EntityIds  roleEntityIds = null;
      try {
        roleEntityIds = Utils.getEntityIds ("Role", roleKeys, false);
      } catch (Exception e) {
        throw new NoSuchRoleException (e.getMessage(), e);
      }

      OperationResult operationResult = delete(roleKeys, intent, forceUnlink);

      OrchestrationResult orchResult = operationResult.getOrchestrationResult();

      RoleDeleteException rde = (RoleDeleteException)
         checkOrchResult(orchResult, METHOD_NAME, new RoleDeleteException());
      if (rde != null)
         throw rde;
      // The result is built from the orchestration when one ran, else from the operation status;
      // there is no per-key breakdown here.
      RoleManagerResult result = (orchResult == null) ? 
         getRoleManagerResult(
            operationResult) : getRoleManagerResult(orchResult);
      return result;
   }

   // Request-intent bulk delete with forceUnlink false.
   @Override
   public String deleteRequest(Set<String> roleKeys)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      return deleteRequest(roleKeys, false);
   }

   // Request-intent bulk delete; returns the request ID.
   @Override
   public String deleteRequest(Set<String> roleKeys, boolean forceUnlink)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      return delete(roleKeys, OIMService.Intent.REQUEST, forceUnlink).getRequestID();
   }

   // Lookup without an operation context; passes an explicit null OperationContext cast to pick
   // the four-argument overload.
   @Override
   public Role getDetails(String roleKey, Set<String> retAttrs) 
      throws AccessDeniedException, NoSuchRoleException, RoleLookupException {

      return getDetails(roleKey, retAttrs, (OperationContext) null);
   }
   
   // Returns a role by key. Unless authorization checks are skipped it first confirms the key
   // exists, then fills in default return attributes, checks VIEW_SEARCH access, reads the entity
   // and builds the Role. With an LDAP data provider it also backfills a missing hash key, display
   // name and category, writes them, and reads the role again.
   @Override
   public Role getDetails(String roleKey, Set<String> retAttrs, 
		   				OperationContext opContext)
	      throws AccessDeniedException, NoSuchRoleException, RoleLookupException {
	   final String METHOD_NAME = "getDetails";
	      final String ENTITY = "Role";
	      final String operationError = RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId();

	      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleKey);

		  // The existence check is skipped together with authorization; findEntity below still
		  // reports an unknown key.
		  if (!this.skipAuthorizationCheck()) {
		          try {
		            Utils.getEntityId (ENTITY, roleKey, false);
		          } catch (NoSuchRoleException e) {
		            throw e;
		          } catch (Exception e) {
		            // Failures other than NoSuchRoleException become a RoleLookupException that
		            // names the role key in its error data.
		            throw RoleManagerUtils.createRoleLookupException(e,
		                                                              operationError, new Serializable[] { RoleManagerConstants.ROLE_KEY,
		                                                                                                  roleKey });
		          }
		      }
	      
	      // A null or empty set means every Role attribute; if the entity's attribute list cannot
	      // be obtained the lookup fails rather than returning an empty role.
	      if (retAttrs == null || retAttrs.size() == 0) {
	         retAttrs = RoleManagerUtils.getEntityAttributes(ENTITY);
	         if (retAttrs == null) {
	            throw RoleManagerUtils.createRoleLookupException(operationError, 
		        		   new Serializable[] {RoleManagerConstants.ROLE_KEY, roleKey});
	         }
	         // Adds the foreign search attributes of Role to the default set.
	         Utils.insertForeignSearchAttrs(retAttrs, ENTITY);
	      }
	      
	      // Authorization runs after the attribute defaults are chosen and before any entity data
	      // is read.
	      hasAccess(roleKey, PolicyConstants.Resources.ROLE, 
	        		  PolicyConstants.RoleActions.VIEW_SEARCH, opContext);
	      
	      // Records whether this method added the hash key, so it is stripped from the result only
	      // in that case.
	      boolean hashkeyAdded = false;

	      Role role = null;
	      try {
	         // The attributes returned by filterReturnAttributes are kept aside and merged back
	         // into retAttrs after findEntity, so getRole sees them when it builds the Role.
	         Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
	         // With an LDAP provider the hash key, name, display name and category are fetched so
	         // the backfill check below can see them; these are added to the caller's set when one
	         // was passed.
	         if(OIMEnv.isLDAPDataProvider() && !retAttrs.contains(RoleManagerConstants.ROLE_HASH_KEY)){
	        	 retAttrs.add(RoleManagerConstants.ROLE_HASH_KEY);
	        	 retAttrs.add(RoleManagerConstants.ROLE_NAME);
	        	 retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
	        	 retAttrs.add(RoleManagerConstants.ROLE_CATEGORY_KEY);
	        	 hashkeyAdded = true;
	         }
	         Entity entity = 
	            m_entityManager.findEntity(ENTITY, roleKey, retAttrs);
	         retAttrs.addAll(additionalAttrs);
	         role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
	        
	      } 
		  catch (NoSuchEntityException e) {
	            
	    	  // An unknown key at the entity level is reported as NoSuchRoleException carrying the
	    	  // role key.
	    	  throw RoleManagerUtils.createNoSuchRoleException(e, operationError, new Serializable[] { RoleManagerConstants.ROLE_KEY,
	                                                                                                  roleKey });
        }
	      catch (UnknownAttributeException e) {
	         // An unknown attribute name fails the whole lookup; the error data lists every
	         // requested attribute, not only the unknown one.
	         String errCode = "IAM-3056008";
	          Serializable[] badAttributes = new Serializable[retAttrs.size()];
	          badAttributes = retAttrs.toArray(badAttributes);
	         throw RoleManagerUtils.createRoleLookupException(e, errCode, badAttributes);
	      } 
		  catch (Exception e) {	            
	        
	    		  // Any other read failure becomes a generic RoleLookupException.
	    		  throw RoleManagerUtils.createRoleLookupException(e, operationError);	            
	      }
		  
	      // LDAP backfill: a role without a hash key gets one computed from its entity ID, plus a
	      // display name map of the form {"base": name} and the category "Default" when those are
	      // missing too; the values are written and the role is read again.
	      if (OIMEnv.isLDAPDataProvider()) {
				if (role.getAttribute(RoleManagerConstants.ROLE_HASH_KEY) == null) {
					EntityManager entityMgr = Platform
							.getService(EntityManager.class);
					HashMap<String, Object> modifyAttrs = new HashMap<String, Object>(1);
					// Utils.generateHash is applied to the entity ID and stored as its string
					// value.
					modifyAttrs.put(RoleManagerConstants.ROLE_HASH_KEY,
							String.valueOf(Utils.generateHash(role.getEntityId())));
					
					// The display name is stored as a map whose "base" entry is the role name.
					if (role.getDisplayName() == null) {
						Map<String, Object> roleDisplayNameParamMap = new HashMap<String, Object>();
						roleDisplayNameParamMap.put("base", role.getName());
						modifyAttrs.put(RoleManagerConstants.ROLE_DISPLAY_NAME, roleDisplayNameParamMap);
					}
					if (role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY) == null) {
						modifyAttrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY, "Default");
					}
					// After the write the role is read again so the returned object reflects the
					// stored values; a failed write or read fails the lookup.
					try {
						entityMgr.modifyEntity(ENTITY, role.getEntityId(),
								modifyAttrs);
						Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
						Entity entity = m_entityManager.findEntity(ENTITY,
								roleKey, retAttrs);
						retAttrs.addAll(additionalAttrs);
						role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
					} catch (Exception e) {
						LogSupport.LOGGER
								.logp(
										Level.FINE,
										"RoleManagerImpl",
										"getDetails",
										"Error while modifying role with id {0} : {1}",
										new Object[] { role.getEntityId(), e });
						throw RoleManagerUtils.createRoleLookupException(e,
								operationError);
					}

				}
	      }

	      // If the caller asked for the hash key it stays; if this method added it, it is removed
	      // before returning.
	      if (hashkeyAdded) {
	    	  role.getAttributes().remove(RoleManagerConstants.ROLE_HASH_KEY);
	      }

	      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, role);

	      return role;

   }


	// Finds up to three roles whose entitlements overlap the given role's. The role's access
	// policies (assigned ones plus any pending changes in its "Access Policies" attribute) give
	// its entitlement keys; every other role holding any of them is scored by the share of the
	// union that both hold, and roles scoring at least 50 percent are returned best first, with
	// the membership-rule similarity added.
	@Override
	public List<RoleConsolidation> getSimilarRoles(Role role) throws AccessDeniedException, RoleManagerException {

		String DEBUG = "VIEW_ANALYTICS - ";
		Date operStart = new Date();

		List<RoleConsolidation> similarRoles = new ArrayList<RoleConsolidation>();
		Map<Float, List<String>> topMatches = new HashMap<Float, List<String>>();

		int pageSize = 100;
		int end = pageSize;
		OIMInternalClient oimClient = null;

		// Captured before beginLegacyAuth so the finally block can hand the original user name
		// back to endLegacyAuth.
		String loggedInUserName = ContextManager.getOIMUser();

		try {
			// The services below are obtained from the client returned by the legacy login rather
			// than from Platform.
			oimClient = Utils.beginLegacyAuth();

			ProvisioningServiceInternal psi = oimClient.getService(ProvisioningServiceInternal.class);
			ProvisioningService provisioningService = oimClient.getService(ProvisioningService.class);

			// The attribute may hold a plain list of policy keys or a map with ADD and DELETE
			// lists describing pending changes.
			Serializable apObj = (Serializable) role.getAttribute("Access Policies");

			List<String> ap = new ArrayList<String>();

			// A role that already exists starts from its assigned access policies; a role without
			// an entity ID starts from an empty list.
			if (role.getEntityId() != null) {
				tcGroupOperationsIntf groupOperations = oimClient.getService(tcGroupOperationsIntf.class);
				tcResultSet result = groupOperations.getAssignedProvisionPolicies(Long.valueOf(role.getEntityId()));

				if (!result.isEmpty()) {
					for (int i = 0; i < result.getTotalRowCount(); i++) {
						result.goToRow(i);
						// Each policy key is read as a long and stored as its decimal string, to
						// match the keys from the role attribute.
						ap.add(new Long(result.getLongValue("Access Policies.Key")).toString());
					}
				}
			}

			// A list replaces nothing, it is appended; a map first removes its DELETE keys and
			// then appends its ADD keys, so a policy both assigned and in DELETE is dropped.
			if (apObj instanceof List) {
				ap.addAll((List) apObj);
			} else {
				if (apObj instanceof Map) {
					List<String> addAP = (List) ((Map) apObj).get("ADD");
					List<String> delAP = (List) ((Map) apObj).get("DELETE");

					if (delAP != null) {
						ap.removeAll(delAP);
					}

					if (addAP != null) {
						ap.addAll(addAP);
					}

				}
			}

			Date startDate = new Date();
			// The entitlement lookup receives the merged policy key list and an empty options map.
			List<Entitlement> entitlements = provisioningService.getEntitlementsForAccessPolicies(ap, new HashMap<String, Object>());

			Date endDate = new Date();
			LogSupport.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
					DEBUG + "getSimilarRoles: getEntitlementsFromAccessPolicies() TIME (for "
							+ entitlements.size() + " entitlements) = "
									+ (endDate.getTime() - startDate.getTime()) + " ms");

			// No entitlements means nothing can overlap, so an empty list is returned before any
			// other role is looked at.
			if ((entitlements == null) || (entitlements.isEmpty())) {
				return similarRoles;
			}

			// A set, so an entitlement granted through two policies is counted once.
			Set<String> entitlementKeys = new HashSet<String>();

			for (Entitlement ent : entitlements) {
				entitlementKeys.add(String.valueOf(ent.getEntitlementKey()));
			}

			LogSupport.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
					"getSimilarRoles: current role's entitlement keys = " + entitlementKeys);

			startDate = new Date();
			// The result maps each role key holding at least one of these entitlements to that
			// role's entitlement keys.
			Map<String, List<String>> rolesWithEntitlements = new HashMap<String, List<String>>();
			rolesWithEntitlements = psi.getRolesForEntitlements(new ArrayList<String>(entitlementKeys));
			endDate = new Date();

			LogSupport.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
					DEBUG + "getRolesForEntitlements() TIME = "
							+ (endDate.getTime() - startDate.getTime()) + " ms");

			// The role itself always shares all its entitlements, so it is removed before scoring.
			rolesWithEntitlements.remove(role.getEntityId());

			LogSupport.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
					DEBUG + "Total matching roles = " + rolesWithEntitlements.size());

			for (String otherRole : rolesWithEntitlements.keySet()) {
				List<String> otherEntitlements = rolesWithEntitlements.get(otherRole);

				// A role with no entitlement list cannot be scored and is skipped.
				if ((otherEntitlements == null) || (otherEntitlements.size() <= 0)) {
					continue;
				}

				Set<String> otherEntitlementKeys = new HashSet<String>(otherEntitlements);
				otherEntitlementKeys.addAll(otherEntitlements);

				LogSupport.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: other role's (" + otherRole + ") entitlement keys = "
								+ otherEntitlementKeys);

				// Union of both roles' entitlements, computed before retainAll below changes
				// otherEntitlementKeys.
				Set<String> totalEntitlementKeys = new HashSet<String>();
				totalEntitlementKeys.addAll(new HashSet<String>(entitlementKeys));
				totalEntitlementKeys.addAll(new HashSet<String>(otherEntitlementKeys));

				LogSupport.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: totalEntitlements.size() = " + totalEntitlementKeys.size());

				// After this call otherEntitlementKeys holds only the entitlements both roles
				// share.
				otherEntitlementKeys.retainAll(entitlementKeys);

				LogSupport.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: common entitlement keys = " + otherEntitlementKeys);

				// total is at least one here, because entitlementKeys is not empty when scoring
				// starts.
				float total = totalEntitlementKeys.size();
				float common = otherEntitlementKeys.size();

				LogSupport.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: (other role =" + otherRole + ") total = " + total);

				LogSupport.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: (other role = " + otherRole + ") common = " + common);

				// Share of the union held by both roles. Example: current {A,B,C,D}, other
				// {B,C,D,E} gives union 5, common 3, score 60; other {A} gives union 4, common 1,
				// score 25 and is dropped.
				float matchPercentage = (common / total) * 100.0F;

				LogSupport.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: (other role = " + otherRole + ") matchPercentage = "
								+ matchPercentage);

				// Only roles scoring 50 or more are kept; roles with the same score share one list
				// under that score.
				if (matchPercentage >= 50.0D) {
					List<String> current = (List) topMatches.get(Float.valueOf(matchPercentage));

					if (current == null) {
						current = new ArrayList<String>();
						topMatches.put(Float.valueOf(matchPercentage), current);
					}

					current.add(otherRole);
				}

				// Keeps at most three distinct scores by dropping the lowest one. Example: scores
				// 60, 75 and 100 are held and 80 arrives; the 60 list is removed. Each score may
				// still list several roles.
				if (topMatches.size() > 3) {
					TreeSet<Float> sortedKeySet = new TreeSet<Float>(topMatches.keySet());
					topMatches.remove(sortedKeySet.iterator().next());
				}
			}

			// computeMembershipMatch compares the rules of both roles, so the current role's rule
			// is fetched when it was not supplied.
			if ((topMatches != null) && (!topMatches.isEmpty()) && (role.getEntityId() != null)) {
				SearchRule rule = (SearchRule) role
						.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

				if (rule == null) {
					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

					Role fetchedRole = (Role) getRoleManagerInternal().getDetails(role.getEntityId(), retAttrs);

					role.setAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, fetchedRole.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE));
				}
			}

			// The list is cut at three roles even when the kept scores hold more.
			int ROLES_TO_RETURN = 3;

			// Scores are visited from highest to lowest, so better matches fill the three places
			// first.
			Iterator<Float> iter = new TreeSet<Float>(topMatches.keySet()).descendingIterator();

			while (iter.hasNext()) {
				Float match = iter.next();
				List<String> roles = topMatches.get(match);

				for (String roleMatchKey : roles) {
					RoleConsolidation r = new RoleConsolidation(match, roleMatchKey);

					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(RoleManagerConstants.ROLE_NAME);
					retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

					// Only the name and membership rule of each matched role are fetched.
					Role roleMatch = getRoleManagerInternal().getDetails(roleMatchKey,
							retAttrs);

					r.setRoleName(roleMatch.getName());
					r.setMainEntitlementKeys(new ArrayList<String>(entitlementKeys));

					// The matched role's entitlement list comes from the map built by
					// getRolesForEntitlements.
					r.setRoleEntitlementKeys(rolesWithEntitlements.get(roleMatchKey));

					r.setMainRoleKey(role.getEntityId());

					Float membershipMatch = RoleManagerUtils.computeMembershipMatch(role,
							roleMatch);

					r.setRoleMembershipMatch(membershipMatch);

					similarRoles.add(r);

					LogSupport.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
							"getSimilarRoles: matched role = " + r);

					// Stops the inner loop once three roles are collected; the check after it
					// stops the outer loop too.
					if (similarRoles.size() == ROLES_TO_RETURN) {
						break;
					}
				}

				if (similarRoles.size() == ROLES_TO_RETURN) {
					break;
				}
			}

		} catch (Exception e) {
			// Every failure inside the block is wrapped in a RoleManagerException with error code
			// IAM-3056210.
			throw (RoleManagerException) RoleManagerUtils.createException(new RoleManagerException(e), e, "IAM-3056210", null);
		} finally {
			// The legacy session is ended even when the analysis failed, but only when the login
			// returned a client.
			if (oimClient != null) {
				Utils.endLegacyAuth(oimClient, loggedInUserName);
			}

		}

		LogSupport.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles", "IAM-3056218",
				new Object[] { Integer.valueOf(similarRoles.size()) });

		Date operEnd = new Date();

		LogSupport.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
				DEBUG + "Role consolidation TIME = "
						+ (operEnd.getTime() - operStart.getTime()) + " ms");

		return similarRoles;
	}

	// Searches roles with the caller's criteria narrowed by the caller's VIEW_SEARCH scope
	// obligations, then turns the matching entities into Role objects with the requested
	// attributes.
	@Override
	public List<Role> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleSearchException {
		String METHOD_NAME = "search";
		String ENTITY = "Role";

		RoleManagerUtils.loggerBegin(this.CLASS_NAME, "search", new Object[] { criteria, retAttrs, configParams });

		// hasAccess returns the obligations of the VIEW_SEARCH grant; they become an
		// organization-scope filter below.
		List<Obligation> obligations = hasAccess(PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		// Null when no organization-scope obligation applies, in which case the criteria are used
		// unchanged.
		SearchCriteria hasAccessSearchCriteria = convertToSearchCriteria(obligations);

		List<Entity> matchedRoles = new ArrayList<Entity>();
		List<Role> searchRoles = new ArrayList<Role>();
		try {
			// A null or empty set means all Role attributes plus the foreign search attributes;
			// failure to get the entity attributes ends the search with an error.
			if ((retAttrs == null) || (retAttrs.size() == 0)) {
				retAttrs = RoleManagerUtils.getEntityAttributes(ENTITY);
				if (retAttrs == null) {
					String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
					RoleSearchException rse = new RoleSearchException(message);
					rse.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
					throw rse;
				}

				Utils.insertForeignSearchAttrs(retAttrs, ENTITY);
				RoleManagerUtils.debug(this.CLASS_NAME, METHOD_NAME, " - retAttrs = " + retAttrs);
			}

			// With an LDAP provider the namespace and category name are not requested.
			if (OIMEnv.isLDAPDataProvider()) {
				retAttrs.remove(RoleManagerConstants.ROLE_NAMESPACE);
				retAttrs.remove(RoleManagerConstants.ROLE_CATEGORY_NAME);
			}

			// The role key is not requested as an attribute; getRoles takes each key from the
			// entity ID. This removal also changes the caller's set.
			retAttrs.remove(RoleManagerConstants.ROLE_KEY);

			// Attributes split off by filterReturnAttributes are merged back after the search,
			// before the entities are converted.
			Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);

			// The access scope is ANDed with the caller's criteria, so results never widen beyond
			// what the caller may view.
			if (hasAccessSearchCriteria != null) {
				criteria = new SearchCriteria(criteria, hasAccessSearchCriteria,
						SearchCriteria.Operator.AND);
			}

			RoleManagerSearch searcher = new RoleManagerSearch();

			matchedRoles = searcher.search(criteria, retAttrs, configParams);

			// A null search result yields an empty list.
			if (matchedRoles == null) {
				return searchRoles;
			}

			retAttrs.addAll(additionalAttrs);
			searchRoles = getRoles(matchedRoles, retAttrs);
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.WARNING, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);

			// Every failure, including validation of the criteria, surfaces as
			// RoleSearchException.
			throw new RoleSearchException(e);
		}

		RoleManagerUtils.loggerEnd(this.CLASS_NAME, METHOD_NAME, Integer.valueOf(matchedRoles.size()));

		return searchRoles;
	}

	// Direct grant with policy evaluation turned on.
	@Override
	public RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		return grantRole(roleKey, userKeys, relationshipAttrs, true);
	}

	// Direct grant of one role to a list of users, with per-user relationship attribute maps and
	// policy evaluation on.
	@Override
	public RoleManagerResult grantRole(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		return grantRole(roleKey, userKeys, relationshipAttrsList, true);
	}

	// Raises a request to grant one role to several users with one shared attribute map; returns
	// the request ID.
	@Override
	public String grantRoleRequest(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		Set<String> roleKeys = new HashSet<String>(1);
		roleKeys.add(roleKey);

		List<Map<String, Serializable>> relationshipAttrList = new ArrayList<Map<String, Serializable>>();
		Map<String, Serializable> relAttrs = new HashMap<String, Serializable>();
		// Only null or Serializable values are copied; any other value is dropped silently, since
		// the request data holds Serializable maps.
		if ((relationshipAttrs != null) && (!relationshipAttrs.isEmpty())) {
			for (String key : relationshipAttrs.keySet()) {
				if ((relationshipAttrs.get(key) == null) || ((relationshipAttrs.get(key) instanceof Serializable))) {
					relAttrs.put(key, (Serializable) relationshipAttrs.get(key));
				}
			}
		}
		// A single map is added even when no attributes were given, so the request always carries
		// one attribute map.
		relationshipAttrList.add(relAttrs);

		List<String> userKeysList = new ArrayList<String>();
		userKeysList.addAll(userKeys);

		return grantRoles(roleKeys, userKeysList, relationshipAttrList, OIMService.Intent.REQUEST).getRequestID();
	}

	// Request-intent grant of one role to a list of users with per-user attribute maps.
	@Override
	public String grantRoleRequest(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		Set<String> roleKeys = new HashSet<String>(1);
		roleKeys.add(roleKey);
		return grantRoles(roleKeys, userKeys, relationshipAttrs, OIMService.Intent.REQUEST).getRequestID();
	}

	// Delegates to the five-argument form with the request model ASSIGNROLES.
	private OperationResult grantRoles(Set<String> roleKeys, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrs, OIMService.Intent intent) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		return grantRoles(roleKeys, userKeys, relationshipAttrs, OIMService.Intent.REQUEST, "ASSIGNROLES");
	}

	// Builds request data for the given users, roles and attribute maps under requestModel,
	// submits it to the unified service, and maps failures. If the service ran an orchestration
	// that ended COMPENSATED or FAILED, its failure reason is rethrown as a RoleGrantException.
	private OperationResult grantRoles(Set<String> roleKeys, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrs, OIMService.Intent intent, String requestModel) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		String METHOD_NAME = "grantRoleRequest";
		String OPERATION = "CREATE";
		String ENTITY = "RoleUser";

		RequestData requestData = null;
		OperationResult result;
		try {
			// Any failure while building the request data becomes a RoleGrantException before
			// anything is submitted.
			requestData = prepareRequestData(userKeys, roleKeys, relationshipAttrs, requestModel);
			result = null;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			throw new RoleGrantException(e.getMessage(), e);
		}
		try {
			RoleManagerUtils.logger(Level.FINER, this.CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[] { "CREATE", "RoleUser", roleKeys });

			// Unlike create, this goes through Utils.invokeUnifiedService rather than this class's
			// invokeUnifiedService.
			result = Utils.invokeUnifiedService(requestData, intent);

			RoleManagerUtils.logger(Level.INFO, this.CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { "CREATE", result.getOperationStatus() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

			ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());

			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (OIMServiceException ose) {
			// Service errors keep their message, code and data in the RoleGrantException.
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);

			String code = ose.getErrorCode();

			// IAM-2050140 and IAM-2050141 are rethrown through createAuthzException for the MODIFY
			// action; every other service code becomes a RoleGrantException.
			if ((!"IAM-2050140".equals(code)) && (!"IAM-2050141".equals(code))) {
				RoleGrantException rge = new RoleGrantException(ose.getMessage(), ose);

				rge.setErrorMessage(ose.getErrorMessage());
				rge.setErrorCode(ose.getErrorCode());
				rge.setErrorData(ose.getErrorData());
				throw rge;
			}
			throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(), ose);
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			throw new RoleGrantException(e.getMessage(), e);
		}

		// Null when the unified service did not run an orchestration, for example when only a
		// request was raised.
		OrchestrationResult orchResult = result.getOrchestrationResult();

		// A compensated or failed orchestration is treated as a failed grant even though the
		// service call returned normally.
		if ((orchResult != null) && ((orchResult.getProcessStatus() == OrchestrationEngine.ProcessStatus.COMPENSATED) || (orchResult.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED))) {
			Throwable e = m_orchestrationEngine.getFailureReason(orchResult.getProcessId());
			RoleGrantException exp = new RoleGrantException(e.getMessage(), e);

			// When the failure was caused by an IdentityException, its error code and parameters
			// are carried over; otherwise the message extracted from the failure is the only
			// parameter.
			if ((e.getCause() != null) && ((e.getCause() instanceof IdentityException))) {
				IdentityException unEx = (IdentityException) e.getCause();
				exp.setErrorCode(unEx.getErrorCode());
				exp.setParameters(unEx.getParameters());
			} else {
				exp.setParameters(new String[] { UserManagerUtils.extractErrorMessage(e.getMessage()) });
			}
			throw exp;
		}
		RoleManagerUtils.loggerEnd(this.CLASS_NAME, METHOD_NAME, result.getOperationStatus());
		return result;
	}

    // Request-based revoke of roles from users: same flow as the request-based grant but with the
    // REMOVEROLES model and RoleGrantRevokeException, and without the check of the orchestration's
    // final status.
    private OperationResult revokeRoles(Set<String> roleKeys, Set<String> userKeys, OIMService.Intent intent)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
    	 final String METHOD_NAME = "grantRoleRequest";
        final String OPERATION = "CREATE";
        final String ENTITY = "RoleUser";
        RequestData requestData = null;
        OperationResult result;
        try
        {
            List<String> userKeysList = new ArrayList();
            userKeysList.addAll(userKeys);
            // The user key set is copied into a list because prepareRequestData takes the users as
            // a list.
            requestData = prepareRequestData(userKeysList, roleKeys, "REMOVEROLES");
            result = null;
        }
        catch (Exception e)   {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantRevokeException(e.getMessage(), e);
        }

        try  {
            RoleManagerUtils.logger(Level.FINER, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[] { "CREATE", "RoleUser", roleKeys });

            // Submits with the caller's intent; the public callers in this file pass REQUEST.
            result = Utils.invokeUnifiedService(requestData, intent);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { "CREATE", result.getOperationStatus() });
        }
        catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        }
        catch (OIMServiceException ose) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);
            String code = ose.getErrorCode();
            // these error codes are reported as an authorization failure
            if (("IAM-2050140".equals(code)) || ("IAM-2050141".equals(code)))
            {
                throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(), ose);
            }
            RoleGrantRevokeException rgre = new RoleGrantRevokeException(ose.getMessage(), ose);
            rgre.setErrorMessage(ose.getErrorMessage());
            rgre.setErrorCode(ose.getErrorCode());
            rgre.setErrorData(ose.getErrorData());
            throw rgre;
        }
        catch (Exception e)
        {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleGrantRevokeException(e.getMessage(), e);
        }

        // Log entries from this method carry the method name grantRoleRequest.
        RoleManagerUtils.loggerEnd(CLASS_NAME, "grantRoleRequest", result.getOperationStatus());
        return result;
    }

    // Adapts a Map of relationship attributes into the one-element list of Serializable maps the
    // list-based grantRole expects, and the user set into a list.
    public RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        List relationshipAttrsList = new ArrayList();
        Map newRelationshipAttrs = new HashMap();
        if (relationshipAttrs != null)
        {
            for (String key : relationshipAttrs.keySet()) {
                // Unlike the request path, every value is cast to Serializable, so a
                // non-serializable value raises ClassCastException here.
                newRelationshipAttrs.put(key, (Serializable)relationshipAttrs.get(key));
            }
        }
        relationshipAttrsList.add(newRelationshipAttrs);
        List userKeysList = new ArrayList();
        userKeysList.addAll(userKeys);

        return grantRole(roleKey, userKeysList, relationshipAttrsList, evaluatePolicies);
    }

    // Variant of grantRole that checks access with hasRelationshipAccessDirect and passes every
    // requested user key, not only the resolved ones, to the orchestration; it adds no failure
    // entries for unresolved users.
    public RoleManagerResult grantRoleDirect(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRole";
        final String OPERATION = "CREATE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            // Any role or user resolution failure is reported as ValidationFailedException,
            // keeping the error code when the cause is a NoSuchRoleException or
            // NoSuchUserException.
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            Set userKeysSet = new HashSet();
            userKeysSet.addAll(userKeys);

            userEntityIds = Utils.getEntityIds("User", userKeysSet, false);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        // The role key is repeated once per user so the bulk orchestration can pair role and user
        // by position. Example: users [u1,u2,u3] give roles [r,r,r] and the pairs (r,u1), (r,u2),
        // (r,u3).
        ArrayList roleKeys = new ArrayList();
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        // Access is checked for ADD_MEMBERS on each resolved user against the role.
        hasRelationshipAccessDirect(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.ADD_MEMBERS);

        return grantRoles("grantRole", "CREATE", roleKeys, new ArrayList(userKeys), relationshipAttrsList, evaluatePolicies);
    }

    // Direct grant of one role to a list of users. Only users that resolve are granted; if the
    // orchestration reports no failures but some user keys did not resolve, those keys are
    // reported as failed with message IAM-3050006.
    public RoleManagerResult grantRole(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRole";
        final String OPERATION = "CREATE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            // The role must exist; an unknown role becomes ValidationFailedException with the
            // NoSuchRoleException's code.
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            Set userKeysSet = new HashSet();
            userKeysSet.addAll(userKeys);

            // getEntityIds takes a set, so duplicate user keys in the list collapse here.
            userEntityIds = Utils.getEntityIds("User", userKeysSet, false);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        // Role key repeated once per requested user, so role and user lists can be paired by
        // index.
        ArrayList roleKeys = new ArrayList();
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        // ADD_MEMBERS access is checked for every resolved user before anything is granted.
        hasRelationshipAccess(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.ADD_MEMBERS);

        // Only the resolved user IDs are passed to the orchestration.
        RoleManagerResult result = grantRoles("grantRole", "CREATE", roleKeys, new ArrayList(userEntityIds.getValidIds()), relationshipAttrsList, evaluatePolicies);

        // report the user keys that did not resolve to a valid user as failures
        if ((userEntityIds.getValidIds().size() < userEntityIds.getAllIds().size()) && (result.getFailedResults().isEmpty())) {
            // Example: requested {u1,u2,bad}, resolved {u1,u2}: the orchestration grants u1 and u2
            // and the failure map gets one entry keyed bad.
            Map failedResults = new HashMap();
            String errCode = "IAM-3050006";
            Object[] errData = null;
            String errorMessage = null;
            // The loop reads getAllIds after the valid IDs are removed from it, and each key it
            // yields gets an IAM-3050006 message in the failure map.
            userEntityIds.getAllIds().removeAll(userEntityIds.getValidIds());
            for (String invalidKey : userEntityIds.getAllIds()) {
                errData = new Object[] { invalidKey };
                errorMessage = LRB.DEFAULT.getString(errCode, errData);
                failedResults.put(invalidKey, errorMessage);

                RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRole", errorMessage);
            }

            // Replaces the result's failure map; this branch runs only when that map was empty.
            result.setFailedResults(failedResults);
        }

        return result;
    }

    // Shared direct grant step: one bulk orchestration for the paired role and user lists, then a
    // result whose succeeded and failed entries are relation keys built from each pair.
    protected RoleManagerResult grantRoles(String methodName, String operation, List<String> roleKeys, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRoles";

        // The relationship attribute list and the policy flag are passed to the bulk
        // orchestration; the role and user lists must be index-aligned pairs.
        BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration(roleKeys, userKeys, operation, true, relationshipAttrsList, evaluatePolicies);

        // The user keys are also recorded as the orchestration's target user IDs.
        orch.setTargetUserIds(userKeys.toArray(new String[0]));

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = this.m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { operation, orchResult.getResult() });
        }
        catch (oracle.iam.platform.kernel.ValidationFailedException e)
        {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleGrantException(e.getMessage(), e);
        }

        // An orchestration that returned but reports failure becomes a RoleGrantException.
        RoleGrantException rge = (RoleGrantException)checkOrchResult(orchResult, "grantRoles", new RoleGrantException());

        if (rge != null) throw rge;

        // Passing both lists lets the result name each failed role-user pair by its relation key.
        result = getRoleManagerResult(orchResult, roleKeys, userKeys);

        RoleManagerUtils.loggerEnd(CLASS_NAME, methodName, result.getStatus());

        return result;
    }

    // Direct revoke with policy evaluation on.
    public RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        return revokeRoleGrant(roleKey, userKeys, true);
    }

    // Raises a request to revoke one role from the given users; returns the request ID.
    public String revokeRoleGrantRequest(String roleKey, Set<String> userKeys)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        Set roleKeys = new HashSet(1);
        roleKeys.add(roleKey);

        return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();
    }

    // Variant of revokeRoleGrant that checks access with hasRelationshipAccessDirect; otherwise
    // the same flow.
    public RoleManagerResult revokeRoleGrantDirect(String roleKey, Set<String> userKeys, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        final String METHOD_NAME = "revokeRoleGrant";
        final String OPERATION = "DELETE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            // The controls tell getEntityIds how to resolve the user keys; includeDeletedUsers is
            // added only when the current context type is RECON.
            ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
            Map controls = new HashMap();
            controls.put("isNameAttribute", false);
            if (savedContextType == ContextManager.ContextTypes.RECON) {
                controls.put("includeDeletedUsers", true);
            }
            userEntityIds = Utils.getEntityIds("User", userKeys, controls);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        // One role key per requested user, so the orchestration pairs role and user by index.
        ArrayList roleKeys = new ArrayList();
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        hasRelationshipAccessDirect(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.DELETE_MEMBERS);

        // All requested user keys, resolved or not, go to the orchestration.
        return revokeRoleGrants("revokeRoleGrant", "DELETE", roleKeys, new ArrayList(userKeys), evaluatePolicies);
    }

    // Direct revoke of one role from a set of users: the role must exist, users are resolved with
    // the RECON-dependent controls, DELETE_MEMBERS access is checked for the resolved users, and
    // the orchestration runs over every requested user key.
    public RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        final String METHOD_NAME = "revokeRoleGrant";
        final String OPERATION = "DELETE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
            Map controls = new HashMap();
            controls.put("isNameAttribute", false);
            if (savedContextType == ContextManager.ContextTypes.RECON) {
                controls.put("includeDeletedUsers", true);
            }
            userEntityIds = Utils.getEntityIds("User", userKeys, controls);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        ArrayList roleKeys = new ArrayList();
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        // DELETE_MEMBERS access is checked only for users that resolved.
        hasRelationshipAccess(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.DELETE_MEMBERS);

        return revokeRoleGrants("revokeRoleGrant", "DELETE", roleKeys, new ArrayList(userKeys), evaluatePolicies);
    }

    // Shared direct revoke step: builds a bulk DELETE orchestration over the paired lists, runs
    // it, and reports success and failure per relation key.
    protected RoleManagerResult revokeRoleGrants(String methodName, String operation, List<String> roleKeys, List<String> userKeys, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        final String METHOD_NAME = "revokeRoleGrants";

        // Same builder as the grant path, without relationship attributes.
        BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration(roleKeys, userKeys, operation, true, evaluatePolicies);

        orch.setTargetUserIds(userKeys.toArray(new String[0]));

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = this.m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { operation, orchResult.getResult() });
        }
        catch (oracle.iam.platform.kernel.ValidationFailedException e)
        {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleGrantRevokeException(e.getMessage(), e);
        }

        RoleGrantRevokeException rgre = (RoleGrantRevokeException)checkOrchResult(orchResult, "revokeRoleGrants", new RoleGrantRevokeException());

        if (rgre != null) throw rgre;

        // Failed entries are relation keys built from each role-user pair.
        result = getRoleManagerResult(orchResult, roleKeys, userKeys);

        RoleManagerUtils.loggerEnd(CLASS_NAME, methodName, result.getStatus());

        return result;
    }

    // Direct grant of several roles to one user: the roles and the user must resolve, ADD_MEMBERS
    // access is checked, and the shared grant step runs with the user key repeated once per role.
    public RoleManagerResult grantRoles(String userKey, Set<String> roleKeys, Map<String, Object> relationshipAttrs)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRoles";
        final String OPERATION = "CREATE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validUserEntityId = null;
        EntityIds roleEntityIds = null;
        try {
            // An unknown role among the keys is reported as ValidationFailedException.
            roleEntityIds = Utils.getEntityIds("Role", roleKeys, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }
        try {
            validUserEntityId = Utils.getEntityId("User", userKey, false);
        } catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        // One copy of the user's ID per role key, so the lists pair by index. Example: roles
        // [r1,r2] give users [u,u].
        ArrayList userKeys = new ArrayList();
        for (int i = 0; i < roleKeys.size(); i++) userKeys.add(validUserEntityId);

        // Access is checked against the roles that resolved.
        hasRelationshipAccess(PolicyConstants.Resources.USER, userKeys, PolicyConstants.Resources.ROLE, roleEntityIds.getValidIds(), PolicyConstants.RoleActions.ADD_MEMBERS);

        // Each value is cast to Serializable; a non-serializable value raises ClassCastException.
        List relationshipAttrsList = new ArrayList();
        Map newRelationshipAttrs = new HashMap();
        if (relationshipAttrs != null)
        {
            for (String key : relationshipAttrs.keySet()) {
                newRelationshipAttrs.put(key, (Serializable)relationshipAttrs.get(key));
            }
        }
        relationshipAttrsList.add(newRelationshipAttrs);

        // All requested role keys go to the orchestration, in the set's iteration order.
        return grantRoles("grantRoles", "CREATE", new ArrayList(roleKeys), userKeys, relationshipAttrsList, true);
    }

    // Raises a request to grant several roles to one user with one shared attribute map; returns
    // the request ID.
    public String grantRolesRequest(String userKey, Set<String> roleKeys, Map<String, Object> relationshipAttrs)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        Set userKeys = new HashSet(1);
        userKeys.add(userKey);
        List relationshipAttrList = new ArrayList();
        Map relAttrs = new HashMap();

        if ((relationshipAttrs != null) && (!relationshipAttrs.isEmpty()))
        {
            for (String key : relationshipAttrs.keySet())
            {
                // non-serializable attribute values are skipped
                if ((relationshipAttrs.get(key) == null) || ((relationshipAttrs.get(key) instanceof Serializable)))
                {
                    relAttrs.put(key, (Serializable)relationshipAttrs.get(key));
                }
            }
        }

        relationshipAttrList.add(relAttrs);
        List userKeysList = new ArrayList();
        userKeysList.addAll(userKeys);

        // The request carries the whole role set and a one-element user list.
        return grantRoles(roleKeys, userKeysList, relationshipAttrList, OIMService.Intent.REQUEST).getRequestID();
    }

  // Direct revoke of several roles from one user; mirrors grantRoles(String, Set, Map) with
  // DELETE_MEMBERS access and no attributes.
  @Override
  public RoleManagerResult revokeRoleGrants(String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
  {
    String METHOD_NAME = "revokeRoleGrants";
    String OPERATION = "DELETE";

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

    EntityIds roleEntityIds = null;
    String validUserEntityId;
    try
    {
      // Any failure resolving the roles is reported as ValidationFailedException.
      roleEntityIds = Utils.getEntityIds("Role", roleKeys, false);
      validUserEntityId = null;
    } catch (NoSuchRoleException e) {
      throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
    }
    catch (Exception e) {
      throw new ValidationFailedException(e.getMessage(), e, null);
    }

    try
    {
      validUserEntityId = Utils.getEntityId("User", userKey, false);
    } catch (NoSuchUserException e) {
      throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
    }
    catch (Exception e) {
      throw new ValidationFailedException(e.getMessage(), e, null);
    }

    // one user key per role key, so each role is paired with the same user
    ArrayList<String> userKeys = new ArrayList<>();
    for (int i = 0; i < roleKeys.size(); i++) {
      userKeys.add(validUserEntityId);
    }

    // DELETE_MEMBERS access is checked only for roles that resolved.
    hasRelationshipAccess(PolicyConstants.Resources.USER, userKeys, PolicyConstants.Resources.ROLE,
        roleEntityIds.getValidIds(), PolicyConstants.RoleActions.DELETE_MEMBERS);

    // All requested role keys go to the orchestration; relation keys in the result come from each
    // pair.
    return revokeRoleGrants(METHOD_NAME, OPERATION, new ArrayList(roleKeys), userKeys, true);
  }

  // Raises a request to revoke several roles from one user; returns the request ID.
  @Override
  public String revokeRoleGrantsRequest(String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
  {
    Set<String> userKeys = new HashSet<>(1);
    userKeys.add(userKey);

    return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();
  }

  // Grant lookup without an operation context.
  @Override
  public Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs)
    throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException
  {
    return getRoleGrantDetails(roleKey, userKey, retAttrs, null);
  }

  // Returns the attributes of the relationship between a role and a user. The relation read
  // through getRoleGrantRelation is the answer; any failure reading it, including a missing grant,
  // is reported as NoSuchRoleGrantException, which isRoleGranted relies on to answer false.
  @Override
  public Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs, OperationContext opContext)
    throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException
  {
    String METHOD_NAME = "getRoleGrantDetails";
    String ENTITY = "RoleUser";
    String DB_ENTITY = "DBRoleUser";

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey, userKey });

    // Default attributes come from the RoleUser relation with a DB provider and from the
    // DBRoleUser relation with an LDAP provider.
    if ((retAttrs == null) || (retAttrs.size() == 0)) {
      if (OIMEnv.isDBDataProvider()) {
        retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
      }
      if (OIMEnv.isLDAPDataProvider()) {
        retAttrs = RoleManagerUtils.getRelationAttributes(DB_ENTITY);
      }
      // Missing relation metadata fails the lookup instead of reading with no attributes.
      if (retAttrs == null) {
        String message = LRB.DEFAULT

          .getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
      RoleGrantLookupException rgle = new RoleGrantLookupException(message);
      rgle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
      throw rgle;
    }
    }

    // Only VIEW_SEARCH on the role is checked; the user key is not resolved or checked.
    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH, opContext);

    Relationship roleGrant = null;
    try
    {
      roleGrant = RoleManagerUtils.getRoleGrantRelation(roleKey, userKey, retAttrs);
    } catch (Exception e) {
      // Every failure, not only a missing relationship, is reported as NoSuchRoleGrantException.
      throw new NoSuchRoleGrantException(e);
    }

    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleGrant);
    return roleGrant;
  }

  // Updates the attributes of an existing role grant through a MODIFY orchestration. Not supported
  // with an LDAP provider. Both ADD_MEMBERS and DELETE_MEMBERS access are required, since an
  // update can be seen as both.
  @Override
  public RoleManagerResult updateRoleGrant(String roleKey, String userKey, Map<String, Object> args)
                throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException
  {
    // The LDAP check comes before any lookup, so no key validation happens in that mode.
    if (OIMEnv.isLDAPDataProvider())
    {
      throw new UnsupportedOperationException();
    }

    String METHOD_NAME = "updateRoleGrant";
    String OPERATION = "MODIFY";

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

    String validRoleEntityId = null;
    // An unknown role or user means there is no grant to update.
    try {
      validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
    }
    catch (Exception e) {
      throw new NoSuchRoleGrantException(e.getMessage(), e);
    }

    String validUserEntityId;
    try
    {
      validUserEntityId = Utils.getEntityId("User", userKey, false);
    } catch (Exception e) {
      throw new NoSuchRoleGrantException(e.getMessage(), e);
    }

    // Both member actions must be allowed on this role-user pair; either denial stops the update.
    hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
        validRoleEntityId, PolicyConstants.RoleActions.ADD_MEMBERS);
    hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
        validRoleEntityId, PolicyConstants.RoleActions.DELETE_MEMBERS);

    // Built from the keys as passed, not the resolved IDs.
    Orchestration orch = RoleManagerUtils.getRoleGrantOrchestration(roleKey, userKey, OPERATION, true);

    // The caller's map becomes the orchestration parameters.
    RoleManagerUtils.addParameters(orch, args);
    orch.setTargetUserIds(new String[] { userKey });

    RoleManagerResult result = null;

    OrchestrationResult orchResult = null;
    try {
      orchResult = this.m_orchEngine.orchestrate(orch);

      RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS
        .getId(), new Object[] { OPERATION, orchResult.getResult() });
    }
    catch (oracle.iam.platform.kernel.ValidationFailedException e) {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
        .getId(), e);
      // The three date-rule validation codes are reported as RoleGrantUpdateException; any other
      // validation failure is reported as NoSuchRoleGrantException.
      if (RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_STARTDATE.getId().equals(e.getErrorCode())) {
        throw new RoleGrantUpdateException(e.getMessage(), e);
      }if (RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_ENDDATE_TO_PAST_DATE.getId().equals(e.getErrorCode())) {
        throw new RoleGrantUpdateException(e.getMessage(), e);
      }if (RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_CREATEDATE.getId().equals(e.getErrorCode()))
        throw new RoleGrantUpdateException(e.getMessage(), e);
      throw new NoSuchRoleGrantException(e.getMessage(), e);
    } catch (Exception e) {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
        .getId(), e);
      // Non-validation engine failures become RoleGrantUpdateException.
      throw new RoleGrantUpdateException(e.getMessage(), e);
    }

    // An orchestration that returned but reports failure is thrown as the update exception.
    RoleGrantUpdateException rgue = (RoleGrantUpdateException)checkOrchResult(orchResult, METHOD_NAME, new RoleGrantUpdateException());
    if (rgue != null) {
      throw rgue;
    }

    result = getRoleManagerResult(orchResult);

    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
    return result;
  }

  // Member search without an operation context.
  @Override
  public List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect)
                throws AccessDeniedException, RoleMemberException
  {
    return getRoleMembers(roleKey, criteria, retAttrs, configParams, directAndIndirect, null);
  }

  // Searches the users who are members of a role: the role must exist and be viewable, then the
  // search runs either on direct members or on direct and indirect members together, with inactive
  // users filtered out.
  @Override
  public List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect, OperationContext opContext)
                throws AccessDeniedException, RoleMemberException
  {
    String METHOD_NAME = "getRoleMembers";
    try
    {
      Utils.getEntityId("Role", roleKey, false);
    }
    catch (Exception e) {
      throw new RoleMemberException(e.getMessage(), e);
    }

    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH, opContext);

    // directAndIndirect true selects the DIRECT_AND_INDIRECT membership type; false selects DIRECT
    // only.
    if (directAndIndirect)
    {
      return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);
    }

    return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);
  }

  // Pending grants of one user, all of them.
  @Override
  public List<RoleGrant> getPendingUserGrants(String userKey, Set<String> retAttrs, Map<String, Object> configParams)
                throws AccessDeniedException, RoleMemberException
  {
    return getPendingGrants(userKey, "User", retAttrs, configParams, null);
  }

  // Pending grants of one role, all of them.
  @Override
  public List<RoleGrant> getPendingRoleGrants(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
    throws AccessDeniedException, RoleMemberException
  {
    return getPendingGrants(roleKey, "Role", retAttrs, configParams, null);
  }

  // Pending grants of one user filtered by extra search criteria.
  @Override
  public List<RoleGrant> getPendingUserGrantsWithSearchCriteria(String userKey, Set<String> retAttrs, Map<String, Object> configParams, SearchCriteria searchCriteria)
    throws AccessDeniedException, RoleMemberException
  {
    return getPendingGrants(userKey, "User", retAttrs, configParams, searchCriteria);
  }

  // Shared search for pending role grants of a user or a role; entityType is "User" or "Role". It
  // confirms the entity exists and is viewable, makes sure the role key, user key and start date
  // are returned, then searches pending relations and converts them to RoleGrant objects.
  private List<RoleGrant> getPendingGrants(String entityKey, String entityType, Set<String> retAttrs, Map<String, Object> configParams, SearchCriteria searchCriteria)
                throws AccessDeniedException, RoleMemberException
  {
    String METHOD_NAME = "getPendingGrants";
    List<RoleGrant> pendingGrants = new ArrayList<>();

    try
    {
      // Any resolution failure becomes a RoleMemberException.
      Utils.getEntityId(entityType, entityKey, false);
    } catch (Exception e) {
      throw new RoleMemberException(e.getMessage(), e);
    }

    // The access check follows the entity type: USER VIEW_SEARCH for a user, ROLE VIEW_SEARCH for
    // anything else.
    if (entityType.equals("User"))
      hasAccess(entityKey, PolicyConstants.Resources.USER, PolicyConstants.UserActions.VIEW_SEARCH);
    else {
      hasAccess(entityKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
    }

    // With no attributes requested, the PendingRoleUser relation's attributes are used.
    if ((retAttrs == null) || (retAttrs.size() == 0)) {
      retAttrs = RoleManagerUtils.getRelationAttributes("PendingRoleUser");
    }

    // The role key, user key and start date are always added, since each returned grant needs
    // them.
    if (!retAttrs.contains(RoleManagerConstants.PENDING_ROLE_GRANT_ROLE_KEY)) {
      retAttrs.add(RoleManagerConstants.PENDING_ROLE_GRANT_ROLE_KEY);
    }

    if (!retAttrs.contains(RoleManagerConstants.PENDING_ROLE_GRANT_USER_KEY)) {
      retAttrs.add(RoleManagerConstants.PENDING_ROLE_GRANT_USER_KEY);
    }

    if (!retAttrs.contains(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE)) {
      retAttrs.add(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE);
    }

    // A blank key is rejected with IAM-3056118 for a role and IAM-3056119 for a user.
    if ((entityKey == null) || (entityKey.trim().equals(""))) {
      String errorCode = null;
      if (entityType.equals("Role")) {
        errorCode = "IAM-3056118";
      }
      else {
        errorCode = "IAM-3056119";
      }
      String message = LRB.DEFAULT.getString(errorCode, new Object[] { entityKey });
      Serializable[] errorData = { entityKey };
      RoleMemberException rme = new RoleMemberException(message);
      rme.setErrorCode(errorCode);
      rme.setErrorData(errorData);
      throw rme;
    }

    if (retAttrs.isEmpty()) {
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
      return new ArrayList<>();
    }

    // The password attribute is never returned by this search.
    String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
    if (retAttrs.contains(pwdAttr)) {
      retAttrs.remove(pwdAttr);
    }

    try
    {
      // The entity is looked up again only when authorization checks are not skipped; a null
      // result gives the same blank-key error codes.
      if (!skipAuthorizationCheck()) {
        Entity role = this.m_entityManager.findEntity(entityType, entityKey);
        if (role == null) {
          String errorCode = null;
          if (entityType.equals("Role"))
            errorCode = "IAM-3056118";
          else {
            errorCode = "IAM-3056119";
          }
          String message = LRB.DEFAULT.getString(errorCode, new Object[] { entityKey });
          Serializable[] errorData = { entityKey };
          RoleMemberException rme = new RoleMemberException(message);
          rme.setErrorCode(errorCode);
          rme.setErrorData(errorData);
          throw rme;
        }
      }

      RoleManagerSearch searcher = new RoleManagerSearch();

      // the role name is only needed for the search, not in the returned grants
      retAttrs.add(RoleManagerConstants.ROLE_NAME);
      List<Relation> relations = searcher.searchPendingMembers(entityKey, entityType, retAttrs, configParams, searchCriteria);

      // Removing the role name afterwards also drops it from the grants when the caller asked for
      // it.
      retAttrs.remove(RoleManagerConstants.ROLE_NAME);

      // Converts each pending relation into a RoleGrant holding only the requested attributes.
      pendingGrants = RoleManagerUtils.getRoleGrantFromRelation(relations, retAttrs);
    }
    catch (Exception e)
    {
      RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);

      // Every failure from the search or conversion is wrapped in RoleMemberException.
      throw new RoleMemberException(e);
    }

    return pendingGrants;
  }

  // Searches only the indirect members of a role; it checks VIEW_SEARCH on the role but does not
  // first confirm that the key exists.
  @Override
  public List<User> getRoleIndirectMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
                throws AccessDeniedException, RoleMemberException
  {
    String METHOD_NAME = "getRoleIndirectMembers";

    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

    return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.INDIRECT, false);
  }

  // Older form without criteria: confirms the role, checks VIEW_SEARCH and searches every member
  // sorted by usr_key.
  @Override
  public List<User> getRoleMembers(String roleKey, boolean directAndIndirect)
                throws AccessDeniedException, RoleMemberException
  {
    try
    {
      Utils.getEntityId("Role", roleKey, false);
    }
    catch (Exception e) {
      throw new RoleMemberException(e.getMessage(), e);
    }

    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

    // The INDIRECT value here means direct and indirect members together; getRoleMembers(String,
    // RoleMembers) maps it to directAndIndirect true.
    if (directAndIndirect)
    {
      return getRoleMembers(roleKey, RoleMembers.INDIRECT);
    }

    return getRoleMembers(roleKey, RoleMembers.DIRECT);
  }

  // Filters out inactive users by default.
  private List<User> getRoleMembers(String METHOD_NAME, String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned)
    throws AccessDeniedException, RoleMemberException
  {
    return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned, true);
  }

  // Core member search. It defaults the return attributes to all User attributes, validates them
  // and the criteria, for unassigned searches narrows attributes and scope to what the caller may
  // see on users, rejects attributes that are not User attributes, confirms the role exists,
  // filters out inactive users when asked, and converts the matching entities to User objects.
  private List<User> getRoleMembers(String METHOD_NAME, String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned, boolean filterOutInactiveUsers)
    throws AccessDeniedException, RoleMemberException
  {
    List<User> users = new ArrayList<>();

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey, criteria, retAttrs, configParams });

    // A null or empty set means all User attributes.
    if ((retAttrs == null) || (retAttrs.size() == 0)) {
      retAttrs = RoleManagerUtils.getEntityAttributes("User");
    }

    try
    {
      // Validation covers the criteria, attributes and paging parameters for User through the
      // RoleUser relation; any failure is reported with the role key as error data.
      RoleManagerUtils.validateSearchAttributes(criteria, retAttrs, configParams, "User", false, "RoleUser");
    }
    catch (Exception e)
    {
      String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
      String message = LRB.DEFAULT.getString(errorCode);
      Serializable[] errorData = new String[] { roleKey };
      RoleMemberException rme = new RoleMemberException(e);
      rme.setErrorCode(errorCode);
      rme.setErrorData(errorData);
      rme.setErrorMessage(message);
      throw rme;
    }

    // usr_key is always requested so each member row carries the user key.
    if (!retAttrs.contains("usr_key")) {
      retAttrs.add("usr_key");
    }

    // A blank role key is rejected with IAM-3056118.
    if ((roleKey == null) || (roleKey.trim().equals(""))) {
      String message = LRB.DEFAULT.getString("IAM-3056118", new Object[] { roleKey });
      Serializable[] errorData = { roleKey };
      RoleMemberException rme = new RoleMemberException(message);
      rme.setErrorCode("IAM-3056118");
      rme.setErrorData(errorData);
      throw rme;
    }

    SearchCriteria obligation = null;
    // Only unassigned searches check user-level access; hasAccessUserManager also removes
    // disallowed attributes from retAttrs and returns the caller's user scope.
    if (isUnassigned) {
      obligation = hasAccessUserManager(retAttrs);
    }

    // When the caller may see none of the requested attributes, an empty list is returned without
    // searching.
    if (retAttrs.isEmpty()) {
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
      return users;
    }
    // The user scope is ANDed with the criteria so only users within the caller's scope are
    // returned.
    if (obligation != null) {
      criteria = new SearchCriteria(criteria, obligation, SearchCriteria.Operator.AND);
    }

    // The password attribute is never returned.
    String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
    if (retAttrs.contains(pwdAttr)) {
      retAttrs.remove(pwdAttr);
    }

    try
    {
      // Every requested attribute must be defined on the User entity; otherwise the search fails
      // with IAM-3050009.
      Map<String, AttributeDefinition> attrsDef = this.m_entityManager.getEntityMetadata("User").getAttributes();

      if (!attrsDef.keySet().containsAll(retAttrs)) {
        String message = LRB.DEFAULT.getString("IAM-3050009");
        RoleMemberException rme = new RoleMemberException(message);
        rme.setErrorCode("IAM-3050009");
        throw rme;
      }

      // When authorization checks are not skipped, a role that cannot be found gives IAM-3056118.
      if (!skipAuthorizationCheck()) {
        Entity role = this.m_entityManager.findEntity("Role", roleKey);
        if (role == null) {
          String message = LRB.DEFAULT.getString("IAM-3056118", new Object[] { roleKey });
          Serializable[] errorData = { roleKey };
          RoleMemberException rme = new RoleMemberException(message);
          rme.setErrorCode("IAM-3056118");
          rme.setErrorData(errorData);
          throw rme;
        }
      }

      RoleManagerSearch searcher = new RoleManagerSearch();
      // Adds the active-users condition to the criteria.
      if (filterOutInactiveUsers) {
        criteria = RoleManagerUtils.appendActiveUsersCriteria(criteria, true);
      }

      // isUnassigned switches the search from assigned members to unassigned users.
      List<Entity> memberUsers = searcher.searchRoleMembers(roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned);

      boolean checkPermissionsWithHasAccess = false;
      // Per-user access checks are turned off here; the access checks have already run above.
      users = getUsers(memberUsers, retAttrs, checkPermissionsWithHasAccess);
    }
    catch (Exception e) {
      RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
      throw new RoleMemberException(e);
    }

    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(users.size()));

    return users;
  }

	// Converts member entities into User objects with the requested attributes. When
	// checkPermissionsWithHasAccess is true, each user is preceded by a user-level access check
	// and skipped if it throws; every caller in this file passes false.
	private List<User> getUsers(List<Entity> memberUsers, Set<String> retAttrs, boolean checkPermissionsWithHasAccess) {
		
		// Logging performance debug message
		long startTime = -1;
		// Timing is measured only when performance debugging is on.
		if (RoleManagerUtils.isDebugPerf()) {
			startTime = RoleManagerUtils.startTime();
		}
		
		List<User> users = new ArrayList<>();
		for (Entity userEntity : memberUsers) {
			String userKey = userEntity.getID();
			// The per-user check also narrows retAttrs in place through hasAccessUserManager.
			if (checkPermissionsWithHasAccess) {
				try {
					hasAccessUserManager(retAttrs);
				} catch (Exception e) {
					// Continue and get the details for other users
					// An exception can happen if user does not have the right access (permissions) for a particular returned attribute
					continue;
				}
			}
			
			// The user key comes from the entity ID, not from an attribute.
			User user = RoleManagerUtils.getUser(userKey, userEntity, retAttrs);
			
            users.add(user);
		}
		
		
		// Logging performance debug message
		if (RoleManagerUtils.isDebugPerf()) {
			// The performance line is written to standard output, not to the logger.
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer str = new StringBuffer();
			str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			str.append(" - getUsers checkPermissionsWithHasAccess = ").append(checkPermissionsWithHasAccess);
			str.append(" - return ").append(users.size()).append(" - time = ").append(endTime);
			System.out.println(str.toString());
		}		
		
		
		return users;
	}

    // Core search for the roles of a user. It defaults and validates the return attributes,
    // confirms the user exists (deleted users included), applies the caller's VIEW_SEARCH scope on
    // roles unless checks are skipped or the caller is looking at their own assigned roles, and
    // converts the matching role entities.
    private List<Role> getUserMemberships(String METHOD_NAME, String userKey,
            SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams,
            MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) throws AccessDeniedException,
            UserMembershipException {

        List<Role> roles = new ArrayList<>();

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { userKey, criteria,
                retAttrs, configParams });

        // No ReturnAttributes defined. Return all attributes:
        if(retAttrs == null || retAttrs.size() == 0) {
            // A null or empty set means all Role attributes; the role key is always added.
            retAttrs = RoleManagerUtils.getEntityAttributes("Role");
        }
        if (!retAttrs.contains(RoleManagerConstants.ROLE_KEY)) {
            retAttrs.add(RoleManagerConstants.ROLE_KEY);
        }

        // Validates the search criteria and return attributes:
        try {
            // Validation runs against the Role entity through the RoleUser relation; any failure
            // is reported with the user key as error data.
            RoleManagerUtils.validateSearchAttributes(criteria, retAttrs, configParams,
                    "Role", false, "RoleUser");

        } catch (Exception e) {
            String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);

            String message = LRB.DEFAULT.getString(errorCode);
            Serializable[] errorData = new String[] { userKey };

            UserMembershipException ume = new UserMembershipException(e);
            ume.setErrorCode(errorCode);
            ume.setErrorData(errorData);
            ume.setErrorMessage(message);
            throw ume;
        }

        // Validates input user:
        if (userKey == null || userKey.trim().equals("")) {
            String message = LRB.DEFAULT.getString("IAM-3056119", new Object[] { userKey });
            UserMembershipException ex = new UserMembershipException(message);
            ex.setErrorCode("IAM-3056119");
            ex.setErrorData(new Serializable[] { userKey });
            throw ex;
        }
        // Check that usr_key really exists
        try {
            // Deleted users are included, so the memberships of a deleted user can still be read.
            Map<String, Object> controls = new HashMap<>();
            controls.put("isNameAttribute", false);
            controls.put("includeDeletedUsers", true);

            Utils.getEntityId("User", userKey, controls);
        } catch (Exception e) {
        	throw new UserMembershipException(e.getMessage(), e);
        }      

        // Checking access permission:
        PolicyConstants.Actions PRIVILEGE = PolicyConstants.RoleActions.VIEW_SEARCH;
        // Authorization is skipped for users asking about their own assigned roles;
        // unassigned-role searches always get the check unless checks are skipped entirely.
        boolean skipOESCheck = skipAuthorizationCheck();
        if(!skipOESCheck && !isUnassigned) {
            String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
            skipOESCheck = loggedUserKey.equals(userKey);
        }

        if(!skipOESCheck) {
            // VIEW_SEARCH obligations on roles become an organization-scope filter on the results.
            List<Obligation> obligations = hasAccess(PolicyConstants.Resources.ROLE, PRIVILEGE);

            SearchCriteria hasAccessSearchCriteria = convertToSearchCriteria(obligations);
            if (hasAccessSearchCriteria != null) {
                // Without obligations the original criteria is left unchanged
                criteria = new SearchCriteria(criteria, hasAccessSearchCriteria, SearchCriteria.Operator.AND);
            }
        }

        try {
            // Gets the metadata information about the "Role" entity:
            Map<String, AttributeDefinition> attrsDef = m_entityManager.getEntityMetadata("Role").getAttributes();
            // Every requested attribute must be a Role attribute, else IAM-3056007.
            if (!attrsDef.keySet().containsAll(retAttrs)) {
                String message = LRB.DEFAULT.getString("IAM-3056007");
                UserMembershipException ex = new UserMembershipException(message);
                ex.setErrorCode("IAM-3056007");
                throw ex;
            }

            // Checking user existence:
            if(!skipOESCheck) {
                // The user is looked up again only when the access check ran; a null result gives
                // IAM-3056119.
                Entity user = m_entityManager.findEntity("User", userKey);
                if (user == null) {
                    String message = LRB.DEFAULT.getString("IAM-3056119", new Object[] { userKey });
                    UserMembershipException ex = new UserMembershipException(message);
                    ex.setErrorCode("IAM-3056119");
                    ex.setErrorData(new Serializable[] { userKey });
                    throw ex;
                }
            }

            // Getting the direct or indirect memberships

            Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);

            RoleManagerSearch searcher = new RoleManagerSearch();
            // memberShipType picks direct or direct and indirect; isUnassigned switches to roles
            // the user does not hold.
            List<Entity> membershipRoles = searcher.searchUserMemberships(userKey, criteria,
                    retAttrs,
                    configParams,
                    memberShipType,
                    isUnassigned
                    );

            // Attributes split off before the search are merged back so getRoles includes them.
            retAttrs.addAll(additionalAttrs);
            roles = getRoles(membershipRoles, retAttrs);

        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new UserMembershipException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());

        return roles;
    }

    // Returns unassigned users of a role with all User attributes, sorted by usr_key.
    @Override
    @SuppressWarnings("deprecation")
    public List<User> getUnassignedRoleMembers(String roleKey) throws AccessDeniedException,
            RoleMemberException {

        return getRoleMembers(roleKey, RoleMembers.UNASSIGNED);
    }

    // Runs the member search in unassigned mode with DIRECT membership; access is checked through
    // hasAccessUserManager inside the core search.
    @Override
    public List<User> getUnassignedRoleMembers(String roleKey, SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException,
            RoleMemberException {

        String METHOD_NAME = "getUnassignedRoleMembers (with pagination)";

        return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams,
                MembersLookupable.MemberShipType.DIRECT, true);
    }

    /**
     * This method is used to return direct or indirect role members
     *
     * When UNASSIGNED is passed in, DIRECT users that are not assigned to the role are returned
     *
     */
    protected List<User> getRoleMembers(String roleKey, RoleMembers roleMembers)
            throws AccessDeniedException, RoleMemberException {

    	// A usr_key criterion with the value '*'; with null return attributes the core search
    	// falls back to all User attributes.
    	SearchCriteria criteria =  new SearchCriteria("usr_key", '*', SearchCriteria.Operator.EQUAL);

        Set<String> retAttrs = null;

        Map<String, Object> configParams = new HashMap<String, Object>();
        // Results are sorted ascending by usr_key.
        configParams.put("SORTORDER", Searchable.SortOrder.ASCENDING);
        configParams.put("SORTEDBY", "usr_key");

        List<User> users = new ArrayList<>();

        // DIRECT and INDIRECT go through the public member search, which confirms the role and
        // checks VIEW_SEARCH; UNASSIGNED goes through the unassigned search.
        if(roleMembers.equals(RoleMembers.DIRECT)) {
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, false);

        } else if(roleMembers.equals(RoleMembers.INDIRECT)) {
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, true);

        }else if(roleMembers.equals(RoleMembers.UNASSIGNED)) {
            users = getUnassignedRoleMembers(roleKey, criteria, retAttrs, configParams);

        }

        return users;
    }

    // Tells whether a user holds a role. Null keys give false without any check. For direct and
    // indirect grants a cached list of the user's roles is used when present; otherwise a direct
    // question reads the grant relationship and a direct-and-indirect question searches the role's
    // members for that single user.
    @Override
    public boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException {

        String METHOD_NAME = "isRoleGranted";

        if (userKey == null || roleKey == null) {
            return false;
        }

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey, userKey, directAndIndirect });

        boolean isRoleGranted = false;

        // Validates Role and User Keys:
        if (!skipAuthorizationCheck()) {
            // Existence of both keys is checked only when authorization checks are not skipped; a
            // lookup failure becomes UserMembershipException.
            try {
                Utils.getEntityId("Role", roleKey, false);

            } catch (Exception e) {
            	throw new UserMembershipException(e.getMessage(), e);
            }

            try {
                Utils.getEntityId("User", userKey, false);

            } catch (Exception e) {
            	throw new UserMembershipException(e.getMessage(), e);
            }
        }


        // Users asking about their own grants skip the VIEW_SEARCH check on the role.
        if (!skipAuthorizationCheck()) {
            // Checking access permission:
            String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
            if(!loggedUserKey.equals(userKey)) {
                PolicyConstants.Actions PRIVILEGE = PolicyConstants.RoleActions.VIEW_SEARCH;
                hasAccess(roleKey, PolicyConstants.Resources.ROLE, PRIVILEGE);
            }
        }


        //
        // Get User Preferences from Local Cache
        //
        boolean cacheMiss = true;
        final boolean USE_USER_DETAILS_CACHE = true;

        // The cache is consulted only for direct-and-indirect questions; a direct question always
        // goes to the data store.
        if (USE_USER_DETAILS_CACHE && directAndIndirect) {
            Cache cache = Cache.getInstance();
            // The cache entry for a user is keyed "User.key." followed by the user key, and holds
            // a map that includes the user's role list.
            Object userPreferences = cache.getFromCache("User.key." + userKey);

            if (userPreferences != null) {
                // User preferences found in local cache
                cacheMiss = false;

                Map<String, Object> map = (Map<String, Object>) userPreferences;
                // Finds roles for the user
                List<String> usrRoleList = (List<String>) map.get(ContextManager.USERDETAILS.ROLES.getKey());

                // Checks if role was granted to the user
                isRoleGranted = usrRoleList.contains(roleKey);
            }

        }


        if (cacheMiss) {
            //
            // Performs a live search against the database
            //

            boolean useGetRoleGrantDetais = true;
            // For a direct question, an existing relationship means the role is granted.
            if (!directAndIndirect && useGetRoleGrantDetais) {
                try {
                    // A NoSuchRoleGrantException is thrown when relationship is not found
                    // which is the same as saying role is not granted to the user
                    // if here is reached than a relationship was found
                    getRoleManagerInternal().getRoleGrantDetails(roleKey, userKey, null);

                    isRoleGranted = true;

                } catch (NoSuchRoleGrantException e) {
                    // It is okay to not find a relationship
                    // If one is not found then role is not granted to the user

                    isRoleGranted = false;

                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }

            } else {

                try {

                    Set<String> retAttrs = new HashSet<>();
                    // The return attribute must be usr_key
                    // for the getRoleMembers call below
                    retAttrs.add("usr_key");

                    // Restricts the member search to this one user.
                    SearchCriteria criteria = new SearchCriteria("usr_key", userKey, SearchCriteria.Operator.EQUAL);
                   Map<String, Object> configParams = null;

                    // Goes through the internal service, so the member search applies its own
                    // checks and filters out inactive users.
                    List<User> users = getRoleManagerInternal().getRoleMembers(roleKey, criteria, retAttrs, configParams, directAndIndirect);

                   // Exactly one returned user means the role is granted, directly or indirectly.
                   if(users.size() == 1) {
                        isRoleGranted = true;
                    }

                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }

            }
        }


        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, isRoleGranted);

        return isRoleGranted;
    }

    /**
     * Retrieve user roles
     */
    @Override
    public List<Role> getUserMemberships(String userKey, boolean directAndIndirect) throws AccessDeniedException, UserMembershipException {

        // Returns the user's roles with all Role attributes, direct only or direct and indirect
        // together.
        String METHOD_NAME = "getUserMemberships";

        // A role key criterion with the value '*', so every role of the user matches.
        SearchCriteria criteria =  new SearchCriteria(RoleManagerConstants.ROLE_KEY, '*', SearchCriteria.Operator.EQUAL);

        if(directAndIndirect) {
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

        } else {
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /**
     * Retrieve user roles
     */
    @Override
    public List<Role> getUserMemberships(String userKey, SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException {

        // Same as the two-argument form but with the caller's criteria, return attributes and
        // paging parameters.
        String METHOD_NAME = "getUserMemberships";

        if(directAndIndirect) {
            // Direct and Indirect:
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

        } else {
            // Only direct.
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /**
     * Getting the direct or indirect role grants (includes the Relationship object)
     */
    @Override
    public List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria,
            Map<String, Object> configParams, boolean directAndIndirect, Set<String> roleGrantRetAttrs,  Set<String> roleRetAttrs, Set<String> userRetAttrs)
    		throws AccessDeniedException, UserMembershipException, NoSuchRoleGrantException, RoleGrantLookupException, NoSuchUserException, UserLookupException {

        // Returns the user's roles as RoleGrant objects, each carrying the role and, when
        // userRetAttrs is given, the user. Direct grants always carry their relationship
        // attributes; in direct-and-indirect mode a role without its own relationship, such as one
        // held only indirectly, comes back as a grant with no attributes.
        String METHOD_NAME = "getUserRoleGrants";

        List<RoleGrant> results = new ArrayList<RoleGrant>();
        List<Role> roles = new ArrayList<>();
        List<Role> rolesWithRelation = new ArrayList<>();
        // One empty attribute map is shared by every plain RoleGrant created in the loop below.
        Map<String, Object> attrs = new HashMap<String, Object>();
        // In direct-and-indirect mode a missing relationship is tolerated.
        if(directAndIndirect) {
            roles = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

            for(Role role: roles)
            {
                String roleKey = role.getEntityId();
            	//Attempt to see if the roleKey/userKey combination has a relationship
            	RoleGrant roleGrant = new RoleGrant(roleKey, userKey, attrs);;
            	Relationship relationship = null;
            	try
            	{
            		// Each role triggers its own grant lookup and VIEW_SEARCH check.
            		relationship = getRoleGrantDetails(roleKey, userKey, roleGrantRetAttrs);
            	}
        		catch(NoSuchRoleGrantException e)
        		{
        			/*If the relationship is not found, it's ok, the plain role grant is returned
        			 */
        		}

        		// A found relationship replaces the plain grant, after its request ID is
        		// refreshed.
        		if (relationship !=null)
        		{
	                handleRequestIDValidity(relationship);
	                roleGrant = (RoleGrant)relationship;
        		}

                // The user is fetched once per role when user attributes are requested; with null
                // userRetAttrs no user is attached.
                if(userRetAttrs != null){
                	User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                    roleGrant.setId2Entity(user);
                }
                // Every grant carries its role as the first entity.
                roleGrant.setId1Entity(role);
                results.add(roleGrant);

            }

        } else {
            // In direct mode every role must have a relationship; a NoSuchRoleGrantException from
            // the lookup is thrown to the caller.
            rolesWithRelation = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);

            for(Role role: rolesWithRelation)
            {
            	String roleKey = role.getEntityId();
            	Relationship relationship = getRoleGrantDetails(roleKey, userKey, roleGrantRetAttrs);
        		if (relationship !=null)
        		{
	                handleRequestIDValidity(relationship);
        		}

        		// The cast relies on getRoleGrantDetails returning a RoleGrant.
        		RoleGrant roleGrant = (RoleGrant)relationship;

        		if(userRetAttrs != null)
        		{
                	User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                    roleGrant.setId2Entity(user);

        		}
        		roleGrant.setId1Entity(role);

        		results.add(roleGrant);

            }
        }

        return results;
    }

    // Replaces a grant's stored request ID with the ID read from the Request it refers to, or with
    // an empty string when that request cannot be found. Null or empty IDs are left as they are.
    private void handleRequestIDValidity(Relationship relationship)
    {
        String req_Id = null;
        req_Id = (String)relationship.getAttribute(RoleManagerConstants.RoleGrantAttributeName.REQUEST_ID.getId());

        if (req_Id !=null && !req_Id.equals(""))
        {
            // The stored value is resolved through Utils.getRequestVOFromRequestId and replaced by
            // that request's getRequestID.
            Request request  = Utils.getRequestVOFromRequestId(req_Id);
            if (request !=null)
            {
                req_Id = request.getRequestID();			                    }
            else
            {
                req_Id ="";
            }

            relationship.setAttribute(RoleManagerConstants.RoleGrantAttributeName.REQUEST_ID.getId(), req_Id);
        }
    }

    // Roles the user does not hold, in direct mode; the own-roles shortcut for authorization does
    // not apply to this search.
    @Override
    public List<Role> getUnassignedUserMemberships(String userKey, SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException,
            UserMembershipException {

        String METHOD_NAME = "getUnassignedUserMemberships";

        return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, true);
    }

    // Adds a parent-child link between two roles through a CREATE orchestration. Both roles must
    // exist, and the caller needs CHANGE_HIERARCHY on both the parent and the child.
    @Override
    public RoleManagerResult addRoleRelationship(String roleParentKey, String roleChildKey)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipException {

        String METHOD_NAME = "addRoleRelationship";
        String OPERATION = "CREATE";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleParentKey, roleChildKey });

        // Checks role keys:
        try {
            // An unknown role becomes ValidationFailedException with the NoSuchRoleException's
            // code; other lookup failures become RoleRelationshipException.
            Utils.getEntityId("Role", roleParentKey, false);

        } catch (NoSuchRoleException e) {
                        throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());

        } catch (Exception e) {
        	throw new RoleRelationshipException(e.getMessage(), e);
        }

        try {
            Utils.getEntityId("Role", roleChildKey, false);

        } catch (NoSuchRoleException e) {
                        throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());

        } catch (Exception e) {
        	throw new RoleRelationshipException(e.getMessage(), e);
        }

        // Checking access permission:
        PolicyConstants.Actions ACTION = PolicyConstants.RoleActions.CHANGE_HIERARCHY;
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, ACTION);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, ACTION);

        // Building the Orchestration object:
        Orchestration orch = RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        // Performing the orchestration:
        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            // Kernel validation failures keep their code and data; every other failure becomes
            // RoleRelationshipException.
            orchResult = m_orchEngine.orchestrate(orch);

            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                    new Object[] { OPERATION, orchResult.getResult() });

        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;

        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        // Handling the orchestration's result:
        RoleRelationshipException rre = (RoleRelationshipException) checkOrchResult(orchResult, METHOD_NAME, new RoleRelationshipException());
        if (rre != null) {
            throw rre;
        }

        result = getRoleManagerResult(orchResult);

        // The result carries only the overall status; there is one relation here.
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

        return result;
    }
   
    
    /**{@inheritDoc}
     * Removes a role relation. 
     * @param roleParentKey the role parent unique identifier
     * @param roleChildKey the role child unique identifier
     *  
     * @return the relation operation result 
     * @throws ValidationFailedException in case of validation failure
     * @throws AccessDeniedException if the user make the request does not have permission
     * to remove the role relation
     * @throws RoleRelationshipRemoveException if the removal operation failed
     * @see Role
     */
    @Override
    public RoleManagerResult removeRoleRelationship(String roleParentKey, String roleChildKey) 
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException {
    	// Mirrors addRoleRelationship with a DELETE orchestration and
    	// RoleRelationshipRemoveException.
    	final String METHOD_NAME = "removeRoleRelationship";   
    	final String OPERATION = "DELETE";
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleParentKey, roleChildKey });
        
		try {
			// throws an exception when the role is not found
			Utils.getEntityId("Role", roleParentKey, false);
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
		} catch (Exception e) {
			throw new RoleRelationshipRemoveException(e.getMessage(), e);
		}
		
		try {
			// throws an exception when the role is not found
			Utils.getEntityId("Role", roleChildKey, false);
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
		} catch (Exception e) {
			throw new RoleRelationshipRemoveException(e.getMessage(), e);
		}
		
		// verify the caller may change the hierarchy of both roles
		hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
		hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
		        
		// The orchestration targets the same parent-child pair that was resolved and authorized
		// above.
		Orchestration	orch		= RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);
		RoleManagerResult 		result 		= null;
        OrchestrationResult	orchResult	= null;
		
		try {
            // Kernel validation failures keep their code and data; other failures become
            // RoleRelationshipRemoveException.
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(java.util.logging.Level.INFO, CLASS_NAME, METHOD_NAME, 
        	RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), 
        	new Object[] {OPERATION, orchResult.getResult()});
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, 
            		RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, 
            		RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }
		// check if the orchestration has failed
		RoleRelationshipRemoveException rrre = (RoleRelationshipRemoveException)checkOrchResult(orchResult, METHOD_NAME, new RoleRelationshipRemoveException());
		if (rrre != null) {
			throw rrre;
		}
				
		// process the orchResult
		result = getRoleManagerResult(orchResult);
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        
		return result;
    }   
    
    /**{@inheritDoc}
     * Retrieves the details of a relationship between parent and child role, 
     * identified by roleParentKey and roleChildKey. 
     *
     * @param roleParentKey the role parent identifier
     * @param roleChildKey the role child identifier
     * @param retAttrs - a set containing names of attribute to retrieve. If it is null
     * or empty the default relation attributes will be retrieved  
     * @return a Relationship containing the role relationship details
     * 
     * @throws AccessDeniedException in the case of the use making the request does not have permission
     * to view the relation
     * @throws NoSuchRoleRelationshipException in the case role relationship is not found
     * @throws RoleRelationshipLookupException in the case the relation attributes can not be resolved
     * @see oracle.iam.identity.vo.Relationship
     */
    @Override
    public Relationship getRoleRelationshipDetails(String roleParentKey, String roleChildKey, Set<String> retAttrs) 
    throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException{        
    	// The relation read through getRoleRelationshipRelation is the answer; isRoleParent relies
    	// on any read failure being reported as NoSuchRoleRelationshipException.
    	final String METHOD_NAME = "getRoleRelationshipDetails";  
    	final String ENTITY = "RoleRole";
    	
    	RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleParentKey, roleChildKey});
    	
    	// With no attributes requested, the RoleRole relation's attributes are used; missing
    	// metadata fails the lookup.
    	if (retAttrs == null || retAttrs.size() == 0) {
    		retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY); 
    		
    		if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
						RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleRelationshipLookupException rrle = new RoleRelationshipLookupException(message);
    			rrle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rrle;
    		}
    	}
        
		// verify role parent accessibility
    	hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
    	Relationship roleRelationship = null;
    	
    	try {
    		// Neither key is resolved first; an unknown parent or child surfaces as
    		// NoSuchRoleRelationshipException from this read.
    		roleRelationship = RoleManagerUtils.getRoleRelationshipRelation(roleParentKey, roleChildKey, retAttrs);
    	} catch (Exception e) {
    		throw new NoSuchRoleRelationshipException(e);
    	}
        
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleRelationship);
        
        return roleRelationship;
    }       

    
    /**{@inheritDoc}
     * Updates a role relationship. Unsupported with an LDAP data provider.
     */
    @Override
    public RoleManagerResult updateRoleRelationship(String roleParentKey, String roleChildKey, Map<String, Object> args) 
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipUpdateException, NoSuchRoleRelationshipException {
	// Updating a relationship is not supported with an LDAP provider; the check runs before any
	// lookup.
	if(OIMEnv.isLDAPDataProvider()) {
		throw new UnsupportedOperationException("");	
	}
    	final String METHOD_NAME = "updateRoleRelationship";   
      final String OPERATION = "MODIFY";
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        
        // An unknown parent or child is reported as NoSuchRoleRelationshipException, since there
        // can be no relationship to update.
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleParentKey, false);
    	} catch (Exception e) {
    		throw new NoSuchRoleRelationshipException(e.getMessage(), e);
    	}
        
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleChildKey, false);
    	} catch (Exception e) {
    		throw new NoSuchRoleRelationshipException(e.getMessage(), e);
    	}
        
        // verify the caller may change the hierarchy of both roles
		hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
		hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        
       	Orchestration orch	= RoleManagerUtils.getRoleRelationshipOrchestration(
       				roleParentKey, roleChildKey, OPERATION, true);
        
        // The caller's map becomes the orchestration parameters.
        RoleManagerUtils.addParameters(orch, args);
        
        RoleManagerResult result = null;
        OrchestrationResult	orchResult = null;
        try {
            // A kernel validation failure is reported as NoSuchRoleRelationshipException here, not
            // as ValidationFailedException.
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(java.util.logging.Level.INFO, CLASS_NAME, METHOD_NAME, 
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), 
                    new Object[] {OPERATION, orchResult.getResult()});
            
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
        	RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME,
                RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
        	
        	throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        	
        } catch (Exception e) {
            RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, 
            		RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipUpdateException(e.getMessage(), e);
        }
        
        // check if the orchestration has failed
		RoleRelationshipUpdateException rrue = (RoleRelationshipUpdateException)
							checkOrchResult(orchResult, METHOD_NAME, new RoleRelationshipUpdateException());
		if (rrue != null) {
			throw rrue;
		}
		
		// process the orchResult
		result = getRoleManagerResult(orchResult);
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        
		return result;
        
    }

    /**{@inheritDoc}
     * Retrieves the roles children of the given parent role using either a direct or indirect search. 
     * The operation return all the role attrirbutes 
     * @param roleParentKey the role parent unique identifier
     * @param directAndIndirect boolean indicating direction of role relationship: if true the 
     * relation direct and indirect, otherwise the relation is only direct
     *  
     * @return a list with the role children
     * @throws AccessDeniedException if the user make the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException if the role parent is not found or the operation thrown an exeption
     * 
     * @see Role
     */
    @Override
    public List<Role> getRoleChildren(String roleParentKey, boolean directAndIndirect) 
    throws AccessDeniedException, RoleMemberException {        
        // Returns the child roles of a parent, direct only or direct and indirect, always with all
        // Role attributes. Only a missing attribute list is reported as its own
        // RoleMemberException; every other failure is wrapped.
        final String METHOD_NAME = "getRoleChildren";        
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleParentKey);
                
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleParentKey, false);
    	} catch (Exception e) {
    		throw new RoleMemberException(e.getMessage(), e);
    	}
		
		// verify role parent accessibility
		hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
        List<Role> roles = new ArrayList<Role>();
        
        try {
            // The parent entity is read once and handed to the utility that walks the hierarchy.
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);
            // No return attributes are taken from the caller here, so all Role attributes are
            // used.
            Set<String> retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            
            if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
    					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleMemberException rme = new RoleMemberException(message);
    			rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rme;
    		}
            
            // directAndIndirect decides whether the walk goes past the first level.
            List<Entity> childrenRoles =  RoleManagerUtils.getRoleChildren(parentRole, m_entityManager, directAndIndirect);

            roles = getRoles(childrenRoles, retAttrs);
            
        } catch (RoleMemberException ex) {
			// RoleMemberException is rethrown as is so its error code is not wrapped in a new
			// exception.
			throw ex;

		} catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());
        
        return roles;
    }
    
    /**{@inheritDoc}
     * Retrieves the direct roles - only children - of the given parent role.
     *  
     * @param roleParentKey the role parent unique identifier
     * @param retAttrs a set with the attributes to return or null
     * if all attributes will be returned
     * @param configParams a map of configuration to apply
     * @return a list with the role children
     * 
     * @throws AccessDeniedException if the user make the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException if the role parent is not found or the operation thrown an exeption
     * @see Role
     */
    @Override
    public List<Role> getDirectRoleChildren(String roleParentKey, Set<String> retAttrs, 
    Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException {
        // Returns only the direct children of a parent role, with the caller's attributes or all
        // Role attributes, and the paging parameters passed to the hierarchy utility.
        final String METHOD_NAME = "getDirectRoleChildren";
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleParentKey, retAttrs, configParams});        
        
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleParentKey, false);
    	} catch (Exception e) {
    		throw new RoleMemberException(e.getMessage(), e);
    	}
		
		// verify role parent accessibility
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        
        List<Role> roles = new ArrayList<Role>();
        
        try {
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);
            
            // A null or empty set means all Role attributes.
            if (retAttrs == null || retAttrs.size() == 0) {
        		retAttrs = RoleManagerUtils.getEntityAttributes("Role");
    		}
            
            if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
    					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleMemberException rme = new RoleMemberException(message);
    			rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rme;
    		}
            
            // configParams is handed to the utility unchanged.
            List<Entity> childrenRoles =  
            	RoleManagerUtils.getDirectRoleChildren(parentRole, m_entityManager, configParams);
            
            roles = getRoles(childrenRoles, retAttrs);
            
        } catch (RoleMemberException ex) {
			throw ex;
			
		} catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());
        
        return roles;
    }    
    
    /**
     * Check if a role is a parent
     * 
     * @param roleParentKey - the parent role key
     * @param roleChildKey - the child role key
     * 
     * @return <code>true</code> if roleParentKey is a parent of roleChildKey, <code>false</code> otherwise
     * 
     * @throws AccessDeniedException if the user making the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException in case of operation failure
     */
    @SuppressWarnings("unused")
	private boolean isRoleParent(String roleParentKey, String roleChildKey) 
    throws AccessDeniedException, RoleMemberException {
        // A role is a direct parent when the relationship between the two roles can be read; a
        // missing relationship means false and a denied view is passed on.
        final String METHOD_NAME = "isRoleParent";
        
        if (roleParentKey == null || roleChildKey == null) {
			return false;
		}
        
        try {
        	
        	// Only the outcome of the lookup matters; the returned details are not used.
        	getRoleRelationshipDetails(roleParentKey, roleChildKey, null);
            return true;
            
        } catch (NoSuchRoleRelationshipException e) {
        	return false;
        } catch (AccessDeniedException e) {
        	throw e;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
    }
    
    /**
     * Check if a role is a direct or indirect parent
     * 
     * @param roleParentKey - the parent role key
     * @param roleChildKey - the child role key
     * 
     * @return <code>true</code> if roleParentKey is a parent of roleChildKey, <code>false</code> otherwise
     * 
     * @throws AccessDeniedException if the user making the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException in case of operation failure
     */
    @SuppressWarnings("unused")
	private boolean isAllRoleParent(String roleParentKey, String roleChildKey) 
    throws AccessDeniedException, RoleMemberException {
        
        // Reads every parent of the child, direct and indirect, and checks whether the given
        // parent is among them by entity ID.
        if (roleParentKey == null || roleChildKey == null) {
			return false;
		}
        
        // Requires VIEW_SEARCH on the child, through getRoleParents.
        List<Role> parentRoles = getRoleParents(roleChildKey, true);
        
        for (Identity parentRole : parentRoles) {
			if (parentRole.getEntityId().equals(roleParentKey)) {
				return true;
			}
		}
        
        return false;
    }
    
    /**{@inheritDoc}
     * Retrieves the roles parent of the given child role using either a direct or indirect search. 
     * The operation return all the role attributes 
     *  
     * @param roleChildKey the role child unique identifier
     * @param directAndIndirect boolean indicating direction of role relationship: if true the 
     * relation direct and indirect, otherwise the relation is only direct
     * 
     * @return a list with the role parents
     * 
     * @throws RoleMemberException
     * @throws AccessDeniedException
     * @see Role
     */
    @Override
    public List<Role> getRoleParents(String roleChildKey, boolean directAndIndirect) 
    throws AccessDeniedException, RoleMemberException {
        // Returns the parent roles of a child, direct only or direct and indirect, always with all
        // Role attributes; only RoleMemberException is rethrown unwrapped.
        final String METHOD_NAME = "getRoleParents";        
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleChildKey, directAndIndirect});
        
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleChildKey, false);
    	} catch (Exception e) {
    		throw new RoleMemberException(e.getMessage(), e);
    	}
		
		// verify role child accessibility
		hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
        List<Role> parentRoles = new ArrayList<Role>();
        
        try {
            // The child entity is read once and handed to the hierarchy walk.
            Entity childRole = m_entityManager.findEntity("Role", roleChildKey);
            Set<String> retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            
            if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
    					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleMemberException rme = new RoleMemberException(message);
    			rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rme;
    		}
            
            // directAndIndirect decides whether parents beyond the first level are included.
            List<Entity> parentEntityRoles = RoleManagerUtils.getRoleParents(childRole, m_entityManager, directAndIndirect);
            
            parentRoles = getRoles(parentEntityRoles, retAttrs);
        } catch (RoleMemberException ex) {
			throw ex;
			
		} catch (Exception e) {
			
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new RoleMemberException(e);
		}
        
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());
        
        return parentRoles;
    }
    
    /**{@inheritDoc}
     * Retrieves the direct roles - only parents - of the given child role.
     *  
     * @param roleChildKey the role child unique identifier
     * @param retAttrs a set with the attributes to return or null
     * if all attributes will be returned
     * @param configParams a map of configuration to apply
     * @return a list with the role parents
     * 
     * @throws RoleMemberException there has been a problem when getting the requested data
     * @see Role
     */
    @Override
    public List<Role> getDirectRoleParents(String roleChildKey, Set<String> retAttrs, 
    Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException {
    	// Direct parents without an operation context.
    	return getDirectRoleParents(roleChildKey,retAttrs,configParams,null) ;
    }
    
	@Override
	public List<Role> getDirectRoleParents(String roleChildKey, Set<String> retAttrs, 
	    Map<String, Object> configParams , OperationContext opContext ) throws AccessDeniedException, RoleMemberException {
		
	    // Returns the direct parents of a child role. The child must exist, the attributes and
	    // paging parameters are validated against Role through the RoleRole relation, VIEW_SEARCH
	    // is checked on the child with the given context, and the parents are converted with the
	    // requested attributes.
	    final String METHOD_NAME = "getDirectRoleParents";   
	    
	    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleChildKey, retAttrs, configParams});
	    
	    try {
	        // throws an exception when the role is not found
	        Utils.getEntityId("Role", roleChildKey, false);
	    } catch (Exception e) {
	        throw new RoleMemberException(e.getMessage(), e);
	    }
	    
	    try {
	        // Validation runs before the access check; its failure is reported with the child key
	        // as error data.
	        RoleManagerUtils.validateSearchAttributes(null, retAttrs, configParams,
	                "Role", true, "RoleRole");
	        
	    } catch (Exception e) {
	        String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
	        RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
	        
	        String message = LRB.DEFAULT.getString(errorCode);
	        
	        Serializable[] errorData = new String[]{roleChildKey};
	        RoleMemberException rme = new RoleMemberException(e);
	        rme.setErrorCode(errorCode);
	        rme.setErrorData(errorData);
	        rme.setErrorMessage(message);
	        
	        throw rme;
	    }
	    
	    // verify role child accessibility
	    hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH , opContext);
	    
	    List<Role> parentRoles = new ArrayList<Role>();
	    
	    try {
	        // The child entity is read once and handed to the direct-parent utility together with
	        // the paging parameters.
	        Entity childRole = m_entityManager.findEntity("Role", roleChildKey);
	        
	        if (retAttrs == null || retAttrs.size() == 0) {
	            retAttrs = RoleManagerUtils.getEntityAttributes("Role");
	        }
	        
	        if (retAttrs == null) {
	            String message = LRB.DEFAULT.getString(
	                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
	            RoleMemberException rme = new RoleMemberException(message);
	            rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
	            throw rme;
	        }
	        
	        List<Entity> parentEntityRoles =
	                RoleManagerUtils.getDirectRoleParents(childRole, m_entityManager, configParams);
			
	        parentRoles = getRoles(parentEntityRoles, retAttrs);
	    } catch (RoleMemberException rme) {
	        throw rme;
	    } catch (Exception e) {
	        RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
	        throw new RoleMemberException(e);
	    }
	    
	    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());
	    
	    return parentRoles;
	}
    
    // Converts role entities into Role objects with the given attributes, taking each key from the
    // entity ID. The list is returned through an unchecked cast, so callers must ask for Role or a
    // supertype of it.
    @SuppressWarnings("unchecked")
	private <T extends Identity> List<T> getRoles(List<Entity> roleEntities, Set<String> retAttrs) throws Exception {
    	
    	long startTime = -1;        
        if (RoleManagerUtils.isDebugPerf()) {
            startTime = RoleManagerUtils.startTime();
        }
		
		List<Role> roles = new ArrayList<Role>();
		
		// The order of the result follows the order of the entities.
		for (Entity entity : roleEntities) {
		    String roleKey = entity.getID();
		    Role role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
		    
		    roles.add(role);
		}
		
		// The performance line is written to standard output only when performance debugging is
		// on.
		if (RoleManagerUtils.isDebugPerf()) {
            long endTime = RoleManagerUtils.elapsedTime(startTime);
            
            StringBuffer str = new StringBuffer();
            str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
            str.append(" - getRoles ");
            str.append(" - return ").append(roles.size()).append(" - time = ").append(endTime);
            
            System.out.println(str.toString());
        }
		
		return (List<T>) (List) roles;
    }
    
    /**
     * Generate the result from the orchestration, marking the given keys that
     * did not succeed as failed
     * 
     * @param orchResult
     * @param keys
     * @return
     */
    @SuppressWarnings("unchecked")
    private RoleManagerResult getRoleManagerResult(	OrchestrationResult orchResult, List<String> keys) {
    	// Builds a RoleManagerResult from a bulk orchestration over plain keys. Keys in the
    	// engine's action result count as succeeded; every other requested key gets the generic
    	// operation error. Example: keys [r1,r2,r3] with action result [r1,r3] give succeeded
    	// {r1,r3} and failed {r2}.
    	final String METHOD_NAME = "getRoleManagerResult";
    	
		RoleManagerResult result = getRoleManagerResult(orchResult);
		
		List<String> succeededKeys = new ArrayList<String>();
        
		// The engine's action result, when it is a list, holds the keys that succeeded.
		Object actionResult =  m_orchEngine.getActionResult(orchResult.getProcessId()); 
        if( actionResult != null && ( actionResult instanceof List)) {
              succeededKeys = (List<String>) actionResult;     
              // set the succeeded results
              result.setSucceededResults(new HashSet<String>(succeededKeys));
        }
        
        String errorMessage = LRB.DEFAULT.getString(
				RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
		
		// Failure reasons of failed sub-processes are only logged here; they do not change the
		// result.
		List<Long> failedList = orchResult.getFailedProcesses();
		
		if (failedList != null) {
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "orchestration - failedList = " + failedList);
			
			for (Long failedProcessId : failedList) {
				
				Throwable e = m_orchEngine.getFailureReason(failedProcessId);
				debugEx(METHOD_NAME, e);
			}
		}
        
		// When the counts match, the result is returned without comparing the keys themselves.
		if (keys.size() == succeededKeys.size()) {
			return result;
		}
		
		// calculate the failed keys and populate the partial results
		String[] failedKeys = new String[keys.size() - succeededKeys.size()];
		
		// Fills failedKeys in the order of the requested keys.
		int counter = 0;
		for (String key : keys) {
			
			if (!succeededKeys.contains(key)) {
				failedKeys[counter] = key;
				counter++;
			}
		}
		
		// Each failed key gets the same generic error message.
		setFailedResults(result, failedKeys, errorMessage);
		
		return result;
    }

    /**
     * Get RoleManager result
     *
     * @param result
     *         Orchestration result
     * @param parentKeys
     *         Entity keys of parent role
     * @param childKeys
     *         Entity keys of child role
     *
     * @return RoleManager result
     */
    protected RoleManagerResult getRoleManagerResult(OrchestrationResult result, List<String> parentKeys,
            List<String> childKeys) {
        // Same as the key-based form but for role-user or parent-child pairs: parentKeys and
        // childKeys are index-aligned, and each pair is identified by the relation key from
        // RoleManagerUtils.getRelationResult. Example: pairs (r,u1),(r,u2) with only the relation
        // key of (r,u1) in the action result give one failed entry, the relation key of (r,u2).
        String METHOD_NAME = "getRoleManagerResult";

        RoleManagerResult roleMgrResult = getRoleManagerResult(result);

        List<String> resultList = new ArrayList<>();
        // When the action result is a list, its entries are the relation keys that succeeded.
        Object ret = m_orchEngine.getActionResult(result.getProcessId());
        if (ret != null && ret instanceof List<?>) {
            resultList = (List<String>) ret;
            roleMgrResult.setSucceededResults(new HashSet<String>(resultList));
        }

        String defaultErrorMsg = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
        List<Long> failedProcessIds = result.getFailedProcesses();
        if (failedProcessIds != null) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "failedList = " + failedProcessIds);
            for (Long failedProcessId : failedProcessIds) {
                Throwable failureReason = m_orchEngine.getFailureReason(failedProcessId);
                debugEx(METHOD_NAME, failureReason);
            }
        }

        // Set failed relations result
        if (childKeys.size() == resultList.size()) {
            // Equal counts mean every pair is treated as succeeded.
            return roleMgrResult;
        }

        // The array is sized by the count difference; pairs whose relation key is in the result
        // are skipped.
        String[] failedkeys = new String[childKeys.size() - resultList.size()];
        int failedkeyCounter = 0;
        int childRolesCount = childKeys.size();
        for (int i = 0; i < childRolesCount; i++) {
            String parentKey = parentKeys.get(i);
            String childKey = childKeys.get(i);
            // The relation key is built the same way the engine builds the succeeded entries, so
            // the contains check can match them.
            String relKey = RoleManagerUtils.getRelationResult(parentKey, childKey);
            if (resultList.contains(relKey)) {
                continue;
            }

            failedkeys[failedkeyCounter] = relKey;
            failedkeyCounter++;
        }
        // Each failed relation key gets the generic error message.
        setFailedResults(roleMgrResult, failedkeys, defaultErrorMsg);
        return roleMgrResult;
    }

    /**
     * Populate the failed results in the result object with failed keys and error message
     *
     * @param roleMgrResult
     *         RoleManagerResult object
     * @param failedKeys
     *         Failed keys
     * @param errorMsg
     *         Error message
     */
    private void setFailedResults(RoleManagerResult roleMgrResult, String[] failedKeys, String errorMsg) {
        // Replaces any failure map already on the result with one mapping each failed key to the
        // same message.
        HashMap<String, String> failedResults = new HashMap<>();
        for (int i = 0; i < failedKeys.length; i++) {
            failedResults.put(failedKeys[i], errorMsg);
        }
        roleMgrResult.setFailedResults(failedResults);
    }

    // Writes the failure's class and message, and its cause's class and message when present, to
    // the debug log; a null failure writes nothing.
    private void debugEx(String methodName, Throwable failureReason) {
        if (failureReason == null) {
            return;
        }
        RoleManagerUtils.debug(methodName + " - exception name = " + failureReason.getClass().getName());
        RoleManagerUtils.debug(methodName + " - exception message = " + failureReason.getMessage());

        Throwable cause = failureReason.getCause();
        if (cause != null) {
            RoleManagerUtils.debug(methodName + " - exception cause name = " + cause.getClass().getName());
            RoleManagerUtils.debug(methodName + " - exception cause message = " + cause.getMessage());
        }
    }

    // Turns role VIEW_SEARCH obligations into search criteria: each ORGANIZATION_SCOPE obligation
    // becomes a SCOPE criterion on the role key, and several of them are ORed. An empty obligation
    // list gives null, which callers treat as no extra filter.
    private SearchCriteria convertToSearchCriteria(List<Obligation> obligations) {
        SearchCriteria searchCriteria = null;
        for (Obligation obligation : obligations) {
            SearchCriteria obligationSearchCriteria = null;
            // Only obligations named ORGANIZATION_SCOPE produce a criterion.
            if (obligation.getName().equals(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId())) {
                obligationSearchCriteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, obligation,
                        SearchCriteria.Operator.SCOPE);
            }

            if (searchCriteria == null) {
                searchCriteria = obligationSearchCriteria;
            } else {
                searchCriteria = new SearchCriteria(searchCriteria, obligationSearchCriteria, SearchCriteria.Operator.OR);
            }
        }
        return searchCriteria;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateEntityDefinition() {
        // Refreshes the Role entity definition through Utils.updateEntityDefinition.
        final String METHOD_NAME = "updateEntityDefinition";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

        Utils.updateEntityDefinition(Constants.Entity.ROLE);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Role getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
            throws SearchKeyNotUniqueException, AccessDeniedException, NoSuchRoleException, RoleLookupException {
        // Returns the one role whose attribute equals the given value. The search goes through the
        // internal service, more than one match raises SearchKeyNotUniqueException (IAM-3056141),
        // no match raises NoSuchRoleException (IAM-3056140), and VIEW_SEARCH is then checked on
        // the role found. With an LDAP provider, a missing hash key, display name or category is
        // written back and the role is read again, as in the key-based getDetails.
        final String METHOD_NAME = "getDetails";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        //role search criteria
        SearchCriteria criteria = new SearchCriteria(attributeName, attributeValue, SearchCriteria.Operator.EQUAL);
        //role list
        List<Role> roles = new ArrayList<>();
        // true when the hash key was added to the return attributes here and must be removed again
        boolean hashkeyAdded = false;
        // modifying return attributes due to usage of new entity properties defined for LDAP mode
        if ((retAttrs != null) && OIMEnv.isLDAPDataProvider() && (!retAttrs.contains(RoleManagerConstants.ROLE_HASH_KEY))) {
            // These adds only happen when the caller passed a set, and they change that set.
            retAttrs.add(RoleManagerConstants.ROLE_HASH_KEY);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
            retAttrs.add(RoleManagerConstants.ROLE_CATEGORY_KEY);
            hashkeyAdded = true;
        }
        try {
            //search role using attribute
            roles = getRoleManagerInternal().search(criteria, retAttrs, null);
        } catch (RoleSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleLookupException(e);
        }

        // Uniqueness is required because the caller identified the role by value, not by key.
        if (roles.size() > 1) {
            final String errCode = "IAM-3056141";
            Serializable[] errData = new Serializable[] { attributeName, (Serializable) attributeValue };
            String message = LRB.DEFAULT.getString(errCode, errData);
            message = Utils.getErrorMessage(message, errCode, errData);
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, message);
            SearchKeyNotUniqueException sknue = new SearchKeyNotUniqueException(message);
            sknue.setErrorData(errData);
            sknue.setErrorCode(errCode);
            throw sknue;
        }
        if (roles.size() == 0) {
            final String errCode = "IAM-3056140";
            Serializable[] errData = new Serializable[] { attributeName, (Serializable) attributeValue };
            throw RoleManagerUtils.createNoSuchRoleException(errCode, errData);
        }
        // Exactly one role remains at this point.
        Role role = roles.get(0);
        // Access is checked on the role found, after the search.
        hasAccess(role.getEntityId(), PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        // check to see if the role has HASH key attribute populated, if not the populate it
        if (OIMEnv.isLDAPDataProvider() && (role.getAttribute(RoleManagerConstants.ROLE_HASH_KEY) == null)) {
            // Backfill as in the key-based getDetails: hash from the entity ID, display name map
            // with a "base" entry holding the name, and category "Default" when missing.
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            HashMap<String, Object> modifyAttrs = new HashMap<>(1);
            modifyAttrs.put(RoleManagerConstants.ROLE_HASH_KEY, String.valueOf(Utils.generateHash(role.getEntityId())));
            if (role.getDisplayName() == null) {
                Map<String, Object> roleDisplayNameParamMap = new HashMap<>();
                roleDisplayNameParamMap.put("base", role.getName());
                modifyAttrs.put(RoleManagerConstants.ROLE_DISPLAY_NAME, roleDisplayNameParamMap);
            }
            if (role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY) == null) {
                modifyAttrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY, "Default");
            }
            // call modify entity on entity manager with entity id and attr map
            try {
                entityMgr.modifyEntity("Role", role.getEntityId(), modifyAttrs);
                // lookup the role one more time to return the updated role details
                String roleKey = (String) role.getAttribute(RoleManagerConstants.ROLE_KEY);
                // The role is read again by the key held in its ROLE_KEY attribute so the returned
                // role reflects the written values.
                Entity roleEntity = m_entityManager.findEntity("Role", roleKey, retAttrs);
                role = RoleManagerUtils.getRole(roleKey, roleEntity, retAttrs);
            } catch (Exception e) {
                LogSupport.LOGGER.logp(Level.FINE, "RoleManagerImpl", "getDetails",
                        "Error while modifying role with id {0} : {1}", new Object[] { role.getEntityId(), e });
                throw RoleManagerUtils.createRoleLookupException(e,
                        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
            }
        }
        // If retAttrs contains HashKey, then lookup returned role should contain the same
        // but in case we added the retAttr for lookup, remove the hashkey and return the role
        if (hashkeyAdded) {
            role.getAttributes().remove(RoleManagerConstants.ROLE_HASH_KEY);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
        return role;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String modifyRequest(String attributeName, Object attributeValue, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException,
            SearchKeyNotUniqueException {
        // Resolves the role by attribute value, then raises a modify request for it with the given
        // attributes. A role lookup failure becomes RoleModifyException; a missing or non-unique
        // match is thrown as is.
        final String METHOD_NAME = "modifyRequest";

        // Trimmed before the attributes are copied, so the request carries the trimmed name.
        role = removeLeadingAndTrailingSpacesFromRole(role);
        HashMap<String, Object> args = role.getAttributes();
        try {
            Set<String> retAttrs = new HashSet<String>(1);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            // Only the role name is fetched; the entity ID is all that is needed from the lookup.
            Role roleDetails = getRoleManagerInternal().getDetails(attributeName, attributeValue, retAttrs);
            String roleKey = roleDetails.getEntityId();
            // A new Role keyed by the resolved entity ID carries the caller's attributes into the
            // key-based request.
            Role roleVO = new Role(roleKey, args);
            return this.modifyRequest(roleVO);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleModifyException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult modify(String attributeName, Object attributeValue, Role role)
            throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException,
            SearchKeyNotUniqueException {
        // Resolves the role by attribute value and modifies it directly with the given attributes.
        final String METHOD_NAME = "modify";
        RoleManagerResult result = null;

        role = removeLeadingAndTrailingSpacesFromRole(role);
        HashMap<String, Object> args = role.getAttributes();
        try {
            // The lookup fetches all role attributes, since null is passed as the return set.
            Role roleDetails = getRoleManagerInternal().getDetails(attributeName, attributeValue, null);
            String roleKey = roleDetails.getEntityId();
            Role roleVO = new Role(roleKey, args);
            // Goes through modify(Role), so the direct intent and the result mapping of that
            // method apply.
            result = this.modify(roleVO);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleModifyException(e);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String deleteRequest(String attributeName, Object attributeValue)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        // Request-intent delete by attribute value with forceUnlink false.
        return deleteRequest(attributeName, attributeValue, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String deleteRequest(String attributeName, Object attributeValue, boolean forceUnlink)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        // Resolves the role by attribute value with only its name fetched, then raises a delete
        // request for its key.
        final String METHOD_NAME = "delete";
        try {
            Set<String> retAttrs = new HashSet<String>(1);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            Role role = getRoleManagerInternal().getDetails(attributeName, attributeValue, retAttrs);
            String roleKey = role.getEntityId();

            // The key-based deleteRequest takes over from here, including forceUnlink.
            return this.deleteRequest(roleKey, forceUnlink);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleDeleteException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult delete(String attributeName, Object attributeValue)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        // Direct delete by attribute value with forceUnlink false.
        return delete(attributeName, attributeValue, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult delete(String attributeName, Object attributeValue, boolean forceUnlink)
            throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException,
            NoSuchRoleException {
        // Resolves the role by attribute value and deletes it directly; a role lookup failure
        // becomes RoleDeleteException.
        final String METHOD_NAME = "delete";
        RoleManagerResult result = null;
        try {
            Role role = getRoleManagerInternal().getDetails(attributeName, attributeValue, null);
            String roleKey = role.getEntityId();

            // The key-based delete(String, boolean) applies the direct intent.
            result = this.delete(roleKey, forceUnlink);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleDeleteException(e);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRoleParent(String roleParentKey, String roleChildKey, boolean directAndIndirect)
            throws AccessDeniedException, RoleMemberException {
        // Both roles must exist; a lookup failure becomes RoleMemberException. directAndIndirect
        // true searches the whole parent chain, false only reads the direct relationship.
        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        if (directAndIndirect) {
            return isAllRoleParent(roleParentKey, roleChildKey);
        } else {
            return isRoleParent(roleParentKey, roleChildKey);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RoleManagerResult grantRole(String roleAttributeName, Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue, Map<String, Object> relationshipAttrs) throws ValidationFailedException,
                    AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException,
                    NoSuchUserException {

        // Grants a role to a user, both identified by attribute values. Each must match exactly
        // one entity, ADD_MEMBERS access is checked on the pair, and the shared direct grant step
        // runs on the single pair with policy evaluation on.
        String METHOD_NAME = "grantRole";
        String OPERATION = "CREATE";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME,
                new Object[] { roleAttributeName, roleAttributeValue, userAttributeName, userAttributeValue });

        ArrayList<String> roleKeys = new ArrayList<String>();
        ArrayList<String> userKeys = new ArrayList<String>();
        try {
            // The role is resolved through the internal service, so its search and access checks
            // apply.
            Role role = getRoleManagerInternal().getDetails(roleAttributeName, roleAttributeValue, null);
            // The user must match exactly one user; see getUserDetails.
            Identity user = getUserDetails(userAttributeName, userAttributeValue, null);
            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
            // Checked inside the try, so a denial is not caught by the lookup handlers below.
            hasRelationshipAccess(PolicyConstants.Resources.USER, user.getEntityId(), PolicyConstants.Resources.ROLE,
                    role.getEntityId(), PolicyConstants.RoleActions.ADD_MEMBERS);
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        }
        // convert the relationship attrs (if not already so) and send it for further
        // processing
        List<Map<String, Serializable>> relationshipAttrsList = new ArrayList<Map<String, Serializable>>();

        // Every value is cast to Serializable; a non-serializable value raises ClassCastException.
        Map<String, Serializable> newRelationshipAttrs = new HashMap<String, Serializable>();
        if (relationshipAttrs != null) {
            for (String key : relationshipAttrs.keySet()) {
                newRelationshipAttrs.put(key, (Serializable) relationshipAttrs.get(key));
            }
        }
        relationshipAttrsList.add(newRelationshipAttrs);
        // A single pair, so the result reports success or failure for one relation key.
        return grantRoles(METHOD_NAME, OPERATION, roleKeys, userKeys, relationshipAttrsList, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String grantRoleRequest(String roleAttributeName, Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue, Map<String, Object> relationshipAttrs) throws ValidationFailedException,
                    AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException,
                    NoSuchUserException {

        // Raises a request to grant a role to a user, both identified by attribute values; returns
        // the request ID.
        final String METHOD_NAME = "grantRoleRequest";
        Set<String> roleKeys = new HashSet<>();
        Set<String> userKeys = new HashSet<>();
        try {
            // Only the role name and the user login are fetched, since only the entity IDs are
            // used.
            Set<String> retAttrs = new HashSet<String>(1);
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            Identity role = getRoleManagerInternal().getDetails(roleAttributeName, roleAttributeValue, retAttrs);
            retAttrs.clear();
            retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            // The same set is reused for the user lookup after being cleared.
            Identity user = getUserDetails(userAttributeName, userAttributeValue, retAttrs);
            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantException(e);
        }

        List<Map<String, Serializable>> relationshipAttrList = new ArrayList<Map<String, Serializable>>();
        Map<String, Serializable> relAttrs = new HashMap<String, Serializable>();
        if (relationshipAttrs != null && !relationshipAttrs.isEmpty()) {
            for (String key : relationshipAttrs.keySet()) {
                // Non-serializable values are dropped silently, unlike the direct grant path.
                if (relationshipAttrs.get(key) != null && !(relationshipAttrs.get(key) instanceof Serializable)) {
                    continue;
                }
                relAttrs.put(key, (Serializable) relationshipAttrs.get(key));
            }
        }
        relationshipAttrList.add(relAttrs);
        List<String> userKeysList = new ArrayList<>();
        userKeysList.addAll(userKeys);
        // Submitted with the REQUEST intent and the ASSIGNROLES model.
        return grantRoles(roleKeys, userKeysList, relationshipAttrList, OIMService.Intent.REQUEST).getRequestID();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Relationship getRoleGrantDetails(String roleAttributeName, Object roleAttributeValue,
            String userAttributeName, Object userAttributeValue, Set<String> retAttrs)
                    throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException,
                    SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException {
        // Resolves the role and user by attribute values, then reads their grant with the
        // key-based lookup; a role or user search failure becomes RoleGrantLookupException.
        final String METHOD_NAME = "getRoleGrantDetails";
        String roleKey = null, userKey = null;

        try {
            Role roles = getRoleManagerInternal().getDetails(roleAttributeName, roleAttributeValue, null);
            Identity users = getUserDetails(userAttributeName, userAttributeValue, null);
            roleKey = roles.getEntityId();
            userKey = users.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantLookupException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantLookupException(e);
        }
        // The key-based lookup checks VIEW_SEARCH on the role and reports a missing grant as
        // NoSuchRoleGrantException.
        return getRoleGrantDetails(roleKey, userKey, retAttrs);
    }

    @Override
    public RoleManagerResult updateRoleGrant(String roleAttributeName,
            Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue, Map<String, Object> args)
            throws ValidationFailedException, AccessDeniedException,
            RoleGrantUpdateException, NoSuchRoleGrantException,
            SearchKeyNotUniqueException, NoSuchRoleException,
            NoSuchUserException {

        // Not supported with an LDAP provider; the check runs before any lookup.
        if (OIMEnv.isLDAPDataProvider()) {
            throw new UnsupportedOperationException();
        }

        final String METHOD_NAME = "updateRoleGrant";

        String roleKey = null;

        String userKey = null;
        try {
            // Both lookups fetch all attributes; only the entity IDs are used.
            Role roles = getRoleManagerInternal().getDetails(
                    roleAttributeName, roleAttributeValue, null);
            Identity users = getUserDetails(userAttributeName,
                    userAttributeValue, null);
            roleKey = roles.getEntityId();
            userKey = users.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantUpdateException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantUpdateException(e);
        }
        // The key-based update resolves the keys again and applies its access and validation
        // rules.
        return updateRoleGrant(roleKey, userKey, args);
    } // updateRoleGrant(String, Object, String, Object, Map<String, Object>)

    @Override
    public RoleManagerResult revokeRoleGrant(String roleAttributeName,
            Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue) throws ValidationFailedException,
            AccessDeniedException, RoleGrantRevokeException,
            SearchKeyNotUniqueException, NoSuchRoleException,
            NoSuchUserException {

        // Revokes a role from a user, both identified by attribute values, through the shared
        // direct revoke step with policy evaluation on.
        final String METHOD_NAME = "revokeRoleGrant";
        final String OPERATION = "DELETE";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleAttributeName,
                roleAttributeValue, userAttributeName, userAttributeValue});

        ArrayList<String> roleKeys = new ArrayList<String>();
        ArrayList<String> userKeys = new ArrayList<String>();

        try {
            // get the role entity details
            Role role = getRoleManagerInternal().getDetails(roleAttributeName,
                    roleAttributeValue, null);
            // get the user entity details
            Identity user = getUserDetails(userAttributeName, userAttributeValue,
                    null);

            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
            // DELETE_MEMBERS access on the pair is checked inside the try, after both lookups.
            hasRelationshipAccess(PolicyConstants.Resources.USER,
                    user.getEntityId(), PolicyConstants.Resources.ROLE,
                    role.getEntityId(),
                    PolicyConstants.RoleActions.DELETE_MEMBERS);

        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        }
        // A single pair; the result reports one relation key.
        return revokeRoleGrants(METHOD_NAME, OPERATION, roleKeys, userKeys,
                true);
    } // revokeRoleGrant(String, Object, String, Object)

    @Override
    public String revokeRoleGrantRequest(String roleAttributeName,
            Object roleAttributeValue, String userAttributeName,
            Object userAttributeValue) throws ValidationFailedException,
            AccessDeniedException, RoleGrantRevokeException,
            SearchKeyNotUniqueException, NoSuchRoleException,
            NoSuchUserException {
        final String METHOD_NAME = "revokeRoleGrantRequest";
        Set<String> roleKeys = new HashSet<String>();
        Set<String> userKeys = new HashSet<String>();

        try {
            // get the role entity details
            Set<String> retAttrs = new HashSet<String>(1);
            // Only the role name and then only the user login are fetched, since only the entity
            // IDs are used.
            retAttrs.add(RoleManagerConstants.ROLE_NAME);
            final Identity role = getRoleManagerInternal().getDetails(
                    roleAttributeName, roleAttributeValue, retAttrs);

            // get the user entity details
            retAttrs.clear();
            retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            Identity user = getUserDetails(userAttributeName, userAttributeValue,
                    retAttrs);
            roleKeys.add(role.getEntityId());
            userKeys.add(user.getEntityId());
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        } catch (UserSearchException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleGrantRevokeException(e);
        }

        // Submitted with the REQUEST intent and the REMOVEROLES model; returns the request ID.
        return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();

    }

    // Resolves parent and child by attribute values, then reads the relationship with the
    // key-based lookup.
    @Override
    public Relationship getRoleRelationshipDetails(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue,
            Set<String> retAttrs) throws AccessDeniedException,
            NoSuchRoleRelationshipException, RoleRelationshipLookupException,
            SearchKeyNotUniqueException, NoSuchRoleException {

        final String METHOD_NAME = "getRoleRelationshipDetails";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            // Each role must match exactly one role; SearchKeyNotUniqueException and
            // NoSuchRoleException pass through.
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipLookupException(e);
        }

        // The key-based lookup checks VIEW_SEARCH on the parent only.
        return getRoleRelationshipDetails(parentRoleKey, childRoleKey, retAttrs);

    }

    // Resolves parent and child by attribute values, then adds the relationship with the key-based
    // method.
    @Override
    public RoleManagerResult addRoleRelationship(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue)
            throws ValidationFailedException, AccessDeniedException,
            RoleRelationshipException, SearchKeyNotUniqueException,
            NoSuchRoleException {

        final String METHOD_NAME = "addRoleRelationship";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            // Role lookup failures become RoleRelationshipException; missing or non-unique matches
            // pass through.
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipException(e);
        }

        // The key-based method resolves the keys again and checks CHANGE_HIERARCHY on both roles.
        return addRoleRelationship(parentRoleKey, childRoleKey);

    }

    // Resolves parent and child by attribute values, then removes the relationship with the
    // key-based method.
    @Override
    public RoleManagerResult removeRoleRelationship(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue)
            throws ValidationFailedException, AccessDeniedException,
            RoleRelationshipRemoveException, SearchKeyNotUniqueException,
            NoSuchRoleException {

        final String METHOD_NAME = "removeRoleRelationship";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            // Role lookup failures become RoleRelationshipRemoveException; missing or non-unique
            // matches pass through.
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipRemoveException(e);
        }

        // The key-based method checks CHANGE_HIERARCHY on both roles before the DELETE
        // orchestration.
        return removeRoleRelationship(parentRoleKey, childRoleKey);

    }

    // Resolves parent and child by attribute values, then updates the relationship with the
    // key-based method; not supported with an LDAP provider.
    @Override
    public RoleManagerResult updateRoleRelationship(String parentAttrName,
            Object parentAttrValue, String childAttrName, Object childAttrValue,
            Map<String, Object> args) throws ValidationFailedException,
            AccessDeniedException, RoleRelationshipUpdateException,
            NoSuchRoleRelationshipException, SearchKeyNotUniqueException,
            NoSuchRoleException {

        // The LDAP check runs before the role lookups.
        if (OIMEnv.isLDAPDataProvider()) {
            throw new UnsupportedOperationException();
        }

        final String METHOD_NAME = "updateRoleRelationship";

        String parentRoleKey = null;
        String childRoleKey = null;

        try {
            Role parentRoles = getRoleManagerInternal().getDetails(
                    parentAttrName, parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);
            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleRelationshipUpdateException(e);
        }

        // The key-based update turns kernel validation failures into
        // NoSuchRoleRelationshipException.
        return updateRoleRelationship(parentRoleKey, childRoleKey, args);

    }

    // Finds the one user whose attribute equals the value through the user manager's search. More
    // than one match raises SearchKeyNotUniqueException (IAM-3056146) and no match raises
    // NoSuchUserException (IAM-3056145) carrying the name and value as parameters.
    private Identity getUserDetails(String userAttributeName,
            Object userAttributeValue, Set<String> retAttrs)
            throws AccessDeniedException, SearchKeyNotUniqueException,
            NoSuchUserException, UserSearchException {

        final String METHOD_NAME = "getUserDetails";

        // An EQUAL match on the given attribute; the search applies the user manager's own access
        // rules.
        SearchCriteria userCriteria = new SearchCriteria(userAttributeName,
                userAttributeValue, SearchCriteria.Operator.EQUAL);
        List<User> users = new ArrayList<User>();
        users = m_userManager.search(userCriteria, retAttrs, null);

        // The value is turned into a string for the error data.
        if (users.size() > 1) {
            String errCode = "IAM-3056146";
            Serializable[] errData = {userAttributeName,
                    userAttributeValue.toString()};
            String error = LRB.DEFAULT.getString(errCode, errData);
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, error);
            SearchKeyNotUniqueException sknue = new SearchKeyNotUniqueException(
                    error);
            sknue.setErrorCode(errCode);
            sknue.setErrorData(errData);
            throw sknue;
        }

        // No match is reported as NoSuchUserException rather than as an empty result.
        if (users.size() == 0) {
            String errCode = "IAM-3056145";
            Object[] errData = {userAttributeName, userAttributeValue};
            String errorMessage = LRB.DEFAULT.getString(errCode, errData);
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    errorMessage);
            NoSuchUserException exception = new NoSuchUserException(
                    errorMessage, errCode);
            exception.setParameters(new String[]{userAttributeName,
                    userAttributeValue.toString()});
            throw exception;
        }
        // Exactly one user remains here.
        return users.get(0);
    }

    // Returns a role's user membership rule as a SearchRule. The stored attribute may come back as
    // a SearchRule, a String, or a Collection whose first element is the rule text; text is parsed
    // against the User entity.
    @SuppressWarnings("unchecked")
    @Override
    public SearchRule getUserMembershipRule(String roleKey)
            throws AccessDeniedException, NoSuchRoleException,
            RoleLookupException {
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

        // check if the roleKey is valid entity key
        try {
            // An unknown role key becomes NoSuchRoleException.
            Utils.getEntityId("Role", roleKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleException(e.getMessage(), e);
        }

        // VIEW_SEARCH is checked here and again inside getDetails.
        hasAccess(roleKey, PolicyConstants.Resources.ROLE,
                PolicyConstants.RoleActions.VIEW_SEARCH);
        // Only the membership rule attribute is fetched.
        Role roleVO = getDetails(roleKey, retAttrs);

        // Since getAttribute call will return a Collection for a multi valued
        // attribute, and a String for single valued attribute and since
        // we know that usermembershiprule is a single valued attribute, get the
        // rule and return
        String userMembershipRuleStr = null;
        Object userMembershipRule = roleVO
                .getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
        if (userMembershipRule instanceof String) {
            userMembershipRuleStr = (String) userMembershipRule;
        } else if (userMembershipRule instanceof Collection) {
            // For a collection, only the first value is used as the rule text.
            userMembershipRuleStr = ((Collection<String>) userMembershipRule)
                    .iterator().next();
        }
        SearchRule searchRule = null;
        // A stored SearchRule is returned as is; any other form is parsed from the text found
        // above.
        if (userMembershipRule instanceof SearchRule) {
            searchRule = (SearchRule) userMembershipRule;
        } else {
            searchRule = SearchRuleUtils.getSearchRule(userMembershipRuleStr,
                    "User");
        }

        return searchRule;
    }

    // With an LDAP provider the membership is evaluated at once; otherwise evaluation is deferred.
    @Override
    public RoleManagerResult setUserMembershipRule(String roleKey,
            SearchRule userMembershipRule) throws ValidationFailedException,
            AccessDeniedException, RoleModifyException, NoSuchRoleException {
        // The three-argument form rejects deferred evaluation with an LDAP provider, so this form
        // picks false there.
        if (OIMEnv.isLDAPDataProvider()) {
            return setUserMembershipRule(roleKey, userMembershipRule, false);
        }

        return setUserMembershipRule(roleKey, userMembershipRule, true);
    }

    // Stores a role's user membership rule through a MODIFY_RULE orchestration. The role must
    // exist and the caller needs MODIFY on it; deferred evaluation is rejected with an LDAP
    // provider.
    @Override
    public RoleManagerResult setUserMembershipRule(String roleKey,
            SearchRule userMembershipRule, boolean evaluateMembershipLater)
            throws ValidationFailedException, AccessDeniedException,
            RoleModifyException, NoSuchRoleException {

        final String METHOD_NAME = "setUserMembershipRule";
        final String OPERATION = "MODIFY_RULE";
        final String ENTITY = "Role";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

        // check if the roleKey is valid entity key
        try {
            Utils.getEntityId(ENTITY, roleKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleException(e.getMessage(), e);
        }

        hasAccess(roleKey, PolicyConstants.Resources.ROLE,
                PolicyConstants.RoleActions.MODIFY);

        // Checked after the access check, so a caller without MODIFY gets the access error first.
        if (OIMEnv.isLDAPDataProvider() && evaluateMembershipLater) {
            throw new RoleModifyException(LRB.DEFAULT.getString("IAM-3051330"));
        }

        HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
        // The rule object itself is stored under the membership rule attribute.
        modifyAttributes.put(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE,
                userMembershipRule);
        // The evaluation flag travels as the string "true" or "false" under
        // evaluateRoleUserRuleLater.
        modifyAttributes.put(
                "evaluateRoleUserRuleLater",
                String.valueOf(evaluateMembershipLater));

        // A single-role orchestration, built with the same helper family as the other role
        // changes.
        Orchestration orch = RoleManagerUtils.getOrchestration(roleKey, ENTITY,
                OPERATION, modifyAttributes, true);

        RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(),
                modifyAttributes);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS
                            .getId(), new Object[]{OPERATION, orchResult.getResult()});
        }

        catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
                                    .getId(), e);
            // Kernel validation failures keep their code and data; other failures become
            // RoleModifyException.
            ValidationFailedException exception = new ValidationFailedException(
                    e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils
                    .logger(Level.SEVERE,
                            CLASS_NAME,
                            METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
                                    .getId(), e);
            throw new RoleModifyException(e.getMessage(), e);
        }

        // check if result contains exception
        RoleModifyException rme = (RoleModifyException) checkOrchResult(
                orchResult, METHOD_NAME, new RoleModifyException());
        if (rme != null) {
            throw rme;
        }

        // The result carries only the overall status for the one role.
        result = getRoleManagerResult(orchResult);

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

        return result;
    }

    // Tells whether a user holds a role through its membership rule. Both keys must exist and
    // VIEW_SEARCH is required on the role. A role without a rule gives false. With a DB provider
    // the grant's rule-based flag is read; otherwise the rule is previewed and the user's key
    // looked for among the matches.
    @Override
    public boolean isRoleDynamicallyGranted(final String roleKey,
            final String userKey) throws AccessDeniedException,
            UserMembershipException {

        final String METHOD_NAME = "isRoleDynamicallyGranted";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME,
                new Object[]{roleKey, userKey});

        // check if the roleKey is valid entity key
        try {
            Utils.getEntityId("Role", roleKey, false);
        } catch (Exception e) {
            throw new UserMembershipException(e.getMessage(), e);
        }

        // check the user is a valid entity
        try {
            Utils.getEntityId("User", userKey, false);
        } catch (Exception e) {
            throw new UserMembershipException(e.getMessage(), e);
        }

        hasAccess(roleKey, PolicyConstants.Resources.ROLE,
                PolicyConstants.RoleActions.VIEW_SEARCH);

        // Stays false unless one of the branches below finds the user.
        boolean isRoleDynamicallyGranted = false;
        try {
            // Read through the internal service, which resolves the role and checks access again.
            SearchRule userMembershipRule = getRoleManagerInternal()
                    .getUserMembershipRule(roleKey);
            if (userMembershipRule == null) {
                return isRoleDynamicallyGranted;
            }

            // Outside DB mode the live rule is run to see whether the user matches it.
            if (!OIMEnv.isDBDataProvider()) {
                // Get the Users matching the membership rule
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("usr_key");
                // Only usr_key is fetched, since only the entity IDs are compared.
                List<User> dynamicUsers = previewDynamicUserMembership(roleKey,
                        userMembershipRule, retAttrs, null);
                for (User dynamicUser : dynamicUsers) {
                    if (dynamicUser.getEntityId().equals(userKey)) {
                        isRoleDynamicallyGranted = true;
                        break;
                    }
                }
            } else {
                // In DB mode the stored grant tells whether it came from the rule.
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
                try {
                    // Only the rule-based attribute of the grant is read.
                    Relationship rel = getRoleManagerInternal()
                            .getRoleGrantDetails(roleKey, userKey, retAttrs);
                    Object obj = rel
                            .getAttribute(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
                    // The stored value "1" marks a grant made by the rule.
                    if (obj.equals("1")) {// NON-NLS
                        isRoleDynamicallyGranted = true;
                    }
                } catch (Exception e) {
                    // Any failure in this block, including a missing grant, yields false.
                    isRoleDynamicallyGranted = false;
                }
            }
        } catch (AccessDeniedException e) {
            // Access denials are passed on unwrapped; any other failure becomes
            // UserMembershipException.
            throw e;
        } catch (Exception e) {
            throw new UserMembershipException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
                isRoleDynamicallyGranted);

        return isRoleDynamicallyGranted;
    }

    // Direct members with default attributes and no paging parameters.
    @Override
    public List<User> getDirectRoleMembers(String roleKey)
            throws AccessDeniedException, RoleMemberException {

        // Delegates with null attributes and null parameters; the three-argument form fills in the
        // defaults.
        return getDirectRoleMembers(roleKey, null, null);

    }

    // CLASS_NAME is for logging service details
    @Override
    public List<User> getDirectRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        // Returns the direct members of a role. With a DB provider it searches active direct
        // members; with any other provider it previews the role's membership rule, and a role
        // without a rule has no members.
        final String METHOD_NAME = "getDirectRoleMembers";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey });
        // VIEW_SEARCH on the role is checked first; the key is not resolved beforehand.
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        List<User> directUsers = new ArrayList<User>();
        try {
            if(OIMEnv.isDBDataProvider()){
                // A null set means all User attributes; usr_key is always added.
                if (retAttrs == null) {
                    retAttrs = RoleManagerUtils.getEntityAttributes("User");
                }
                if(!retAttrs.contains("usr_key"))
                    retAttrs.add("usr_key");
                SearchCriteria obligation = null;
                if (retAttrs.isEmpty()) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return directUsers;
                }
                // The only filter is the active-users condition, since no obligation applies here.
                SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(obligation, true);
                String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
                if (retAttrs.contains(pwdAttr)) {
                    retAttrs.remove(pwdAttr);
                }
                RoleManagerSearch searcher = new RoleManagerSearch();
                // The password attribute is removed before the search, so it is never returned.
                List<Entity> memberUsers = searcher.searchDirectRoleMembers(roleKey, activeUsers, retAttrs, configParams);
                directUsers = getUsers(memberUsers, retAttrs, false);
            } else {
                // Outside DB mode the rule decides membership.
                SearchRule userMembershipRule = getRoleManagerInternal().getUserMembershipRule(roleKey);
                if (userMembershipRule == null) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return directUsers;
                }
                // The preview validates the attributes, resolves the role and checks access again.
                directUsers = previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, configParams);
            }
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(directUsers.size()));
        return directUsers;
    }

    // Dynamic members with default attributes and no criteria or paging.
    @Override
    public List<User> getDynamicRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException {
        return getDynamicRoleMembers(roleKey, null, null, null);
    }

    // Dynamic members without extra criteria.
    @Override
    public List<User> getDynamicRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        return getDynamicRoleMembers(roleKey, null, retAttrs, configParams);
    }

    // Returns the members a role gets through its membership rule. With a DB provider it searches
    // active dynamic members, ANDed with the caller's criteria when given; otherwise it previews
    // the role's rule.
    @Override
    public List<User> getDynamicRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getDynamicRoleMembers";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey });
        // VIEW_SEARCH on the role is checked first; the key is not resolved beforehand.
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        List<User> dynamicUsers = new ArrayList<User>();
        try {
            // A null set means all User attributes; usr_key is always added.
            if(OIMEnv.isDBDataProvider()){
                if (retAttrs == null) {
                    retAttrs = RoleManagerUtils.getEntityAttributes("User");
                }
                if(!retAttrs.contains("usr_key"))
                    retAttrs.add("usr_key");
                SearchCriteria obligation = null;
                if (retAttrs.isEmpty()) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return dynamicUsers;
                }
                // The active-users condition is always applied in DB mode.
                SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(obligation, true);
                // Caller criteria are ANDed with the active-users condition, not used in place of
                // it.
                if (criteria != null)
                    activeUsers = new SearchCriteria(criteria, activeUsers, SearchCriteria.Operator.AND);
                String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
                if (retAttrs.contains(pwdAttr)) {
                    retAttrs.remove(pwdAttr);
                }
                RoleManagerSearch searcher = new RoleManagerSearch();
                // The password attribute has been removed before this search.
                List<Entity> memberUsers = searcher.searchDynamicMembers(roleKey, activeUsers, retAttrs, configParams);
                dynamicUsers = getUsers(memberUsers, retAttrs, false);
            } else {
                // Outside DB mode a role without a rule has no dynamic members.
                SearchRule userMembershipRule = getRoleManagerInternal().getUserMembershipRule(roleKey);
                if (userMembershipRule == null) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return dynamicUsers;
                }
                dynamicUsers = previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, configParams);
            }
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(dynamicUsers.size()));
        return dynamicUsers;
    }

    // Returns a role's active direct members matching the caller's criteria, for every data
    // provider.
    @Override
    public List<User> getStaticRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getStaticRoleMembers";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey });
        // VIEW_SEARCH on the role is checked first; the key is not resolved beforehand.
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        List<User> staticUsers = new ArrayList<User>();
        // A null set means all User attributes; usr_key is always added.
        if (retAttrs == null) {
            retAttrs = RoleManagerUtils.getEntityAttributes("User");
        }
        if(!retAttrs.contains("usr_key"))
            retAttrs.add("usr_key");
        SearchCriteria obligation = null;
        if (retAttrs.isEmpty()) {
            RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
            return staticUsers;
        }
        // The active-users condition is always applied; caller criteria are ANDed with it.
        SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(obligation, true);
        if (criteria != null)
            criteria = new SearchCriteria(criteria, activeUsers, SearchCriteria.Operator.AND);
        else
            criteria = activeUsers;
        String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
        if (retAttrs.contains(pwdAttr)) {
            retAttrs.remove(pwdAttr);
        }
        RoleManagerSearch searcher = new RoleManagerSearch();
        // The same direct-member search as getDirectRoleMembers in DB mode.
        List<Entity> memberUsers = searcher.searchDirectRoleMembers(roleKey, criteria, retAttrs, configParams);
        staticUsers = getUsers(memberUsers, retAttrs, false);
        return staticUsers;
    }

    // Runs a membership rule without saving it and returns the users it would match. roleKey may
    // be null, for a rule not yet attached to a role. Paging and sorting come from STARTROW,
    // ENDROW, SORTEDBY and SORTORDER in configParams; defaults are rows 1 to -1 sorted by Display
    // Name ascending.
    @Override
    public List<User> previewDynamicUserMembership(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams)
            throws ValidationFailedException, AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "previewDynamicUserMembership";
        String targetEntity = "User";
        String targetRelationship = "RoleUser";
        List<User> users = new ArrayList<User>();
        SearchCriteria obligation = null;
        SearchCriteria activeUsers = null;
        boolean isFromRuleEngine = false;

        // The mere presence of the fromRuleEngine key, whatever its value, skips validation,
        // access checks, the active-users filter and attribute mapping.
        if(null != configParams && configParams.containsKey("fromRuleEngine"))
            isFromRuleEngine = true;

        // The block below prepares attributes and rule for ordinary callers.
        if(!isFromRuleEngine) {
            if (retAttrs == null || retAttrs.size() == 0)
                retAttrs = RoleManagerUtils.getEntityAttributes(targetEntity);
    
            try {
                // Validation runs against User through the RoleUser relation; failure is reported
                // with the role key as error data.
                RoleManagerUtils.validateSearchAttributes(null, retAttrs, configParams, "User", true,
                        "RoleUser");
            } catch (Exception e) {
                String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
                RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
                String message = LRB.DEFAULT.getString(errorCode);
                Serializable[] errorData = new String[] { roleKey };
                RoleMemberException rme = new RoleMemberException(e);
                rme.setErrorCode(errorCode);
                rme.setErrorData(errorData);
                rme.setErrorMessage(message);
                throw rme;
            }
    
            if(!retAttrs.contains("usr_key"))
                retAttrs.add("usr_key");
            // The role is resolved and checked for VIEW_SEARCH only when a key was given.
            if(roleKey != null) {
                try {
                    Utils.getEntityId("Role", roleKey, false);
                } catch(Exception e) {
                	throw new RoleMemberException(e.getMessage(), e);
                }
            }
    
            if (roleKey != null)
                hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
            if (retAttrs.isEmpty()) {
                RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                return users;
            }
    
            // Only active users can match the preview.
            activeUsers = RoleManagerUtils.appendActiveUsersCriteria(null, true);
            // The rule is converted to User entity attributes before the active-users condition is
            // ANDed into it.
            userMembershipRule = SearchRuleUtils.convertRuleForEntityAttrs(userMembershipRule, "User");
            userMembershipRule = SearchRuleUtils.addSearchCriteria(userMembershipRule, activeUsers,
                    SearchCriteria.Operator.AND);
    
            String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
            if (retAttrs.contains(pwdAttr)) {
                retAttrs.remove(pwdAttr);
            }
        }
        try {

            // The preview uses the RoleUser relation's Previewable capability from the entity
            // manager.
            Previewable previewable = (Previewable)m_entityManager.getRelationCapability(targetRelationship, Previewable.class);
            // Return attributes are mapped from logical names to physical columns for the
            // provider.
            Set<String> lookupablePhysicalAttrs = RoleManagerUtils.mapAttributes2Columns(targetEntity, retAttrs);
            // The rule itself is converted from logical to physical attributes as well.
            userMembershipRule = SearchRuleUtils.convertSearchRuleLogToPhy(userMembershipRule, targetEntity);
            List<SearchRule> userMembershipRules = new ArrayList<SearchRule>();

            // With an LDAP provider the rule searches the whole subtree.
            if (OIMEnv.isLDAPDataProvider()) {
                userMembershipRule.setSearchDepth(SearchRule.SearchDepth.SUBTREE_SCOPE);
                userMembershipRules.add(userMembershipRule);
            } else
                userMembershipRules.add(userMembershipRule);

            // Row bounds default to 1 and -1 and sorting to Display Name ascending.
            long minIndex = 1, maxIndex = -1;
            Navigatable.SortOrder order = Navigatable.SortOrder.ASCENDING;
            String sortedby= "Display Name"; // default

            // A bad value in the paging or sort parameters is logged and the defaults are kept for
            // anything not yet set.
            if (configParams != null && configParams.size() > 0) {
                try {
                    if (configParams.get("STARTROW") != null && !configParams.get("STARTROW").toString().equals(""))
                        minIndex = RoleManagerUtils.extractLongFromObject(configParams.get("STARTROW"));
                    if (configParams.get("ENDROW") != null && !configParams.get("ENDROW").toString().equals(""))
                        maxIndex = RoleManagerUtils.extractLongFromObject(configParams.get("ENDROW"));
                    if (configParams.get("SORTEDBY") != null && !configParams.get("SORTEDBY").toString().equals(""))
                        sortedby = configParams.get("SORTEDBY").toString();
                    // SORTORDER must be one of the Searchable.SortOrder constants; any other value
                    // keeps ascending order.
                    if (configParams.get("SORTORDER") != null && !configParams.get("SORTORDER").toString().equals("")) {
                        if (configParams.get("SORTORDER") == Searchable.SortOrder.ASCENDING)
                            order = Navigatable.SortOrder.ASCENDING;
                        else if (configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING)
                            order = Navigatable.SortOrder.DESCENDING;
                    }
                } catch(Exception e) {
                    if (RoleManagerUtils.isLoggable(Level.FINE))
                        RoleManagerUtils.logger(Level.FINE, this.getClass().getName(), METHOD_NAME,
                                "Error while setting search configuration parameters", e);
                    RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                            "IAM-3051203", e.getMessage());
                }
            }
            // The sort attribute is mapped to its physical column, like the return attributes.
            sortedby = RoleManagerUtils.mapAttribute2Column(targetEntity, sortedby);
            // The obligation argument is null here; the caller's scope is not added to the
            // preview.
            RelationshipNavigateResult result = previewable.navigatePreview(userMembershipRules, 
                    obligation, lookupablePhysicalAttrs, 1, minIndex, maxIndex, sortedby, order);
            // A provider failure is thrown as RoleMemberException with the provider's reason.
            if (result.getStatus() == ProviderResult.Status.FAILURE) {
                Throwable e = result.getReason();
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                throw new RoleMemberException(e);
            }

            // Each relation key becomes a User; its attributes are mapped back from columns to
            // logical names.
            for (String key: result.getRelationList()) {
                // attributes are not mapped for rule engine callers
                HashMap<String, Object> logicalAttrs = null;
                if(!isFromRuleEngine) {
                    HashMap<String, Object> physicalAttrs = (HashMap<String, Object>) result.getRelationData().get(key);
                    logicalAttrs = RoleManagerUtils.mapColumns2Attributes(targetEntity, physicalAttrs);
                }
                // Rule-engine callers receive users with null attribute maps.
                users.add(new User(key, logicalAttrs));
            }

        } catch(Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(users.size()));
        return users;
    }

    // Compares a role's current dynamic members with the users a proposed rule would match, and
    // returns three lists under "Would Be Added", "Would Be Removed" and "Would Be Retained". Both
    // lookups run unpaged; the STARTROW and ENDROW in configParams are then applied to each list
    // separately.
    @Override
    public Map<String, List<User>> previewDynamicUserMembershipChanges(String roleKey,
                               SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams) throws ValidationFailedException,
                               AccessDeniedException, RoleMemberException, UserSearchException {

         // by default return only the user key
         if (retAttrs == null) {
            retAttrs = new HashSet<String>();
            retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
         }
        // The map receives all three keys, each with a list that may be empty.
        Map<String, List<User>> result = new HashMap<String, List<User>>(2);

        // Both lookups go through the internal service, so their own access checks apply.
        RoleManagerInternal rmi = getRoleManagerInternal();

        // set start row = 1 & end row = -1 to get a list of all the members; Filter will be applied later
        Map<String, Object> sortParams = null;
        // The caller's parameters are copied, so forcing row bounds does not change the caller's
        // map.
        if(configParams != null) {
            sortParams = new HashMap<String, Object>(configParams);
            sortParams.put("STARTROW", 1);
            sortParams.put("ENDROW", -1L);
        }
        
        List<User> currentMembers = new ArrayList<User>();
        // A null role key means a rule not yet attached to a role, which has no current members.
        if(roleKey != null) {
            currentMembers = rmi.getDynamicRoleMembers(roleKey, retAttrs, sortParams);
        }

        // The preview is asked for every row with Integer.MAX_VALUE as its upper bound.
        if(configParams != null) {
            sortParams.put("ENDROW", Integer.MAX_VALUE);
        }
        List<User> wouldBeMembers = rmi.previewDynamicUserMembership(roleKey, userMembershipRule,
                                                                retAttrs, sortParams);       
        // Only IDs are compared; the User objects are picked back out of the full lists
        // afterwards.
        List<String> currentMemberIds = new ArrayList<String>();
        for(User user: currentMembers)
            currentMemberIds.add(user.getEntityId());
        List<String> wouldBeMemberIds = new ArrayList<String>();
        for(User user: wouldBeMembers)
            wouldBeMemberIds.add(user.getEntityId());

        // intersection holds users in both lists; the casts below require the collections from
        // CollectionUtils to be ArrayLists.
        Collection<String> intersection = CollectionUtils.intersection(currentMemberIds, wouldBeMemberIds);
        // Users the rule would add: matched by the new rule but not members now.
        Collection<String> addedIds = CollectionUtils.subtract(wouldBeMemberIds, intersection);
        // Users the rule would remove: members now but not matched by the new rule.
        Collection<String> removedIds = CollectionUtils.subtract(currentMemberIds, intersection);
        
        List<User> membersToAdd = new ArrayList<User>();
        List<User> membersToRemove = new ArrayList<User>();
        List<User> membersToRetain = new ArrayList<User>();
        // Shared by the three blocks; each block sets it again from configParams when parameters
        // were given.
        int start = 0;
        
        // Example: 10 added IDs with STARTROW 3 and ENDROW 5 give start 2 and end 5, so
        // subList(2,5) keeps the 3rd to 5th IDs.
        if(!addedIds.isEmpty()) {
            int end = addedIds.size();
            if(configParams != null) {
                // STARTROW and ENDROW in configParams must be Integer here, since they are cast
                // directly.
                start = getMinIndexFromConfigParams(start, configParams);
                end = getMaxIndexFromConfigParams(end, configParams);
                // ENDROW beyond the list is clipped to its size.
                if(end > addedIds.size())
                    end = addedIds.size();
            }
            // A start past the end of the list leaves that list empty.
            if(start < addedIds.size()) {
                // Users are then picked from wouldBeMembers in that list's order, not in the
                // page's order.
                addedIds=((ArrayList)addedIds).subList(start, end);
                
                for(User user: wouldBeMembers) {
                    if(addedIds.contains(user.getEntityId()))
                        membersToAdd.add(user);
                } 
            }
        }

        // Same paging as above, applied to the removed IDs and picking users from the current
        // members.
        if(!removedIds.isEmpty()) {
            int end = removedIds.size();
            if(configParams != null) {
                start = getMinIndexFromConfigParams(start, configParams);
                end = getMaxIndexFromConfigParams(end, configParams);
                if(end > removedIds.size())
                    end = removedIds.size();
            }
            if(start < removedIds.size()) {
                removedIds=((ArrayList)removedIds).subList(start, end);
                for(User user: currentMembers) {
                    if(removedIds.contains(user.getEntityId()))
                        membersToRemove.add(user);
                } 
            }
        }

        // Same paging, applied to the retained IDs and picking users from the current members.
        if(!intersection.isEmpty()) {
            int end = intersection.size();
            if(configParams != null) {
                start = getMinIndexFromConfigParams(start, configParams);
                end = getMaxIndexFromConfigParams(end, configParams);
                if(end > intersection.size())
                    end = intersection.size();
            }
            if(start < intersection.size()) {
                intersection=((ArrayList)intersection).subList(start, end);
                for(User user: currentMembers) {
                    if(intersection.contains(user.getEntityId()))
                        membersToRetain.add(user);
                } 
            }
        }
        // The key strings are fixed; callers read the lists by these names.
        result.put("Would Be Added", membersToAdd);
        result.put("Would Be Removed", membersToRemove);
        result.put("Would Be Retained", membersToRetain);

        return result;
    }

    // Turns the 1-based STARTROW into a 0-based list index; without STARTROW the given default is
    // used. Example: STARTROW 1 gives 0, and a default of 0 stays 0.
    private int getMinIndexFromConfigParams(int defaultValue, Map<String, Object> configParams) {
        int minIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            if (configParams.get("STARTROW") != null && !configParams.get("STARTROW").toString().equals(""))
                minIndex = (Integer) configParams.get("STARTROW");
        }
        // Only positive values are decremented, so 0 stays 0.
        if (minIndex > 0)// to begin with 0 always
            minIndex--;
        return minIndex;
    }

    // Returns ENDROW or the default; it is used as the exclusive end of subList, so a 1-based
    // inclusive ENDROW of 5 covers rows 1 to 5.
    private int getMaxIndexFromConfigParams(int defaultValue, Map<String, Object> configParams) {
        int maxIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            if (configParams.get("ENDROW") != null && !configParams.get("ENDROW").toString().equals(""))
                maxIndex = (Integer) configParams.get("ENDROW");
        }
        return maxIndex;
    }
  
  
  /**
   * This method checks search access on user management.
   * @return SearchCriteria , a scope that will be applied to each search that will be made on user management
   */
  private SearchCriteria hasAccessUserManager(Set<String> retAttrs)
    throws AccessDeniedException
  {
    // modify retAttributes according to attributes oblications
    EntityDefinition ed = null;
    // Reads the User entity definition, whose attribute names are the allowed set when no
    // attribute obligation applies.
    try
    {
      EntityManager m_entityMgr = Platform.getService(EntityManager.class);
      ed = m_entityMgr.getEntityDefinition("User");
    }
    catch (Exception e)
    {}
    Set<String> allEntityAttrs = ed.getAttributeNames();
    Set<String> allowedAttrs = new HashSet<String>();
    // The check is made for the logged-in user's key from the context.
    String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    
    //verify that the logged in user may view and search users
    AuthorizationService authzService = Platform.getService(AuthorizationService.class);
    // Access is asked for VIEW_SEARCH on the USER resource.
    AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.USER, PolicyConstants.UserActions.VIEW_SEARCH);
    
    // A denial raises AccessDeniedException with IAM-3054126.
    if(!authzResult.isAllowed()){
        String message = LRB.DEFAULT.getString("IAM-3054126");
        LogSupport.LOGGER.logp(java.util.logging.Level.FINE, getClass().getName(), "search", message);
        AccessDeniedException ade = new AccessDeniedException(message );
        ade.setErrorCode("IAM-3054126");
        throw ade;
    }
    
    // An attribute obligation narrows the requested attributes to the allowed ones. Example:
    // requested {usr_key, First Name, Email} with only usr_key and First Name allowed leaves
    // {usr_key, First Name}.
    AttributeObligation attributeObligation = (AttributeObligation)authzResult.getObligation(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION.getId());
    if (attributeObligation != null)
    {
      // The obligation is asked about a copy of the requested attributes.
      Set<String> lookupableAttrs = new HashSet<String>(retAttrs);
      //get allowed attributes according to attribute oblications.
      allowedAttrs = new HashSet<String>(attributeObligation.getAllowedAttributes(new ArrayList<String>(), new ArrayList<String>(lookupableAttrs)));
    } else {
      //there is no allowed attributes obligation then all attributes are allowed.
      allowedAttrs.addAll(allEntityAttrs);
    }
    //the allowed attributes to retrieve.
    retAttrs.retainAll(allowedAttrs);
    // modify filters according to scope oblication
    ScopeObligation orgScopeObligation = (ScopeObligation) authzResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
    // The organization-scope obligation, when present, supplies a search criterion.
    SearchCriteria orgScopeCriteria = null;
    if (orgScopeObligation != null)
    {
      orgScopeCriteria = orgScopeObligation.getSearchCriteria();
    }
    
    // The management-scope obligation, when present, supplies a search criterion too.
    ScopeObligation mgmtScopeObligation = (ScopeObligation) authzResult.getObligation(PolicyConstants.Obligations.MANAGEMENT_SCOPE.getId());
    SearchCriteria mgmtScopeCriteria = null;
    if (mgmtScopeObligation != null)
    {
      mgmtScopeCriteria = mgmtScopeObligation.getSearchCriteria();
    }
    
    // Both scopes present are ORed; otherwise the one present is used, or null when neither is.
    SearchCriteria scopeCriteria;
    if((orgScopeCriteria != null) && (mgmtScopeCriteria != null)){
      scopeCriteria =  new SearchCriteria(orgScopeCriteria, mgmtScopeCriteria, SearchCriteria.Operator.OR);
    }
    else if(mgmtScopeCriteria != null){
      scopeCriteria =  mgmtScopeCriteria;
    }else
    {
      scopeCriteria =  orgScopeCriteria;
    }
    
    return scopeCriteria;
  }
  
  /**
   * Creates a role through the unified service.
   * @param role
   * @param intent
   * @return the result of the create operation
   * @throws RoleCreateException
   * @throws AccessDeniedException
   * @throws ValidationFailedException
   * @throws RoleAlreadyExistsException
   */
  private OperationResult create(
      Role role,
      final OIMService.Intent intent)
      throws RoleCreateException,
      AccessDeniedException,
      ValidationFailedException,
      RoleAlreadyExistsException
  {
    // Builds the create request data from the trimmed role and submits it with the given intent.
    // Creation failures are sorted into RoleAlreadyExistsException, ValidationFailedException, the
    // authorization exception for CREATE, or RoleCreateException.
    final String METHOD_NAME = "create";
    final String OPERATION = "CREATE";
    final String ENTITY = "Role";
    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

    //Prepare request data
    //Strip the leading and trailing spaces from the role
    role = removeLeadingAndTrailingSpacesFromRole(role);   
    
    // Built under the "Create Role" operation name.
    RequestData requestData = null;
    try
    {
      requestData = Utils.prepareRequestData(
        role,
        "Create Role");
    }
    catch (RequestServiceException rse)
    {
      // Request-building errors keep their message, code and data in a RoleCreateException.
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), rse);
      final RoleCreateException rce = new RoleCreateException(rse);
      rce.setErrorMessage(rse.getErrorMessage());
      rce.setErrorCode(rse.getErrorCode());
      rce.setErrorData(rse.getErrorData());
      throw rce;

    }catch(oracle.iam.platform.kernel.ValidationFailedException vfe) {
    	// Validation failures while building the request keep their code and data.
    	RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
  	        RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), vfe);
  	      ValidationFailedException exception = new ValidationFailedException(vfe.getMessage(), vfe, vfe.getErrorCode());
  	      exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));
  	      throw exception;
    }
    // Used for logging only; a missing name is logged as the text "null".
    final String name = String.valueOf(role.getAttribute(RoleManagerConstants.ROLE_NAME));
    RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.CREATE_PARAMS.getId(), role);
    OperationResult result = null;
    try
    {
      RoleManagerUtils.logger(Level.FINER, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[]
        {
          OPERATION, ENTITY, name
        });
      // Goes through this class's invokeUnifiedService, which calls doOperation on the OIMService.
      result = invokeUnifiedService(requestData, intent);
      RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[]
        {
          OPERATION, result.getOperationStatus()
        });
    }
    catch (oracle.iam.platform.kernel.ValidationFailedException e)
    {
    	oracle.iam.platform.kernel.ValidationFailedException ve = e;
	      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
	        RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), ve);
	      String errCode = ve.getErrorCode();
	      // The three name-exists validation codes become RoleAlreadyExistsException; any other
	      // validation code becomes ValidationFailedException with its data as parameters.
	      if(errCode.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS.getId()) ||
	    		  errCode.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS_HIERARCHY.getId()) ||
	    		  errCode.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS_NAMESPACE.getId())) {
	    	  throw new RoleAlreadyExistsException(e.getMessage(), e);
	      } else {
	    	  ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
	          exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
	          throw exception;
	      }
    }
    catch (OIMServiceException ose)
    {
      String code = ose.getErrorCode();

      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);
      //Catch AuthorizationFailedException
      if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code))
      {
        // IAM-2050140 and IAM-2050141 are rethrown through createAuthzException for the CREATE
        // action.
        throw createAuthzException(PolicyConstants.RoleActions.CREATE.getId(), ose);
      }else if("IAM-2040450".equals(code))
      {
        // IAM-2040450 becomes RoleAlreadyExistsException, with its code replaced by
        // ROLE_WITH_NAME_EXISTS.
        RoleAlreadyExistsException raee= new RoleAlreadyExistsException(ose.getMessage(), ose);
        raee.setErrorCode(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS.getId());
        raee.setErrorMessage(ose.getErrorMessage());
        raee.setErrorData(ose.getErrorData());
        throw raee;
      }
      // Every other service code becomes RoleCreateException with its message, code and data.
      final RoleCreateException rce = new RoleCreateException(ose
        .getMessage(), ose);
      rce.setErrorMessage(ose.getErrorMessage());
      rce.setErrorCode(ose.getErrorCode());
      rce.setErrorData(ose.getErrorData());
      throw rce;

    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
      throw new RoleCreateException(e.getMessage(), e);
    }
    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result
      .getOperationStatus());
    return result;

  }

  /**
   * Modifies the given roles through the unified service.
   * @param roleKeys
   * @param role
   * @param intent
   * @return the result of the modify operation
   * @throws ValidationFailedException
   * @throws AccessDeniedException
   * @throws RoleModifyException
   * @throws NoSuchRoleException
   */
  private OperationResult modify(final Set<String> roleKeys,
      Role role,
      final OIMService.Intent intent)
      throws ValidationFailedException,
      AccessDeniedException,
      RoleModifyException,
      NoSuchRoleException
  {
    // Builds the modify request for the resolved roles and submits it with the given intent.
    // Failures are sorted into ValidationFailedException, the authorization exception for MODIFY,
    // NoSuchRoleException or RoleModifyException.
    final String METHOD_NAME = "modify";
    final String OPERATION = "MODIFY";
    final String ENTITY = "Role";
    //Prepare request data

    //Strip the leading and trailing spaces from the role
    role = removeLeadingAndTrailingSpacesFromRole(role);
    
    // Any resolution failure becomes NoSuchRoleException before the request is built.
    EntityIds roleEntityIds = null;
    try {
      roleEntityIds = Utils.getEntityIds(
          "Role", roleKeys, false);
    } catch (Exception e) {
      throw new NoSuchRoleException(e.getMessage(), e);
    }
    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
    RequestData requestData = null;
    try
    {
      // Only the keys that resolved are placed in the request, under the "Modify Role" operation
      // name.
      requestData = Utils.prepareRequestData(
          roleEntityIds.getValidIds(),
          role,
          "Modify Role");
    }
    catch (RequestServiceException rse)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), rse);
      final RoleModifyException rme = new RoleModifyException(rse);
      rme.setErrorMessage(rse.getErrorMessage());
      rme.setErrorCode(rse.getErrorCode());
      rme.setErrorData(rse.getErrorData());
      throw rme;

    }catch(oracle.iam.platform.kernel.ValidationFailedException vfe) {
    	RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
    	        RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), vfe);
    	      ValidationFailedException exception = new ValidationFailedException(vfe.getMessage(), vfe, vfe.getErrorCode());
    	      exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));
    	      throw exception;
    }
    RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(), role);

    OperationResult result = null;
    try
    {
      RoleManagerUtils.logger(Level.FINER, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[]
        {
          OPERATION, ENTITY, roleKeys
        });
      // Uses Utils.invokeUnifiedService directly rather than this class's override.
      result = Utils.invokeUnifiedService(requestData, intent);
      RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[]
        {
          OPERATION, result.getOperationStatus()
        });
    }
    catch (oracle.iam.platform.kernel.ValidationFailedException e)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
      ValidationFailedException exception = new ValidationFailedException(e
        .getMessage(), e, e.getErrorCode());
      exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
      throw exception;
    }
    catch (OIMServiceException ose)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);
      String code = ose.getErrorCode();
      //Catch AuthorizationFailedException
      if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code))
      {
        throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(), ose);
      }else if("IAM-2040451".equals(code))
      {
        // IAM-2040451 becomes NoSuchRoleException, with its code replaced by NO_SUCH_ROLE_EXISTS.
        NoSuchRoleException nsre = new NoSuchRoleException(ose.getMessage(), ose);
        nsre.setErrorCode(RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS.getId());
        nsre.setErrorMessage(ose.getErrorMessage());
        nsre.setErrorData(ose.getErrorData());
        throw nsre;
      }
      // Every other service code becomes RoleModifyException with its message, code and data.
      final RoleModifyException rme = new RoleModifyException(ose.getMessage(),
        ose);
      rme.setErrorMessage(ose.getErrorMessage());
      rme.setErrorCode(ose.getErrorCode());
      rme.setErrorData(ose.getErrorData());
      throw rme;
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
      // Any other failure during submission is reported as NoSuchRoleException.
      throw new NoSuchRoleException(e.getMessage(), e);
    }
    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result
      .getOperationStatus());
    return result;

  }

  private OperationResult delete(final Set<String> roleKeys,
                                final OIMService.Intent intent)
                                throws ValidationFailedException,
                                AccessDeniedException,
                                RoleDeleteException,
                                NoSuchRoleException
                                {
   // Delete with forceUnlink false.
   return delete(roleKeys, intent, false);
  }
  
  
  // Builds the delete request for the resolved roles, with an empty Role as its body and the
  // forceUnlink flag added, and submits it with the given intent. Failures are sorted into
  // ValidationFailedException, the authorization exception for DELETE, NoSuchRoleException or
  // RoleDeleteException.
  private OperationResult delete(
      final Set<String> roleKeys,
      final OIMService.Intent intent, 
      final boolean forceUnlink)
      throws ValidationFailedException,
      AccessDeniedException,
      RoleDeleteException,
      NoSuchRoleException
  {
    final String METHOD_NAME = "delete";
    final String OPERATION = "DELETE";
    final String ENTITY = "Role";
    //Prepare request data
    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
    
    // Any resolution failure becomes NoSuchRoleException before the request is built.
    EntityIds roleEntityIds = null;
    try {
      roleEntityIds = Utils.getEntityIds(
          "Role", roleKeys, false);
    } catch (Exception e) {
      throw new NoSuchRoleException(e.getMessage(), e);
    }
    
    RequestData requestData = null;
    // A delete carries no attribute changes, so the Role body is empty.
    Role role = new Role(new HashMap<String, Object>());
    OperationResult result = null;
    
    try
    {
      requestData = Utils.prepareRequestData(roleEntityIds.getValidIds(),
    		  role, "Delete Role");
      // forceUnlink is recorded in the request data after it is built.
      Utils.populateForceUnlink(requestData, forceUnlink);
    }
    catch (RequestServiceException rse)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), rse);
      final RoleDeleteException rde = new RoleDeleteException(rse);
      rde.setErrorMessage(rse.getErrorMessage());
      rde.setErrorCode(rse.getErrorCode());
      rde.setErrorData(rse.getErrorData());
      throw rde;

    }catch(oracle.iam.platform.kernel.ValidationFailedException vfe) {
    	RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
   	        RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), vfe);
   	      ValidationFailedException exception = new ValidationFailedException(vfe.getMessage(), vfe, vfe.getErrorCode());
   	      exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));
   	      throw exception;
    }

    try
    {
      // Only the first requested key is written to the log.
      RoleManagerUtils.logger(Level.FINER, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[]
        {
          OPERATION, ENTITY, roleKeys.iterator().next()
        });
      result = Utils.invokeUnifiedService(requestData, intent);
      RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[]
        {
          OPERATION, result.getOperationStatus()
        });
    }
    catch (oracle.iam.platform.kernel.ValidationFailedException e)
    {
    	oracle.iam.platform.kernel.ValidationFailedException ve = e;
	      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
	        RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), ve);
	      // The CANNOT_FIND_ROLES validation code becomes NoSuchRoleException; any other code
	      // becomes ValidationFailedException.
	      if(ve.getErrorCode().equals(RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLES.getId()))
	      {
	    	  throw new NoSuchRoleException(e.getMessage(), e);
	      } else {
	    	  ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
		      exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
		      throw exception;
	      }
    }
    catch (OIMServiceException ose)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);
      String code = ose.getErrorCode();
      //Catch AuthorizationFailedException
      if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code))
      {
        // IAM-2050140 and IAM-2050141 are rethrown through createAuthzException for the DELETE
        // action.
        throw createAuthzException(PolicyConstants.RoleActions.DELETE.getId(), ose);
      }else if("IAM-2040452".equals(code))
      {
        // IAM-2040452 becomes NoSuchRoleException, with its code replaced by NO_SUCH_ROLE_EXISTS.
        NoSuchRoleException nsre = new NoSuchRoleException(ose.getMessage(), ose);
        nsre.setErrorCode(RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS.getId());
        nsre.setErrorMessage(ose.getErrorMessage());
        nsre.setErrorData(ose.getErrorData());
        throw nsre;
      }
      // Every other service code becomes RoleDeleteException with its message, code and data.
      RoleDeleteException rde = new RoleDeleteException(ose.getMessage(), ose);
      rde.setErrorMessage(ose.getErrorMessage());
      rde.setErrorCode(ose.getErrorCode());
      rde.setErrorData(ose.getErrorData());
      throw rde;
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
      // Any other failure during submission is reported as NoSuchRoleException.
      throw new NoSuchRoleException(e.getMessage(), e);
    }
    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result
      .getOperationStatus());
    return result;
  }
  
  /* (non-Javadoc)
   * @see oracle.iam.identity.rolemgmt.api.RoleManager#grantRole(java.lang.String, java.lang.Object, java.lang.String, java.lang.Object)
   */
  @Override
  public RoleManagerResult grantRole(
      final String roleAttibuteName,
      final Object roleAttributeValue,
      final String userAttributeName,
      final Object userAttributeValue)
    throws ValidationFailedException, AccessDeniedException,
    RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException,
    NoSuchUserException
  {
    // Attribute-based direct grant without relationship attributes.
    return grantRole(roleAttibuteName, roleAttributeValue,
      userAttributeName, userAttributeValue, null);
  }

  /* (non-Javadoc)
   * @see oracle.iam.identity.rolemgmt.api.RoleManager#grantRole(java.lang.String, java.util.Set)
   */
  @Override
  public RoleManagerResult grantRole(final String roleKey,
      final Set<String> userKeys)
    throws ValidationFailedException,
    AccessDeniedException,
    RoleGrantException
  {
    // The null is cast to HashMap so the Set and Map overload is chosen; it grants with policy
    // evaluation on and no relationship attributes.
    return grantRole(roleKey, userKeys, (HashMap<String, Object>) null);
  }

  /* (non-Javadoc)
   * @see oracle.iam.identity.rolemgmt.api.RoleManager#grantRole(java.lang.String, java.util.Set, boolean)
   */
  @Override
  public RoleManagerResult grantRole(final String roleKey, final Set<String> userKeys, final boolean evaluatePolicies)
  throws ValidationFailedException,
  AccessDeniedException,
  RoleGrantException
  {
    // Same as above with the caller's policy-evaluation flag.
    return grantRole(roleKey, userKeys, (HashMap<String, Object>) null, evaluatePolicies);
  }
  /* (non-Javadoc)
   * @see oracle.iam.identity.rolemgmt.api.RoleManager#grantRoleRequest(java.lang.String, java.lang.Object, java.lang.String, java.lang.Object)
   */
  @Override
  public String grantRoleRequest(
      final String roleAttibuteName,
      final Object roleAttributeValue,
      final String userAttributeName,
      final Object userAttributeValue) throws ValidationFailedException,
      AccessDeniedException,
      RoleGrantException,
      SearchKeyNotUniqueException,
      NoSuchRoleException,
      NoSuchUserException
  {
    // Attribute-based grant request without relationship attributes.
    return grantRoleRequest(roleAttibuteName, roleAttributeValue,
      userAttributeName, userAttributeValue, null);
  }

  /* (non-Javadoc)
   * @see oracle.iam.identity.rolemgmt.api.RoleManager#grantRoleRequest(java.lang.String, java.util.Set)
   */
  @Override
  public String grantRoleRequest(
      final String roleKey,
      final Set<String> userKeys)
      throws ValidationFailedException,
      AccessDeniedException, RoleGrantException
  {
    // An empty map rather than null, so the request carries one empty attribute map.
    return grantRoleRequest(roleKey, userKeys, new HashMap<String, Object>());
  }

  /* (non-Javadoc)
   * @see oracle.iam.identity.rolemgmt.api.RoleManager#grantRoles(java.lang.String, java.util.Set)
   */
  @Override
  public RoleManagerResult grantRoles(
      final String userKey,
      final Set<String> roleKeys)
      throws ValidationFailedException,
      AccessDeniedException, RoleGrantException
  {
    // Direct grant of several roles to one user without relationship attributes.
    return grantRoles(userKey, roleKeys, null);
  }

    /**
     * Raises a request to grant the given roles to a user, without relationship attributes.
     */
    @Override
    public String grantRolesRequest(String userKey, Set<String> roleKeys) throws ValidationFailedException,
            AccessDeniedException, RoleGrantException {
        // Grant request for several roles without relationship attributes.
        return grantRolesRequest(userKey, roleKeys, null);
    }

    /**
     * Returns the relationship attributes of a pending role grant. When no pending
     * grant is found but the role is directly granted, an empty grant is returned.
     */
    @Override
    public Relationship getPendingRoleUserRelationshipAttributes(String roleKey, String userKey, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException {
        // Reads the attributes of a pending grant. When the pending relation cannot be read but
        // the user holds the role directly, an empty RoleGrant is returned instead; otherwise the
        // read failure becomes NoSuchRoleGrantException.
        String METHOD_NAME = "getRoleGrantDetails";
        String ENTITY = "PendingRoleUser";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleKey, userKey});
        // With no attributes requested, the PendingRoleUser relation's attributes are used;
        // missing metadata fails the lookup.
        if (retAttrs == null || retAttrs.size() == 0) {
            retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
            if (retAttrs == null) {
                String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleGrantLookupException rgle = new RoleGrantLookupException(message);
                rgle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rgle;
            }
        }
        // VIEW_SEARCH on the role is checked before the pending relation is read.
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        Relationship roleGrant = null;
        try {
            // A failure here, including a missing pending grant, is handled by the fallback below.
            roleGrant = RoleManagerUtils.getPendingRoleGrantRelation(roleKey, userKey, retAttrs);
        } catch (Exception e) {
            try {
                // Only a direct grant counts for the fallback; if the user does not hold the role
                // directly, the original read failure is reported.
                if (!isRoleGranted(roleKey, userKey, false)) {
                    throw new NoSuchRoleGrantException(e);
                }
            } catch (UserMembershipException ex) {
                throw new NoSuchRoleGrantException(e);
            }
            // The fallback grant has no attributes, so it has no pending start date;
            // isPendingRoleGrant relies on that to answer false.
            roleGrant = new RoleGrant(roleKey, userKey, new HashMap());
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleGrant);
        return roleGrant;
    }

    /**
     * Raises a request to modify the relationship attributes of a pending role grant.
     */
    @Override
    public String setPendingRoleUserRelationshipAttributesRequest(String roleKey, String userKey,
            Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException,
            RoleGrantException, NoSuchRoleGrantException {
        // Raises a request to change the attributes of a pending grant of one role to one user;
        // returns the request ID.
        Set<String> roleKeys = new HashSet<String>(1);
        roleKeys.add(roleKey);
        List<String> userKeys = new ArrayList<String>(1);
        userKeys.add(userKey);
        // Non-serializable values are dropped silently; null values are kept.
        List<Map<String, Serializable>> relationshipAttrsList = new ArrayList<Map<String, Serializable>>();
        Map<String, Serializable> relAttrs = new HashMap<String, Serializable>();
        if (relationshipAttrs != null && !relationshipAttrs.isEmpty()) {
            for (String key : relationshipAttrs.keySet()) {
                // values that cannot be serialized are left out of the request
                if (relationshipAttrs.get(key) != null && !(relationshipAttrs.get(key) instanceof Serializable)) {
                    continue;
                }
                relAttrs.put(key, (Serializable) relationshipAttrs.get(key));
            }
        }
        relationshipAttrsList.add(relAttrs);
        // Submitted with the REQUEST intent under the MODIFYGRANT model rather than ASSIGNROLES.
        return grantRoles(roleKeys, userKeys, relationshipAttrsList, OIMService.Intent.REQUEST, "MODIFYGRANT")
                .getRequestID();
    }

    /**
     * Modifies the relationship attributes of a pending role grant.
     */
    @Override
    public RoleManagerResult setPendingRoleUserRelationshipAttributes(String roleKey, String userKey,
            Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException,
            RoleGrantUpdateException, NoSuchRoleGrantException {
        // Changes the attributes of a pending grant directly through a MODIFY orchestration. Both
        // keys must resolve and the caller needs both ADD_MEMBERS and DELETE_MEMBERS on the pair.
        String METHOD_NAME = "setPendingRoleUserRelationshipAttributes";
        String OPERATION = "MODIFY";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        String validUserEntityId = null;
        try {
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleGrantException(e.getMessage(), e);
        }
        try {
            validUserEntityId = Utils.getEntityId("User", userKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleGrantException(e.getMessage(), e);
        }
        // Both member actions must be allowed; either denial stops the change.
        hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
                validRoleEntityId, PolicyConstants.RoleActions.ADD_MEMBERS);
        hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
                validRoleEntityId, PolicyConstants.RoleActions.DELETE_MEMBERS);
        // Built from the keys as passed, not the resolved IDs.
        Orchestration orch = RoleManagerUtils.getPendingRoleGrantOrchestration(roleKey, userKey, OPERATION, true);
        // The caller's attribute map becomes the orchestration parameters.
        RoleManagerUtils.addParameters(orch, relationshipAttrs);
        orch.setTargetUserIds(new String[]{userKey});
        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                    new Object[]{OPERATION, orchResult.getResult()});
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            // A validation failure keeps its code, but its error data is not copied into
            // parameters here.
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantUpdateException(e.getMessage(), e);
        }
        // An orchestration that returned but reports failure is thrown as
        // RoleGrantUpdateException.
        RoleGrantUpdateException rgue = (RoleGrantUpdateException) checkOrchResult(orchResult, METHOD_NAME,
                new RoleGrantUpdateException());
        if (rgue != null) {
            throw rgue;
        }
        result = getRoleManagerResult(orchResult);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }

    /**
     * Tells whether the user has a pending grant of the role, that is a grant
     * with a pending start date.
     */
    @Override
    public boolean isPendingRoleGrant(String roleKey, String userKey) throws AccessDeniedException,
            UserMembershipException {
        // Tells whether a user's grant of a role is still pending: true only when the pending
        // relationship carries a start date. A null key gives false without any check.
        String METHOD_NAME = "isPendingRoleGrant";
        if (roleKey != null && userKey != null) {
            RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleKey, userKey});
            boolean isPendingRoleGrant = false;
            // Existence checks on both keys run only when authorization checks are not skipped.
            if (!skipAuthorizationCheck()) {
                try {
                    Utils.getEntityId("Role", roleKey, false);
                } catch (Exception e) {
                    throw new UserMembershipException(e.getMessage(), e);
                }
                try {
                    Utils.getEntityId("User", userKey, false);
                } catch (Exception e) {
                    throw new UserMembershipException(e.getMessage(), e);
                }
            }
            if (!skipAuthorizationCheck()) {
                // users may always look at their own grants
                String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
                if (!loggedUserKey.equals(userKey)) {
                    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
                }
            }
            // Read through the internal service; for a plain direct grant this returns an empty
            // grant with no start date.
            try {
                Relationship r = getRoleManagerInternal()
                        .getPendingRoleUserRelationshipAttributes(roleKey, userKey, null);
                // Only the presence of a start date marks the grant as pending; its value is not
                // compared with the current time.
                if (r.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE) != null) {
                    isPendingRoleGrant = true;
                }
            } catch (NoSuchRoleGrantException e) {
                // No pending and no direct grant means false rather than an error.
                isPendingRoleGrant = false;
            } catch (Exception e) {
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                throw new UserMembershipException(e);
            }
            RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Boolean.valueOf(isPendingRoleGrant));
            return isPendingRoleGrant;
        }
        return false;
    }

    /**
     * Searches the audit history of a role. Only available when auditor mode is enabled.
     */
    @Override
    public List<AuditEvent> searchRoleHistory(String id, RoleManagerConstants.RoleHistoryType type,
            SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleManagerException {
        // Role history is available only in auditor mode; otherwise the call fails with
        // ROLE_HISTORY_NOT_AVAILABLE.
        if (!RoleManagerUtils.isAuditorModeEnabled()) {
            String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.ROLE_HISTORY_NOT_AVAILABLE.getId());
            RoleManagerException rme = new RoleManagerException(message);
            rme.setErrorCode(RoleManagerConstants.ErrorCodes.ROLE_HISTORY_NOT_AVAILABLE.getId());
            throw rme;
        }
        List<AuditEvent> results = null;
        try {
            // The history type decides which events belong to the role; see
            // getHistorySpecificCriteria.
            SearchCriteria historyCriteria = getHistorySpecificCriteria(id, type);
            // Either criterion alone is used when the other is null; both present are ANDed.
            // Example: USER_MEMBERSHIP with no caller criteria searches only the role's
            // user-membership events.
            SearchCriteria sc = criteria == null ? historyCriteria : criteria;
            if (historyCriteria != null && criteria != null) {
                sc = new SearchCriteria(historyCriteria, criteria, SearchCriteria.Operator.AND);
            }
            // The audit event manager runs the search with the caller's return attributes and
            // paging parameters.
            results = Platform.getService(AuditEventManager.class)
                    .search(sc, retAttrs, configParams);
            return results;
        } catch (Exception e) {
            throw new RoleManagerException(e);
        }
    }

    /**
     * Builds the audit search criteria for the given kind of role history.
     */
    private SearchCriteria getHistorySpecificCriteria(String id, RoleManagerConstants.RoleHistoryType type) {
        // Builds audit criteria for one kind of role history, using the event fields entityType,
        // entityId, toEntityType, toEntityId and eventAction. An unlisted type gives null.
        SearchCriteria sc = null;
        SearchCriteria sc1 = null;
        SearchCriteria sc2 = null;
        SearchCriteria sc3 = null;
        // Each case joins its conditions with AND, except ALL, which ORs two groups.
        switch (type) {
            case ATTRIBUTES:
                {
                    // ATTRIBUTES: events on this role with no target entity type, excluding the
                    // three rule actions.
                    sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                    sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                    // A null toEntityType selects events that have no target entity.
                    sc3 = new SearchCriteria("toEntityType", null, SearchCriteria.Operator.EQUAL);
                    sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                    sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                    // rule events are part of the membership rule history
                    SearchCriteria sc4 = new SearchCriteria("eventAction", "CREATE_RULE",
                            SearchCriteria.Operator.NOT_EQUAL);
                    SearchCriteria sc5 = new SearchCriteria("eventAction", "MODIFY_RULE",
                            SearchCriteria.Operator.NOT_EQUAL);
                    SearchCriteria sc6 = new SearchCriteria("eventAction", "DELETE_RULE",
                            SearchCriteria.Operator.NOT_EQUAL);
                    sc = new SearchCriteria(sc, sc4, SearchCriteria.Operator.AND);
                    sc = new SearchCriteria(sc, sc5, SearchCriteria.Operator.AND);
                    sc = new SearchCriteria(sc, sc6, SearchCriteria.Operator.AND);
                    break;
                }
            case ACCESS_POLICY:
                // ACCESS_POLICY: events on this role whose target type is Access Policies.
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("toEntityType", "Access Policies", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case HIERARCHY:
                // HIERARCHY: events whose target is this role and whose source type is Role.
                sc1 = new SearchCriteria("toEntityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("toEntityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case ORGANIZATION:
                // ORGANIZATION: events on this role whose target type is Organization.
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("toEntityType", "Organization", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case MEMBERSHIP_RULE:
                {
                    // MEMBERSHIP_RULE: events on this role whose action is any of the three rule
                    // actions from AuditConstants.
                    sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                    sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                    sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                    sc1 = new SearchCriteria("eventAction", AuditConstants.AuditEventActions.CREATE_RULE,
                            SearchCriteria.Operator.EQUAL);
                    sc2 = new SearchCriteria("eventAction", AuditConstants.AuditEventActions.MODIFY_RULE,
                            SearchCriteria.Operator.EQUAL);
                    sc3 = new SearchCriteria("eventAction", AuditConstants.AuditEventActions.DELETE_RULE,
                            SearchCriteria.Operator.EQUAL);
                    // The three actions are ORed together and then ANDed with the role condition.
                    SearchCriteria sc4 = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.OR);
                    SearchCriteria sc5 = new SearchCriteria(sc3, sc4, SearchCriteria.Operator.OR);
                    sc = new SearchCriteria(sc, sc5, SearchCriteria.Operator.AND);
                    break;
                }
            case USER_MEMBERSHIP:
                // USER_MEMBERSHIP: events on this role whose target type is User.
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria("toEntityType", "User", SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.AND);
                break;
            case ALL:
                // ALL: events where this role is the source, ORed with events where it is the
                // target of type Role.
                sc1 = new SearchCriteria("entityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("entityId", id, SearchCriteria.Operator.EQUAL);
                sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc1 = new SearchCriteria("toEntityType", "Role", SearchCriteria.Operator.EQUAL);
                sc2 = new SearchCriteria("toEntityId", id, SearchCriteria.Operator.EQUAL);
                sc3 = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                sc = new SearchCriteria(sc, sc3, SearchCriteria.Operator.OR);
                break;
            // Any other type leaves sc null, so the caller's criteria alone are used.
            default:
                break;
        }
        return sc;
    }

    /**
     * Returns the OIMService instance
     *
     * @return {@link OIMService} instance
     */
    private OIMService getOIMServiceInstance() {
        // Fetched on first use and again whenever the field is null.
        if (m_oimService == null) {
            m_oimService = Platform.getService(OIMService.class);
        }
        return m_oimService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OperationResult invokeUnifiedService(RequestData requestData, OIMService.Intent intent) throws OIMServiceException {
        // The request data and intent go straight to OIMService.doOperation; create relies on this
        // override.
        OperationResult result = getOIMServiceInstance().doOperation(requestData, intent);
        return result;
    }

    /**
     * appends subtype attributes to the return attributes from ldap,
     * in order to enable tree
     * @param roleRetAttrs
     * @return boolean true if client has requested subtype already
     */
    private boolean appendSubTypeReturnAttr (Set<String> roleRetAttrs) {
        // With an LDAP provider, adds the sub-type attribute to the return set when missing and
        // returns false in that case; in any other mode, or when it was already requested, returns
        // true.
        boolean clientRequestedSubType = true;
        if (OIMEnv.isLDAPDataProvider()) {
            // For a null argument the added attribute goes into a new set local to this method.
            if (roleRetAttrs == null){
            	roleRetAttrs = new HashSet<String>();
            }
            // The return value lets a caller strip the sub-type from results again when it was
            // added here.
            if (!roleRetAttrs.contains(RoleManagerConstants.SUB_TYPE)) {
                clientRequestedSubType = false;
                roleRetAttrs.add(RoleManagerConstants.SUB_TYPE);
            }
        }
        return clientRequestedSubType;
    }
    
    private Role removeLeadingAndTrailingSpacesFromRole(Role role){
    	//removing leading and trailing spaces will reduce a scenario of lookup mismatch and failure.
    	Object roleName = role.getAttribute(RoleManagerConstants.ROLE_NAME);
    	// Only String values are trimmed; a display name stored as a map, as getDetails writes in
    	// LDAP mode, is left as it is.
    	if(roleName !=null && roleName instanceof String){
    		role.setAttribute(RoleManagerConstants.ROLE_NAME, ((String)roleName).trim());	
    	}
    	
    	// Trimmed like the name, under the same String-only rule.
    	Object roleDisplayName = role.getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
    	if(roleDisplayName !=null && roleDisplayName instanceof String){
    		role.setAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME, ((String)roleDisplayName).trim());	
    	}
    	// The same Role object is returned, changed in place.
    	return role;
    }
}

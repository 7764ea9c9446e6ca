package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleAlreadyExistsException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.vo.OperationResult;

@SuppressWarnings({"unchecked", "unused", "rawtypes", "deprecation"})
public class RoleManagerImpl extends RoleManagerCommon
   implements RoleManager, java.io.Serializable {
   private static final long serialVersionUID = 1L;
   // Transient fields are not serialized, and this constructor does not run on deserialization, so
   // a deserialized instance holds null here.
   private transient OIMService m_oimService = null;
   private transient OrchestrationEngine m_orchestrationEngine = null;

   protected String CLASS_NAME;

   protected enum RoleMembers {
      DIRECT, INDIRECT, UNASSIGNED
   }

   public RoleManagerImpl() {

      String METHOD_NAME = "RoleManagerImpl";
      // Taken from the runtime class so log entries name a subclass when one is instantiated.
      CLASS_NAME = getClass().getName();
      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

      m_entityManager = (EntityManager)Platform.getService(
         EntityManager.class);
      m_orchEngine = (OrchestrationEngine)Platform.getService(
         OrchestrationEngine.class);
      m_oimService = getOIMServiceInstance();
      m_userManager = (UserManagerInternal)Platform.getService(
         UserManagerInternal.class);
      m_orchestrationEngine = (OrchestrationEngine)Platform.getService(
         OrchestrationEngine.class);
      // Left null here and fetched from Platform on the first call to getRoleManagerInternal, then
      // kept for later calls.
      m_roleManagerInternal = null;
      RoleManagerUtils.flushCache();
      
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
   }
   
   protected RoleManagerInternal getRoleManagerInternal()
   {
      if (m_roleManagerInternal == null)
         m_roleManagerInternal = (RoleManagerInternal)Platform.getService(RoleManagerInternal.class);
      return m_roleManagerInternal;
   }

   /*
    * ROLE MANAGEMENT API
    */

   @Override
   public RoleManagerResult create(Role role) throws ValidationFailedException, AccessDeniedException,
      RoleAlreadyExistsException, RoleCreateException {

      return createWithIntent(role, OIMService.Intent.DIRECT);
   }
   
   @Override
   public RoleManagerResult createWithIntentAny(Role role) throws ValidationFailedException, AccessDeniedException,
   RoleAlreadyExistsException, RoleCreateException{
	   return createWithIntent(role, OIMService.Intent.ANY);
   }
   
   // Shared path for create and createWithIntentAny. A failed orchestration is turned into a
   // RoleCreateException by checkOrchResult. When the operation returns no orchestration result,
   // the RoleManagerResult is built from the OperationResult instead.
   private RoleManagerResult createWithIntent(Role role, OIMService. Intent intent) throws ValidationFailedException, AccessDeniedException,
   RoleAlreadyExistsException, RoleCreateException
   {
      final String METHOD_NAME = "create";
      RoleManagerResult result = null;
      OperationResult operResult = create(role, intent);
      
      OrchestrationResult orchResult = operResult.getOrchestrationResult();

      RoleCreateException rce = (RoleCreateException)
         checkOrchResult(orchResult, METHOD_NAME, new RoleCreateException());
      if (rce != null)
         throw rce;
      result = (orchResult == null) ? 
         getRoleManagerResult(operResult) : getRoleManagerResult(orchResult);
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
      return result;
   }

   @Override
   public String createRequest(Role role) throws ValidationFailedException,
      AccessDeniedException, RoleAlreadyExistsException, 
      RoleCreateException {

      // With request intent only the request ID is returned, and no orchestration result is
      // checked.
      return create(role, OIMService.Intent.REQUEST).getRequestID();
   }

   @Override
   public RoleManagerResult modify(Role role) 
      throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {
      
      return modifyWithIntent(role, OIMService.Intent.DIRECT);
   }
   
   @Override
   public RoleManagerResult modifyWithIntentAny(Role role) 
      throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {
      return modifyWithIntent(role, OIMService.Intent.ANY);
   }
   
   // Wraps the role's own entity id as a one-element key set, so role.getEntityId() must identify
   // the role to change.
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

   @Override
   public String modifyRequest(Role role)
      throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {
      Set<String> keys = new HashSet<String>(1);
      keys.add(role.getEntityId());
      return modify(keys, role, OIMService.Intent.REQUEST).getRequestID();
   }

   @Override
   public RoleManagerResult modify(Set<String> roleKeys, 
      Role role) throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {

      final String METHOD_NAME = "modify";
      final String OPERATION = "MODIFY";
      final String ENTITY = "Role";
      RoleManagerResult result = null;
      // Trimmed before the attribute map is taken so the orchestration receives the trimmed
      // values.
      role = removeLeadingAndTrailingSpacesFromRole(role);
      Map<String, Object> args = role.getAttributes();
      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

      EntityIds  roleEntityIds = null;
      try {
        // Any failure resolving the keys, not just a missing role, is reported as
        // NoSuchRoleException.
        roleEntityIds = Utils.getEntityIds (ENTITY, roleKeys, false);
      } catch (Exception e) {
        throw new NoSuchRoleException (e.getMessage(), e);
      }

      // Access is checked for the ids reported valid, while the orchestration below is built from
      // all of roleKeys.
      hasAccess(roleEntityIds.getValidIds(), PolicyConstants.Resources.ROLE,
         PolicyConstants.RoleActions.MODIFY);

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
         // This handler has to precede the general Exception handler. The kernel exception is
         // converted to the API ValidationFailedException keeping its message, error code and
         // error data as string parameters, while every other failure becomes RoleModifyException.
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME,METHOD_NAME,
            RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
         ValidationFailedException exception = new ValidationFailedException(
            e.getMessage(), e, e.getErrorCode());
         exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
         throw exception;
      } catch (Exception e) {
         RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME,
            METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
            e);
         throw new RoleModifyException(e.getMessage(), e);
      }

      RoleModifyException rme = (RoleModifyException)
         checkOrchResult(orchResult, METHOD_NAME, new RoleModifyException());
      if (rme != null)
         throw rme;
      result = getRoleManagerResult(orchResult, new ArrayList(roleKeys));
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
      return result;
   }

   @Override
   public String modifyRequest(Set<String> roleKeys, 
      Role role) throws ValidationFailedException,
      AccessDeniedException, RoleModifyException, NoSuchRoleException {

      return modify(roleKeys, role, OIMService.Intent.REQUEST).getRequestID();
   }

   @Override
   public RoleManagerResult delete(String roleKey)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {

      return delete(roleKey, false);
   }

   @Override
   public RoleManagerResult deleteWithIntentAny(String roleKey)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {
      
	  return deleteWithIntent(roleKey, false, OIMService.Intent.ANY);
   }
   
   private RoleManagerResult deleteWithIntent(String roleKey, OIMService.Intent intent)
   throws ValidationFailedException,
   AccessDeniedException, RoleDeleteException, NoSuchRoleException{
	   return deleteWithIntent(roleKey, false, intent);
   }
   
   @Override
   public RoleManagerResult delete(String roleKey, boolean forceUnlink)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {

      return deleteWithIntent(roleKey, forceUnlink, OIMService.Intent.DIRECT);
   }
   
   @Override
   public RoleManagerResult deleteWithIntentAny(String roleKey, boolean forceUnlink)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {
	  return deleteWithIntent(roleKey, forceUnlink, OIMService.Intent.ANY);
   }
   
   // Single-key delete goes through the set-based delete with a one-element set, passing
   // forceUnlink and intent through unchanged.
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

   @Override
   public String deleteRequest(String roleKey)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      // forceUnlink defaults to false.
      return deleteRequest(roleKey, false);
   }

   @Override
   public String deleteRequest(String roleKey, boolean forceUnlink)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      Set<String> keys = new HashSet<String>(1);
      keys.add(roleKey);
      return delete(keys, OIMService.Intent.REQUEST, forceUnlink).getRequestID();
   }

   @Override
   public RoleManagerResult delete(Set<String> roleKeys)
      throws ValidationFailedException,
      AccessDeniedException, RoleDeleteException, NoSuchRoleException {

      return delete(roleKeys, false);
   }
    
   public RoleManagerResult deleteWithIntentAny(Set<String> roleKeys)
           throws ValidationFailedException, AccessDeniedException,
           RoleDeleteException, NoSuchRoleException {

	   return deleteWithIntent(roleKeys, false, OIMService.Intent.ANY);
	
}

   @Override
   public RoleManagerResult delete(Set<String> roleKeys, boolean forceUnlink)
           throws ValidationFailedException,
           AccessDeniedException, RoleDeleteException, NoSuchRoleException {
       return deleteWithIntent(roleKeys, forceUnlink, OIMService.Intent.ANY);
   }

   public RoleManagerResult deleteWithIntentAny(Set<String> roleKeys, boolean forceUnlink)
           throws ValidationFailedException,
           AccessDeniedException, RoleDeleteException, NoSuchRoleException {
       return deleteWithIntent(roleKeys, forceUnlink, OIMService.Intent.ANY);
   }
   
   private RoleManagerResult deleteWithIntent (Set<String> roleKeys, boolean forceUnlink, OIMService.Intent intent)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      final String METHOD_NAME = "delete";
      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

      EntityIds  roleEntityIds = null;
      try {
        // Keys are resolved here so that an unknown key fails as NoSuchRoleException before the
        // delete runs.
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
      RoleManagerResult result = (orchResult == null) ? 
         getRoleManagerResult(
            operationResult) : getRoleManagerResult(orchResult);
      return result;
   }

   @Override
   public String deleteRequest(Set<String> roleKeys)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      return deleteRequest(roleKeys, false);
   }

   @Override
   public String deleteRequest(Set<String> roleKeys, boolean forceUnlink)
      throws ValidationFailedException, AccessDeniedException,
      RoleDeleteException, NoSuchRoleException {

      return delete(roleKeys, OIMService.Intent.REQUEST, forceUnlink).getRequestID();
   }

   @Override
   public Role getDetails(String roleKey, Set<String> retAttrs) 
      throws AccessDeniedException, NoSuchRoleException, RoleLookupException {

      // No operation context is supplied, so the access check receives null.
      return getDetails(roleKey, retAttrs, (OperationContext) null);
   }
   
   @Override
   public Role getDetails(String roleKey, Set<String> retAttrs, 
		   				OperationContext opContext)
	      throws AccessDeniedException, NoSuchRoleException, RoleLookupException {
	   final String METHOD_NAME = "getDetails";
	      final String ENTITY = "Role";
	      final String operationError = RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId();

	      RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleKey);

		  // When authorization is enforced, the key is resolved first so a missing role surfaces
		  // as NoSuchRoleException unchanged. Any other resolution failure becomes a lookup
		  // exception carrying the role key.
		  if (!this.skipAuthorizationCheck()) {
		          try {
		            Utils.getEntityId (ENTITY, roleKey, false);
		          } catch (NoSuchRoleException e) {
		            throw e;
		          } catch (Exception e) {
		            throw RoleManagerUtils.createRoleLookupException(e,
		                                                              operationError, new Serializable[] { RoleManagerConstants.ROLE_KEY,
		                                                                                                  roleKey });
		          }
		      }
	      
	      // A null or empty request means all Role attributes plus the foreign search attributes.
	      // If the attribute list cannot be obtained the lookup fails rather than querying with
	      // nothing.
	      if (retAttrs == null || retAttrs.size() == 0) {
	         retAttrs = RoleManagerUtils.getEntityAttributes(ENTITY);
	         if (retAttrs == null) {
	            throw RoleManagerUtils.createRoleLookupException(operationError, 
		        		   new Serializable[] {RoleManagerConstants.ROLE_KEY, roleKey});
	         }
	         Utils.insertForeignSearchAttrs(retAttrs, ENTITY);
	      }
	      
	      // opContext may be null, as passed by the two-argument overload.
	      hasAccess(roleKey, PolicyConstants.Resources.ROLE, 
	        		  PolicyConstants.RoleActions.VIEW_SEARCH, opContext);
	      
	      boolean hashkeyAdded = false;

	      Role role = null;
	      try {
	         // retAttrs is the caller's set when one was given, and it is changed in place here
	         // and below. The set returned by filterReturnAttributes is merged back only after
	         // findEntity, so findEntity sees retAttrs as it stands at this point while getRole
	         // sees the merged set.
	         Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
	         // On the LDAP data provider the hash key, name, display name and category key are
	         // fetched whenever the caller did not ask for the hash key, because the repair step
	         // below reads all four. Only the hash key is stripped again before returning, so the
	         // other three stay in the returned role.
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
	            
	    	  throw RoleManagerUtils.createNoSuchRoleException(e, operationError, new Serializable[] { RoleManagerConstants.ROLE_KEY,
	                                                                                                  roleKey });
        }
	      catch (UnknownAttributeException e) {
	         // The error parameters list every attribute in retAttrs, not only the one that was
	         // unknown.
	         String errCode = "IAM-3056008";
	          Serializable[] badAttributes = new Serializable[retAttrs.size()];
	          badAttributes = retAttrs.toArray(badAttributes);
	         throw RoleManagerUtils.createRoleLookupException(e, errCode, badAttributes);
	      } 
		  catch (Exception e) {	            
	        
	    		  throw RoleManagerUtils.createRoleLookupException(e, operationError);	            
	      }
		  
	      // A role read from LDAP without a hash key is written back once. It gets a hash of its
	      // entity id, a display name map whose "base" entry is the role name when no display name
	      // exists, and category "Default" when none is set. The role is then read again so the
	      // caller gets the stored values. Any failure here is logged at FINE and surfaces as a
	      // lookup exception.
	      if (OIMEnv.isLDAPDataProvider()) {
				if (role.getAttribute(RoleManagerConstants.ROLE_HASH_KEY) == null) {
					EntityManager entityMgr = (EntityManager) Platform
							.getService(EntityManager.class);
					HashMap<String, Object> modifyAttrs = new HashMap<String, Object>(1);
					modifyAttrs.put(RoleManagerConstants.ROLE_HASH_KEY,
							String.valueOf(Utils.generateHash(role.getEntityId())));
					
					if (role.getDisplayName() == null) {
						Map<String, Object> roleDisplayNameParamMap = new HashMap<String, Object>();
						roleDisplayNameParamMap.put("base", role.getName());
						modifyAttrs.put(RoleManagerConstants.ROLE_DISPLAY_NAME, roleDisplayNameParamMap);
					}
					if (role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY) == null) {
						modifyAttrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY, "Default");
					}
					try {
						entityMgr.modifyEntity(ENTITY, role.getEntityId(),
								modifyAttrs);
						Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
						Entity entity = m_entityManager.findEntity(ENTITY,
								roleKey, retAttrs);
						retAttrs.addAll(additionalAttrs);
						role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
					} catch (Exception e) {
						__.LOGGER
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

	      // Removes only the hash key, and only when this call added it, so a hash key the caller
	      // asked for is kept.
	      if (hashkeyAdded) {
	    	  role.getAttributes().remove(RoleManagerConstants.ROLE_HASH_KEY);
	      }

	      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, role);

	      return role;

   }
}

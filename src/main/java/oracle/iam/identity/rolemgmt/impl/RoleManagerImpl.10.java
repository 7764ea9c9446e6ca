package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleAlreadyExistsException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.ScopeObligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * Role manager implementation. Each write operation builds a RequestData, submits it to the
 * unified service with the caller's intent, and turns kernel and service exceptions into the role
 * API's exceptions.
 */
public class RoleManagerImpl
  extends RoleManagerCommon
  implements RoleManager, Serializable
{
  
  /** The CLASS_NAME. */
  protected String CLASS_NAME;
  
  
  /**
   * This method checks search access on user management.
   * @return SearchCriteria , a scope that will be applied to each search that will be made on user management
   */
  private SearchCriteria hasAccessUserManager(Set<String> retAttrs)
    throws AccessDeniedException
  {
    // modify retAttributes according to attributes oblications
    EntityDefinition ed = null;
    try
    {
      EntityManager m_entityMgr = (EntityManager) Platform.getService(EntityManager.class);
      ed = m_entityMgr.getEntityDefinition("User");
    }
    catch (Exception e)
    {}
    Set<String> allEntityAttrs = ed.getAttributeNames();
    Set<String> allowedAttrs = new HashSet<String>();
    // Authorization is checked for the logged-in user taken from the request context, not for any
    // user named by the caller.
    String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    
    //verify that the logged in user may view and search users
    AuthorizationService authzService = (AuthorizationService) Platform.getService(AuthorizationService.class);
    AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey, PolicyConstants.Resources.USER, PolicyConstants.UserActions.VIEW_SEARCH);
    
    // Denial is thrown before any obligation is read, so scope and attribute filtering apply only
    // to allowed callers.
    if(!authzResult.isAllowed()){
        String message = LRB.DEFAULT.getString("IAM-3054126");
        __.LOGGER.logp(java.util.logging.Level.FINE, getClass().getName(), "search", message);
        AccessDeniedException ade = new AccessDeniedException(message );
        ade.setErrorCode("IAM-3054126");
        throw ade;
    }
    
    AttributeObligation attributeObligation = (AttributeObligation)authzResult.getObligation(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION.getId());
    if (attributeObligation != null)
    {
      // Pass a copy so the obligation evaluation cannot change the caller's set; only the
      // retainAll below does that.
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
    SearchCriteria orgScopeCriteria = null;
    if (orgScopeObligation != null)
    {
      orgScopeCriteria = orgScopeObligation.getSearchCriteria();
    }
    
    ScopeObligation mgmtScopeObligation = (ScopeObligation) authzResult.getObligation(PolicyConstants.Obligations.MANAGEMENT_SCOPE.getId());
    SearchCriteria mgmtScopeCriteria = null;
    if (mgmtScopeObligation != null)
    {
      mgmtScopeCriteria = mgmtScopeObligation.getSearchCriteria();
    }
    
    // Org and management scope are joined with OR, so a user in either scope matches. Only one
    // present means that one is used. Neither present returns null, and the search gets no extra
    // scope.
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
    final String METHOD_NAME = "create";
    final String OPERATION = "CREATE";
    final String ENTITY = "Role";
    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

    //Prepare request data
    //Strip the leading and trailing spaces from the role
    role = removeLeadingAndTrailingSpacesFromRole(role);   
    
    RequestData requestData = null;
    try
    {
      requestData = Utils.prepareRequestData(
        role,
        "Create Role");
    }
    catch (RequestServiceException rse)
    {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), rse);
      // Copying message, code and data keeps the request service's error code visible to API
      // callers.
      final RoleCreateException rce = new RoleCreateException(rse);
      rce.setErrorMessage(rse.getErrorMessage());
      rce.setErrorCode(rse.getErrorCode());
      rce.setErrorData(rse.getErrorData());
      throw rce;

    }catch(oracle.iam.platform.kernel.ValidationFailedException vfe) {
    	RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
  	        RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), vfe);
  	      // The kernel validation exception is converted to the API one. Its error data is carried
  	      // over as string parameters.
  	      ValidationFailedException exception = new ValidationFailedException(vfe.getMessage(), vfe, vfe.getErrorCode());
  	      exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));
  	      throw exception;
    }
    // String.valueOf yields the text "null" when the role has no name, so the log call never gets
    // a null name.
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
	      // Any of the three name-exists validation codes is reported as
	      // RoleAlreadyExistsException. All other validation codes become the API
	      // ValidationFailedException.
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
        throw createAuthzException(PolicyConstants.RoleActions.CREATE.getId(), ose);
      }else if("IAM-2040450".equals(code))
      {
        RoleAlreadyExistsException raee= new RoleAlreadyExistsException(ose.getMessage(), ose);
        raee.setErrorCode(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS.getId());
        raee.setErrorMessage(ose.getErrorMessage());
        raee.setErrorData(ose.getErrorData());
        throw raee;
      }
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
    final String METHOD_NAME = "modify";
    final String OPERATION = "MODIFY";
    final String ENTITY = "Role";
    //Prepare request data

    //Strip the leading and trailing spaces from the role
    role = removeLeadingAndTrailingSpacesFromRole(role);
    
    EntityIds roleEntityIds = null;
    try {
      // Unknown or unresolvable keys fail here, before any request is built, and surface as
      // NoSuchRoleException. Only the valid IDs go into the request.
      roleEntityIds = Utils.getEntityIds(
          "Role", roleKeys, false);
    } catch (Exception e) {
      throw new NoSuchRoleException(e.getMessage(), e);
    }
    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
    RequestData requestData = null;
    try
    {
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
        NoSuchRoleException nsre = new NoSuchRoleException(ose.getMessage(), ose);
        nsre.setErrorCode(RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS.getId());
        nsre.setErrorMessage(ose.getErrorMessage());
        nsre.setErrorData(ose.getErrorData());
        throw nsre;
      }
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
      throw new NoSuchRoleException(e.getMessage(), e);
    }
    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result
      .getOperationStatus());
    return result;

  }

  /**
   * Delete without force-unlink.
   */
  private OperationResult delete(final Set<String> roleKeys,
                                final OIMService.Intent intent)
                                throws ValidationFailedException,
                                AccessDeniedException,
                                RoleDeleteException,
                                NoSuchRoleException
                                {
   return delete(roleKeys, intent, false);
  }
  
  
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
    
    EntityIds roleEntityIds = null;
    try {
      roleEntityIds = Utils.getEntityIds(
          "Role", roleKeys, false);
    } catch (Exception e) {
      throw new NoSuchRoleException(e.getMessage(), e);
    }
    
    RequestData requestData = null;
    // Delete needs only the role keys, so the request carries an empty attribute map.
    Role role = new Role(new HashMap<String, Object>());
    OperationResult result = null;
    
    try
    {
      requestData = Utils.prepareRequestData(roleEntityIds.getValidIds(),
    		  role, "Delete Role");
      // The force-unlink flag is set on the request after it is built and before it is submitted.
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
      // Only the first key is logged. With an empty roleKeys, next() throws
      // NoSuchElementException, which the generic catch below reports as NoSuchRoleException.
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
	      // CANNOT_FIND_ROLES is reported as NoSuchRoleException. Every other validation code
	      // stays a ValidationFailedException.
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
        throw createAuthzException(PolicyConstants.RoleActions.DELETE.getId(), ose);
      }else if("IAM-2040452".equals(code))
      {
        NoSuchRoleException nsre = new NoSuchRoleException(ose.getMessage(), ose);
        nsre.setErrorCode(RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS.getId());
        nsre.setErrorMessage(ose.getErrorMessage());
        nsre.setErrorData(ose.getErrorData());
        throw nsre;
      }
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
    // Delegates with a null final argument.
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
    // The cast to HashMap picks the overload that takes a map when passing null. A bare null could
    // match more than one overload.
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
    // Same null map as the two-argument form, with the evaluatePolicies flag passed through.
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
    // Passes an empty map, not null, unlike the grantRole forms above.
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
    // Delegates with a null final argument.
    return grantRoles(userKey, roleKeys, null);
  }
}

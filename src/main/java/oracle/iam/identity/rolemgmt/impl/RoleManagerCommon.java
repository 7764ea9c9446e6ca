package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMError;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.identity.exception.IdentityException;
import oracle.iam.identity.exception.RoleManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.ApprovalObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * This class is the base class for all the classes providing various
 * role manager services, like, provisioning,  revocation and role core management
 * service. This class provides common functionality and resources used by the
 * various service.
 */

public abstract class RoleManagerCommon 
{
	private String                  CLASS_NAME;
	protected boolean				AUTHZ_PASS_KEY;
	protected transient EntityManager		  m_entityManager = null;
	protected transient OrchestrationEngine   m_orchEngine  = null ;
	protected transient UserManagerInternal      m_userManager = null;
	protected transient RoleManagerInternal      m_roleManagerInternal = null;
	protected transient RoleCategoryManagerInternal  m_roleCategoryManagerInternal = null;
	private transient AuthorizationService		m_authzOpssService = null;

    private String getClassName () 
    {
    	return this.getClass().getName();
    }

	/**
	 * Initialize authorization method call 
	 */
	private void initialize() 
	{
		// Reset on every call, so any value set before a check is overwritten.
		AUTHZ_PASS_KEY = true;
		
		if (m_authzOpssService == null)
			m_authzOpssService =
				Platform.getService(AuthorizationService.class);		
	}

	protected boolean skipAuthorizationCheck() 
	{
		boolean result = false;

		// CLASS_NAME is set here and in other entry points, and createAuthzException logs with
		// whatever value it holds.
		CLASS_NAME = getClassName();
		RoleManagerUtils.debug(CLASS_NAME, "skipAuthorizationCheck", result); //$NON-NLS-1$

		// Always false here, so authorization runs unless a subclass overrides this.
		return result;
	}
        
    protected OperationResult invokeUnifiedService(RequestData requestData, OIMService.Intent intent) throws OIMServiceException {

        return Utils.invokeUnifiedService(requestData, intent);
    }  
	
    
	/**
	 * This method is used for normalizing the action for the failure event report
	 * @param   action                     action for the failure event report
	 * @return  normalizedAction           normalized string for the error code message
	 */
	private String normilizeAction(String action) 
	{
		String normalizedAction = action.replaceAll("_", " "); //$NON-NLS-1$ //$NON-NLS-2$
		return normalizedAction;
	}	
    
	/**
	 * This method returns an RoleManagerResult object for given an OrchestrationResult
	 * object.
	 *
	 * @param   orchResult    the orchestration result
	 * @return  Instance of RoleManagerResult
	 */
	protected RoleManagerResult getRoleManagerResult(OrchestrationResult orchResult) 
	{
		String METHOD_NAME = "getRoleManagerResult";
		CLASS_NAME = getClassName();

		// The status is always COMPLETED whatever the process status. The entity id is the
		// result's string form, or null when there is no result.
		long orchID = orchResult.getProcessId();
		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "orchestration - processId = "+orchID);  //$NON-NLS-1$
		
		String entityId = null;
		Object result = orchResult.getResult();
		
		if (result != null)
			entityId = result.toString();

		return new RoleManagerResult(entityId, "COMPLETED");
	}

	/**
	 * This method returns an RoleManagerResult object for given an OperationResult
	 * object.
	 *
	 * @param   operResult    the orchestration result
	 * @return  Instance of RoleManagerResult
	 */
	protected RoleManagerResult getRoleManagerResult(OperationResult operResult) 
	{
		String METHOD_NAME = "getRoleManagerResult";
		CLASS_NAME = getClassName();

		// A request id takes precedence over an entity id. With neither, the status is FAILURE
		// with no id.
		if (operResult.getRequestID() != null)
		{
			return new RoleManagerResult(operResult.getRequestID(), "REQUEST");
		}

		if (operResult.getEntityId() != null)
		{
			return new RoleManagerResult(operResult.getEntityId(), "COMPLETED");
		}

		return new RoleManagerResult(null, "FAILURE");
	}
	
	/**
	 * This method is used to create AccessDeniedException  
	 * @param   action                     action for the failure event report
	 * @return  AccessDeniedException      access denied exception object
	 */
	
	protected AccessDeniedException createAuthzException(String action) 
	{
		return createAuthzException(action, null);
	}	

	/**
	 * The resource in the message is always "Role". A null cause leaves the exception without a
	 * root cause.
	 */
	protected AccessDeniedException createAuthzException(String action, Throwable t) 
	{
		String loggedUser = RoleManagerUtils.getLoggedUser();
		String errCode = "IAM-3054100";
		String[] errData = { loggedUser, action, "Role" };

		String message = LRB.DEFAULT.getString(errCode, errData);
		RoleManagerUtils.logger(Level.FINE, CLASS_NAME, "createAuthzException", message); //$NON-NLS-1$
		message = RoleManagerUtils.getErrorMessage(message, errCode, errData);

		// keep the root cause when one is given
		AccessDeniedException adex = null;
		if (null != t) 
		{
			adex = new AccessDeniedException(message, t);
		} 
		else 
		{
			adex = new AccessDeniedException(message);
		}
		adex.setErrorCode(errCode);
		adex.setParameters(errData);

		return adex;
	}
	
    /**
     * Helper method to set the properties of the Request Data object
     * @param userKeys	Keys of the users to request on behalf of 
     * @param roleKeys	Keys of the roles to request
     * @param operation	operation (provision or revoke)
     * 
     * @return	RequestData object
     * @throws Exception
     */
    protected RequestData prepareRequestData(List<String> userKeys, Set<String> roleKeys, String operation)
    															throws Exception
    {
    	return prepareRequestData(userKeys, roleKeys, null, operation);
    }
    
    /**
     * Helper method to set the properties of the Request Data object
     * @param userKeys	Keys of the users to request on behalf of 
     * @param roleKeys	Keys of the roles to request
     * @param relationshipAttrsList	Role relationship attributes
     * @param operation	operation (provision or revoke)
     * 
     * @return	RequestData object
     * @throws Exception
     */
    protected RequestData prepareRequestData(List<String> userKeys, Set<String> roleKeys,
            List<Map<String, Serializable>> relationshipAttrsList, String operation)
    		throws Exception 
    {
    	// Set the Beneficiary
		List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
		if (relationshipAttrsList == null)
			relationshipAttrsList = new ArrayList<Map<String, Serializable>>();

		int i = 0;
		
		for (String userKey : userKeys)
		{
			Map<String, Serializable> relationshipAttrs = null;
			// A single map applies to every user. Otherwise the i-th map goes to the i-th user,
			// and users past the end of the list get none. Example: 3 users and 2 maps gives maps
			// 0 and 1 to users 1 and 2, and nothing to user 3.
			if (relationshipAttrsList.size() == 1)
				relationshipAttrs = relationshipAttrsList.get(0);

			if (i < relationshipAttrsList.size())
				relationshipAttrs = relationshipAttrsList.get(i++);
			

	    	// Set the entity
			Set<String> retAttrs = new HashSet<String>(1);
			retAttrs.add(RoleManagerUtils.ROLE_NAME_ATTRIBUTE);
			Role role = null;
			List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
		
			for (String roleKey : roleKeys)
			{
				RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
				entity.setRequestEntityType(OIMType.Role);
	
				// One lookup per role per user, fetching just the name, which becomes the entity
				// subtype.
				role = RoleManagerUtils.getRoleManagerInternal().getDetails(roleKey, retAttrs);
				entity.setEntitySubType( role.getName() );
	
				entity.setEntityKey(roleKey);
				entity.setOperation(operation);
	
				List<RequestBeneficiaryEntityAttribute> reqBenEntAttrLst = entity.getEntityData();
				
				// Only "startDate" and "endDate" are copied. Their values must be Dates or the
				// cast fails.
				if (relationshipAttrs != null)
				{
					if (relationshipAttrs.containsKey("startDate"))
					{
						RequestBeneficiaryEntityAttribute attr = new RequestBeneficiaryEntityAttribute("startDate", 
																		(Date)relationshipAttrs.get("startDate"), 
																		RequestBeneficiaryEntityAttribute.TYPE.Date);
						reqBenEntAttrLst.add(attr);
					}
	
					if (relationshipAttrs.containsKey("endDate"))
					{
						RequestBeneficiaryEntityAttribute attr =  new RequestBeneficiaryEntityAttribute("endDate",
																	(Date)relationshipAttrs.get("endDate"), 
																	RequestBeneficiaryEntityAttribute.TYPE.Date);
						reqBenEntAttrLst.add(attr);
					}
				}
				
				entities.add(entity);
			}
		
			Beneficiary beneficiary = new Beneficiary("User", userKey);
			beneficiary.setTargetEntities(entities);
	
			beneficiaries.add(beneficiary);
		}
		RequestData data = new RequestData();
		data.setBeneficiaries(beneficiaries);
		
		return data;
    }    
	
	/**
	 * This method is used for checking the permission for executing
	 * the selected action and throw the AccessDeniedException
	 * 
	 * @param  resourceType                   resource type of the entity
	 * @param  action                         action to be executed
	 * @return List<Obligation>               authorization obligations
	 */
	protected List<Obligation> hasAccess(PolicyConstants.Resources resourceType, 
										 PolicyConstants.Actions action ) throws AccessDeniedException 
	{
		Set<String> keys = new HashSet<String>();
		return hasAccess(keys, resourceType, action);
	}

	/**
	 * This method is used for checking the permission for executing
	 * the selected action and throw the AccessDeniedException
	 * 
	 * @param  key							  role or org key of the entity where execution take place
	 * @param  resourceType                   resource type of the entity
	 * @param  action                         action to be executed
	 * @return List<Obligation>               authorization obligations
	 */
	protected List<Obligation> hasAccess(String key, 
			 PolicyConstants.Resources resourceType,
			 PolicyConstants.Actions action  ) throws AccessDeniedException 
	{
		Set<String> keys = new HashSet<String>();
		keys.add(key);

		return hasAccess(keys, resourceType, action, null);
		
	}

	/**
	 * This method is used for checking the permission for executing
	 * the selected action and throw the AccessDeniedException
	 * 
	 * @param  key							  role or org key of the entity where execution take place
	 * @param  resourceType                   resource type of the entity
	 * @param  action                         action to be executed
	 * @param opContext						  Optional operation context specifying additional context values
	 * @return List<Obligation>               authorization obligations
	 */
	protected List<Obligation> hasAccess(String key, 
			 PolicyConstants.Resources resourceType,
			 PolicyConstants.Actions action, OperationContext opContext ) 
			 																throws AccessDeniedException 
	{
		Set<String> keys = new HashSet<String>();
		keys.add(key);

		return hasAccess(keys, resourceType, action, opContext);
		
	}
	
	/**
	 * This method is used for checking the permission for executing
	 * the selected action and throw the AccessDeniedException
	 * 
	 * @param  keys							  list of role or org keys of the entity where execution take place
	 * @param  resourceType                   resource type of the entity
	 * @param  action                         action to be executed
	 * @return List<Obligation>               authorization obligations
	 */
	protected List<Obligation> hasAccess(Set<String> keys, PolicyConstants.Resources resourceType,
			PolicyConstants.Actions action)
	throws AccessDeniedException 
	{
		return hasAccess(keys, resourceType, action, null);
	}

	/**
	 * This method is used for checking the permission for executing
	 * the selected action and throw the AccessDeniedException
	 * 
	 * @param  keys							  list of role or org keys of the entity where execution take place
	 * @param  resourceType                   resource type of the entity
	 * @param  action                         action to be executed
	 * @param opContext						  Optional operation context specifying additional context values
	 * @return List<Obligation>               authorization obligations
	 */
	protected List<Obligation> hasAccess(Set<String> keys, PolicyConstants.Resources resourceType,
			PolicyConstants.Actions action, OperationContext opContext)
	throws AccessDeniedException 

	{
		String METHOD_NAME = "hasAccess";
		CLASS_NAME = getClassName();

		List<Obligation> obligations = new ArrayList<Obligation>();
		
		if (skipAuthorizationCheck())
			return obligations;

		initialize();
		
		long startTime = -1;
		if (RoleManagerUtils.isDebugPerf()) {
		    startTime = RoleManagerUtils.startTime();
		}
		
		String userKey = RoleManagerUtils.getLoggedUserKey();
		boolean hasAccess = true;
		
		AuthorizationResult	authzResult = null;
		// Always true here because initialize() has just set it. Only empty keys or a role
		// category turn key-level checks off.
		boolean passResourceKey = AUTHZ_PASS_KEY;
			
		// With no keys, one type-level check is made instead of one per key.
		if (keys.size() == 0)
			passResourceKey = false;

		//resource is ROLE_CATEGORY is not supported. So, do not pass any resourceKey
		if(resourceType.equals(PolicyConstants.Resources.ROLE_CATEGORY)) {
			passResourceKey = false;
		}
		try {
		    if (passResourceKey) 
		    {
				for (Iterator iterator = keys.iterator(); iterator.hasNext();) 
				{
					String key = (String) iterator.next();
					
					// A given context replaces the action in the service call. The action is then
					// used only in logs and error text.
					if (opContext != null)
					{
						authzResult = m_authzOpssService.hasAccess(userKey, resourceType, key, opContext);
					}
					else
					{
						authzResult = m_authzOpssService.hasAccess(userKey, resourceType, key, action);
					}
					if (authzResult == null || (!authzResult.isAllowed())) hasAccess = false;
					// An approval obligation counts as a denial here even when the result is
					// allowed. The first failing key stops the loop, so every key must pass.
					if (isApprovalRequired(authzResult)) hasAccess = false;
					if (hasAccess == false) break;
				}
		    }
		    else 
		    {
		    		authzResult = m_authzOpssService.hasAccess(userKey
												  , resourceType
												  , action);
				if (authzResult == null || (!authzResult.isAllowed())) hasAccess = false;
				if (isApprovalRequired(authzResult)) hasAccess = false;
				
				// Only the organization scope obligation is returned, and only on the keyless
				// path. The per-key path always returns an empty list.
				if (authzResult.hasObligations()) {
					OrganizationScopeObligation scope = (OrganizationScopeObligation) authzResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
					if (scope != null)
						obligations.add(scope);
				}
		    }
		}
		catch (Exception e) 
		{
		    RoleManagerUtils.logger(Level.WARNING, CLASS_NAME, METHOD_NAME, e);
			// Any failure from the authorization service, unchecked ones included, surfaces as a
			// denial with the original as cause.
			throw new AccessDeniedException(e);
		}
		
		if (RoleManagerUtils.isLoggable(Level.FINE) || RoleManagerUtils.isDebugPerf()) {
		    StringBuffer debugMsg = new StringBuffer();
		    
		    debugMsg.append(" - userKey = "+userKey);
		    if (passResourceKey)
		    	debugMsg.append(" - keys = "+keys);
		    debugMsg.append(" - entityType = "+resourceType);
		    debugMsg.append(" - feature = "+resourceType);
		    debugMsg.append(" - privilege = "+action);
		    debugMsg.append(" - authorized = "+hasAccess);
		    RoleManagerUtils.logger(Level.FINE, CLASS_NAME, METHOD_NAME, debugMsg.toString());
		    if (RoleManagerUtils.isDebugPerf()) {
			long elapsed = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer str = new StringBuffer();
			str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			str.append(" - ").append(METHOD_NAME).append(debugMsg);
			str.append(" - time = ").append(elapsed);
			// Timing goes to standard output, and only when perf debugging is on.
			System.out.println(str.toString());
		    }
		}		
		if (! hasAccess)
		{
			String loggedUser = RoleManagerUtils.getLoggedUser();
	        String errCode  = "IAM-3054100";
	        // Underscores become spaces for the message, e.g. an id "A_B" reads "A B".
	        String actionStr  = normilizeAction(action.getId());
	        String[] errData = {loggedUser, actionStr, resourceType.getId() };
	        
	        // With keys, the message switches to the code that takes a fourth parameter listing
	        // display names. Keys that resolve to no role add nothing to that list.
	        if (passResourceKey)
	        {
	            errCode  = "IAM-3054101";
		        
	        	StringBuffer roleNames = new StringBuffer();
			    for (String key : keys)
				{		
					Role role = RoleManagerUtils.getRole(key);
					if (role != null)
					{
						String displayName = RoleManagerUtils.getRoleDisplayName(role);
						roleNames.append(displayName).append(" ");	
					}   
				}
		        String[] errData_with_org = {loggedUser, actionStr, resourceType.getId(), roleNames.toString() };
		        errData = errData_with_org;
	        }
			
	        String message = LRB.DEFAULT.getString(errCode, (Object[]) errData);
	        RoleManagerUtils.logger(Level.FINE, CLASS_NAME, METHOD_NAME, message);
	        message = RoleManagerUtils.getErrorMessage(message, errCode, errData);

	        AccessDeniedException adex = new AccessDeniedException(message);
	        adex.setErrorCode(errCode);
	        adex.setParameters(errData);
	        
			throw adex;			
		}
		return obligations;
	}

	
	/**
	 * This method checks if the role or user management entity obligations
	 * around providing RELATIONSHIP_REQUIRED is in place. If the obligations
	 * are in place then they are throws-n back to be used later by the 
	 * said obligations by caller of this method.
	 * 
	 * @param beneficiaryType					Beneficiary entity type
	 * @param beneficiaryKey					Beneficiary entity key
	 * @param targetType						Target entity type
	 * @param targetKey							Target entity key
	 * @param action							Action
	 * @throws AccessDeniedException
	 */
	public void hasRelationshipAccess(PolicyConstants.Resources beneficiaryType, String beneficiaryKey,
			PolicyConstants.Resources targetType, String targetKey,	PolicyConstants.Actions action) 
																throws AccessDeniedException
	{
		List<String> beneficiaryKeys = new ArrayList<String>();
		beneficiaryKeys.add(beneficiaryKey);
		
		Set<String> targetKeys = new HashSet<String>();
		targetKeys.add(targetKey);
		
		hasRelationshipAccess(beneficiaryType, beneficiaryKeys, targetType, targetKeys, action);
	}

	/**
	 * This method checks if the role or user management entity obligations
	 * around providing RELATIONSHIP_REQUIRED is in place. If the obligations
	 * are in place then they are throws-n back to be used later by the 
	 * said obligations by caller of this method.
	 * 
	 * @param beneficiaryType					Beneficiary entity type
	 * @param beneficiaryKeys					List of beneficiary entity key
	 * @param targetType						Target entity type
	 * @param targetKeys						List of target entity key
	 * @param action							Action
	 * @throws AccessDeniedException
	 */
	public void hasRelationshipAccess(PolicyConstants.Resources beneficiaryType, List<String> beneficiaryKeys,
			PolicyConstants.Resources targetType, Set<String> targetKeys, PolicyConstants.Actions action) 
						throws AccessDeniedException
	{
		checkRelationshipAccess(beneficiaryType, beneficiaryKeys, targetType, targetKeys, action, true);
	}

	public void hasRelationshipAccessDirect(PolicyConstants.Resources beneficiaryType, List<String> beneficiaryKeys,
			PolicyConstants.Resources targetType, Set<String> targetKeys, PolicyConstants.Actions action) 
							throws AccessDeniedException
	{
		checkRelationshipAccess(beneficiaryType, beneficiaryKeys, targetType, targetKeys, action, false);
	}
	private void checkRelationshipAccess(PolicyConstants.Resources beneficiaryType,
			List<String> beneficiaryKeys, PolicyConstants.Resources targetType, Set<String> targetKeys, PolicyConstants.Actions action,
			boolean isRequest) throws AccessDeniedException
	{	
		String METHOD_NAME = "hasRelationShipAccess";
		CLASS_NAME = getClassName();
		
		if (skipAuthorizationCheck())
		{
			return;
		}
		
		initialize();

		String subjectId 		= RoleManagerUtils.getLoggedUserKey();

		// The list is used by the method below
		String[] orgKeyArray = targetKeys.toArray(
				new String[targetKeys.size()]);

		AuthorizationResult authzResult = m_authzOpssService.bulkHasAccessRelationship(subjectId,
				beneficiaryType, beneficiaryKeys, targetType, Arrays.asList(orgKeyArray), action, true);

		boolean hasAccess = true;
		if (authzResult == null || (!authzResult.isAllowed())) 
		{
			hasAccess = false;
		}
		else
		{
			// Only the request path treats a required approval as a denial. The direct path
			// accepts an allowed result even with an approval obligation.
			if (isApprovalRequired(authzResult) && isRequest) hasAccess = false;			
		}

		if (! hasAccess)
		{
			String errCode  = "IAM-3054101";
			
			StringBuffer roleNames = new StringBuffer();
			for (String key : targetKeys)
			{		
				Role role = RoleManagerUtils.getRole(key);
				if (role != null)
				{
					String displayName = RoleManagerUtils.getRoleDisplayName(role);
					roleNames.append(displayName).append(" ");	
				}   				
			}
			
	        // Unlike hasAccess, the message carries the user key, not the login name, and the raw
	        // action id.
	        String errData[] = { subjectId, action.getId(), targetType.getId(), roleNames.toString() };
	        String message = LRB.DEFAULT.getString(errCode, (Object[]) errData);
	        RoleManagerUtils.logger(Level.FINE, CLASS_NAME, METHOD_NAME, message);
	        message = RoleManagerUtils.getErrorMessage(message, errCode, errData);

	        AccessDeniedException adex = new AccessDeniedException(message);
	        adex.setErrorCode(errCode);
	        adex.setParameters(errData);
	        
			throw adex;		
		}
	}
	
	
	/**
	 * This method checks if the approval obligation is required.
	 */
	protected static boolean isApprovalRequired( AuthorizationResult authzResult )
	{
		// A null result or one without obligations never requires approval.
		if (authzResult == null || !authzResult.hasObligations())
			return false;

		ApprovalObligation approvalObligation = (ApprovalObligation) authzResult.getObligation(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId());
		
		if (approvalObligation == null)
			return false;
		else
			return approvalObligation.approvalRequired();		
	}	
	
	
    /**
     * This method checks if request should be forced
     * 
     * @param role		Role instance
     * 
     * @return true/false
     */
	protected boolean forceRequestSubmit(Role role) 
	{
		// Always true, so requests are always forced unless a subclass overrides this.
		return true;	
	}

	/**
     * This method checks if request should be forced
     * 
     * @return true/false
     */
	protected boolean forceRequestSubmit() 
	{
		// Always true, as with the role overload.
		return true;	
	}
	
	/**
	 * This method check if the passed orchResult contains errors. If it does 
	 * it builds a RoleManagerException and returns it to the caller.
	 * 
	 * @param orchResult	OrchestrationResult object
	 * @param METHOD_NAME	String representing name of the calling method
     * @param rme           RoleManagerException 
     * 
     * @return RoleManagerException
	 */
	protected RoleManagerException checkOrchResult(OrchestrationResult orchResult, String METHOD_NAME, RoleManagerException rme)
	{
		// Returns null for a null or completed result, and also when there is no failure reason
		// (a process that still waits).
		if ((null != orchResult) && 
				(OrchestrationEngine.ProcessStatus.COMPLETED != orchResult.getProcessStatus())) 
		{
			Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
			
			if (e != null) 
			{
				// The outer failure is unwrapped one level where it has a cause, and its message
				// seeds the parameters.
				// An IdentityException one level deeper then supplies code and parameters.
				// Otherwise a SuperRuntimeException supplies code, data and all its errors.
				if (e.getCause() != null)
					e = e.getCause();
			 	rme.setParameters(new String[] {UserManagerUtils.extractErrorMessage(e.getMessage())});
				if(e.getCause() != null && e.getCause() instanceof IdentityException)
				{	
				    IdentityException unEx = (IdentityException)e.getCause();
				    rme.setErrorCode(unEx.getErrorCode());
						rme.setParameters(unEx.getParameters());
	                }
				else if (e instanceof SuperRuntimeException) 
					{
				    rme.setErrorCode(((SuperRuntimeException)e).getErrorCode());
				    rme.setErrorData((Serializable[]) ((SuperRuntimeException)e).getErrorData());
	                    
				    		//add the errorcodes from Superruntimeexception to the RoleManagerException
				    		for (OIMError oimError : ((SuperRuntimeException)e).getErrors())
						{
						    rme.addError(oimError);
						}						
					}								
				        RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, 
				        		RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);			
				        // initCause allows only one call per throwable, so rme must not already
				        // carry a cause.
				        rme.initCause(e);
					rme.setErrorMessage(e.getMessage());
						return rme;
			}
		}
		
		return null;
	}
}

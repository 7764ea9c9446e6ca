/*
 * Static helpers that ask the platform AuthorizationService whether a requester may act on one or
 * more entities, and turn a denial into an AccessDeniedException with a localized message. Each
 * check uses the logged-in user's key from ContextManager when no requester key is given. It then
 * calls hasAccess or bulkHasAccess and, on a null or disallowed result, builds the exception
 * through constructAccessDeniedException, which resolves entity keys to display names with a
 * resolver chosen by resource type. Obligations carried by an allowed result decide further
 * outcomes: an approval obligation blocks direct operations, an attribute obligation narrows
 * attribute sets, and an unlock obligation limits unlocking. checkAuthorizationForModify adds
 * manager and organization checks on top of the attribute check, and no state is kept between
 * calls.
 */
package oracle.iam.identity.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.entityresolver.org.OrgEntityResolver;
import oracle.iam.identity.entityresolver.role.RoleEntityResolver;
import oracle.iam.identity.entityresolver.user.UserEntityResolver;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeValues;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AllowUnlockUserIfFailedLoginObligation;
import oracle.iam.platform.authopss.api.ApprovalObligation;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.CommonActions;
import oracle.iam.platform.authopss.api.PolicyConstants.Obligations;
import oracle.iam.platform.authopss.api.PolicyConstants.ResourceSecurityAttributes;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

/**
 * Holds no fields; every method is static, so calls from different threads share nothing here.
 */
public class AuthorizationUtils
{
    /**
     * Checks authorization for the requester against the set of entity keys.
     *
     * @param requesterKey        The requester user key. If null, logged in
     *                            user.
     * @param entityKeys          List of entity keys
     * @param resourceType        Resource type
     * @param action              The action
     * @param errorCode           error code
     * @param className           Class name
     * @param methodName          Method name
     * @return the authorization result
     * @throws AccessDeniedException access denied exception
     */
    public static AuthorizationResult checkAuthorization(String requesterKey,
            List<String> entityKeys, Resources resourceType,
            Actions action, String errorCode, String className,
            String methodName)
    throws AccessDeniedException
    {
	// A null requester is replaced by the key of the user in the current context; the cast expects
	// that preference to be stored as a String.
	if (requesterKey == null) {
	    requesterKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	}
	AuthorizationService authzService = Platform.getService(AuthorizationService.class);
	AuthorizationResult authzResult = null;
	try {
	    // One bulk call evaluates every key in the list together. Any exception from the service,
	    // checked or unchecked, is rethrown as AccessDeniedException carrying the original's
	    // message and the original's cause, not the original itself.
	    authzResult = authzService.bulkHasAccess(requesterKey, resourceType, entityKeys, action);
	}
	catch (Exception e) {
	    throw new AccessDeniedException(e.getMessage(), e.getCause());
	}
	
	// A null result counts as a denial, so callers never get null back; the message is built from
	// every key in the list, not only the denied ones.
	if ((authzResult == null) || !authzResult.isAllowed()) {
	    AccessDeniedException exception = constructAccessDeniedException(resourceType, entityKeys, errorCode, className, methodName);
	    throw exception;
	}
	
	return authzResult;
    }
    
    /**
     * Passes only when the bulk check allows the action and no approval obligation asks for
     * approval. An allowed result that still requires approval is turned into a denial with the
     * same error code as a plain refusal.
     */
    public static void checkAuthorizationForDirectOperation(String requesterKey,
            List<String> entityKeys, Resources resourceType,
            Actions action, String errorCode, String className,
            String methodName) throws AccessDeniedException
    {
	AuthorizationResult authzResult = checkAuthorization(requesterKey, entityKeys, resourceType, action, errorCode, className, methodName);
	if (isApprovalRequired(authzResult)) {
	    AccessDeniedException exception = constructAccessDeniedException(resourceType, entityKeys, errorCode, className, methodName);
	    throw exception;
	}
    }
    
    /**
     * Single-key counterpart of the list check: same requester fallback and error mapping, but it
     * calls hasAccess and resolves one name for the message.
     */
    public static AuthorizationResult checkAuthorization(String requesterKey,
            String entityKey, Resources resourceType,
            Actions action, String errorCode, String className,
            String methodName)
    throws AccessDeniedException
    {
	if (requesterKey == null) {
	    requesterKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	}
	AuthorizationService authzService = Platform.getService(AuthorizationService.class);
	AuthorizationResult authzResult = null;
	try {
	    authzResult = authzService.hasAccess(requesterKey, resourceType, entityKey, action);
	}
	catch (Exception e) {
	    throw new AccessDeniedException(e.getMessage(), e.getCause());
	}
	
	if ((authzResult == null) || !authzResult.isAllowed()) {
	    AccessDeniedException exception = constructAccessDeniedException(resourceType, entityKey, errorCode, className, methodName);
	    throw exception;
	}
	
	return authzResult;
    }
    
    /**
     * Single-key counterpart of the direct-operation check above.
     */
    public static void checkAuthorizationForDirectOperation(String requesterKey,
            String entityKey, Resources resourceType,
            Actions action, String errorCode, String className,
            String methodName) throws AccessDeniedException
    {
	AuthorizationResult authzResult = checkAuthorization(requesterKey, entityKey, resourceType, action, errorCode, className, methodName);
	if (isApprovalRequired(authzResult)) {
	    AccessDeniedException exception = constructAccessDeniedException(resourceType, entityKey, errorCode, className, methodName);
	    throw exception;
	}
    } 
    
    /**
     * Returns true only when the result exists, has obligations, and holds an approval obligation
     * whose approvalRequired is true; a null result, no obligations or a missing approval
     * obligation all give false. The cast expects the obligation stored under that id to be an
     * ApprovalObligation.
     */
    private static boolean isApprovalRequired(AuthorizationResult authzResult) {

	if ((authzResult != null) && authzResult.hasObligations()) {
	    ApprovalObligation approvalObligation = (ApprovalObligation) authzResult
	        .getObligation(Obligations.APPROVAL_REQUIRED.getId());
	    return (approvalObligation == null) ? false : approvalObligation
		.approvalRequired();
	}

	return false;
    }

    /**
     * Acts only when the result carries the unlock obligation and it reports
     * allowUnlockUserIfFailedLoginAttempts as true; otherwise the method returns without checks.
     * Then each user is read, and a user whose status is locked and whose manually-locked flag is
     * yes causes a denial. Example: a user locked but not flagged manually locked passes, while
     * one locked and flagged yes stops the whole call.
     */
    public static void checkUserUnlockObligation(AuthorizationResult authzResult,
            ArrayList<String> userIds, 
	    String errorCode)
    throws AccessDeniedException
    {
	if ((authzResult != null) && authzResult.hasObligations()) {
	    AllowUnlockUserIfFailedLoginObligation unlockObligation =
		(AllowUnlockUserIfFailedLoginObligation)authzResult.getObligation(Obligations.ALLOW_IFLOCKEDBY_FAILLOGINATTEMPS.getId());
	    if ((unlockObligation != null) && 
		unlockObligation.allowUnlockUserIfFailedLoginAttempts()) {
		// Only the two attributes read by the test below are fetched for each user.
		Set<String> attrs = new HashSet<String>();
		attrs.add(AttributeName.MANUALLY_LOCKED.getId());
		attrs.add(AttributeName.ACCOUNT_STATUS.getId());
		for (String id : userIds) {
		    User user = null;
		    try {
			// A failed lookup ends the loop at that id and surfaces as AccessDeniedException with
			// the lookup's message and cause.
			user = (User) UserMgrUtil.findUser(id, attrs);
		    } catch (Exception e) {
			throw new AccessDeniedException(e.getMessage(),
			        e.getCause());
		    }
		    if (AttributeValues.ACCOUNT_STATUS_LOCKED.getId().equals(user.getAccountStatus()) &&
			AttributeValues.MANUALLY_LOCKED_YES.getId().equals
			(user.getManuallyLocked())) {
			// The message is built from the whole id list, not just the offending user, and the
			// first manually locked user ends the check.
			AccessDeniedException exception = constructAccessDeniedException(Resources.USER, userIds, errorCode, "AuthorizationUtils", "checkUserUnlockObligation");
			throw exception;
		    }
		}
	    }
	}
    }
    
    /**
     * Returns the subset of the requested attributes that the requester may look up on one
     * resource, with the action taken from opContext. The input set is not changed; the result is
     * a new set.
     */
    public static Set<String> getAuthorizedLookupableAttrs(String requesterKey,
            String resourceId, Resources resourceType,
            Set<String> attributes, OperationContext opContext)
    throws AccessDeniedException
    {
	Set<String> authorizedLookupableAttrs = new HashSet<String>();
	AuthorizationService authzService = Platform.getService(AuthorizationService.class);
	AuthorizationResult authzResult = null;
	if (requesterKey == null) {
	    requesterKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	}
	try {
	    authzResult = authzService.hasAccess(requesterKey,
		    resourceType, resourceId, opContext);
	    // A disallowed result is denied under a fixed message key, naming the single resource.
	    if (!authzResult.isAllowed()) {
		AccessDeniedException exception = constructAccessDeniedException(resourceType, resourceId, "IAM-3054125", "AuthorizationUtils", "getAuthorizedLookupableAttrs");
		throw exception;
	    }
	    AttributeObligation attributeObligation = (AttributeObligation) authzResult
		    .getObligation(Obligations.ATTRIBUTES_OBLIGATION.getId());
	    // The set is copied to a list because the obligation API takes lists.
	    List<String> passedAttributes = new ArrayList<String>(attributes);
	    // With an attribute obligation only the attributes it allows are kept; without one every
	    // requested attribute counts as allowed. Example: requesting A, B and C where the
	    // obligation allows A and C yields A and C.
	    if (attributeObligation != null) {
	    	List<String> allowedAttrs = attributeObligation
	    		.getAllowedAttributes(new ArrayList<String>(),
	    			passedAttributes);
	    	authorizedLookupableAttrs.addAll(allowedAttrs);
	    } else {
	    	authorizedLookupableAttrs.addAll(passedAttributes);
	    }
	} catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
	    __.LOGGER.logp(Level.FINE,
	        UserManagerUtils.class.getName(),
	        "getAuthorizedLookupableAttrs", e.getMessage());
	    throw new AccessDeniedException(e.getMessage());
	}
	return authorizedLookupableAttrs;
    }
    
    /**
     * Bulk counterpart for modification: checks every target key at once with no environment
     * attributes, then filters the requested attributes through any attribute obligation as the
     * lookup variant does.
     */
    public static Set<String> getAuthorizedModifiableAttrs(
            String loggedUserKey, List<String> targetUserKeys,
            Resources resourceType, Actions resourceAction,
            Set<String> attributes)
    throws AccessDeniedException
    {
	Set<String> authorizedModifiableAttrs = new HashSet<String>();
	AuthorizationService authzService = Platform
		.getService(AuthorizationService.class);
	AuthorizationResult authzResult = null;
	if (loggedUserKey == null) {
	    loggedUserKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	}
	try {
	    authzResult = authzService.bulkHasAccess(loggedUserKey,
		    resourceType, targetUserKeys, resourceAction, null);
	    // A null or disallowed result is denied under a fixed message key, naming all targets.
	    if ((authzResult == null) || !authzResult.isAllowed()) {
		AccessDeniedException exception = constructAccessDeniedException(resourceType, targetUserKeys, "IAM-3054113", "AuthorizationUtils", "getAutorizedModifiableAttrs");
		throw exception;
	    }
	    List<String> passedAttributes = new ArrayList<String>(attributes);
	    AttributeObligation attributeObligation = (AttributeObligation) authzResult
		    .getObligation(Obligations.ATTRIBUTES_OBLIGATION.getId());
	    if (attributeObligation != null) {
		List<String> allowedAttrs = attributeObligation
		        .getAllowedAttributes(new ArrayList<String>(),
			                passedAttributes);
		authorizedModifiableAttrs.addAll(allowedAttrs);
	    } else {
		authorizedModifiableAttrs.addAll(passedAttributes);
	    }
	} catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
	    __.LOGGER.logp(Level.FINE,
		    AuthorizationUtils.class.getSimpleName(),
		    "getAutorizedModifiableAttrs", e.getMessage());
	    // Unlike the lookup variant, the rethrown exception keeps the original cause.
	    throw new AccessDeniedException(e.getMessage(), e.getCause());
	}
	return authorizedModifiableAttrs;
    }
    
    /**
     * Authorizes a modification in stages. First the attribute names in args are filtered through
     * the modify check. If args names a manager, the manager must exist, the requester must be
     * able to view it, and the action must be allowed with that manager as the management-chain
     * attribute; the same pattern then runs for an organization. The returned set comes from the
     * first stage only, and later stages can only throw, with ValidationFailedException for a
     * manager or organization that cannot be found.
     */
    public static Set<String> checkAuthorizationForModify(String loggedUserKey,
            List<String> targetUserKeys, Resources resourceType,
            Actions resourceAction, HashMap<String, Object> args)
    throws AccessDeniedException, ValidationFailedException, NoSuchUserException
    {
	Set<String> authorizedModifiableAttrs = new HashSet<String>();
	AuthorizationService authzService = Platform.getService(AuthorizationService.class);
	AuthorizationResult authzResult = null;
	if (loggedUserKey == null) {
	    loggedUserKey = (String) ContextManager
		    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	}

	// The keys of args are taken as the attribute names being modified.
	authorizedModifiableAttrs = getAuthorizedModifiableAttrs(loggedUserKey,
		    targetUserKeys, resourceType, resourceAction, args.keySet());

	// Additional checks, if manager and organizations are passed as part
	// of args
	HashMap<String, Object> authEnvMap = new HashMap<String, Object>();
	// The manager value may be of any type; it is used through toString.
	Object managerKey = args.get(AttributeName.MANAGER_KEY.getId());
	if (managerKey != null) {
	    String managerKeyStr = managerKey.toString();
	    try {
		UserManagerInternal usermgrService = Platform.getService(UserManagerInternal.class);
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(AttributeName.USER_KEY.getId());
		// The returned user is ignored: the call serves only to prove the manager exists, fetching
		// just the user key.
		usermgrService.getDetails(managerKeyStr, retAttrs, false);
	    } catch (NoSuchUserException e) {
		String message = LRB.DEFAULT.getString(
		        "IAM-3050103",
		        new Object[] { managerKeyStr });
		__.LOGGER.logp(Level.FINE,
		        AuthorizationUtils.class.getSimpleName(),
		        "checkAuthorizationForModify", message);
		ValidationFailedException exception = new ValidationFailedException(message, e, "IAM-3050103");
		throw exception;
	    } catch (UserLookupException e) {
		String message = LRB.DEFAULT.getString(
		        "IAM-3051227",
		        new Object[] { managerKeyStr });
		__.LOGGER.logp(Level.FINE,
		        AuthorizationUtils.class.getSimpleName(),
		        "checkAuthorizationForModify", message);
		ValidationFailedException exception = new ValidationFailedException(message, e, "IAM-3051227");
		throw exception;
	    } catch (Exception e) {
		String message = LRB.DEFAULT.getString(
		        "IAM-3051213",
		        new Object[] { managerKeyStr });
		__.LOGGER.logp(Level.FINE,
		        AuthorizationUtils.class.getSimpleName(),
		        "checkAuthorizationForModify", message);
		ValidationFailedException exception = new ValidationFailedException(message, e, "IAM-3051213");
		throw exception;
	    }

	    // The proposed manager is passed to policy evaluation as the management-chain attribute.
	    authEnvMap.put(
		    ResourceSecurityAttributes.USER_MANAGEMENT_CHAIN.getId(),
		    managerKeyStr);
	    try {
		// The requester must be able to view or search the new manager; a refusal names the
		// targets and the manager.
		authzResult = authzService.hasAccess(loggedUserKey,
		        resourceType, managerKeyStr,
		        CommonActions.VIEW_SEARCH_ENTITY);
		if ((authzResult == null) || !authzResult.isAllowed()) {
		    String message = LRB.DEFAULT.getString(
			    "IAM-3054144",
			    new Object[] {
				    getResolvedName(resourceType,
					    targetUserKeys),
				    getResolvedName(resourceType,
					    managerKeyStr) });

		    __.LOGGER.logp(Level.FINE,
			    AuthorizationUtils.class.getSimpleName(),
			    "checkAuthorizationForModify", message);
		    throw new AccessDeniedException(message);
		}
		// The modify action is checked again with the manager in the environment, so policies can
		// take the new manager into account.
		authzResult = authzService.bulkHasAccess(loggedUserKey,
		        resourceType, targetUserKeys, resourceAction,
		        authEnvMap);
	    } catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
		__.LOGGER.logp(Level.FINE,
			AuthorizationUtils.class.getSimpleName(),
			"checkAuthorizationForModify", e.getMessage());
		throw new AccessDeniedException(e.getMessage(), e.getCause());
	    }
	    // A null or disallowed result from the environment-aware check is denied with the same
	    // message key as the view refusal.
	    if ((authzResult == null) || !authzResult.isAllowed()) {
		String message = LRB
		        .DEFAULT.getString("IAM-3054144", new Object[] {
		                getResolvedName(resourceType, targetUserKeys),
		                getResolvedName(resourceType, managerKeyStr) });
		__.LOGGER.logp(Level.FINE,
		        AuthorizationUtils.class.getSimpleName(),
		        "checkAuthorizationForModify", message);
		throw new AccessDeniedException(message);
	    }
	}

	// Clearing the map and result keeps the manager attribute out of the organization check and
	// keeps a result from the manager stage from being tested below.
	authEnvMap.clear();
	authzResult = null;

	Object organizationKey = args
		.get(AttributeName.USER_ORGANIZATION.getId());
	if (organizationKey != null) {
	    try {
		// The lookup is done only for its exceptions, which show the organization cannot be
		// resolved; its return value is not used.
		Utils.getEntityId("Organization",
		        organizationKey.toString(), false);
	    } catch (NoSuchOrganizationException e) {
		String message = LRB.DEFAULT.getString(
		        "IAM-3051008",
		        new Object[] { organizationKey });
		__.LOGGER.logp(Level.FINE,
		        AuthorizationUtils.class.getSimpleName(),
		        "checkAuthorizationForModify", message);
		ValidationFailedException exception = new ValidationFailedException(message, e, "IAM-3051008");
		throw exception;
	    } catch (Exception e) {
		String message = LRB.DEFAULT.getString(
		        "IAM-3051027",
		        new Object[] { organizationKey });
		__.LOGGER.logp(Level.FINE,
		        AuthorizationUtils.class.getSimpleName(),
		        "checkAuthorizationForModify", message);
		ValidationFailedException exception = new ValidationFailedException(message, e, "IAM-3051027");
		throw exception;
	    }

	    // The organization goes to policy evaluation as a one-element list under the resource user
	    // organizations attribute.
	    List<String> orgList = new ArrayList<String>();
	    orgList.add(organizationKey.toString());
	    authEnvMap.put(ResourceSecurityAttributes.RESOURCE_USER_ORGANIZATIONS.getId(),
		    orgList);

	    try {
		authzResult = authzService.bulkHasAccess(loggedUserKey,
		        resourceType, targetUserKeys, resourceAction,
		        authEnvMap);
	    } catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
		__.LOGGER.logp(Level.FINE,
			AuthorizationUtils.class.getSimpleName(),
			"checkAuthorizationForModify", e.getMessage());
		throw new AccessDeniedException(e.getMessage(), e.getCause());
	    }

	    // The message resolves the organization's name through the organization resolver whatever
	    // resourceType is.
	    if ((authzResult == null) || !authzResult.isAllowed()) {
		String message = LRB
		        .DEFAULT.getString(
		                "IAM-3054145",
		                new Object[] {
		                        getResolvedName(resourceType,
		                                targetUserKeys),
				        getResolvedName(
					        Resources.ORGANIZATION,
					        organizationKey.toString()) });

		__.LOGGER.logp(Level.FINE,
		        AuthorizationUtils.class.getSimpleName(),
		        "checkAuthorizationForModify", message);
		throw new AccessDeniedException(message);
	    }
	}

	return authorizedModifiableAttrs;
    }
    
    /**
     * Resolves one key to a display name: a resolver and a name attribute are chosen by resource
     * type, and the entity is fetched and asked for that attribute.
     */
    private static String getResolvedName(Resources resourceType,
	    String entityKey) {
	IExternalEntityResolver resolver = getEntityResolver(resourceType);
	IExternalEntity entity = resolver.getExternalEntity(entityKey);
	String userName = entity.resolve(getEntityName(resourceType));
	return userName;
    }

    /**
     * List variant: names are collected by iterating the map the resolver returns, so their order
     * follows that map, not entityKeys, and their count equals the number of entities it returns.
     */
    private static List<String> getResolvedName(Resources resourceType,
	    List<String> entityKeys) {
	IExternalEntityResolver resolver = getEntityResolver(resourceType);
	IExternalEntity.Attribute entityName = getEntityName(resourceType);
	Map<String, IExternalEntity> entities = resolver
		.getExternalEntities(entityKeys);
	List<String> resolvedEntities = new ArrayList<String>();
	for (String entityKey : entities.keySet()) {
	    resolvedEntities.add(entities.get(entityKey).resolve(entityName));
	}
	return resolvedEntities;
    }


    /**
     * Only USER, ORGANIZATION and ROLE have resolvers, with a new instance made on each call; a
     * null or other type gives null.
     */
    private static IExternalEntityResolver getEntityResolver(
	    Resources resourceType) {
	if (resourceType == null) {
	    return null;
	}

	switch (resourceType) {
	case USER:
	    return new UserEntityResolver();
	case ORGANIZATION:
	    return new OrgEntityResolver();
	case ROLE:
	    return new RoleEntityResolver();
	default:
	    return null;
	}

    }

    /**
     * Gives the name attribute matching the resolver chosen for the same type; a null or other
     * type gives null.
     */
    private static IExternalEntity.Attribute getEntityName(
	    Resources resourceType) {
	if (resourceType == null) {
	    return null;
	}

	switch (resourceType) {
	case USER:
	    return IExternalEntity.Attribute.USER_NAME;
	case ORGANIZATION:
	    return IExternalEntity.Attribute.ORG_NAME;
	case ROLE:
	    return IExternalEntity.Attribute.ROLE_NAME;
	default:
	    return null;
	}

    }
    
    /**
     * Builds a denial whose error data holds one element, the resolved name. The message is looked
     * up by errorCode, logged at FINE under the caller's class and method names, and both the data
     * and the code are attached so callers can read them from the exception.
     */
    private static AccessDeniedException constructAccessDeniedException(Resources resourceType,
            String entityKey, String errorCode, String className,
            String methodName)
    {
        Object[] errorData = new Object[] { getResolvedName(resourceType,entityKey) };
        String message = LRB.DEFAULT.getString(errorCode, errorData);
        __.LOGGER.logp(Level.FINE, className, methodName, message);
        AccessDeniedException exception = new AccessDeniedException(message);
        exception.setErrorData(errorData);
        exception.setErrorCode(errorCode);
        return exception;
    }
    
    /**
     * List variant: the single error-data element is the whole list of resolved names rather than
     * one string.
     */
    private static AccessDeniedException constructAccessDeniedException(Resources resourceType,
            List<String> entityKeys, String errorCode, String className,
            String methodName)
    {
        Object[] errorData = new Object[] { getResolvedName(resourceType,entityKeys) };
        String message = LRB.DEFAULT.getString(errorCode, errorData);
        __.LOGGER.logp(Level.FINE, className, methodName, message);
        AccessDeniedException exception = new AccessDeniedException(message);
        exception.setErrorData(errorData);
        exception.setErrorCode(errorCode);
        return exception;
    }
}

/*
 * Loads users, roles, policies and accounts through platform services for an identity audit scan,
 * flattens them into a policy-engine ValueObject under bracketed keys such as
 * appType[T].appInstance[I].account[A].attr, and turns matched rule keys back into violation cause
 * details. Account data comes from three places: accounts already provisioned to users, access
 * policies attached to roles, and pending request data, from which requested accounts and
 * entitlements are built before they exist. Failures go through logAndConstructServerException;
 * some methods throw its result, while others only log and return an empty or partial result.
 * getAppInstanceSearchCriteria stores each policy's rules under the "rules" attribute, and
 * isCatalogEvaluationRequired reads them back, so that call order matters. Service handles are
 * static fields resolved once, when the class is initialised.
 */
package oracle.iam.ida.internal.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.APIUtils;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.vo.AccessPolicyResourceData;
import com.thortech.xl.vo.PolicyChildTableRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.certification.vo.Constants;
import oracle.iam.certification.vo.util.jaxb.JAXBProcessor;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.vo.IDAConstants;
import oracle.iam.ida.vo.PolicySelectionCriteria;
import oracle.iam.ida.vo.PolicyViolationCauseDetails;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeValues;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.exception.PolicyManagerException;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.api.ProvisioningConstants.AccountSearchAttribute;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.ProvisioningPluginUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ApplicationObjectclassCapability;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;
import oracle.iam.provisioning.vo.RiskSummary;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;

/**
 * General Utilities for IDAEngine and Scan
 */
public class IDAUtil implements IDAConstants {

    private static final String CLASSNAME = IDAUtil.class.getName();
    /**
     * Platform services looked up once, when the class is initialised, and shared by every static
     * method below. They are never reassigned, so each call in a JVM uses the same handles.
     */
    private static final UserManagerInternal userManagerInternal = Platform.getService(UserManagerInternal.class);
    private static final RoleManagerInternal roleManagerInternal = Platform.getService(RoleManagerInternal.class);
    private static final ApplicationInstanceService appInstService = Platform.getService(ApplicationInstanceService.class);
    private static final EntitlementService entitlementService = Platform.getService(EntitlementService.class);
	private static final ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
	private static final RequestService requestService = Platform.getService(RequestService.class);
	private static final OrganizationManagerInternal organizationManagerInternal = Platform.getService(OrganizationManagerInternal.class);
	
    // maximum number of user ids per IN search
	private static final int BATCH_SIZE = 900;
	
    /**
     * The two policy managers come from the Spring bean factory under their delegate bean names
     * rather than from Platform.getService. getIDAPolicyType does its own bean lookup for the type
     * manager instead of reading this field.
     */
    private static final PolicyManagerInternal policyManagerInternal = (PolicyManagerInternal) 
    		SpringBeanFactory.getBean("oracle.iam.policyengine.internal.api.PolicyManagerInternalDelegate");
    private static final PolicyTypeManagerInternal policyTypeManagerInternal = (PolicyTypeManagerInternal) 
    		SpringBeanFactory.getBean("oracle.iam.policyengine.internal.api.PolicyTypeManagerInternalDelegate");
    
    // sub-string of Policy VO attribute for "Unknown" account Name
    public static final String POLICY_VO_ATTRIBUTE_UNKNOWN_ACCOUNT_PREFIX = "Policy: ";
    // end portion of the descriptive name given to a requested new account that has none
    public static final String POLICY_VO_ATTRIBUTE_UNKNOWN_ACCOUNT_SUFFIX = "-New Account";
    
    /**
     * Separator between a key and its value in cause strings. For example, key user.Email and
     * value x give "user.Email = x". convertToCauseDetails builds the complete cause, short cause
     * and context entries with it, and it splits on the quoted short cause later, so changing it
     * changes both the building and the parsing.
     */
    private static final String CAUSE_EQUAL = " = ";
    
    /**
     * Logger and resource bundle are public, so other classes in the engine write through the same
     * logger and bundle.
     */
    public static final Logger logger = SuperLogger.getLogger();
    public static final LRB LRB = new LRB();
	
	/**
	 * Throwing here keeps the utility class from being instantiated, even through reflection;
	 * every member is static.
	 */
	private IDAUtil() {
	    throw new AssertionError() ;
	}
	
	/**
	 * Returns the exception unchanged if it is already an IDAEngineException, otherwise logs it on the server
	 * and returns a new IDAEngineException carrying the log key
	 * @param className
	 * @param methodName
	 * @param e
	 * @return the exception to throw
	 */
	public static IDAEngineException logAndConstructServerException(String className, String methodName, Exception e) {
		// An exception that is already an IDAEngineException goes back as it is, without a second
		// log entry. Wrapping layers therefore keep the first log key instead of producing a new
		// one at each level.
		if (e instanceof IDAEngineException) {
			return ((IDAEngineException) e);
		} else {
			// The log key is the current time in milliseconds. It goes into the localized server
			// message and into the returned exception, so a key shown to a caller can be matched
			// to the server log entry. Two failures in the same millisecond get the same key.
			String logKey = String.valueOf((new java.util.Date()).getTime());
			String[] errorData = { logKey };
			String errorMessage = LRB.getLocalizedStringByServerLocale("IAM-8130001", errorData);
			logger.logp(Level.WARNING, className, methodName, errorMessage, e);
			IDAEngineException exceptionToThrow = new IDAEngineException(logKey);
			return exceptionToThrow ;
		}
	}
	
	/**
	 * Returns all of the users for the criteria given, with a minimal set of attributes
	 * @param criteria
	 * @return
	 */
	static List<User> getUsersMinimal(BasicSelectionCriteria criteria) {
		// Chooses the user source in a fixed order: business-unit search type first, then explicit
		// ids, then a search filter, and otherwise all active users. Only the user key, manager
		// key and organization attributes are requested. Except in the id-list branch, errors are
		// logged but not thrown, and the method returns whatever list it held at that point.
		final String METHODNAME = "getUsersMinimal";
        logger.fine(METHODNAME + " Start");

		List<User> userList = Collections.emptyList();
		if (null == criteria) {
			return userList;
		}
		Set<String> userAttrs = new HashSet<String>();
		userAttrs.add(AttributeName.USER_KEY.getId());
		userAttrs.add(AttributeName.MANAGER_KEY.getId());
		userAttrs.add(AttributeName.USER_ORGANIZATION.getId());
		
		HashMap<String, Object> configParams = new HashMap<String, Object>();
		// STARTROW 1 and ENDROW Integer.MAX_VALUE ask the search for every matching row rather
		// than a page. Only the filter and all-active branches use this map; getUsersByIdList
		// builds its own map for each batch.
		configParams.put("STARTROW", 1);
		configParams.put("ENDROW", Integer.MAX_VALUE);
		// In the business-unit branch, criteria.getIds() is read as organization ids, not user ids
		// (see getOrgIds). Members of each organization are appended to a LinkedList, and
		// organizations that return null are skipped.
		if (criteria.getSearchType() != null && criteria.getSearchType().equals(Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT)) {
			userList = new LinkedList<User>();
			try {
				List<Long> orgIds = getOrgIds(criteria);
				for (Long orgId : orgIds) {
					List<User> users = getUserIdsByOrganization(orgId, userAttrs);
					if (users != null) {
						userList.addAll(users);
					}
				}
			} catch (Exception e) {
				// The wrapped exception is logged and dropped, so users gathered from
				// organizations before the failure stay in the returned list.
				logAndConstructServerException(CLASSNAME, METHODNAME, e);
			}
		} else if (criteria.getIds() != null) {
            logger.fine(METHODNAME + " Getting userList using list of userIds");
			// Unlike the other branches, this one batches the ids and throws on a search failure
			// instead of returning an empty list.
			userList = getUsersByIdList(criteria.getIds(), userAttrs, null);
		} else if (criteria.getSearchFilter() != null) {
            logger.fine(METHODNAME + " Getting userList using search criteria");
			try {
				userList = userManagerInternal.search(criteria.getSearchFilter().getSearchCriteria(), userAttrs, configParams);
			} catch (UserSearchException e) {
				logAndConstructServerException(CLASSNAME, METHODNAME, e);
			} catch (RuntimeException re) {
				logAndConstructServerException(CLASSNAME, METHODNAME, re);
			}
		} else {
            logger.fine(METHODNAME + " No userIds list and no search criteria. Getting all active users");
			// Fallback when the criteria give no ids and no filter: every user whose status equals
			// the active value.
			SearchCriteria criteria2 = new SearchCriteria(AttributeName.STATUS.getId(), 
					AttributeValues.USER_STATUS_ACTIVE.getId(), Operator.EQUAL);
			try {
				userList = userManagerInternal.search(criteria2, userAttrs, configParams);
			} catch (UserSearchException e) {
				logAndConstructServerException(CLASSNAME, METHODNAME, e);
			} catch (RuntimeException re) {
				logAndConstructServerException(CLASSNAME, METHODNAME, re);
			}
		}
        logger.fine(METHODNAME + " Stop. User list count: " + userList.size());

		return userList;
	}

	/**
	 * Returns a set of User IDs from the given User list
	 * @param users
	 * @return
	 */
	static Set<String> getUserIdsFromUserList(List<User> users) {
		// Duplicate ids collapse into one entry. Null or empty input returns
		// Collections.emptySet(), which is immutable, so callers must not add to the result.
		if (null != users && !users.isEmpty()) {
			Set<String> userIds = new HashSet<String>();
			for (User u : users) {
				userIds.add(u.getId());
			}
			return userIds;
		}
		return Collections.emptySet();
	}
	
	/**
	 * Looks up all given user keys in a single IN search with ENDROW set to the list size, so
	 * every match fits on one page. It passes null as the attribute set, whereas getUsersMinimal
	 * names three attributes. The ids are not batched as they are in getUsersByIdList. A failed
	 * search is logged, and the empty list is returned.
	 */
	static List<User> getUsersFull(List<String> userIdList) {
		final String METHODNAME = "getUsersFull";
        logger.entering(CLASSNAME, METHODNAME);
		List<User> userList = Collections.emptyList();
		
		if (null != userIdList && !userIdList.isEmpty()) {
			HashMap<String, Object> configParams = new HashMap<String, Object>();
			configParams.put("STARTROW", 1);
			configParams.put("ENDROW", userIdList.size());
			SearchCriteria sc = new SearchCriteria(AttributeName.USER_KEY.getId(), userIdList, Operator.IN);
	        try {
		        userList = userManagerInternal.search(sc, null, configParams);
	        } catch (UserSearchException e) {
				logAndConstructServerException(CLASSNAME, METHODNAME, e);
			} catch (RuntimeException re) {
				logAndConstructServerException(CLASSNAME, METHODNAME, re);
			}

	        logger.exiting(CLASSNAME, METHODNAME);
	        return userList;
		}
		
        return userList;		
	}
	
	/**
	 * Returns all of the roles for the criteria given, with a minimal set of attributes
	 * @param criteria
	 * @return
	 */
	static List<Role> getRolesMinimal(BasicSelectionCriteria criteria) {
		// Uses explicit ids first, then the search filter. If neither is set, it returns an empty
		// list; there is no all-roles fallback as there is for users. Only ROLE_KEY is requested.
		// Errors are logged, and the list held so far is returned.
		final String METHODNAME = "getRolesMinimal";
        logger.fine(METHODNAME + " Start");

		List<Role> roleList = Collections.emptyList();
		if (null == criteria) {
			return roleList;
		}
		Set<String> roleAttrs = new HashSet<String>();
		roleAttrs.add(RoleManagerConstants.ROLE_KEY);
		
		if (criteria.getIds() != null) {
            logger.fine(METHODNAME + " Getting roleList using list of roleIds");
			try {
		        SearchCriteria sc = new SearchCriteria(RoleManagerConstants.ROLE_KEY, criteria.getIds(), Operator.IN);
				roleList = roleManagerInternal.search(sc, roleAttrs, null);
			} catch (RoleSearchException e) {
				logAndConstructServerException(CLASSNAME, METHODNAME, e);
			} catch (RuntimeException re) {
				logAndConstructServerException(CLASSNAME, METHODNAME, re);
			}
		} else if (criteria.getSearchFilter() != null) {
            logger.fine(METHODNAME + " Getting roleList using search criteria");
			try {
				roleList = roleManagerInternal.search(criteria.getSearchFilter().getSearchCriteria(), roleAttrs, null);
			} catch (RoleSearchException e) {
				logAndConstructServerException(CLASSNAME, METHODNAME, e);
			} catch (RuntimeException re) {
				logAndConstructServerException(CLASSNAME, METHODNAME, re);
			}
		}
        logger.fine(METHODNAME + " Stop. User list count: " + roleList.size());

		return roleList;
	}

	/**
	 * Returns a set of Role IDs from the given Role list
	 * @param roles
	 * @return
	 */
	static Set<String> getRoleIdsFromRoleList(List<Role> roles) {
		// Role ids come from getEntityId, while getUserIdsFromUserList uses User.getId. Null or
		// empty input returns an immutable empty set.
		if (null != roles && !roles.isEmpty()) {
			Set<String> roleIds = new HashSet<String>();
			for (Role r : roles) {
				roleIds.add(r.getEntityId());
			}
			return roleIds;
		}
		return Collections.emptySet();
	}
	
	/**
	 * Single IN search on ROLE_KEY with null attribute and config arguments. Failures are logged
	 * and give an empty list.
	 */
	static List<Role> getRolesFull(List<String> roleIdList) {
		final String METHODNAME = "getRolesFull";
        logger.entering(CLASSNAME, METHODNAME);
		List<Role> roleList = Collections.emptyList();
		
		if (null != roleIdList && !roleIdList.isEmpty()) {
			SearchCriteria sc = new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleIdList, Operator.IN);
	        try {
		        roleList = roleManagerInternal.search(sc, null, null);
	        } catch (RoleSearchException e) {
				logAndConstructServerException(CLASSNAME, METHODNAME, e);
			} catch (RuntimeException re) {
				logAndConstructServerException(CLASSNAME, METHODNAME, re);
			}

	        logger.exiting(CLASSNAME, METHODNAME);
	        return roleList;
		}
		
        return roleList;		
	}
	
	static List<Role> getRolesForUser(String userKey) {
		final String METHODNAME = "getRolesForUser";
        logger.entering(CLASSNAME, METHODNAME);
        // true is passed for the flag named directAndIndirect to getUserMemberships. A failed
        // lookup is logged, and the empty list is returned instead of being thrown.
        boolean directAndIndirect = true;
		List<Role> roleList = Collections.emptyList();
		try {
			roleList = roleManagerInternal.getUserMemberships(userKey, directAndIndirect);
		} catch (UserMembershipException e) {
			logAndConstructServerException(CLASSNAME, METHODNAME, e);
		} catch (RuntimeException re) {
			logAndConstructServerException(CLASSNAME, METHODNAME, re);
		}
        logger.exiting(CLASSNAME, METHODNAME);
		return roleList;
	}
	
	/**
	 * Finds all matching accounts in one API call.
	 * 
	 * Returns any accounts that have been provisioned to any user in the given list.
	 * 
	 * The search criteria holds one OR term per app instance.
	 * 
	 * @param userKeys
	 * @param allAppInstanceIds
	 * @return Map< UserKey, List<Account> >
	 */
	static Map<String,List<Account>> getAccountsForUsers(Set<String> userKeys, Set<String> allAppInstanceIds) {
		// If either set is null or empty, returns an empty map without running a search. Otherwise
		// it builds (USER_ID IN userKeys) AND (APPINST_ID = a OR APPINST_ID = b ...), with the OR
		// terms nested to the left. For app instances {10, 20} that is ((APPINST_ID = 10) OR
		// (APPINST_ID = 20)). Failures are thrown as IDAEngineException, and a null search result
		// becomes an empty map.
		final String METHODNAME = "getAccountsForUsers";
        logger.entering(CLASSNAME, METHODNAME);
		if (null == allAppInstanceIds || allAppInstanceIds.isEmpty()) {
			logger.exiting(CLASSNAME, METHODNAME);
			return Collections.emptyMap();
		}		
		if (null == userKeys || userKeys.isEmpty()) {
			logger.exiting(CLASSNAME, METHODNAME);
			return Collections.emptyMap();
		}		
		Map<String,List<Account>> userAccounts = Collections.emptyMap();
		// The controls map is passed to the search empty.
		Map<String,String> controls = new HashMap<String, String>();
		try {
			SearchCriteria userSearchCriteria = new SearchCriteria(AccountSearchAttribute.USER_ID.getId(), userKeys, Operator.IN);

			SearchCriteria appInstSearchCriteria = null;
			// Set iteration order decides how the OR terms nest, but not which accounts match.
			for (String appInstId : allAppInstanceIds) {
				if (appInstSearchCriteria == null) {
					appInstSearchCriteria = new SearchCriteria(AccountSearchAttribute.APPINST_ID.getId(),
							appInstId, Operator.EQUAL);
				}
				else {
					SearchCriteria tmpSC = new SearchCriteria(AccountSearchAttribute.APPINST_ID.getId(), 
							appInstId, Operator.EQUAL);
			appInstSearchCriteria = new SearchCriteria( 
					appInstSearchCriteria, tmpSC, Operator.OR);
				}
			}

			SearchCriteria sc = new SearchCriteria(userSearchCriteria, appInstSearchCriteria, Operator.AND);
	        userAccounts = ElevatedPrivilegeUtil.provServiceSearchAccounts(sc, controls);
		} catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		
		if (null == userAccounts) {
			userAccounts = Collections.emptyMap();
		}
		logger.exiting(CLASSNAME, METHODNAME);
		return userAccounts;
	}
    
    
    /**
     * For given Role get assigned access policies
     * for each access policy make set of list of 'Account(list)' 
     * and return
     * @return
     */
    static List<Account> getAccountsForRole(String roleKey,Set<String> removeAccessPolicyIds, Set<String> allAppInstanceIds){
    	// Reads the access policies assigned to the role, skips those whose key is in
    	// removeAccessPolicyIds, and builds accounts from each remaining policy's form data
    	// through getAccountsForPolicy. roleKey must parse as a long; otherwise the
    	// NumberFormatException is wrapped and thrown. A null removeAccessPolicyIds keeps every
    	// policy.
    	final String METHODNAME = "getAccountsForRole";
        logger.entering(CLASSNAME, METHODNAME);
        List<Account> accountList = new ArrayList<Account>();
        tcGroupOperationsIntf groupOperationsService = Platform.getService(tcGroupOperationsIntf.class);
		try {
				//Search assigned policies on Role
				tcResultSet moResults = groupOperationsService.getAssignedProvisionPolicies(Long.parseLong(roleKey));
				if (null != moResults && moResults.getRowCount() > 0) {
					int rsSize = moResults.getRowCount();
					for (int i=0; i<rsSize; i++) {
						moResults.goToRow(i);
						// Column names follow the tcResultSet naming used by the access-policy
						// API; each row is read after goToRow moves the cursor to it.
						String polName = moResults.getStringValue("Access Policies.Name");
						String polKey = moResults.getStringValue("Access Policies.Key");
		                if (null != removeAccessPolicyIds && removeAccessPolicyIds.contains(polKey)) {
		    				logger.fine(METHODNAME + ": Remove Accounts for role policies: " + roleKey + ", " + polName + ", " + polKey);
		                } else {
		    				logger.fine(METHODNAME + ": Accounts for role policies: " + roleKey + ", " + polName + ", " + polKey);
		    				List<Account> acctList = getAccountsForPolicy(polKey, allAppInstanceIds);
		    				if (null != acctList) {
		    					for (Account objAccount : acctList) {
		    						// Accounts built from a policy have no name of their own. A
		    						// blank descriptive field becomes "Policy: " plus the policy
		    						// name, so a policy named Finance gives the VO segment
		    						// account[Policy: Finance] instead of an empty bracket.
		    						if ((null == objAccount.getAccountDescriptiveField()) || objAccount.getAccountDescriptiveField().trim().equals("")) {
		    							objAccount.setAccountDescriptiveField(POLICY_VO_ATTRIBUTE_UNKNOWN_ACCOUNT_PREFIX + polName);
		    						}
		    						logger.fine(METHODNAME + ": Added Account for role policies: " + polKey + ", " + objAccount.getAccountDescriptiveField());
		    						accountList.add(objAccount);
		    					}
		    				}
		    			}
		            }
				}
		}
		catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
        logger.exiting(CLASSNAME, METHODNAME);
    	return accountList;
    }    

	/**
	 * For given Policy find form to get ITResourceKey on that & build account from SDK,Account
	 * return
	 * @return
	 */
    private static List<Account> getAccountsForPolicy(String polKey, Set<String> allAppInstanceIds){
        // Fetches the resource objects configured on the policy and tries to build one account for
        // each. A failure for one object is printed to the error stream and skipped, so the other
        // objects still produce accounts. Failures outside that inner loop, such as a non-numeric
        // polKey, are wrapped and thrown.
        final String METHODNAME = "getAccountsForPolicy";
    	logger.entering(CLASSNAME, METHODNAME);
    	List<Account> accountList = new ArrayList<Account>();
    	tcAccessPolicyOperationsIntf accessPolicyOperationsService = Platform.getService(tcAccessPolicyOperationsIntf.class);
		try {
			AccessPolicyResourceData [] apObjData = accessPolicyOperationsService.getDataSpecifiedForObjects(Long.parseLong(polKey));
			
			int numOfForms = 0;
			if (apObjData!=null) {
				numOfForms=apObjData.length;
			}
			if (numOfForms > 0) {
				for(int j=0;j<numOfForms;j++) {
					AccessPolicyResourceData formData = apObjData[j];
					Account objAccount;
		    		try {
		    			objAccount = getApplicationInstance(Long.parseLong(polKey), formData.getObjectKey(), allAppInstanceIds);
		    			if (null != objAccount) {
							accountList.add(objAccount);
		    			}
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace(); 
		    		}
				}
			}
		}
		catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		logger.exiting(CLASSNAME, METHODNAME);
		return accountList;
    }

	/**
	 * Builds a not-yet-provisioned account from an access policy's form data. It finds the
	 * object's default provisioning form, then the IT resource field on that form, then the
	 * policy's value for that field. It looks up the application instance by IT resource key and
	 * object key, and copies the parent and child form data into AccountData. It returns null when
	 * there is no default form (key at or below 0), no IT resource field, no policy data, no IT
	 * resource value, or no matching instance.
	 */
	private static Account getApplicationInstance(long polKey, long objKey, Set<String> allAppInstanceIds) throws Exception {
        final String METHODNAME = "getApplicationInstance";
		Account objAccount = null;
		try {
			long sdkKey = getFormKeyForDefaultProcessesForObject(objKey);
			if(sdkKey <= 0) {
				return objAccount;
			}
			String itresFieldName = "";
			itresFieldName = APIUtils.getITResourceFieldOnForm(XLDatabase.getInstance(), sdkKey);
			// A blank IT resource field name means the form cannot be tied to an application
			// instance, so the method returns null.
			if (!"".equals(itresFieldName.trim())) {
				HashMap<String, Object> objParentData= null;
				// child table records keyed by child form name
				HashMap<String, ArrayList<ChildTableRecord>>  childDataMap = new HashMap<String, ArrayList<ChildTableRecord>> ();
				tcAccessPolicyOperationsIntf accessPolicyOperationsService = Platform.getService(tcAccessPolicyOperationsIntf.class);
				AccessPolicyResourceData objAccessPolicyResourceData = accessPolicyOperationsService.getDataSpecifiedForObject(polKey, objKey, sdkKey);
				String itResVal = null;
				if (objAccessPolicyResourceData != null) {
					// The policy's form data is copied into a new map before it is placed in
					// AccountData.
					objParentData = new HashMap<String, Object>(objAccessPolicyResourceData.getFormData());
					if (objParentData.containsKey(itresFieldName)) {
						itResVal = (String)objParentData.get(itresFieldName);
					}
	
					// Without an IT resource value there is no way to pick the application
					// instance, and the method returns null.
					if (itResVal != null) {
						// look up the application instance for the IT resource and object
						SearchCriteria crit1 = new SearchCriteria("itResourceKey", itResVal,
								Operator.EQUAL);
						SearchCriteria crit2 = new SearchCriteria("APP_INSTANCE.OBJECT_KEY", objKey, 
								Operator.EQUAL);
						SearchCriteria crit=new SearchCriteria(crit1, crit2, Operator.AND);
						List <ApplicationInstance> appInstList=ElevatedPrivilegeUtil.applicationInstanceServiceFindApplicationInstance
								(crit, null); //crit is object Key and ItResourceKey
						// If several application instances share the IT resource and object, the
						// first one in the result is used.
						if(appInstList != null && appInstList.size() > 0) {
							ApplicationInstance appInst = appInstList.get(0);
								
							// set to avoid null pointer exception
							if (null == objParentData) {
								objParentData = new HashMap<String,Object>();
							}
	
							Map<String, String> childTableMap = objAccessPolicyResourceData.getChildTables();
							for (String formKey : childTableMap.keySet()) {
								String formName = childTableMap.get(formKey);
								PolicyChildTableRecord [] childrecord = objAccessPolicyResourceData.getChildTableRecords(formKey);
								ArrayList<ChildTableRecord> ctrs = null;
								// Records with null or empty data are dropped. A child form is
								// added to childDataMap only when at least one record is kept, so
								// the map never holds an empty list.
								if (childrecord != null && childrecord.length > 0) {
									ctrs = new ArrayList<ChildTableRecord>();
									for(PolicyChildTableRecord child : childrecord) {
										Map<String, Object> childRecordData = child.getRecordData();
										Map<String, Object> tmpChildRecordData = new HashMap<String, Object>();
										if (childRecordData != null && childRecordData.size() > 0) {
											for (String fldName : childRecordData.keySet()) {
												tmpChildRecordData.put(fldName, childRecordData.get(fldName));
											}
											if (tmpChildRecordData.size() > 0) {
												ChildTableRecord ctr = new ChildTableRecord();
												ctr.setChildData(tmpChildRecordData);
												ctrs.add(ctr);
											}
										}
									}
								}
								if (null != ctrs && ctrs.size() > 0) {
									// Single quotes are stripped from the child form name before
									// it is used as the key. A name 'UD_GRP' becomes UD_GRP, which
									// is the form the key is looked up by in the account's child
									// data.
									childDataMap.put(formName.replace("'", ""), ctrs);
								}
							}
					        AccountData accountData = new AccountData(sdkKey + "", "", objParentData);
					        accountData.setChildData(childDataMap);
	
					        objAccount = new Account(appInst, accountData);
						}
					}
				}
			}
		}
		catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		return objAccount;
	}
    
	/**
    * It will return the form key for the default provisioning process for the given
    * object
    * @param objKey
    * @return 
	 * @throws tcColumnNotFoundException 
	 * @throws tcAPIException 
	 * @throws tcObjectNotFoundException 
    * */
   public static long getFormKeyForDefaultProcessesForObject(long objKey) throws tcObjectNotFoundException, tcAPIException, tcColumnNotFoundException{
       // Returns the Structure Utility key of the first process row whose Default Process is "1"
       // and whose Type equals "Provisioning", ignoring case. It returns -1 when no row qualifies
       // or the result set is null. Although checked exceptions are declared, every failure is
       // caught and thrown as IDAEngineException.
       final String METHODNAME = "getFormKeyForDefaultProcessesForObject";
       long formKey = -1;
       String defaultProcess = null;
       String processType = null;
       tcResultSet rsProcessForObject;
       try {
           rsProcessForObject = ElevatedPrivilegeUtil.objOpsServiceGetProcessesForObject(objKey);
           if(rsProcessForObject!=null){
        	   //ProcessForm with defaultProcess = 1 and typeProcess = 'Provisioning'
               for(int i=0; i < rsProcessForObject.getRowCount();i++){
                   rsProcessForObject.goToRow(i);
                   defaultProcess = rsProcessForObject.getStringValue("Process Definition.Default Process");
                   processType = rsProcessForObject.getStringValue("Process Definition.Type");
                   if(defaultProcess != null && defaultProcess.equals("1") && processType != null && processType.equalsIgnoreCase("Provisioning")){
                       formKey = rsProcessForObject.getLongValue("Structure Utility.Key"); break;                     
                   }
               }
           }
       } catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
       return formKey;
   }
	
	/** Custom population of VO object based on block 'user' and based on User Profile Attributes **/
	static void populateVOWithUser(ValueObject vo, User user) {
		final String METHODNAME = "populateVOWithUser";
        logger.entering(CLASSNAME, METHODNAME);
		// Keys have the form user.<attribute>. The user key is written first under user.<USER_KEY
		// id>; if the attribute map holds the same attribute, that value overwrites it. Attributes
		// with null values are still put.
		String userPrefix = "user" + ".";

		String voKey = null;
		Object voObj = null;
		voKey = userPrefix + AttributeName.USER_KEY.getId();
		voObj = user.getId();
		vo.put(voKey, voObj);

		Map<String, Object> attrs = user.getAttributes();
		if (null != attrs && !attrs.isEmpty()) {
			for (String key : attrs.keySet()) {
				voKey = userPrefix + key;
				voObj = attrs.get(key);
				vo.put(voKey, voObj);
			}
	        logger.exiting(CLASSNAME, METHODNAME);
			return;
		}
        logger.exiting(CLASSNAME, METHODNAME);
	}

	/** Custom population of VO object based on block 'role' and based on Role Attributes **/
	static void populateVOWithRoles(ValueObject vo, List<Role> roles, ScanRunContext scanContext) {
		final String METHODNAME = "populateVOWithRoles";
        logger.entering(CLASSNAME, METHODNAME);
		if (null == roles || roles.isEmpty()) {
	        logger.exiting(CLASSNAME, METHODNAME);
			return;
		}
		
		String voKey = null;
		Object voObj = null;

		for (Role role : roles) {
			// Prefer the unique name, fall back to the name
			String roleName = role.getUniqueName();
			if (null == roleName) {
				roleName = role.getName();
			}
			String rolePrefix = buildRolePrefix(roleName);

			voKey = rolePrefix + RoleManagerConstants.ROLE_UNIQUE_NAME;
			voObj = role.getUniqueName();
			vo.put(voKey, voObj);

			voKey = rolePrefix + "Role Key";
			voObj = role.getEntityId();
			vo.put(voKey, voObj);
			
			Map<String, Object> attrs = role.getAttributes();
			// A role without attributes contributes only its name and key to the VO.
			if (null == attrs || attrs.isEmpty()) {
				attrs = Collections.<String, Object>emptyMap();
			}
			for (String key : attrs.keySet()) {
				voKey = rolePrefix + key;
				voObj = attrs.get(key);
				vo.put(voKey, voObj);
			}
			
			if (scanContext.isPopulateCatalogInfo() && role.getEntityId() != null) {
				populateVOWithCatalogDetails(vo, rolePrefix, role.getEntityId(), OIMType.Role, scanContext);
			}
		}
        logger.exiting(CLASSNAME, METHODNAME);
	}

	/** Custom population of VO object based on block 'account' and based on Application Instance Attributes **/
	
	static void populateVOWithAccounts(ValueObject vo, List<Account> accounts, ScanRunContext scanContext) {
		final String METHODNAME = "populateVOWithAccounts";
        logger.entering(CLASSNAME, METHODNAME);
		if (null == accounts || accounts.isEmpty()) {
	        logger.exiting(CLASSNAME, METHODNAME);
			return;
		}
		
		String voKey = null;
		Object voObj = null;

		// Map AppInstance Names to ApplicationType Names
		Map<String, String> appInstAppTypeMap = new HashMap<String, String>();
		
		for (Account account : accounts) {
			ApplicationInstance appInstance = account.getAppInstance();
			if (null == appInstance) {
				logger.logp(Level.INFO, CLASSNAME, METHODNAME, "Account doesn't have appInstance - account : " + account);
				continue;
			}
			// resKey and resName are read only to build the warning message below.
			String resKey = appInstance.getItResourceKey() + "";
			String resName = appInstance.getItResourceName();
			// Since there is no mapping between ApplicationType and ApplicationInstance available (just the appInstance's IT resource's key)
			// ==> Use the ObjectName field for the ApplicationType and the ApplicationInstance's name

			// Cache the application type (object name) per application instance name
			String appTypeName = appInstAppTypeMap.get(appInstance.getApplicationInstanceName());
			if (null == appTypeName) {
				String missingAppTypeName = account.getAppInstance().getObjectName();
				appInstAppTypeMap.put(appInstance.getApplicationInstanceName(), missingAppTypeName);
				appTypeName = missingAppTypeName;
			}
				
			// With no object name there is no appType segment for the key, so the account is
			// skipped entirely.
			if (null == appTypeName || appTypeName.isEmpty()) {
				String msg = "Unable to find appType for IT Resource key: " + resKey + " name: " + resName;
				logger.logp(Level.WARNING, CLASSNAME, METHODNAME, msg);
				continue;
			}
			String fullAcctPrefix = buildFullAccountPrefix(appTypeName, appInstance, account);

			voKey = fullAcctPrefix + "id";
			voObj = account.getAccountID();
			vo.put(voKey, voObj);
			
			voKey = fullAcctPrefix + "status";
			voObj = account.getAccountStatus();
			vo.put(voKey, voObj);
			
			voKey = fullAcctPrefix + "type";
			voObj = account.getAccountType() != null ? account.getAccountType().name() : null;
			vo.put(voKey, voObj);
			
			voKey = fullAcctPrefix + "name";
			voObj = account.getAccountDescriptiveField();
			vo.put(voKey, voObj);

			// Normalized data is split three ways. Child tables that have entitlement grants are
			// skipped, because the grant loop writes them. Plain attributes write only the first
			// element of their value list. Other child tables write each record under a numbered
			// sub-prefix.
			Map<String, List<Object>> accountNormalizedData = account.getNormalizedData();
			for (Map.Entry<String, List<Object>> accountDataEntry : accountNormalizedData.entrySet()) {
				String keyName = accountDataEntry.getKey();
				
				//
				// If the current normalized data entry is a child table, and there are also grants on it
				// then don't add it individually, you will need to use the grants instead (next code section)
				//
				if (account.getAccountData().getChildData().containsKey(keyName)) {
					List<EntitlementInstance> grants = account.getEntitlementGrants(keyName);
					if (null != grants && grants.size() > 0) {
						continue;
					}
				}
				
				// not a child table => add the attribute
				
				if (!account.getAccountData().getChildData().containsKey(keyName)) {
					voKey = fullAcctPrefix + keyName;
					voObj = accountDataEntry.getValue().get(0);
					vo.put(voKey, voObj);
					continue;
				}
	
				//
				// one (or more) child table records, all of which will be added to the VO
				//
				String childTablePrefix = keyName;
				if (null != accountDataEntry.getValue() && !accountDataEntry.getValue().isEmpty()) {
					int childTableEntryCounter = 0;
					for (Object childTableEntry : accountDataEntry.getValue()) {
						// Each child-table value is expected to be a field-name to value map; the
						// cast is unchecked.
						Map<String, Object> childTableEntryMap = (Map<String,Object>) childTableEntry;
						
						//
						// address one child table record, populating multiple attributes
						//
						if (null != childTableEntryMap) {
							for (Map.Entry<String, Object> childTableAttribute : childTableEntryMap.entrySet()) {
								String childTableAttributePrefix = buildChildTableAttributePrefix(childTablePrefix, childTableEntryCounter, childTableAttribute);
								voKey = fullAcctPrefix + childTableAttributePrefix;
								voObj = childTableAttribute.getValue();
								vo.put(voKey, voObj);
							}
						}
						childTableEntryCounter++;
					}
				}
				
			}
			
			// Risk and catalog keys sit directly under the account prefix, for example
			// ...account[A].itemRisk and ...account[A].catalog.<name>.
			if (null != account.getRiskSummary()) {
				populateVOWithRiskDetails( vo, fullAcctPrefix, account.getRiskSummary());
			}
			
			if (scanContext.isPopulateCatalogInfo()) {
				populateVOWithCatalogDetails(vo, fullAcctPrefix, 
						String.valueOf(account.getAppInstance().getApplicationInstanceKey()), 
						OIMType.ApplicationInstance, scanContext);
			}

			// process entitlement grants, next
			
			List<EntitlementInstance> entitlementGrants = account.getEntitlementGrants();
			if (null != entitlementGrants) {
				int entitlementCounter = 0;
				for (EntitlementInstance entitlementInstance : entitlementGrants) {
					String entitlementFormPrefix = buildEntitlementPrefix(fullAcctPrefix,
							entitlementCounter, entitlementInstance);
	
					Map<String, List<Object>> entitlementNormalizedData = entitlementInstance.getNormalizedData();
					if (null != entitlementNormalizedData && !entitlementNormalizedData.isEmpty()) {
						for (Map.Entry<String, List<Object>> entitlementDataEntry : entitlementNormalizedData
								.entrySet()) {
							String entitlementAttributePrefix = entitlementFormPrefix
									+ entitlementDataEntry.getKey();
							voKey = entitlementAttributePrefix;
							voObj = entitlementDataEntry.getValue().get(0);
							vo.put(voKey, voObj);
						}
						
						String entKeyPrefix = entitlementFormPrefix + "entKey" ;
						voKey = entKeyPrefix;
						voObj = entitlementInstance.getEntitlement().getEntitlementKey();
						vo.put(voKey, voObj);
					}
					entitlementCounter++;
					
					voKey = entitlementFormPrefix + "entitlement";
					// The marker is the string "true", not a Boolean, so rule conditions compare
					// it as text.
					voObj = Boolean.TRUE.toString();
					vo.put(voKey, voObj);

					RiskSummary riskDetails = entitlementInstance.getRiskSummary();
					if (null != riskDetails) {
						populateVOWithRiskDetails( vo, entitlementFormPrefix, riskDetails);
					}
					if (scanContext.isPopulateCatalogInfo()) {
						populateVOWithCatalogDetails(vo, entitlementFormPrefix, 
								String.valueOf(entitlementInstance.getEntitlement().getEntitlementKey()), 
								OIMType.Entitlement, scanContext);
					}
				}
			}
			
		}
        logger.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Writes seven risk keys under the prefix, copying each value as returned, including nulls.
	 * With prefix ...account[A]. the first key is ...account[A].itemRisk.
	 */
	private static void populateVOWithRiskDetails(ValueObject vo, String prefix, RiskSummary riskDetails) {
		final String METHODNAME = "populateVOWithAccounts";
		String voKey;
		Object voObj;

		voKey = prefix + "itemRisk";
		voObj = riskDetails.getItemRisk();
		vo.put(voKey, voObj);

		voKey = prefix + "lastCertDecision";
		voObj = riskDetails.getLastCertificationDecision();
		vo.put(voKey, voObj);

		voKey = prefix + "lastCertRisk";
		voObj = riskDetails.getLastCertificationRisk();
		vo.put(voKey, voObj);

		voKey = prefix + "openSODViolation";
		voObj = riskDetails.getOpenSodViolations();
		vo.put(voKey, voObj);

		voKey = prefix + "provMechRisk";
		voObj = riskDetails.getProvisioningMethodRisk();
		vo.put(voKey, voObj);

		voKey = prefix + "riskUpdateDate";
		voObj = riskDetails.getRiskUpdateDate();
		vo.put(voKey, voObj);

		voKey = prefix + "summaryRisk";
		voObj = riskDetails.getSummaryRisk();
		vo.put(voKey, voObj);
	}
	
	/**
	 * Adds catalog metadata under <prefix>catalog.<display name>. Results are cached in the scan
	 * context under "<entityKey>_<type value>", so an entity seen again in the same scan is not
	 * looked up twice. A lookup that fails or returns null is not cached and is tried again next
	 * time. A failure is only logged, and no keys are written.
	 */
	private static void populateVOWithCatalogDetails(ValueObject vo, String prefix, String entityKey, 
			OIMType entityType, ScanRunContext scanContext) {
		final String METHODNAME = "populateVOWithCatalogDetails";
		String prefix2 = prefix + "catalog" + ".";
		
		// stop watch per entity type
		MTSRMStopWatches batchSW = scanContext.getStopWatches();
		// The stopwatch name is chosen by entity type, so role, application-instance and
		// entitlement lookups are timed separately. Other types use the general name.
		String swName = "02.00.01  " + METHODNAME;
		if (entityType == OIMType.Role) {
			swName = "02.04.01  " + METHODNAME + entityType.getValue();
		} else if (entityType == OIMType.ApplicationInstance) {
			swName = "02.05.01  " + METHODNAME + entityType.getValue();
		} else if (entityType == OIMType.Entitlement) {
			swName = "02.05.02  " + METHODNAME + entityType.getValue();
		}
		SRMStopWatch sw1 = batchSW.getStopWatch(swName);
		// The stopwatch is resumed before the cache check and suspended right after the lookup, so
		// it times only the lookup and not the writes to the VO.
		sw1.resume();
		
		Map<String,List<MetaData>> catMDMap = scanContext.getCatalogMetadataMap();
		String mdKey = entityKey + "_" + entityType.getValue();
		List<MetaData> catalogMetadata = catMDMap.get(mdKey);
		if (catalogMetadata == null) {
			try {
		        catalogMetadata = ElevatedPrivilegeUtil.catalogServiceGetCatalogDetailsAsMetadata(null, entityKey, entityType, null);
		        if (catalogMetadata != null) {
		        	catMDMap.put(mdKey, catalogMetadata);
		        }
			} catch (Exception e) {
			    logger.logp(Level.WARNING, CLASSNAME, METHODNAME, e.getMessage(), e);
			}
		}

		sw1.suspend(1);
		
		if ((null == catalogMetadata) || catalogMetadata.isEmpty()) {
			return;
		}
		
		// Entries are keyed by display name, so two metadata entries with the same display name
		// write to the same key and the later one wins.
		for (MetaData metadataEntry : catalogMetadata) {
			String voKey = prefix2 + metadataEntry.getMetaDataDefinition().getDisplayName();
			Object voObj = metadataEntry.getValue();
			vo.put(voKey, voObj);
		}
		
	}
	
	/**
	 * Example: object name AD, instance AD Prod and account name jdoe give
	 * appType[AD].appInstance[AD Prod].account[jdoe]. The account id is used only when the
	 * descriptive field is null, not when it is blank. splitCauseForEntityNames and
	 * getAppInstanceSearchCriteria parse this same bracket format.
	 */
	private static String buildFullAccountPrefix(String appTypeName, ApplicationInstance appInstance, Account account) {
		StringBuilder sb = new StringBuilder();
		sb.append("appType").append("[");
		sb.append(appTypeName);
		sb.append("]").append(".");
		sb.append("appInstance").append("[");
		sb.append(appInstance.getApplicationInstanceName());
		sb.append("]").append(".");
		sb.append("account").append("[");
		if (null != account.getAccountDescriptiveField()) {
			sb.append(account.getAccountDescriptiveField());
		} else {
			sb.append(account.getAccountID());
		}
		sb.append("]").append(".");
		return sb.toString();
	}
	
	/**
	 * Example: account prefix P, form UD_GRP and counter 2 give P + "UD_GRP[#2].".
	 */
	private static String buildEntitlementPrefix(String fullAcctPrefix, int entitlementCounter,
			EntitlementInstance entitlementInstance) {
		StringBuilder sb = new StringBuilder();
		sb.append(fullAcctPrefix).append(entitlementInstance.getEntitlement().getFormName());
		sb.append("[").append("#");
		sb.append(entitlementCounter);
		sb.append("]").append(".");
		return sb.toString();
	}

	/**
	 * Example: table UD_GRP, record 0 and attribute GROUP give UD_GRP[#0].GROUP. The caller adds
	 * the account prefix.
	 */
	private static String buildChildTableAttributePrefix(String childTablePrefix, int childTableEntryCounter,
			Map.Entry<String, Object> childTableAttribute) {
		StringBuilder sb = new StringBuilder();
		sb.append(childTablePrefix).append("[").append("#");
		sb.append(childTableEntryCounter);
		sb.append("]").append(".");
		sb.append(childTableAttribute.getKey());
		return sb.toString();
	}

	/**
	 * Example: role name Admin gives role[Admin]., which convertToCauseDetails recognises by its
	 * "role" start.
	 */
	private static String buildRolePrefix(String roleName) {
		StringBuilder sb = new StringBuilder();
		sb.append("role").append("[");
		sb.append(roleName);
		sb.append("]").append(".");
		return sb.toString();
	}
	
	/**
	 * Splits the ids into batches of BATCH_SIZE with ListBatcher and runs one IN search per batch,
	 * with ENDROW set to the batch size. The results are concatenated in batch order. Unlike the
	 * other search helpers, a failure is thrown. Any udfUserAttrs are added to the caller's
	 * userAttrs set, which changes that set.
	 */
	private static List<User> getUsersByIdList(List<Long> userIds, Set<String> userAttrs, Set<String> udfUserAttrs) {
		final String METHODNAME = "getUsersByIdList";
		List<User> userList = Collections.emptyList();
		
		if (null != userIds && !userIds.isEmpty()) {
			userList = new ArrayList<User>();
			List<User> batchOfUsers = new ArrayList<User>();
			ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, BATCH_SIZE);
			while (batcher.hasValues()) {
		        List<Long> batchOfUserIds = batcher.getValues();
		        SearchCriteria sc = new SearchCriteria(AttributeName.USER_KEY.getId(), batchOfUserIds, Operator.IN);
		        HashMap<String, Object> configParams = new HashMap<String, Object>();
		        configParams.put("STARTROW", 1);
		        configParams.put("ENDROW", batchOfUserIds.size());
		        try {
					if (null != udfUserAttrs && !udfUserAttrs.isEmpty()) {
						userAttrs.addAll(udfUserAttrs);
					}

					batchOfUsers = userManagerInternal.search(sc, userAttrs, configParams);
					userList.addAll(batchOfUsers);	
				}
				catch (UserSearchException e) {
			        throw logAndConstructServerException(CLASSNAME, METHODNAME, e);
				}
		        catch (RuntimeException re) {
			        throw logAndConstructServerException(CLASSNAME, METHODNAME, re);
				}
		        
		        // Advancing the batcher after each batch is what ends the loop. Without this call,
		        // hasValues stays true and the same batch repeats.
		        batcher.next();
			}
			return userList;
		}
		
        return userList;		
	}

	
	/**
	 * Disabled policies are logged and left out. The id comes from the "id" attribute and is cast
	 * to String. Null or empty input gives an immutable empty set.
	 */
	static Set<String> getIdsFromPolicyList(List<Policy> policies) {
		final String METHODNAME = "getIdsFromPolicyList";
		if (null != policies && !policies.isEmpty()) {
			Set<String> policyIds = new HashSet<String>();
			for (Policy p : policies) {
				if (p.isDisabled()) {
					logger.info(CLASSNAME + ":" + METHODNAME + " Skipping disabled policy " + 
							p.getName() + " with ID: " + p.getEntityId());
					continue;
				}
				policyIds.add((String)p.getAttribute("id"));
			}
			return policyIds;
		}
		
		return Collections.emptySet();
	}

	/**
	 * Uses a PolicyType already held under the policy's "PolicyType" attribute. Otherwise it loads
	 * the type by typeId with an empty attribute set. The loaded type is not stored back on the
	 * policy, so each call for such a policy loads it again. A null policy gives null.
	 */
	static PolicyType getIDAPolicyType(Policy pol) throws SuperException {
		PolicyType ptype = null;
		if (null == pol) {
			return ptype;
		}

		// Use the PolicyType held in the policy attributes, if any; otherwise load it
		ptype = (PolicyType) pol.getAttribute("PolicyType");
		if (null == ptype) {
			String typeId = pol.getTypeId();
		      PolicyTypeManagerInternal ptMgr = (PolicyTypeManagerInternal) 
		    		  SpringBeanFactory.getBean("oracle.iam.policyengine.internal.api.PolicyTypeManagerInternalDelegate");
		      ptype = ptMgr.getDetails(typeId, Collections.<String> emptySet());
		}
		return ptype;
	}

	/**
	 * The result is returned exactly as getPoliciesByIds gives it, so it may be null. Unlike
	 * getPoliciesFromPolicySelectionCriteria, it does not replace null with an empty list.
	 */
	static List<Policy> getPoliciesFromPolicyIds(Set<String> policyIds) throws SuperException {
		Set<String> retAttrs = null;
		List<Policy> policies = Collections.emptyList();
		policies = policyManagerInternal.getPoliciesByIds(policyIds, retAttrs);
		return policies;
	}
	
	/**
	 * Tries policy ids first, then the search filter. Failing both, it takes every policy of the
	 * type named "Identity Audit". If that name matches zero types or more than one, the result is
	 * an empty list. A null result from any branch becomes an empty list.
	 */
	static List<Policy> getPoliciesFromPolicySelectionCriteria(PolicySelectionCriteria policySelectionCriteria) 
			throws SuperException {
		List<Policy> policies = Collections.emptyList();
		if (null == policySelectionCriteria) {
			return policies;
		}
		Set<String> retAttrs = null;
		// If policyIds have been passed, use them and ignore certain  criteria
		if (policySelectionCriteria.getPolicyIds() != null) {
			policies = policyManagerInternal.getPoliciesByIds(policySelectionCriteria.
					getPolicyIds(), retAttrs);
		// else, use the search filter
		} else if (policySelectionCriteria.getSearchFilter() != null) {
			SearchCriteria sc = policySelectionCriteria.getSearchFilter().getSearchCriteria();
			policies = policyManagerInternal.search(sc, retAttrs, null);
		// finally try and get all policies with the Identity Audit type
		} else {
			SearchCriteria sc1 = new SearchCriteria("name", "Identity Audit", Operator.EQUAL);
			List<PolicyType> entList = policyTypeManagerInternal.search(sc1, Collections.<String>emptySet(), Collections.<String,Object>emptyMap());
			if (entList.size() != 1) {
				policies = Collections.emptyList();
			} else {
		        PolicyType pt = entList.get(0);
		        if (null == pt) {
		        	policies = Collections.emptyList();
		        }
		        else {
		        	String policyTypeId = pt.getEntityId();
		            SearchCriteria sc = new SearchCriteria("typeId", policyTypeId ,
		            		SearchCriteria.Operator.EQUAL);
		            policies = policyManagerInternal.search(sc, retAttrs, null);
		        }
			}
		}
		if (null == policies) {
			policies = Collections.emptyList();
		}

		return policies;
	}
	
	/**
	 * Unmarshals the XML text with JAXBProcessor. Any failure is logged and thrown as
	 * IDAEngineException, and the caller casts the returned Object.
	 */
	public static Object inflateXMLClob(String xml) throws IDAEngineException {
		final String METHODNAME = "inflateXMLClob";
		Object o = null;
		try {
			o = JAXBProcessor.getObject(xml);
		} catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		return o;
	}
	
	
	/**
	 * Example: key appType[AD].appInstance[ADP].account[jdoe].Email with value x splits into AD,
	 * ADP, jdoe and Email. Four tokens give type Account, appType AD, appInstance ADP and account
	 * jdoe, with no attribute set. A key with one more segment, such as
	 * ...account[jdoe].Groups[#0].name, gives five tokens, type Attribute and attribute name. Null
	 * key or value gives null.
	 */
	static PolicyViolationCauseDetails convertToCauseDetails(String causeKey, String causeValue, ValueObject peInput) {
		logger.info("Entered method IDAUtil/convertToCauseDetails()");
		PolicyViolationCauseDetails causeDetails = null;
		if ((null == causeKey) || (null == causeValue)) {
			return causeDetails;
		}
		
		String[] splitCauseKey = splitCauseForEntityNames(causeKey);
		
		String completeCause				= (causeKey) + CAUSE_EQUAL + causeValue;
		// The short cause is the last token plus the value, for example "Email = x".
		String shortCause					= splitCauseKey[splitCauseKey.length-1] + CAUSE_EQUAL + causeValue;
		String account						= null;
		String appInstance					= null;
		String appType						= null;
		String attribute					= null;
		String role							= null;
		PolicyViolationCauseDetails.CauseType type	= null;
		
		if (causeKey.startsWith("user")) {
			type = PolicyViolationCauseDetails.CauseType.User;
		} else if (causeKey.startsWith("role")) {
			type = PolicyViolationCauseDetails.CauseType.Role;
			// For role[Admin].Role Key, the split gives Admin and Role Key, so role is Admin.
			role 										= splitCauseKey[0];
		} else {
			//account
			type 										= (splitCauseKey.length < 5) ? 
												PolicyViolationCauseDetails.CauseType.Account : 
												PolicyViolationCauseDetails.CauseType.Attribute;
			appType 									= splitCauseKey[0];
			appInstance 								= splitCauseKey[1];
			account										= splitCauseKey[2];
			if (type == PolicyViolationCauseDetails.CauseType.Attribute) {
				attribute 								= splitCauseKey[splitCauseKey.length-1];
			}
		}
		
		// Removes "." + short cause from the end of the complete cause to get the key of the
		// enclosing VO. For the account example that is
		// appType[AD].appInstance[ADP].account[jdoe]. For user.Email it is user. Pattern.quote is
		// needed because the short cause can hold regex characters such as [ ] and dots.
		String causeContextKey = completeCause.split(Pattern.quote("." + shortCause))[0];
		List<String> causeContext = new ArrayList<String>();
		ValueObject causeContextVO = (ValueObject) peInput.get(causeContextKey);
		// The context lists the scalar entries of the enclosing VO as "key = value". Null values,
		// nested ValueObjects and lists are left out. If peInput has no VO under that key, the
		// context stays empty.
		if (causeContextVO != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> causeContextMap = causeContextVO.getAttributes();
			for (Map.Entry<String, Object> causeContextMapEntry : causeContextMap.entrySet()) {
				if ((causeContextMapEntry.getValue() != null) && 
						(!(causeContextMapEntry.getValue() instanceof ValueObject)) && 
						(!(causeContextMapEntry.getValue() instanceof List)) 
						) {
					String causeContextItem = causeContextMapEntry.getKey() + CAUSE_EQUAL + causeContextMapEntry.getValue();
					causeContext.add(causeContextItem);
				}
			}
		}
		
		logger.info("Policy Violation Cause Details:");
		logger.info("Complete Cause: " + completeCause);
		logger.info("Short Cause: " + shortCause);
		logger.info("Account: " + account);
		logger.info("Application Instance: " + appInstance);
		logger.info("Attribute: " + attribute);
		logger.info("Role: " + role);
		logger.info("Type: " + type);
		logger.info("Cause Context: " + causeContext);
		
		causeDetails = new PolicyViolationCauseDetails();
		
		causeDetails.setCompleteCause(completeCause);
		causeDetails.setShortCause(shortCause);
		causeDetails.setAccount(account);
		causeDetails.setAppInstance(appInstance);
		causeDetails.setAppType(appType);
		causeDetails.setAttribute(attribute);
		causeDetails.setRole(role);
		causeDetails.setType(type);
		causeDetails.setContext(causeContext);
		
		logger.info("Exiting method IDAUtil/convertToCauseDetails()");

		return causeDetails;
	}
	
	/**
	 * Splits a cause key such as appType[appTypeName].appInstance[appInstanceName].account[accountName].[attribute]
	 * into its entity name tokens
	 * @param causeKey The full cause key 
	 * @return The tokens separated into an array.
	 */
	static String[] splitCauseForEntityNames(String causeKey) {
		// User keys are split on "user.", so user.Email gives an empty token and Email. Other keys
		// first delete each run of letters followed by "[", then split on "]" plus the next
		// character. For appType[AD].appInstance[ADP].account[jdoe].Email the text becomes
		// AD].ADP].jdoe].Email, and the split gives AD, ADP, jdoe and Email.
		String[] split = null;
		if (causeKey.startsWith("user")) {
			split = causeKey.split("user\\.");
		} else {
			split = causeKey.split("[a-zA-Z]*\\[");
			String rejoinedCauseKey = "";
			for(int i=0; i < split.length; i++) {
				rejoinedCauseKey+=split[i];
			}
			split = rejoinedCauseKey.split("\\].");
		}
		
		return split;
	}

	/**
	 * Collects the keys of beneficiaries whose type is "User", in order, as longs. A non-numeric
	 * key is logged and thrown as IDAEngineException. Missing or empty beneficiaries give an
	 * immutable empty list.
	 */
	public static List<Long> getUserIdsFromReqestData(RequestData requestData) {
		final String METHODNAME = "getUserIdsFromReqestData";
		if (null == requestData || null == requestData.getBeneficiaries() || requestData.getBeneficiaries().isEmpty()) {
			return Collections.emptyList();
		}
		
		List<Long> userIds = new ArrayList<Long>();
		for (Beneficiary b : requestData.getBeneficiaries()) {
			if (b.getBeneficiaryType().equals("User")) {
				try {
					userIds.add(Long.parseLong(b.getBeneficiaryKey()));
				} catch (NumberFormatException nfe) {
					throw logAndConstructServerException(CLASSNAME, METHODNAME, nfe);
				}
			}
		}
		return userIds;
	}
	
	/**
	 * Unlike getIdsFromPolicyList, disabled policies are not skipped. A null criteria or a null
	 * search result gives an immutable empty set.
	 */
	public static Set<String> getPolicyIdsFromSearchCriteria(SearchCriteria searchCriteria) throws SuperException {
		Set<String> policyIds = Collections.emptySet();
		if (null != searchCriteria) {
			List<Policy> policies = policyManagerInternal.search(searchCriteria, null, null);
			if (null != policies) {
				policyIds = new HashSet<String>();
				for (Policy policy : policies) {
					policyIds.add((String)policy.getAttribute("id"));
				}
			}
		}
		return policyIds;
	}
	
	/**
	 * Returns null, not an empty list, when the criteria is null.
	 */
	public static List<Policy> getPoliciesFromSearchCriteria(SearchCriteria searchCriteria) throws SuperException {
		List<Policy> policies = null;
		if (null != searchCriteria) {
			policies = policyManagerInternal.search(searchCriteria, null, null);
		}
		return policies;
	}
	
	/**
	 * Considers only the beneficiary whose key equals userBeneficiaryKey and whose type is "User".
	 * From its targets it takes Role entities with operation exactly "ASSIGNROLES", looks each one
	 * up by ROLE_KEY, and keeps it only when exactly one role matches. A lookup failure is
	 * printed, logged and thrown.
	 */
	public static Set<Role> getUserRoleReqestData(String userBeneficiaryKey, RequestData requestData) {
		final String METHODNAME = "getUserRoleReqestData";
		if (null == requestData || null == requestData.getBeneficiaries() || requestData.getBeneficiaries().isEmpty()) {
			return Collections.emptySet();
		}
		Set<String> roleAttrs=null;
		Set<Role> roleUserRequests = new HashSet<Role>();
		List<Role> roles;
		
		for (Beneficiary b : requestData.getBeneficiaries()) {
			
			String bKey = b.getBeneficiaryKey();
			String bType = b.getBeneficiaryType();
			//Only Users requests
			if (!bKey.equals(userBeneficiaryKey) || !bType.equals("User")) {
				continue;
			}
			
			for(RequestBeneficiaryEntity rbe:b.getTargetEntities()){
				
				OIMType rbeType=rbe.getRequestEntityType();
				String operation =rbe.getOperation();		
				if(rbeType.equals(OIMType.Role) && operation.equals("ASSIGNROLES")){
					try {
				        SearchCriteria crit = new SearchCriteria(RoleManagerConstants.ROLE_KEY, rbe.getEntityKey(), Operator.EQUAL);
						roles = roleManagerInternal.search(crit, Collections.<String>emptySet(), null);
						if (null != roles && roles.size() == 1) {
							Role roleSrch = roles.get(0);
							roleUserRequests.add(roleSrch);
						}
					} catch (Exception e) {
						System.out.println("getUserRoleRd exception: " + e.getMessage());
				        throw logAndConstructServerException(CLASSNAME, METHODNAME, e);
			        }
				}
			}
		}return roleUserRequests;
	}
	
	/**
	 * Processes given serialized requestData to check for entitlements which need to be added to existing accounts for
	 * SOD processing.
	 * @param userBeneficiaryKey key of the user beneficiary to process
	 * @param requestData
	 * @param allAppInstanceIds
	 * @param accounts
	 * @return
	 */
	public static List<Account> getUserAccountsEntitlementsFromReqestData(String userBeneficiaryKey, RequestData requestData, 
			Set<String> allAppInstanceIds, List<Account> accounts) {
		// Extends the current account list with what the request would add. First come accounts
		// from the access policies of requested roles, then requested new accounts, then requested
		// entitlements. The order matters: entitlements are attached to accounts already in the
		// list, including the new ones added just before. A non-null input list is changed in
		// place. Without beneficiaries, the input is returned unchanged.
		final String METHODNAME = "getUserAccountEntitlementFromReqestData";
		if (null == requestData || null == requestData.getBeneficiaries() || requestData.getBeneficiaries().isEmpty()) {
			return accounts;
		}
		try {
			Request request = new BasicRequest(requestData);
			// The request built from the data needs its model name filled in before the
			// model-based lookups in createAccountFromRequest and createEntitlementFromRequest can
			// run.
			RequestUtil.fillRequesterAndModelName(request);
			String modelName = request.getRequestModelName();
	        logger.fine(METHODNAME + " request ModelName: " + modelName);
			if (null == accounts) {
				accounts = new ArrayList<Account>();
			}
 			// Roles
			Set<Role> tmpRoles = getUserRoleReqestData(userBeneficiaryKey, requestData);
			if (null != tmpRoles && tmpRoles.size() > 0) {
				List<Account> tmpAccounts = new ArrayList<Account>();
				for (Role role : tmpRoles) {
					// Put all accounts for all Roles in a separate list.
					List<Account> loadedAccounts = getAccountsForRole(role.getEntityId(), null, allAppInstanceIds);
					logger.fine(METHODNAME + ": Loaded accounts for role: " + role.getName() + " Count: " + loadedAccounts.size());
					tmpAccounts.addAll(loadedAccounts);
				}
				accounts.addAll(tmpAccounts);
			}
			
			// Accounts
			for(Beneficiary beneficiary : requestData.getBeneficiaries()) {
				// Matches on beneficiary key only; unlike getUserRoleReqestData, the beneficiary
				// type is not checked here.
				if (beneficiary.getBeneficiaryKey().equals(userBeneficiaryKey)) {
					accounts = getUserAccountsForBeneficiary(beneficiary, request, accounts);
					accounts = getUserEntitlementsForBeneficiary(beneficiary, request, accounts);
				}
			}
		} catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		return accounts;
	}
	
	/**
	 * Builds an account for each ApplicationInstance target whose lower-cased operation equals the
	 * PROVISION operation id, and appends it. createAccountFromRequest returns null when the
	 * instance is already provisioned in a parent-request case, and such results are skipped. A
	 * null list is created only when the first account is added.
	 */
	private static List<Account> getUserAccountsForBeneficiary (Beneficiary beneficiary, 
			Request request, List<Account> accounts) {
		final String METHODNAME = "getUserAccountsForBeneficiary";
		if (null == beneficiary || null == beneficiary.getTargetEntities() || beneficiary.getTargetEntities().isEmpty()) 
		{
			return accounts;
		}
		try {
			for(RequestBeneficiaryEntity rbe:beneficiary.getTargetEntities()){
				OIMType rbeType=rbe.getRequestEntityType();			
				String operation=rbe.getOperation();		
				if(rbe.getRequestEntityType().equals(OIMType.ApplicationInstance) &&
						rbe.getOperation().toLowerCase().equals(ApplicationObjectclassCapability.PROV_OPERATION.PROVISION.getId())) {
					logger.fine(METHODNAME + " found Account PROVISION: " + rbe.getEntitySubType());
					Account account = createAccountFromRequest(request, beneficiary, rbe);
					if (null != account) {
						if (null == accounts) {
							accounts = new ArrayList<Account>();
						}
						accounts.add(account);
					}
				}
			}
		} catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		return accounts;
	}

	/**
	 * Attaches each requested entitlement to an account in the list. A positive account key is
	 * matched against an existing account id, for example 1001 against account id "1001". A
	 * negative key holds -1 times the app instance key: -42 is matched against the first account
	 * with a null or empty id on instance 42, which is a requested new account. Only the first
	 * matching account receives the grant.
	 */
	private static List<Account> getUserEntitlementsForBeneficiary(Beneficiary beneficiary, 
			Request request, List<Account> accounts) {
		final String METHODNAME = "getUserEntitlementsForBeneficiary";
		if (null == beneficiary || null == beneficiary.getTargetEntities() 
				|| beneficiary.getTargetEntities().isEmpty()) 
		{
			return accounts;
		}
		try {
			EntitlementInstance entInst = null;
			for(RequestBeneficiaryEntity rbe:beneficiary.getTargetEntities()){
				OIMType rbeType=rbe.getRequestEntityType();			
				String operation=rbe.getOperation();		
				if(rbe.getRequestEntityType().equals(OIMType.Entitlement) &&
						rbe.getOperation().toLowerCase().equals(ApplicationObjectclassCapability.PROV_OPERATION.PROVISION.getId())) {
					logger.fine(METHODNAME + " found Entitlement PROVISION: " + rbe.getEntitySubType());
					entInst = createEntitlementFromRequest(request, beneficiary, rbe, accounts);
					String accountId = null;
					if (null != entInst) {
						accountId = entInst.getAccountKey() + "";
					}
					long appInstanceKey = -1;
					// A negative account key is turned back into the application instance key, for
					// example -42 into 42. For a positive key, appInstanceKey stays -1, so the
					// second match branch cannot fire.
					if (null == accountId || entInst.getAccountKey() < 0 ) {
						appInstanceKey = -1 * entInst.getAccountKey();
					}
					for (Account account : accounts) {
						if ((null != accountId) && entInst.getAccountKey() > 0 && accountId.equals(account.getAccountID())) {
							account.getEntitlementGrants().add(entInst);
							break;
						} else if (appInstanceKey > 0 && 
							(null == account.getAccountID() || account.getAccountID().equals("")) &&
								appInstanceKey == account.getAppInstance().getApplicationInstanceKey()) {
							account.getEntitlementGrants().add(entInst);
							break;
						}
						// The not-found message is logged once for each account passed over before
						// a match, or for every account when none matches.
						logger.fine(METHODNAME + " Did not find account for entitlement PROVISION: " + rbe.getEntitySubType());
					}
				}
			}
		} catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		return accounts;
	}
	
	/**
	 * Processes given serialized data to check for entitlements and accounts that need to be added to existing 
	 * accounts and entitlements for SOD processing.
	 * @param role would have entityid or be new Role without one as being processed through LCM.
	 * @param addAccessPolicyIds
	 * @param removeAccessPolicyIds
	 * @param allAppInstanceIds
	 * @param accounts
	 * @return
	 */
	static List<Account> getRoleAccountsEntitlementsFromLCMData(Role role, Set<String> addAccessPolicyIds, 
			Set<String> removeAccessPolicyIds, Set<String> allAppInstanceIds, List<Account> accounts) {
		// A role without a name returns the input unchanged. A role without an entity id, one
		// being created, contributes no accounts from assigned policies. Otherwise the assigned
		// policies, except the ones being removed, are loaded. Then accounts are added for each
		// policy key being added. accounts must be non-null, because the collected accounts are
		// appended to it in place.
		final String METHODNAME = "getRoleAccountsEntitlementsFromLCMData";
		if (null == role || null == role.getName()) {
			return accounts;
		}
		try {
			List<Account> loadedAccounts = null;
			if (null == role.getEntityId()) {
				// newly creating role: skip accounts - no accounts
				loadedAccounts = new ArrayList<Account>();
			} else {
				// load account which can contain entitlements through child forms
				loadedAccounts = getAccountsForRole(role.getEntityId(), removeAccessPolicyIds, allAppInstanceIds);
				logger.fine(METHODNAME + ": Loaded accounts for role: " + role.getName() + " Count: " + loadedAccounts.size());
			}
			
			// Add accounts based on Access Policies
			if (null != addAccessPolicyIds) {
				tcAccessPolicyOperationsIntf accessPolicyOperationsService = Platform.getService(tcAccessPolicyOperationsIntf.class);
				Map<String,String> polAttrs = new HashMap<String, String>();
				for (String polKey : addAccessPolicyIds) {
					// The same attribute map is reused, and put replaces the previous key, so each
					// search filters on the current policy key only.
					polAttrs.put("Access Policies.Key", polKey);
					try {
						tcResultSet moResults = accessPolicyOperationsService.findAccessPolicies(polAttrs);
						if (null != moResults && moResults.getRowCount() > 0) {
							int rsSize = moResults.getRowCount();
							for (int i=0; i<rsSize; i++) {
								moResults.goToRow(i);
								String polName = moResults.getStringValue("Access Policies.Name");
								
								// Accounts are built once for each row the search returns for this
								// key. Blank names get the "Policy: " prefix, as in
								// getAccountsForRole.
								List<Account> accountList = getAccountsForPolicy(polKey, allAppInstanceIds);
								for (Account objAccount : accountList) {
									if ((null == objAccount.getAccountDescriptiveField()) || objAccount.getAccountDescriptiveField().trim().equals("")) {
										objAccount.setAccountDescriptiveField(POLICY_VO_ATTRIBUTE_UNKNOWN_ACCOUNT_PREFIX + polName);
									}
									logger.fine(METHODNAME + ": Added Account for policies: " + polKey + ", " + objAccount.getAccountDescriptiveField());
									loadedAccounts.add(objAccount);
								}
							}
						}
					} catch (Exception apos) {
						// A failure for one added policy is only logged as a warning, so the other
						// policies are still processed.
						logger.warning(METHODNAME + apos.getMessage());
					}
				}
			}
			
			accounts.addAll(loadedAccounts);
		} catch (Exception e) {
			IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, e);
			throw ie;
		}
		return accounts;
	}
	
    // 
    // find all possible AppInstances available from the PolicyType attributes/rules
    //
    public static Set<String> findAllAppInstanceIds(List<Policy> policies) {
    	// Narrows the application instances to those named in the policies' rule operands, through
    	// getAppInstanceSearchCriteria. When that fails or returns null (no policies, no names, or
    	// wildcards for both type and instance), it searches with appInstanceName "*" for every
    	// instance. It returns instance keys as strings. A failed search is only logged and gives
    	// an empty set. Calling it also stores each policy's rules for
    	// isCatalogEvaluationRequired.
    	final String METHODNAME = "findAllAppInstanceIds";
        // try to search only for the required app instances - those which are relevant
    	SearchCriteria appInstanceSearchCriteria = null;

    	try {
	    	appInstanceSearchCriteria = getAppInstanceSearchCriteria(policies);
    	} catch (SuperException e) {
    		logger.logp(Level.WARNING, CLASSNAME, "findAllAppInstanceIds", 
    				"---> Failed to create application instance search criteria. All app instances will be processed.");
            logger.logp(Level.WARNING, CLASSNAME, "findAllAppInstanceIds", e.getMessage(), e );
    	}
        Set<String> allAppInstanceIds = new HashSet<String>();
        if (null == appInstanceSearchCriteria) {
        	appInstanceSearchCriteria = new SearchCriteria("appInstanceName", "*", Operator.EQUAL);
        }
        try {
            List<ApplicationInstance> allAppInstaces = ElevatedPrivilegeUtil.applicationInstanceServiceFindApplicationInstance(appInstanceSearchCriteria, null);
	
            if (null != allAppInstaces && !allAppInstaces.isEmpty()) {
            	for (ApplicationInstance appInstance : allAppInstaces) {
            		allAppInstanceIds.add(String.valueOf(appInstance.getApplicationInstanceKey()));
            	}
            }
        } catch (Exception e) {
        	logAndConstructServerException(CLASSNAME, METHODNAME, e);
        }
        return allAppInstanceIds;
    }


	/**
	 * Returns false as soon as any rule's map holds a non-empty cause name with a non-empty value.
	 * Null or empty maps, empty names and empty values all count as empty. Values are cast to
	 * String, so a non-String value fails with ClassCastException.
	 */
	static boolean ruleOutputMapIsEmpty(Map<String, Map<String, Object>> outputMap){
    	boolean emptyMap = true;
		if (null != outputMap && !outputMap.isEmpty()) {
			for (String ruleName : outputMap.keySet()) {
				Map<String, Object> outMap = outputMap.get(ruleName);
				if (null != outMap && !outMap.isEmpty()) {
					for (String causeName : outMap.keySet()) {
						if (null != causeName && !causeName.isEmpty()) {
							String causeValue = (String) outMap.get(causeName);
							if (null != causeValue && !causeValue.isEmpty()) {
								return false;
							}							
						}
					}
				}
			}
		} else {
			return true;
		}
    	
    	return emptyMap;
    }
    
    /**
     * Empty or null enhanced gives an empty map. An empty base returns the enhanced map itself,
     * not a copy. Otherwise a rule is reported with its enhanced entries when the base has no or
     * empty entries for it, or fewer entries than enhanced. Only counts are compared, so base {a}
     * and enhanced {b} report nothing for that rule.
     */
    static Map<String, Map<String, Object>> getIncrementalRuleMatches(Map<String, Map<String, Object>> baseVO, 
    		Map<String, Map<String, Object>> enhancedVO) {
    	Map<String, Map<String, Object>> diffVO = Collections.emptyMap();;
		if (null == enhancedVO || enhancedVO.isEmpty()) {
			return diffVO;
		}
		if (!enhancedVO.isEmpty() && baseVO.isEmpty()) {
			return enhancedVO;
		}

		diffVO = new HashMap<String, Map<String, Object>>();
    	
		for (String ruleName : enhancedVO.keySet()) {
			Map<String, Object> enhMap = enhancedVO.get(ruleName);
			Map<String, Object> baseMap = baseVO.get(ruleName);
			// base is empty, simple add enhanced
			if (null == baseMap || baseMap.size() == 0 ) {
				diffVO.put(ruleName, enhMap);
			} 
			// enhanced is larger than base, checked by size
			else if (baseMap.size() < enhMap.size()) {
				diffVO.put(ruleName, enhMap);
			}
		}
		
    	return diffVO;
    }
    
    /**
     * Loads each policy's rules, stores them on the policy under "rules", and collects the String
     * operands of every condition. Each operand is scanned for name[ value ] segments. For each
     * operand, wildcards for both instance and type return null, which means the search is not
     * limited. A "*" instance with a named type adds every instance of that object name. A named
     * instance is added as it is. The names are then joined as an OR of appInstanceName equals.
     */
    static SearchCriteria getAppInstanceSearchCriteria(List<Policy> policies) throws SuperException {
    	final String METHODNAME = "getAppInstanceSearchCriteria";
    	final String APPINSTANCE = "appInstance";
    	final String APPTYPE = "appType";
    	final String PATTERN = "[a-zA-Z]*\\[";
    	
    	SearchCriteria sc = null;
    	if (null != policies && !policies.isEmpty()) {
    		HashSet<String> appInstanceNames = new HashSet<String>();
    		for (Policy policy : policies) {
    			String policyId = (String)policy.getAttribute("id");
    			// Get Rules
    			List<Rule> rules = policyManagerInternal.getRulesAssignedToPolicy(policyId);
    			// isCatalogEvaluationRequired reads this attribute later. A policy processed only
    			// after a failure here keeps no rules and counts as having none.
    			policy.setAttribute("rules",rules);
    			
   			
	    		if (null != rules && !rules.isEmpty()) {
	    			for (Rule r : rules) {
	    				ArrayList<String> operands = new ArrayList<String>();
	    				operands.addAll(collectOperandsFromCondition(r.getCondition()));
	    				
	    				for(String operand : operands) {
	    					
	    					Pattern pattern = Pattern.compile(PATTERN);
	    					Matcher matcher = pattern.matcher(operand);
	    					String appInstanceName = "";
							String appTypeName = "";
	    					while (matcher.find()) {  
	    				        // The match ends with "[", which is cut off: "appInstance[" gives
	    				        // appInstance. The letter run may be empty, so "[#0]" yields an
	    				        // empty name and is ignored.
	    				        String res = matcher.group().substring(0,matcher.group().length()-1);  
	    				        int matchedIndex = matcher.end();
	    				        StringBuilder sb = new StringBuilder();
	    				        // Collects characters up to the next "]". A value is taken only
	    				        // when that "]" is present, so an unclosed bracket at the end of
	    				        // the operand leaves the name empty. A value that is "*" after
	    				        // trimming is recorded as the wildcard.
	    				        while(matchedIndex < operand.length() && operand.charAt(matchedIndex) != ']' ) {
	    				        	sb.append(operand.charAt(matchedIndex++));
	    				        }
	    				        if(res.equals(APPINSTANCE)) {
	    				        	// A wildcard value (after trimming) is stored as "*" so the
	    				        	// "*" branches below can handle it.
	    				        	if(!sb.toString().trim().equals("*")) {
	    				        		if(matchedIndex < operand.length() && operand.charAt(matchedIndex) == ']') {
	    				        			appInstanceName = sb.toString();
		    				        	}
	    				        	} else if(matchedIndex < operand.length() && operand.charAt(matchedIndex) == ']') {
	    				        		appInstanceName = "*";
	    				        	}
	    				        }
	    				        else if(res.equals(APPTYPE)) {
	    				        	if(!sb.toString().trim().equals("*")) {
	    				        		if(matchedIndex < operand.length() && operand.charAt(matchedIndex) == ']') {
	    				        			appTypeName = sb.toString();
		    				        	}
	    				        	} else if(matchedIndex < operand.length() && operand.charAt(matchedIndex) == ']') {
	    				        		appTypeName = "*";
	    				        	}
	    				        }
	    				    } 
	    					//At the end of regex we will have either some or all appinstanceNames, only looking at
	    					//appinstance And apptype Name
	    					if (appInstanceName.equals("*")) {
	    						if(appTypeName.equals("*")) {
	    							// all values for both app type and appinstance, so do not limit search
	    							return null;
	    						}
	    						// all app instances for particular application type
	    						if(!appTypeName.equals("")) {
	    							SearchCriteria appInstanceSearchCriteria = new SearchCriteria(
	    									"objectName", appTypeName,Operator.EQUAL);
	    							try {
	    								List<ApplicationInstance> allAppInstaces = ElevatedPrivilegeUtil.applicationInstanceServiceFindApplicationInstance(appInstanceSearchCriteria, null);
	    								if (allAppInstaces != null && !allAppInstaces.isEmpty()) {
	    									for(ApplicationInstance appInst : allAppInstaces) {
	    										appInstanceNames.add(appInst.getApplicationInstanceName());
	    									}
	    								}
	    							} catch (Exception e) {
	    					        	// A failed type lookup is logged, and that operand adds no
	    					        	// names; scanning goes on.
	    					        	logAndConstructServerException(CLASSNAME, METHODNAME, e);
	    							}    							
	    						}
	    					} else {
	    						if(!appInstanceName.equals("")) {
	    							appInstanceNames.add(appInstanceName);
	    						}
	    					}
	    				}
	    			}
	    		}
    		}
    		// With no names collected, sc stays null, and findAllAppInstanceIds then falls back to
    		// all instances.
    		Iterator i = appInstanceNames.iterator();
    		if(i.hasNext()) {
    			 sc = new SearchCriteria("appInstanceName", i.next(), Operator.EQUAL);
    		}
    		while (i.hasNext()) {
    			SearchCriteria criteria = new SearchCriteria("appInstanceName", i.next(), Operator.EQUAL);
    			sc = new SearchCriteria(sc, criteria, Operator.OR);
    		}
    	}
    	//to be safe look at all app instances if there are no policies
    	return sc;
    }
    
	 /**
	  * Walks the condition tree depth-first, first argument before second, and keeps String
	  * arguments only. Numbers and other value types are dropped. A null condition gives an empty
	  * list.
	  */
	 private static List<String> collectOperandsFromCondition(Condition condition) {
	        if (condition == null) {
	            return Collections.emptyList();
	        }

	        List<String> result = new ArrayList<>();
	        result.addAll(collectOperandsFromAugument(condition.getFirstArgument()));
	        result.addAll(collectOperandsFromAugument(condition.getSecondArgument()));

	        return result;
	    }

	    private static List<String> collectOperandsFromAugument(Object argument) {
	        List<String> argResult = new ArrayList<>();
	        if (argument != null && argument instanceof Condition) {
	            argResult.addAll(collectOperandsFromCondition((Condition) argument));
	        } else if (argument != null && argument instanceof String) {
	        	argResult.add((String)argument);
	        }
	        return argResult;
	    }
	    
	    
		/**
		 * Returns the context's OIM user name in upper case, so jdoe comes back as JDOE.
		 */
		public static String getLoggedInUser() {
			String login = ContextManager.getOIMUser();
			login = login.toUpperCase();
			
			return login;
		}  
	

		 /**
		 * This function contains details about translating form fields
		 * values into account object representation
		 * 
		 * @param request
		 * @param beneficiary
		 * @param targetEntity
		 * @return
		 * @throws SuperException 
		 */
		 private static Account createAccountFromRequest(Request request, Beneficiary beneficiary,RequestBeneficiaryEntity targetEntity) throws SuperException{
			// Maps each request attribute to its form field through the request data set. Child
			// attributes are merged into ChildTableRecord lists for each child form; the others go
			// into parentData. It then loads the instance, converts labels to field names, sets
			// the start and end dates, and names the account. It returns null when the parent
			// request has more than one app instance target for this user, one of them is a child
			// of this instance, and this instance is already provisioned to the user.
			final String METHOD_NAME = "createAccountFromRequest";
			logger.entering(CLASSNAME, METHOD_NAME);
			
			String modelName = null;
			RequestModel model = null;
			String targetEntityKey = "";
			String beneficiaryKey = "";
			
			HashMap<String, Object> parentData = new HashMap<String, Object>();
		    // child table records keyed by child form
		    HashMap<String, ArrayList<ChildTableRecord>> childData = new HashMap<String, ArrayList<ChildTableRecord>>();
		    
			ApplicationInstance objAppInstance = null;
			boolean parentAppInstanceAvailable = false ;

			Serializable[] params = null;
		    Account objAccount = null;

		    try {

			    modelName = request.getRequestModelName();
			    logger.logp(Level.INFO, CLASSNAME, METHOD_NAME,"modelName: " + modelName);
			    
			    model = getRequestModel(modelName);
				List<RequestBeneficiaryEntityAttribute> entityDataAttributes = targetEntity.getEntityData();
				// The data set is chosen by model name and the target's entity sub-type; it
				// decides which form field each request attribute maps to.
				RequestDataSet requestDataSet = requestService.getRequestDataSet(model.getName(), targetEntity.getEntitySubType());
				targetEntityKey = targetEntity.getEntityKey();
			    logger.logp(Level.INFO, CLASSNAME, METHOD_NAME, "targetEntityKey: " + targetEntityKey);

				beneficiaryKey = beneficiary.getBeneficiaryKey();
			    logger.logp(Level.INFO, CLASSNAME, METHOD_NAME, "beneficiaryKey: " + beneficiaryKey);
			    
			    Request parentRequest = request.getParentRequest();
			    String parentRequestId = "";
			    if (parentRequest != null) {
					parentRequestId = parentRequest.getRequestID();
				}
			    
				for (RequestBeneficiaryEntityAttribute entityDataAttribute : entityDataAttributes) {
					AttributeReference attrRef = getAttributeReference(entityDataAttribute.getName(),requestDataSet);
					String attrRefValue = null;
					if (attrRef != null) { // resolve form field from ref.
						attrRefValue = attrRef.getAttrRef();
					}

					// Now get the value to pass it into account DataSet.
					if (entityDataAttribute.hasChild() ) {
						// When the child form already has records, the existing list is passed in,
						// so several attributes of the same child form add to one list rather than
						// replacing it.
						List<AttributeReference> childAttrRefList = attrRef.getAttributeReference();
				    	if(childData.containsKey(attrRefValue)){
				    	 	ArrayList<ChildTableRecord> existingChildTableRecordList =  childData.get(attrRefValue);
							existingChildTableRecordList = ProvisioningPluginUtil.getChildTableRecordList(childAttrRefList, entityDataAttribute,existingChildTableRecordList);
							childData.put(attrRefValue, existingChildTableRecordList);	
							continue;
						}
						ArrayList<ChildTableRecord> newChildTableRecordList = new ArrayList<ChildTableRecord>() ;
						newChildTableRecordList = ProvisioningPluginUtil.getChildTableRecordList(childAttrRefList , entityDataAttribute,newChildTableRecordList);	
						// and new list to child table.
						childData.put(attrRefValue, newChildTableRecordList);	
					} else {
						parentData.put(attrRefValue, ProvisioningUtil.getEntityAttributeValue(entityDataAttribute.getValue()));
					}
				}

				String appInstanceId = targetEntity.getEntityKey();
				// The target entity key of an ApplicationInstance target is the instance key, so
				// it must parse as a long; otherwise the failure is wrapped and thrown.
				long appInstanceKey = Long.parseLong(appInstanceId);
			    logger.logp(Level.INFO, CLASSNAME, METHOD_NAME, "appInstanceKey: " + appInstanceKey);

    			objAppInstance = appInstService.findApplicationInstanceByKey(appInstanceKey);
    			String userId = beneficiaryKey;
    			logger.logp(Level.INFO, CLASSNAME, METHOD_NAME, "userId: " + userId);
				List<String> appInstancesFromParentRequestList = getAllAppInstanceFromParentRequestForBeneficiary(parentRequestId, userId);
				List<String> childAppInstanceList = getChildAppInstanceList(appInstanceId);
				// The parent check runs only when the parent request holds more than one app
				// instance target for this user and this instance has child instances.
				if(appInstancesFromParentRequestList.size()>1 && childAppInstanceList != null && childAppInstanceList.size()>0){
					for(String childAppInstanceKey:childAppInstanceList){
						if(appInstancesFromParentRequestList.contains(childAppInstanceKey)){
							parentAppInstanceAvailable = true;				
						}	
					}
				}
				logger.logp(Level.INFO, CLASSNAME, METHOD_NAME, "parentAppInstanceAvailable: " + parentAppInstanceAvailable);				
				if(parentAppInstanceAvailable){
					boolean isAppInstanceProvisioned = provisioningService.isApplicationInstanceProvisionedToUser(userId, objAppInstance);
					if(isAppInstanceProvisioned){
						return null;
					}
				}
				
				Boolean objServiceAccount = (Boolean) getParamFromFormData(parentData,"serviceaccount");
				boolean serviceAccount = objServiceAccount == null ? false : objServiceAccount.booleanValue();

				AccountData objAccountData = getAccountDataFromData(objAppInstance,parentData,childData);
            	objAccount = new Account(objAppInstance, objAccountData);
            	objAccount.setServiceAccount(serviceAccount);
				
				// from request start date (SunRise date)
	            Date sunriseDate = getDateParamFromFormData(parentData,"startDate");
	            // Dates are taken only when the parent data holds them as Date objects; other
	            // value types leave the date null.
	            objAccount.setValidFromDate(sunriseDate);
	            // from request end date (SunSet date)
	            Date sunsetDate = getDateParamFromFormData(parentData,"endDate");
	            objAccount.setValidToDate(sunsetDate);

	            // Give the requested account a descriptive name when the request supplied none
	            if ((null == objAccount.getAccountDescriptiveField()) || objAccount.getAccountDescriptiveField().trim().equals("")) {
					// Same text as POLICY_VO_ATTRIBUTE_UNKNOWN_ACCOUNT_SUFFIX: instance AD Prod
					// gives "AD Prod-New Account", which becomes the account segment of its VO
					// keys.
					objAccount.setAccountDescriptiveField(objAppInstance.getApplicationInstanceName() + "-New Account");
				}					    
				
		    }
			catch (Exception exp) {
				IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHOD_NAME, exp);
				throw ie;
			}
			  
			logger.exiting(CLASSNAME, METHOD_NAME);
		    return objAccount;
		}
		 
		 /**
		 * This function contains details about translating form fields
		 * values into an EntitlementInstance object
		 * 
		 * @param request
		 * @param beneficiary
		 * @param targetEntity
		 * @param accounts
		 * @return
		 * @throws RequestServiceException 
		 */
		private static EntitlementInstance createEntitlementFromRequest(Request request, Beneficiary beneficiary,
				RequestBeneficiaryEntity targetEntity, List<Account> accounts) throws RequestServiceException {
			// Loads the entitlement named by the target key and finds its application instance
			// from its IT resource and object keys. It then picks an account: first a
			// ParentAccountId attribute in the request, otherwise the single account on that
			// instance in accounts. If neither exists, it stores -1 times the instance key.
			// Child-form values come only from attributes that map to the entitlement's child form
			// fields.
			final String METHOD_NAME = "createEntitlementFromRequest";
			logger.entering(CLASSNAME, METHOD_NAME);

			String modelName = "";
			String targetEntityKey = "";
			String beneficiaryKey = "";

			HashMap<String, Object> childData = new HashMap<String, Object>();

			EntitlementInstance entitlementInstance = null;

			try {

				modelName = request.getRequestModelName();
				logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
						"modelName: " + modelName);
				// The returned model is not used; a lookup failure still throws through
				// getRequestModel.
				getRequestModel(modelName);
				targetEntityKey = targetEntity.getEntityKey();
				logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
						"targetEntityKey: " + targetEntityKey);

				beneficiaryKey = beneficiary.getBeneficiaryKey();
				logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
						"beneficiaryKey: " + beneficiaryKey);

				List<RequestBeneficiaryEntityAttribute> entityDataAttributes = targetEntity
						.getEntityData();
				RequestDataSet requestDataSet = requestService
						.getRequestDataSet(targetEntity);
				String appInstanceKey = null;
				// this is the entitlement key, actually !!
				long entitlementKey = Long.parseLong(targetEntityKey);
				logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
						"Calling entitlementService/findEntitlement for entitlementKey: " + entitlementKey);
				Entitlement entitlement = entitlementService
				 		.findEntitlement(entitlementKey);
				appInstanceKey = getApplicationInstanceKeyFromEntitlement(entitlement);
				logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
						"appInstanceKey: " + appInstanceKey);
				
				//try extract the account key from the incoming request data
				String accountId = null;
				for (RequestBeneficiaryEntityAttribute edata : entityDataAttributes) {
					AttributeReference attrRef = getAttributeReference(edata.getName(), requestDataSet);
					String attrRefValue = null;
					if (attrRef != null) { // resolve form field from ref.
						attrRefValue = attrRef.getAttrRef();
					}
					if ("ParentAccountId".equalsIgnoreCase(attrRefValue)) {						
						accountId = (String) ProvisioningUtil.getEntityAttributeValue(edata.getValue());
						logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
								"Account Key from incoming request data is " + accountId); 
					}
				}

				// An account key passed in with the request takes precedence.
				// Otherwise, if the request does not depend on an application instance request,
				// use the account of the target Application Instance when it is the only one in the context.
				String tmpAccountId = null;
				// The account list is consulted only when the request carries no account id and
				// its target does not depend on an application instance request. If accounts holds
				// two accounts on instance 42, appInstCnt is 2 and no account is chosen, so the
				// key becomes -42.
				if (null == accountId && !isDependsOnSet(request) ) {
					int appInstCnt=0;
					for(Account accnt: accounts) {
						if (null != accnt.getAppInstance() && appInstanceKey.equals(accnt.getAppInstance().getApplicationInstanceKey()+"") ){
							appInstCnt++;
							tmpAccountId = accnt.getAccountID();
						}
					}
					if (appInstCnt == 1) {
						accountId = tmpAccountId;
					}
				}

				Set<String> childFieldNames = ProvisioningPluginUtil.getChildFormFields(entitlement);
				for (RequestBeneficiaryEntityAttribute entityDataAttribute : entityDataAttributes) {
					AttributeReference attrRef = getAttributeReference(entityDataAttribute.getName(), requestDataSet);
					String attrRefValue = null;
					if (attrRef != null) { // resolve form field from ref.
						attrRefValue = attrRef.getAttrRef();
						// Only attributes whose form field belongs to the entitlement's child form
						// are kept; others are ignored.
						if (childFieldNames.contains(attrRefValue)) {
							childData.put(attrRefValue, ProvisioningUtil.getEntityAttributeValue(entityDataAttribute.getValue())); 
						}
					}
				}
				// Reload the entitlement when its child form is not loaded
				if (null == entitlement.getChildForm()) {
					entitlement = entitlementService.findEntitlement(entitlement.getEntitlementKey());
				}
				
				logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
						"Entitlement: " + entitlement);
				logger.logp(Level.FINE, CLASSNAME, METHOD_NAME,
						"AppInstanceKey: " + appInstanceKey);
				
				if (childData == null)
					childData = new HashMap<String, Object>();

				long accountKey = 0;
				// Example with instance 42: account id "1001" gives 1001; a missing or empty id
				// gives -42; a non-numeric id such as "abc" also gives -42.
				// getUserEntitlementsForBeneficiary reads the sign to tell existing accounts from
				// requested ones.
				if (null == accountId || accountId.isEmpty() ) {
					// No account yet: a negative value holds -1 * Application Instance key
					accountKey = -1 * Long.parseLong(appInstanceKey);
				} else {
					try {
					  accountKey = Long.parseLong(accountId);
					} catch (NumberFormatException nfe) {
						accountKey = -1 * Long.parseLong(appInstanceKey);
					}
				}

				ProvisioningUtil.updateChildData(entitlement, childData);
				entitlementInstance = new EntitlementInstance(entitlement);
				
				entitlementInstance.setChildFormValues(childData);
				entitlementInstance.setAccountKey(accountKey);

				// from request start date (SunRise date)
				Date sunriseDate = getDateParamFromFormData(childData,"startDate");
				entitlementInstance.setValidFromDate(sunriseDate);
				// from request end date (SunSet date)
				Date sunsetDate = getDateParamFromFormData(childData,"endDate");
		    	entitlementInstance.setValidToDate(sunsetDate);
				
				// Add the entitlement code from within the form
				String formfieldName = DOBProvisioningUtil.getFormFieldName(entitlement.getFormFieldKey());
				// Adds the entitlement's code under the name of its form field, looked up from the
				// form field key, to the instance's child form values.
				entitlementInstance.getChildFormValues().put(formfieldName, entitlement.getEntitlementCode());

			}
			catch (Exception exp) {
				IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHOD_NAME, exp);
				throw ie;
			}

			logger.exiting(CLASSNAME, METHOD_NAME);
			return entitlementInstance ;
		}

		
		/**
		 * Returns the value only when it is a Date. Missing keys, nulls and values of other types
		 * such as Strings give null.
		 */
		private static Date getDateParamFromFormData(
				HashMap<String, Object> paramData, String paramName) {
			Date dateValue = null;
			if (paramData != null) {
				if (paramData.containsKey(paramName)) {
					if (paramData.get(paramName) != null) {
						if (paramData.get(paramName) instanceof Date) {
							dateValue = (Date) paramData.get(paramName);
						}
					}
				}
			}
			return dateValue;
		}

		private static Object getParamFromFormData(
				HashMap<String, Object> paramData, String paramName) {
			Object data = null;
			if (paramData != null) {
				if (paramData.containsKey(paramName)) {
					if (paramData.get(paramName) != null) {
						if (paramData.get(paramName) instanceof Date) {
							data = (Date) paramData.get(paramName);
						}
					}
				}
			}
			return data;
		}

		/**
		 * Parent data keyed by form label is converted to form field names, and the account form
		 * key becomes the AccountData form key string. Child data is converted by ProvisioningUtil
		 * before it is attached.
		 */
		private static AccountData getAccountDataFromData(ApplicationInstance objAppInstance, HashMap <String, Object> parentData, HashMap<String, ArrayList<ChildTableRecord>> childData) throws Exception{
        	   parentData = convertOrchDataToProcessParentData(objAppInstance,parentData);
        	   AccountData objAccountData = new AccountData(new Long(objAppInstance.getAccountForm().getFormKey()).toString(), null, parentData);
				// Convert childData to process form's child data
			   childData = ProvisioningUtil.updateChildTableRecordDataMap(objAppInstance, childData);
        	   objAccountData.setChildData(childData);
        	   return objAccountData;		
			}
		
		/**
		 * Copies only values whose key matches a field label on the account form, stored under
		 * that field's name. A value under label First Name goes under that field's column name;
		 * values with no matching label are dropped. If the process form has an IT resource field,
		 * it is set to the instance's IT resource key as a string, replacing any request value.
		 */
		private static HashMap <String, Object> convertOrchDataToProcessParentData(ApplicationInstance objAppInstance, HashMap<String, Object> inParentData) throws Exception {
			if(inParentData==null){
				inParentData = new HashMap <String, Object> ();
			}
			FormInfo objFormInfo = objAppInstance.getAccountForm();
			long formKey = objFormInfo.getFormKey();
			List<FormField> formFields = objFormInfo.getFormFields();
			FormField formField = null;
			HashMap <String, Object> parentData = new HashMap <String, Object> ();
			String label = null;
			for (int i = 0; i < formFields.size(); i++) {
				formField = formFields.get(i);
				label = formField.getLabel();
				if(inParentData.containsKey(label)) {
					parentData.put(formField.getName(), inParentData.get(label));
				}
			}
			final String itResourceFieldName = ProvisioningUtil.getITResourceFieldFromProcesssForm(formKey);
			if (itResourceFieldName != null && !itResourceFieldName.isEmpty()) {
				parentData.put(itResourceFieldName, String.valueOf(objAppInstance.getItResourceKey()));
			}
			return parentData;
		}
		
		/**
		 * Returns the keys, as strings, of the application instances whose parent key equals the
		 * given key. No match gives an empty list.
		 */
		private static List<String> getChildAppInstanceList(String targetEntityKey) throws GenericAppInstanceServiceException {		
			List <ApplicationInstance> findChildAppInstanceList = null;
			List<String> childAppInstanceList=new ArrayList<String>();
			findChildAppInstanceList = null;
			SearchCriteria searchCriteria =
					new SearchCriteria("APP_INSTANCE.APP_INSTANCE_PARENT_KEY", targetEntityKey, SearchCriteria.Operator.EQUAL);
			findChildAppInstanceList = 
					ElevatedPrivilegeUtil.applicationInstanceServiceFindApplicationInstance(searchCriteria, null);
			
			if( findChildAppInstanceList != null) {
				for(ApplicationInstance applicationInstance : findChildAppInstanceList) {
					String appInstanceKey=String.valueOf(applicationInstance.getApplicationInstanceKey());
					childAppInstanceList.add(appInstanceKey);
				}
					
			}
			return childAppInstanceList;
		}
		
		
		/**
		 * Only when the parent id is not blank and the parent has more than one child request does
		 * it read each child's first beneficiary. For a beneficiary whose key matches, ignoring
		 * case, it takes that beneficiary's first target and keeps the key if the target type is
		 * ApplicationInstance. Otherwise the list is empty.
		 */
		private static List<String> getAllAppInstanceFromParentRequestForBeneficiary(
				String parentRequestId, String beneficiaryKey) throws RequestServiceException, NoRequestPermissionException {
			ArrayList<String> childEntityKeyList =new ArrayList<String>();
					if(parentRequestId != null && !parentRequestId.trim().equals("")){
						 Request objParentRequest = requestService.getBasicRequestData(parentRequestId);
						 List<Request> childRequestList = objParentRequest.getChildRequests();
						 if(childRequestList != null && childRequestList.size() > 1){
							 for(Request childRequest : childRequestList){
								Beneficiary childBeneficiary = childRequest.getBeneficiaries().get(0);
								String childBeneficiaryKey = childBeneficiary.getBeneficiaryKey();
								if(childBeneficiaryKey != null &&
										childBeneficiaryKey.equalsIgnoreCase(beneficiaryKey)){
									 RequestBeneficiaryEntity childRequestBeneficiaryEntity = childBeneficiary.getTargetEntities().get(0);
									 String childEntityType = childRequestBeneficiaryEntity.getEntityType();
									 if("ApplicationInstance".equalsIgnoreCase(childEntityType))
									 {
										 childEntityKeyList.add(childRequestBeneficiaryEntity.getEntityKey());
									 }
								}
							 }	
						 }
					}
			
			return childEntityKeyList;
		}
		
		/**
		 * Returns the first top-level reference whose name matches, ignoring case. Failing that,
		 * it returns the first child reference, under the earliest parent, whose name matches
		 * exactly with case. Top-level names are checked before their children. If nothing
		 * matches, it returns null.
		 */
		private static AttributeReference getAttributeReference(String attrname,
				RequestDataSet requestDataSet) {
			logger.entering(CLASSNAME, "getAttributeReference",
					new Object[] {attrname, requestDataSet });
			AttributeReference attributeReference = null;
			List<AttributeReference> attrRefs = requestDataSet
					.getAttributeReference();
			for (AttributeReference attrRef : attrRefs) {
				if ((attributeReference == null)
						&& attrRef.getName().equalsIgnoreCase(attrname)) {
					attributeReference = attrRef;
					break;
				}
				else if (attributeReference == null) {
					// lets check if one of child is matching attr name.
					List<AttributeReference> childAttrRefs = attrRef
							.getAttributeReference();
					if (childAttrRefs != null && childAttrRefs.size() > 0) {
						for (AttributeReference childAttrRef : childAttrRefs) {
							if (childAttrRef.getName().equals(attrname)) {
								attributeReference = childAttrRef;
								break;
							}
						}
					}
				}
				if (attributeReference != null) {
					break;
				}
			}
			return attributeReference;
		}
		
		
		 /**
		  * A model lookup failure is logged and thrown as IDAEngineException rather than as the
		  * declared RequestServiceException.
		  */
		 private static RequestModel getRequestModel(String modelName) throws RequestServiceException {
			 final String METHOD_NAME = "getRequestModel";
			 logger.entering(CLASSNAME, METHOD_NAME, new Object[] {modelName });
		        
			 RequestModel requestModel = null;
			 try {
				 requestModel = requestService.getModel(modelName);
			 } catch (RequestServiceException e) {
		        	IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHOD_NAME, e);
		        	throw ie;
			 }
			 return requestModel;			 
		 }
		
	/**
	 * True only when this is a child request whose parent has exactly one beneficiary, and the
	 * parent target with the same entity type and key (ignoring case) as this request's first
	 * target depends on an ApplicationInstance entity. A request with no parent gives false.
	 */
	private static boolean isDependsOnSet(Request currentRequest) {
		Request parentRequest = currentRequest.getParentRequest();
		if (parentRequest != null) {
			// this is a child request, only one target entity bean allowed.
			RequestBeneficiaryEntity currentRbe = currentRequest
					.getBeneficiaries().get(0).getTargetEntities().get(0);

			List<Beneficiary> beneficiaries = parentRequest.getBeneficiaries();
			if (beneficiaries != null && beneficiaries.size() == 1) {
				Beneficiary beneficiary = beneficiaries.get(0);
				List<RequestBeneficiaryEntity> rbes = beneficiary
						.getTargetEntities();
				if (rbes != null) {
					RequestBeneficiaryEntity rbe;
					Iterator<RequestBeneficiaryEntity> rbesIt = rbes.iterator();
					while (rbesIt.hasNext()) {
						rbe = rbesIt.next();
						if (rbe.getEntityType().equalsIgnoreCase(
								currentRbe.getEntityType())
								&& rbe.getEntityKey().equalsIgnoreCase(
										currentRbe.getEntityKey())) {
							RequestBeneficiaryEntity parentEntity = rbe
									.getDependsOnEntity();
							if (parentEntity != null) {
								// the same entity depends on an application instance request
								if ("ApplicationInstance"
										.equalsIgnoreCase(
												parentEntity.getEntityType())) {
									return true;
								}
							}
						}
					}

				}

			}
		}
		return false;
	}

	/**
	 * Returns the key, as a string, of the first application instance with the entitlement's IT
	 * resource key and object key, or null when none matches. A search failure is wrapped and
	 * thrown.
	 */
	private static String getApplicationInstanceKeyFromEntitlement(Entitlement e) {
		final String METHODNAME = "getApplicationInstanceKeyFromEntitlement"; 
		String appInstKey = null;
		
        try {
            long itResourceKey = e.getItResourceKey() ;
            long objectKey = e.getObjectKey() ;
            SearchCriteria crit1 = new SearchCriteria("itResourceKey", itResourceKey, Operator.EQUAL);
            SearchCriteria crit2 = new SearchCriteria("APP_INSTANCE.OBJECT_KEY", objectKey, Operator.EQUAL);
            SearchCriteria crit = new SearchCriteria(crit1, crit2, Operator.AND);  
    
            List<ApplicationInstance> appInstanceList = ApplicationInstanceUtil.findAppInstances(crit, new HashMap<>());
            if ( appInstanceList != null && appInstanceList.size() > 0) {
                ApplicationInstance appInstance = appInstanceList.get(0);
                appInstKey = appInstance.getApplicationInstanceKey()+"" ;
                logger.logp(Level.FINE, CLASSNAME, METHODNAME,
        				"appInstanceKey: " + appInstKey);
            }
        } catch (Exception ex) {
        	IDAEngineException ie = logAndConstructServerException(CLASSNAME, METHODNAME, ex);
        	throw ie;
        }
        return appInstKey ;
	}

	
	/**
	 * Recursively goes through rules and their conditions to find out
	 * if any IDA rules have catalog block in it.
	 */
	public static boolean isCatalogEvaluationRequired(List<Policy> policies) throws NoSuchEntityException, 
			PolicyManagerException, AccessDeniedException, EntitySearchException, ValidationFailedException {
		// Reads the "rules" attribute stored by getAppInstanceSearchCriteria. A policy without it
		// counts as having no rules, so calling this before that method returns false.
		if(policies != null && !policies.isEmpty()){
			for (Policy policy : policies) {
				List<Rule> rules = (List<Rule>) policy.getAttribute("rules");
				if (rules != null && !rules.isEmpty()) {
					for (Rule rule : rules) {
						if(isCatalogCondition(rule.getCondition())){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * A String first argument containing ".catalog." matches the keys written by
	 * populateVOWithCatalogDetails, such as role[Admin].catalog.<name>. Condition arguments are
	 * searched recursively. A String second argument is not inspected.
	 */
	private static boolean isCatalogCondition(Condition condition){
		if (condition == null) {
			return false;
		}
		
		boolean firstConditionResult = false; 
		boolean secondConditionResult = false; 
		
		if(condition.getFirstArgument() != null && 
			condition.getFirstArgument() instanceof Condition) {
			firstConditionResult = isCatalogCondition((Condition)condition.getFirstArgument());
		} else  if(condition.getFirstArgument() != null && 
				condition.getFirstArgument() instanceof String){
			final String catalogPattern = ".catalog.";
			String firstArgument = (String)condition.getFirstArgument();
			if(firstArgument.contains(catalogPattern)){
				firstConditionResult = true;
				return true;
			}
		}
		if(condition.getSecondArgument() != null && 
				condition.getSecondArgument() instanceof Condition) {
			secondConditionResult = isCatalogCondition((Condition)condition.getSecondArgument());
		}
		return firstConditionResult || secondConditionResult;
	}

	/**
	 * Get all the organization ids associated with the given criteria (org ids, or all active orgs)
	 * @param criteria - BasicSelectionCriteria
	 * @return
	 * @throws Exception
	 */
	private static List<Long> getOrgIds(BasicSelectionCriteria criteria) throws Exception {
		List<Long> orgIds = new ArrayList<Long>();
		// Criteria ids are taken as organization ids as they stand; without ids, every active
		// organization is used.
		if (criteria.getIds() != null) {
			orgIds = criteria.getIds();
		} else {
			orgIds = getAllOrganizationIds();
		}
		return orgIds;
	}

	/**
	 * Entity ids of active organizations are parsed to Long, so a non-numeric id throws
	 * NumberFormatException to the caller. A null search result gives an empty list.
	 */
	public static List<Long> getAllOrganizationIds() throws Exception {
		List<Long> orgIds = new ArrayList<Long>();
		SearchCriteria searchCriteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(), 
				OrganizationManagerConstants.AttributeValue.ORG_STATUS_ACTIVE.getId(), Operator.EQUAL);
		Set<String> orgAttributes = new HashSet<String>();
		orgAttributes.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
		List<Organization> orgs = organizationManagerInternal.search(searchCriteria, orgAttributes, null);
		if (orgs != null) {
			for (Organization o : orgs) {
				orgIds.add(Long.parseLong(o.getEntityId()));
			}
		} else {
			logger.log(Level.FINE, "no orgs found for criteria:" + searchCriteria);
		}
		return orgIds;
	}

	private static List<User> getUserIdsByOrganization(Long orgId, Set<String> retAttrs) throws OrganizationManagerException {
		// The result may be null; getUsersMinimal skips null member lists.
		List<User> users = organizationManagerInternal.getOrganizationMembers(String.valueOf(orgId), retAttrs, null, (HashMap<String,Object>)null);
		return users;
	}
	
	public static String getOIMProperty(String oimPropertyName) {
		final String METHODNAME = "getOIMProperty";
		logger.entering(CLASSNAME, "getOIMProperty");

		// Returns null when the property is missing or when the configuration service throws
		// SystemConfigurationServiceException; only that exception is caught.
		String oimPropertyValue = null;
		try {
			SystemConfigurationService systemConfigService = Platform.getService(SystemConfigurationService.class);
			SystemProperty oimProperty = systemConfigService.getSystemProperty(oimPropertyName);
			if (null != oimProperty) {
				oimPropertyValue = oimProperty.getPtyValue();
			}
		} catch (SystemConfigurationServiceException sce) {
			oimPropertyValue = null;
			logger.warning("--> Could not load OIM property: " + oimPropertyName);
		}
		
		logger.exiting(CLASSNAME, "getOIMProperty", oimPropertyValue);
		return oimPropertyValue;
	}
}

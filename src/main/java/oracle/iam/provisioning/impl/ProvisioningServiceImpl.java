package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Capability;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.exception.OIMError;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.BulkProvisioningException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.DOBProvisioningMechanism;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.spi.ProvisioningMechanismFactory;
import oracle.iam.provisioning.spi.ProvisioningMechanismIntf;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.vo.RequestContext;

/**
 * Public operations follow the same pattern. They authorize the logged-in user against the
 * beneficiary and the target, check whether the instance type needs the SOA engine, and then
 * delegate to a mechanism chosen by instance type. Lookups and queries go through the default
 * mechanism, cast to DOBProvisioningMechanism.
 */
public class ProvisioningServiceImpl implements ProvisioningService {
    private String CLASS_NAME = "ProvisioningServiceImpl";

    /**
     * These are matched against the template's capability action names without regard to case.
     * Each one gates exactly one operation: Create for provision, Update for modify, Enable and
     * Disable for the matching calls, and Delete for revoke.
     */
    private static final String CAPABILITY_CREATE = "Create";
    private static final String CAPABILITY_UPDATE = "Update";
    private static final String CAPABILITY_ENABLE = "Enable";
    private static final String CAPABILITY_DISABLE = "Disable";
    private static final String CAPABILITY_DELETE = "Delete";

    /**
     * Disable an Account
     * @param accountId Unique identifier of the Account
     * @throws AccountNotFoundException If no account is associated with the passed accountId
     * @throws ImproperAccountStateException If the Account is already disabled, or if the user associated with this
     * Account is already disabled.
     * @throws AccessDeniedException If the initiator is not authorized to disable this Account.
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void disable(long accountId) throws AccountNotFoundException, ImproperAccountStateException,
            AccessDeniedException, GenericProvisioningException {
        final String METHOD_NAME = "disable";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        try {
            PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.DISABLE_ACCOUNT;
            // The account is fetched first, so an unknown id fails with AccountNotFoundException
            // before any authorization. The authorization check needs the account's user key and
            // application instance.
            Account objAccount = getAccountDetailsInternal(accountId);

            // Check AuthZ access for app instance
            checkAuthZAccessForAppInstance(objAccount, action);
            
            ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();

            // The template capability check applies only to types other than Disconnected.
            // Disconnected accounts skip it and go straight to the SOA check.
            if (!appInstanceType.equals(ApplicationInstance.TYPE.Disconnected))
                checkCapabilityEnabledForApplication(objAccount, CAPABILITY_DISABLE);
            
            // check if the app instance of this account needs SOA engine or not
            ProvisioningUtil.checkSOA(appInstanceType, METHOD_NAME);
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().
                    getProvisioningMechanism(appInstanceType);

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "disable account ",
                    "accountId: " + objAccount.getAccountID() + " for application instance: " +
                            objAccount.getAppInstance().getApplicationInstanceKey());
            objProvisioningMechanism.disable(objAccount);
        } catch (AccountNotFoundException e) {
            // The declared exception types are rethrown as they are, so callers can tell them
            // apart. Anything else, including runtime exceptions from the mechanism, is wrapped in
            // GenericProvisioningException.
            throw e;
        } catch (AccessDeniedException e) {
            throw e;
        } catch (ImproperAccountStateException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }
    
    /**
     * Enable an Account
     * @param accountId Unique identifier of the Account
     * @throws AccountNotFoundException If no account is associated with the passed accountId
     * @throws ImproperAccountStateException If the Account is already enabled, or if the user associated with this
     * Account is already disabled.
     * @throws AccessDeniedException If the initiator is not authorized to enable this Account.
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void enable(long accountId) throws AccountNotFoundException, ImproperAccountStateException,
            AccessDeniedException, GenericProvisioningException {
        final String METHOD_NAME = "enable";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        try {
            PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.ENABLE_ACCOUNT;
            Account objAccount = getAccountDetailsInternal(accountId);

            // Check AuthZ access for app instance
            checkAuthZAccessForAppInstance(objAccount, action);
            
            ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();

            if (!appInstanceType.equals(ApplicationInstance.TYPE.Disconnected))
                checkCapabilityEnabledForApplication(objAccount, CAPABILITY_ENABLE);
            
            // check if the app instance of this account needs SOA engine or not
            ProvisioningUtil.checkSOA(appInstanceType, METHOD_NAME);
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().
                    getProvisioningMechanism(appInstanceType);

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "enable account ",
                    "accountId: " + objAccount.getAccountID() + " for application instance: " +
                    objAccount.getAppInstance().getApplicationInstanceKey());
            objProvisioningMechanism.enable(objAccount);
        } catch (AccountNotFoundException e) {
            throw e;
        } catch (AccessDeniedException e) {
            throw e;
        } catch (ImproperAccountStateException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }
    
    /**
     * Obtain details of an Account with the specified Account id.
     * @param accountId Unique identifier of the Account
     * @return Account Object representing the Account
     * @throws AccountNotFoundException If no Account exists with the passed in AccountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public Account getAccountDetails(long accountId) throws AccountNotFoundException, AccessDeniedException,
            GenericProvisioningException {
        final String METHOD_NAME = "getAccountDetails";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        // When a task number is present in the context, the only check is that the task is
        // assigned to the caller for this account. No authorization check is made on that path.
        // The null third argument means no entitlement key is involved.
        Object o = ContextManager.getValue("TASKNUMBER");
        if (o != null) {
            // intValue keeps the low 32 bits of the Long. For example, 2147483648L becomes
            // -2147483648.
            Long taskNumber = (Long) o;
            CommonUtil.checkIfSOATaskIsAssignedToUser(taskNumber.intValue(), String.valueOf(accountId), null);
        } else {
            RequestContext operationContext = null;

            // Inside a request, authorization is based on the requester values held in the context
            // rather than the current session alone. A missing "encRequestId" leaves
            // operationContext null, and the check falls back to the owner-based user check.
            String requestId = (String) ContextManager.getValue("encRequestId");
            // If an operation is part of a request, the authorization information is taken from the
            // request values stored in the context
            if (requestId != null) {
                operationContext = new RequestContext();
                operationContext.setRequestId(requestId);
                operationContext.setLoginUserId(
                        (String) ContextManager.getValue("encLoginUserId"));
                operationContext.setLoginUserRole(
                        (String) ContextManager.getValue("encLoginUserRole"));
            }
            checkAuthZAccessForAccount(String.valueOf(accountId), operationContext);
        }

        Account objAccount = getAccountDetailsInternal(accountId);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return objAccount;
    }


    // Retrieves account details only for existing accounts.
    // Non-existant accounts are skipped and not added to return set.
    /**
     * Obtain details of all Accounts whose accountIds are passed within the array
     * @param accountIds Array of accountIds
     * @return List
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<Account> getAccountDetails(long[] accountIds) throws GenericProvisioningException {
        final String METHOD_NAME = "getAccountDetails";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        List<Account> accountObjects = new ArrayList<Account>();

        // For each account id, merely call the overloaded method
        for (long accountId : accountIds) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " + accountId);
            // The single-id overload applies its own task-assignment or authorization check to
            // every id.
            try {
                accountObjects.add(getAccountDetails(accountId));
            } catch (AccountNotFoundException ex) {
                // Ids that do not exist are skipped, so the result can be shorter than the input.
                // Order follows the input array, and an empty array gives an empty list.
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME,
                        "Account " + accountId + " not found" + "\n" + ex.getMessage());
                // ignore the exception; its a non-existant account. so skip.
            } catch (AccessDeniedException ex) {
                // Ids the caller may not view are skipped in the same way, instead of failing the
                // batch.
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME,
                        " Access denied for accountId: " + accountId + "\n" + ex.getMessage());
                // continue with remaining ones on the list
            } catch (Exception ex) {
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME,
                        " Generic Provisioning Exception for accountId: " + accountId);
                // Any other failure aborts the whole batch. Accounts already collected are
                // discarded.
                throw new GenericProvisioningException(ex);
            }
        }
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        return accountObjects;
    }

    /**
     * Obtains the Collection of Accounts of the specified user. Returns an empty Collection if the user identified by
     * userId has no accounts provisioned
     *
     * @param userId Unique identifier of the user
     * @return List
     * @throws UserNotFoundException If the calling identity is not authorized
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<Account> getAccountsProvisionedToUser(String userId) throws UserNotFoundException,
            GenericProvisioningException {
        final String METHOD_NAME = "getAccountsProvisionedToUser";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId);

        // Assemble the search criteria
        SearchCriteria criteria = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.APPINST_KEY.getId(),
                "*", SearchCriteria.Operator.EQUAL);
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        // These criteria are passed so that the filtered overload returns the user's accounts.
        // Passing null would give an empty list instead. The exit is logged before the delegated
        // call runs.
        return getAccountsProvisionedToUser(userId, criteria, null, false);
    }
    
    /**
     * Obtain the Entitlement Instances for Entitlement
     *
     * @param entitlement <CODE>oracle.iam.provisioning.vo.Entitlement</CODE> to fetch information for
     * @param searchCriteria the search criteria for filtering the entitlement instances
     * @param configParams configuration parameters
     * @return List 
     * @throws GenericProvisioningException For all other exceptions
     * @throws AccessDeniedException To indicate a failure because of lack of permissions or a case where the requester
     *                               does not have permission to perform the operation
     * @throws EntitlementNotFoundException if entitlement not found
     * @throws GenericEntitlementServiceException
     */
    @Override
    public List<EntitlementInstance> getEntitlementInstanceForEntitlement(Entitlement entitlement,
    		SearchCriteria searchCriteria, HashMap<String, Object> configParams)
                throws GenericProvisioningException, AccessDeniedException, EntitlementNotFoundException, GenericEntitlementServiceException {
    		final String METHOD_NAME = "getEntitlementIntanceforEntitlement";
    		oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
    		
    		// A null entitlement is reported as not found, with null as the only message
    		// parameter.
    		if (entitlement == null) {
    			Serializable[] params = {entitlement};
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                        "IAM-4062060", params);
            	String errorMessage = LRB.DEFAULT.getString("IAM-4062060", (Object[]) params);
            	throw new EntitlementNotFoundException("IAM-4062060", errorMessage, params);
    		}

            long entitlementKey = entitlement.getEntitlementKey();

            // The passed object is trusted only for its key. The entitlement is looked up again,
            // and the lookup must return exactly one match.
            SearchCriteria entitlementSearchCriteria = new SearchCriteria("entitlementKey", entitlementKey, SearchCriteria.Operator.EQUAL);
            HashMap<String, Object> entitlmentConfigParams = new HashMap<String, Object>();
            entitlmentConfigParams.put("entitlementKey", String.valueOf(entitlementKey));
            
            List<Entitlement> entitlementList = EntitlementUtil.findEntitlements(entitlementSearchCriteria, entitlmentConfigParams);
            if (entitlementList != null && entitlementList.size() == 1) {
            // From here on, the stored entitlement replaces the caller's object.
            entitlement = entitlementList.get(0);
            PolicyConstants.Actions action = PolicyConstants.EntitlementActions.VIEW_MEMBERS;
            PolicyConstants.Resources entityType = PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT;
            String usrKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            // This needs VIEW_MEMBERS on the entitlement itself for the logged-in user, checked by
            // key. Denial throws rather than returning an empty list.
            boolean hasAccess = CommonUtil.hasAccessForEntitlement(usrKey, action, entitlementKey + "");
            if (!hasAccess) {
                Serializable[] params = {usrKey, action.getId(), entityType, entitlementKey};
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                        "IAM-4067013", params);
                throw new AccessDeniedException("IAM-4067013",
                        LRB.DEFAULT.getString("IAM-4067013", params), params, null);
            }
            // Null search criteria give an empty list, but only after the access check has passed.
            if(searchCriteria == null) {
            	return new ArrayList<EntitlementInstance>();
            }
        // The caller's own config parameters are passed down here. The map built above is used
        // only for the lookup.
        DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        return objDOBProvisioningMechanism.getEntitlementInstanceForEntitlement(entitlementKey, searchCriteria, configParams);
            } else {
                // Zero matches or several matches are both reported as not found, under the key
                // that was passed in.
                Serializable[] params = {entitlementKey};
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4062060", params);
                String errorMessage = LRB.DEFAULT.getString("IAM-4062060", (Object[]) params);
                throw new EntitlementNotFoundException("IAM-4062060", errorMessage, params);
            }
    }
    
    /**
     * Obtain the Collection of Accounts of the specified user that meets the specified searchCriteria.
     * @param userId Unique identifier of the user
     * @param criteria Search criteria to filter the accounts
     * @param configParams Configuration parameters that control the retrieval operation 
     * @return List
     * @throws GenericProvisioningException For all other exceptions
     * @throws UserNotFoundException If the user doesn't exist in OIM store
     */
    @Override
    public List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria,
            HashMap<String, Object> configParams, boolean populateAccountData) throws UserNotFoundException,
            GenericProvisioningException {
        final String METHOD_NAME = "getAccountsProvisionedToUser";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId);

        List<Account> accountList = new ArrayList<Account>();
        
        // A caller without access to the user gets an empty list instead of an exception. An empty
        // result therefore does not prove that the user has no accounts.
        try {
            checkAuthZAccessForUser(userId, true);
        } catch (AccessDeniedException e) {
            return accountList; // In case of exception simply return an empty list
        }
        
        // Null criteria give an empty list, but only after the authorization check has passed.
        if (criteria == null) {
            return accountList;
        }

        DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        accountList = objProvisioningMechanism.getAccountsProvisionedToUser(userId, criteria, configParams, populateAccountData);
 
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        return accountList;
    }
    
    
    /**
     * Obtain the Collection of Entitlement Instances of the specified user.
     * @param userId Unique identifier of the user
     * @return List
     * @throws UserNotFoundException If the calling identity is not authorized
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<EntitlementInstance> getEntitlementsForUser(String userId) throws UserNotFoundException,
            GenericProvisioningException {
        SearchCriteria criteria = new SearchCriteria(
                ProvisioningConstants.EntitlementSearchAttribute.ENTITLEMENT_KEY.getId(), "*",
                SearchCriteria.Operator.EQUAL);
        // The default criteria go to the filtered overload. A caller without access to the user
        // gets an empty list there.
        return getEntitlementsForUser(userId, criteria, null);
    }
   
    /**
     * Obtain the Collection of Entitlement Instances of the specified user that meets the specified searchCriteria.
     * @param userId Unique identifier of the user
     * @param criteria Search criteria to filter the entitlements
     * @param configParams Configuration parameters that control the retrieval operation
     * @return List
     * @throws UserNotFoundException If the user doesn't exist in OIM store
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<EntitlementInstance> getEntitlementsForUser(String userId, SearchCriteria criteria,
            HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException {
        List<EntitlementInstance> entInstanceList = new ArrayList<EntitlementInstance>();

        // As with accounts, a denied caller gets an empty list rather than an exception.
        try {
            checkAuthZAccessForUser(userId, false);
        } catch (AccessDeniedException e) {
            return entInstanceList; // In case of exception simply return an empty list
        }

        if (criteria == null) {
            return entInstanceList;
        }

        DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        return objProvisioningMechanism.getEntitlementsForUser(userId, criteria, configParams);
    }
    
    
    /**
     * Obtain a Collection of Accounts of the specified user in the specified application instance
     * @param userId Unique identifier of the user
     * @param appInstanceKey Unique key of the application instance
     * @return List
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws ApplicationInstanceNotFoundException If an unknown application instance is passed in
     * @throws UserNotFoundException If the calling identity is not authorized
     * @throws GenericProvisioningException For all other exceptions
     */
    private List<Account> getUserAccountDetailsInApplicationInstanceWAuthCheckOptional(String userId,
            long appInstanceKey, boolean isCheckAuthZAcccessForUser) throws AccessDeniedException,
            ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException {
        final String METHOD_NAME = "getUserAccountDetailsInApplicationInstanceWAuthOptional";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId +
                " appInstanceKey: " + appInstanceKey);
        List<Account> accountList = new ArrayList<Account>();

        // When the flag is false, no check is made on the caller's access to the user.
        if (isCheckAuthZAcccessForUser) {
            // Check AuthZ access for user before proceeding
            try {
                checkAuthZAccessForUser(userId, true);
            } catch (AccessDeniedException e) {
                return accountList; // In case of exception simply return an empty list
            }
        }

        ApplicationInstance objAppInstance = null;
        // The key is given both as a Long criterion and as a string config parameter.
        SearchCriteria crit = new SearchCriteria("appInstanceKey", new Long(
                appInstanceKey), SearchCriteria.Operator.EQUAL);
        HashMap<String, Object> configParams = new HashMap<String, Object>();
        configParams.put("appInstanceKey", String.valueOf(appInstanceKey));

        try {
            List<ApplicationInstance> appInstList = ApplicationInstanceUtil.findAppInstances(crit, configParams);
            // The instance must match exactly once. Zero matches and two matches both throw
            // ApplicationInstanceNotFoundException.
            if (appInstList == null || (appInstList != null && appInstList.size() != 1)) {
                Serializable[] params = {appInstanceKey};
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                        "IAM-40700015", params);
                String errorMsg = LRB.DEFAULT.getString("IAM-40700015",
                        (Object[]) params);
                throw new ApplicationInstanceNotFoundException("IAM-40700015",
                        errorMsg, params);
            }

            objAppInstance = appInstList.get(0);
        } catch (GenericAppInstanceServiceException e) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062105", appInstanceKey);
        }

        ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                .getProvisioningMechanism(objAppInstance.getType());
        accountList = objProvisioningMechanism.getUserAccountDetailsInApplicationInstance(userId, objAppInstance, false);
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return accountList;
    }


    @Override
    public List<Account> getUserAccountDetailsInApplicationInstance(String userId, long appInstanceKey)
            throws AccessDeniedException, ApplicationInstanceNotFoundException, UserNotFoundException,
            GenericProvisioningException {
        return getUserAccountDetailsInApplicationInstanceWAuthCheckOptional(userId, appInstanceKey, true);
    }

    @Override
    public int getNumberOfUserAccounts(String userId, long appInstanceKey) throws AccessDeniedException,
            ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException {
        // The count skips the user authorization check, so it is not filtered by the caller's
        // access. A null list counts as 0.
        List<Account> list = getUserAccountDetailsInApplicationInstanceWAuthCheckOptional(userId, appInstanceKey, false);

        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Obtain a Collection of Accounts of the specified user in the specified application instance
     * @param userId Unique identifier of the user
     * @param appInstanceKey Unique key of the application instance
     * @param populateAccountData true, indicates that the account data must also be made available in the 
     * 							  returned account objects.
     * @return List
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws ApplicationInstanceNotFoundException If an unknown application instance is passed in
     * @throws UserNotFoundException If the calling identity is not authorized
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<Account> getUserAccountDetailsInApplicationInstance(String userId, long appInstanceKey,
			boolean populateAccountData) throws AccessDeniedException,
            ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException {
        final String METHOD_NAME = "getUserAccountDetailsInApplicationInstance";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId +
                " appInstanceKey: " + appInstanceKey);
        List<Account> accountList = new ArrayList<Account>();

        // Check AuthZ access for user before proceeding
        try {
            // This overload always checks access. A denied caller gets an empty list rather than
            // AccessDeniedException.
            checkAuthZAccessForUser(userId, true);
        } catch (AccessDeniedException e) {
            return accountList; // In case of exception simply return an empty list
        }
        
        ApplicationInstance objAppInstance = null;
        SearchCriteria crit = new SearchCriteria("appInstanceKey", new Long(
                appInstanceKey), SearchCriteria.Operator.EQUAL);
        HashMap<String, Object> configParams = new HashMap<String, Object>();
        configParams.put("appInstanceKey", String.valueOf(appInstanceKey));

        try {
            List<ApplicationInstance> appInstList = ApplicationInstanceUtil.findAppInstances(crit, configParams);
            // As in the flag-controlled variant, anything other than exactly one matching instance
            // is treated as not found.
            if (appInstList == null || (appInstList != null && appInstList.size() != 1)) {
                Serializable[] params = {appInstanceKey};
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                        "IAM-40700015", params);
                String errorMsg = LRB.DEFAULT.getString("IAM-40700015",
                        (Object[]) params);
                throw new ApplicationInstanceNotFoundException("IAM-40700015",
                        errorMsg, params);
            }

            objAppInstance = appInstList.get(0);
        } catch (GenericAppInstanceServiceException e) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062105", appInstanceKey);
        }

        ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                .getProvisioningMechanism(objAppInstance.getType());
        accountList = objProvisioningMechanism.getUserAccountDetailsInApplicationInstance(userId, objAppInstance, populateAccountData);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return accountList;
    }

    
    /**
     * Check if a specific application instance is provisioned to the user specified
     * @param userId Unique identifier of the user
     * @param appInstance ApplicationInstance
     * @return boolean
     * @throws UserNotFoundException If the user doesn't exist in OIM store
     * @throws GenericProvisioningException For all other exceptions
     * @throws ApplicationInstanceNotFoundException If an unknown application instance is passed in
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     */
    @Override
    public boolean isApplicationInstanceProvisionedToUser(String userId, ApplicationInstance appInstance)
            throws UserNotFoundException, ApplicationInstanceNotFoundException, GenericProvisioningException,
            AccessDeniedException {
        final String METHOD_NAME = "isApplicationInstanceProvisionedToUser";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        // Check AuthZ access for user before proceeding
        checkAuthZAccessForUser(userId, true);
        
        // Unlike the list methods, this check throws on denial. Access to the user and VIEW_SEARCH
        // on the instance must both pass.
        boolean isAppInstanceProvisionedToUser = false;
        long appInstanceKey = appInstance.getApplicationInstanceKey();
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId +
                " appInstanceKey: " + appInstanceKey);

        PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH;
        // The key and name are converted with String.valueOf, so a null name appears as the text
        // "null" in messages.
        checkAuthZAccessForAppInstance(userId, String.valueOf(appInstanceKey),
                String.valueOf(appInstance.getApplicationInstanceName()), action);
        
        // The mechanism is chosen from the type of the instance as passed in by the caller. It is
        // not re-read from storage.
        ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstance.getType());
        isAppInstanceProvisionedToUser = objProvisioningMechanism.isApplicationInstanceProvisionedToUser(userId, appInstanceKey);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId +
                " appInstanceKey: " + appInstanceKey + " isAppInstanceProvisionedToUser: " +
                isAppInstanceProvisionedToUser);
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return isAppInstanceProvisionedToUser;
    }

    
    /**
     * Check if a specific entitlement instance is provisioned to the user specified
     * @param userId Unique identifier of the user
     * @param entitlement Entitlement
     * @throws UserNotFoundException If the user doesn't exist in OIM store
     * @throws EntitlementNotFoundException If the entitlement specified in the EntitlementInstance is invalid
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public boolean isEntitlementProvisionedToUser(String userId, Entitlement entitlement) throws UserNotFoundException,
            EntitlementNotFoundException, GenericProvisioningException, AccessDeniedException {
        final String METHOD_NAME = "isEntitlementProvisionedToUser";
        boolean isEntitlementProvisionedToUser = false;

        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId + " entitlement: " + entitlement);

        // Check AuthZ access for user before proceeding
        checkAuthZAccessForUser(userId, false);
        
        // As with application instances, this throws on denial. Access to the user and VIEW_SEARCH
        // on the entitlement must both pass.
        PolicyConstants.Actions action = PolicyConstants.EntitlementActions.VIEW_SEARCH;
        checkAuthZAccessForEntitlement(userId, String.valueOf(entitlement.getEntitlementKey()),
                String.valueOf(entitlement.getDisplayName()), action);
        
        // Entitlement membership is always answered by the default mechanism, regardless of the
        // account's instance type.
        DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        isEntitlementProvisionedToUser = objProvisioningMechanism.isEntitlementProvisionedToUser(userId, entitlement);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId +
                " entitlement: " + entitlement + " isEntitlementProvisionedToUser: " + isEntitlementProvisionedToUser);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return isEntitlementProvisionedToUser;
    }


    /**
     * Modify an Account
     * @param account Account
     * @throws AccountNotFoundException If no Account exists with the passed in AccountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void modify(Account account) throws AccountNotFoundException, AccessDeniedException,
            GenericProvisioningException {
        final String METHOD_NAME = "modify";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "modify");

        try {
            PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT;
            // When a task number is in the context, the app-instance authorization is skipped
            // here. getAccountDetails below still checks that the task is assigned to the caller.
            Object o = ContextManager.getValue("TASKNUMBER");
            if (o == null) {
                checkAuthZAccessForAppInstance(account, action);
            }
   		 
            // This confirms the account exists and applies the read-side check. A non-numeric
            // account id fails to parse and is wrapped in GenericProvisioningException below.
            getAccountDetails(Long.parseLong(account.getAccountID()));
            
            // The instance type comes from the caller's account object, not from the stored
            // account.
            ApplicationInstance.TYPE appInstanceType = account.getAppInstance().getType();
            if (!appInstanceType.equals(ApplicationInstance.TYPE.Disconnected))
                checkCapabilityEnabledForApplication(account, CAPABILITY_UPDATE);

            // check if the app instance of this account needs SOA engine or not
            ProvisioningUtil.checkSOA(appInstanceType, "modify");
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                    .getProvisioningMechanism(appInstanceType);

            objProvisioningMechanism.modify(account);

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "modify account ",
                    "accountId: " + account.getAccountID() + " for application instance: " +
                            account.getAppInstance().getApplicationInstanceKey());

        } catch (AccessDeniedException e) {
            throw e;
        } catch (AccountNotFoundException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
    	
    
    }

    /**
     * Provisions a user to the given application instance with an account object passed as a parameter
     *
     * @param userId        Unique identifier of the user
     * @param objAccount    Account to be created for this user
     * @return              The unique identifier of the newly created account
     * @throws UserNotFoundException            If no user exists with the passed in userId
     * @throws ApplicationInstanceNotFoundException     If no object exists with the application instance first name
     *                                                  param
     * @throws AccessDeniedException If supplied object does not have the required authorization to be
     *                                                  provisioned
     * @throws GenericProvisioningException             For all other exceptions
     */
    @Override
    public long provision(String userId, Account objAccount) throws UserNotFoundException,
            ApplicationInstanceNotFoundException, AccessDeniedException, GenericProvisioningException {
        final String METHOD_NAME = "provision";
        long startTime = System.currentTimeMillis();
        // -1 is only a starting value. A failed provision always throws, so -1 is never returned
        // from here.
        long oiuKey = -1l;

        // The user key is set on the account before authorization, because the app-instance check
        // reads the beneficiary from objAccount.getUserKey().
        PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.PROVISION;
 
        // Check AuthZ access for app instance before proceeding
        objAccount.setUserKey(userId);
        checkAuthZAccessForAppInstance(objAccount, action);

        ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();
        if (!appInstanceType.equals(ApplicationInstance.TYPE.Disconnected))
            checkCapabilityEnabledForApplication(objAccount, CAPABILITY_CREATE);

        long startTime2 = System.currentTimeMillis();
        // check if the app instance of this account needs SOA engine or not
        ProvisioningUtil.checkSOA(appInstanceType, METHOD_NAME);
        long stopTime2 = System.currentTimeMillis();

        startTime2 = System.currentTimeMillis();
        ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                .getProvisioningMechanism(appInstanceType);
        stopTime2 = System.currentTimeMillis();
        
        // Authorization and capability failures above are thrown outside this try block, so they
        // reach the caller unchanged. Only the date handling and the provisioning call are covered
        // by the wrapping below.
        try {
        	Date sunriseDate = objAccount.getValidFromDate();
        	Date sunsetDate = objAccount.getValidToDate();
        	// A start date that is null or before the current date is replaced with a valid
        	// sunrise date. A start date in the future is kept as given.
        	if ((sunriseDate == null) || sunriseDate.before(CommonUtil.getCurrentDate())) {
        		objAccount.setValidFromDate(CommonUtil.getValidSunriseDate(objAccount.getValidFromDate()));
        	}
        	// The end date follows the same rule, with a valid sunset date as the replacement.
        	// Both dates are adjusted before the mechanism sees the account.
        	if ((sunsetDate == null) || sunsetDate.before(CommonUtil.getCurrentDate())) {
        		objAccount.setValidToDate(CommonUtil.getValidSunsetDate(objAccount.getValidToDate()));
        	}
			startTime2 = System.currentTimeMillis();
            oiuKey = objProvisioningMechanism.provision(userId, objAccount);
			stopTime2 = System.currentTimeMillis();
        } catch (UserNotFoundException e) {
            throw e;
        } catch (ApplicationInstanceNotFoundException e) {
            throw e;
        } catch (AccessDeniedException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "provision", "userId: " + userId +
                " oiuKey: " + oiuKey);
        
		long stopTime = System.currentTimeMillis();
        
        return oiuKey;
    }

    /**
     * Revoke an Account
     * @param accountId Unique identifier of the Account
     * @throws AccountNotFoundException If no account is associated with the passed accountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void revoke(long accountId) throws AccountNotFoundException, AccessDeniedException,
            GenericProvisioningException {
        final String METHOD_NAME = "revoke";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "revoke");

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "revoke", "accountId: " +
                accountId);

        try {
            PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.REVOKE_ACCOUNT;
            Account objAccount = getAccountDetailsInternal(accountId);

            // Check AuthZ access for app instance
            checkAuthZAccessForAppInstance(objAccount, action);
            
            ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();
            if (!appInstanceType.equals(ApplicationInstance.TYPE.Disconnected))
                checkCapabilityEnabledForApplication(objAccount, CAPABILITY_DELETE);

            // check if the app instance of this account needs SOA engine or not
            ProvisioningUtil.checkSOA(appInstanceType, "revoke");
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                    .getProvisioningMechanism(appInstanceType);

            objProvisioningMechanism.revoke(objAccount);
        } catch (AccessDeniedException e) {
            throw e;
        } catch (AccountNotFoundException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "revoke");
    }

    /**
     * Grant an Entitlement to an Account
     *
     *
     * @param entitlementInstance EntitlementInstance
     * @throws AccountNotFoundException If no object exists with the accountId param
     * @throws ImproperAccountStateException If the Account is not in the Active state
     * @throws EntitlementNotFoundException If the entitlement specified in the EntitlementInstance is invalid
     * @throws EntitlementAlreadyProvisionedException If the EntitlementInstance is already granted to this Account
     * @throws AccessDeniedException If the initiator is not authorized to grant an entitlement
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void grantEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException,
            ImproperAccountStateException, EntitlementNotFoundException,
            EntitlementAlreadyProvisionedException, AccessDeniedException, GenericProvisioningException {
        final String METHOD_NAME = "grantEntitlement";
        // A key of 0 is rejected later by validateAccountId, inside the try block.
        long accountId = entitlementInstance.getAccountKey();
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "grantEntitlement");

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "grantEntitlement", "accountId: " +
                accountId + " entitlement: " + entitlementInstance.getEntitlement());
        
        //Validate EntitlementInstance object..
        if (!ProvisioningUtil.isEntitlementInstanceValid(entitlementInstance)) {
            // Validation fails here, before the try block, so the future-grant flag is never
            // touched on this path. The entitlement's display name is read for the message, so the
            // instance and its entitlement must be non-null to reach this point.
            Serializable[] params = {this.getClass().getName() + "/" + "grantEntitlement",
                    entitlementInstance.getEntitlement().getDisplayName(), accountId};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "grantEntitlement",
                    "IAM-4067045", params);
            String errorCode = "IAM-4067045";
            String errorMessage = LRB.DEFAULT.getString(errorCode, params);
            throw new GenericProvisioningException(errorCode, errorMessage, params);
        }
        
        try {
            // Check the sunrise date of the entitlement instance. If the EITs
            // sunrise date is > than sysdate, then we will insert the EIT with 
            // EIT object status "Future_Grant"
            Date startDate = entitlementInstance.getValidFromDate();
            Date endDate = entitlementInstance.getValidToDate();
            java.util.Date mdNow = new Date(System.currentTimeMillis()); // create java Date object
            
            // Only a start date strictly after now counts as a future grant. For example, a start
            // of tomorrow 09:00 checked today at 10:00 gives status "Future_Grant". A start of
            // exactly now, or any earlier time, leaves the status as it was.
            if (startDate != null && startDate.after(mdNow)) {
                // Raised before the mechanism is called, because the grant further down reads it
                // from the context. It is stored as a ContextAwareString "true" or "false", not as
                // a boolean.
                ContextManager.setValue("futureEntitlementGrantFlag", new ContextAwareString("true"), true);
                entitlementInstance.setStatus("Future_Grant");
            }
            
            try {
                PolicyConstants.Actions action = PolicyConstants.EntitlementActions.GRANT_ENTITLEMENT;
                validateAccountId(accountId);
                // The full account details are fetched here. The two-argument grant uses the
                // minimal details instead.
                Account objAccount = getAccountDetailsInternal(accountId);
                String accountStatus = objAccount.getAccountStatus();

                ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();
                // check if the app instance of this account needs SOA engine or not
                ProvisioningUtil.checkSOA(appInstanceType, "grant entitlement");
                ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                        .getProvisioningMechanism(appInstanceType);

                // Authorization comes after the mechanism lookup but before any change is made.
                // Denial leaves nothing granted.
                checkAuthZAccessForEntitlement(objAccount, entitlementInstance.getEntitlement(), action);
                objProvisioningMechanism.grantEntitlement(entitlementInstance);
                
            } catch (AccessDeniedException e) {
                throw e;
            } catch (AccountNotFoundException e) {
                throw e;
            } catch (EntitlementAlreadyProvisionedException e) {
                throw e;
            } catch (EntitlementNotFoundException e) {
                throw e;
            } catch (GenericProvisioningException e) {
                throw e;
            } catch (Exception e) {
                throw new GenericProvisioningException(e);
            }
            
            try {
                // If the sunrise date is not null (or) the sunset date is not null, lets update the EIT object.
                if (startDate != null || endDate != null) {
                    // Runs only after the mechanism grant has returned without throwing. A null
                    // start and a null end both skip the update.
                    DOBProvisioningUtil.updateEntitlementInstance(entitlementInstance);
                }
            } catch(Exception e) {
                // A failure while writing the dates is printed and swallowed. The grant has
                // already happened at this point and still counts as successful.
                e.printStackTrace();
            }
        } finally {
            // The flag is reset in this finally block on every exit, including failed grants and a
            // failed validation of the account id. A later call in the same context therefore
            // never sees a "true" left over from this grant.
            ContextManager.setValue("futureEntitlementGrantFlag", new ContextAwareString("false"), true);
        }
        
    }
    
    /**
     * Grant an EntitlementInstance to the passed accountId
     * @param accountId         Unique identifier of the account to which the entitlement needs to be provisioned
     * @param entitlement       The Entitlement to be granted
     * @throws AccountNotFoundException If no object exists with the accountId param
     * @throws EntitlementNotFoundException If the entitlement specified in the EntitlementInstance is invalid
     * @throws EntitlementAlreadyProvisionedException If the EntitlementInstance is already granted to this Account
     * @throws ImproperAccountStateException If the Account is not in the Active state
     * @throws AccessDeniedException If the initiator is not authorized to grant an entitlement
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void grantEntitlement(long accountId, Entitlement entitlement) throws AccountNotFoundException,
            EntitlementNotFoundException, EntitlementAlreadyProvisionedException, AccessDeniedException,
            ImproperAccountStateException, GenericProvisioningException {
        final String METHOD_NAME = "grantEntitlement";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId + " entitlement: " + entitlement);

        try {
            PolicyConstants.Actions action = PolicyConstants.EntitlementActions.GRANT_ENTITLEMENT;
            
            // Check app instance status before proceeding.
            Account objAccount = getMinimalAccountDetails(accountId);
            String accountStatus = objAccount.getAccountStatus();

            ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();
            // check if the app instance of this account needs SOA engine or not
            ProvisioningUtil.checkSOA(appInstanceType, "grant entitlement");
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                    .getProvisioningMechanism(appInstanceType);

            checkAuthZAccessForEntitlement(objAccount, entitlement, action);
            // The new instance carries only the entitlement and the account key. It has no dates
            // and no Future_Grant status.
            EntitlementInstance entInstance = new EntitlementInstance(entitlement);
            entInstance.setAccountKey(accountId);
            objProvisioningMechanism.grantEntitlement(entInstance);
        } catch (AccessDeniedException e) {
            throw e;
        } catch (AccountNotFoundException e) {
            throw e;
        } catch (EntitlementNotFoundException e) {
            throw e;
        } catch (EntitlementAlreadyProvisionedException e) {
            throw e;
        } catch (ImproperAccountStateException e) {
           throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e){
            throw new GenericProvisioningException(e);
        }
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Revoke an Entitlement from an Account
     *
     * @param entitlementInstance EntitlementInstance
     * @throws AccountNotFoundException If no object exists with the accountId param
     * @throws EntitlementNotProvisionedException If the entitlement specified in the EntitlementInstance is invalid
     * @throws AccessDeniedException If the initiator is not authorized to grant an entitlement
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void revokeEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException,
            AccessDeniedException, EntitlementNotProvisionedException, GenericProvisioningException {
        final String METHOD_NAME = "revokeEntitlement";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                entitlementInstance.getAccountKey() + " entitlementInstance: " + entitlementInstance);

        try {
            PolicyConstants.Actions action = PolicyConstants.EntitlementActions.REVOKE_ENTITLEMENT;
            // Only the minimal account details are needed, for the user key and the instance type.
            Account objAccount = getMinimalAccountDetails(entitlementInstance.getAccountKey());

            // Authorization runs before the SOA check here. The grant methods run it after.
            checkAuthZAccessForEntitlement(objAccount, entitlementInstance.getEntitlement(), action);
            
            // check if the app instance of this account needs SOA engine or not
            ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();
            ProvisioningUtil.checkSOA(appInstanceType, "revoke entitlement");
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                    .getProvisioningMechanism(appInstanceType);

            // Instances still waiting for their start date are revoked with the same context flag
            // that grantEntitlement raises when it creates them. This method itself does not set
            // the flag back to "false".
            if ("Future_Grant".equals(entitlementInstance.getStatus())) {
                ContextManager.setValue("futureEntitlementGrantFlag", 
                        new ContextAwareString("true"), true);
            }
            objProvisioningMechanism.revokeEntitlement(entitlementInstance);
            oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        } catch (AccessDeniedException e) {
            throw e;
        } catch (AccountNotFoundException e) {
            throw e;
        } catch (EntitlementNotProvisionedException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }
        
    }

    /**
     * Update an EntitlementInstance
     *
     * @param entitlementInstance EntitlementInstance
     * @throws EntitlementNotFoundException If the entitlement specified in the EntitlementInstance is invalid
     * @throws AccessDeniedException If the initiator is not authorized to grant an entitlement
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void updateEntitlement(EntitlementInstance entitlementInstance) throws EntitlementNotFoundException,
            AccessDeniedException, GenericProvisioningException {
        final String METHOD_NAME = "updateEntitlement";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "updateEntitlement");

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "updateEntitlement",
                "accountId: " + entitlementInstance.getAccountKey() + " entitlementInstance: " +
                        entitlementInstance);
        try {
            long accountId = entitlementInstance.getAccountKey();
            // The account is read first, so an unknown account key fails before any authorization.
            // It is wrapped by the generic catch below.
            Account objAccount = getMinimalAccountDetails(accountId);

            // With a task number in the context, the check is task assignment for this account and
            // entitlement key. Without one, MODIFY_ENTITLEMENT authorization is required.
            Object o = ContextManager.getValue("TASKNUMBER");
            if (o != null) {
                Long taskNumber = (Long) o;
                CommonUtil.checkIfSOATaskIsAssignedToUser(taskNumber.intValue(), String.valueOf(accountId),
                        String.valueOf(entitlementInstance.getEntitlement().getEntitlementKey()));
            } else {
                checkAuthZAccessForEntitlement(objAccount, entitlementInstance.getEntitlement(),
                        PolicyConstants.EntitlementActions.MODIFY_ENTITLEMENT);
            }
            // check if the app instance of this account needs SOA engine or not
            ApplicationInstance.TYPE appInstanceType = objAccount.getAppInstance().getType();
            ProvisioningUtil.checkSOA(appInstanceType, "update entitlement");
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                    .getProvisioningMechanism(appInstanceType);

            objProvisioningMechanism.updateEntitlement(entitlementInstance);
        } catch (AccessDeniedException e) {
            throw e;
        } catch (EntitlementNotFoundException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "updateEntitlement");
    }
    
    /**
     * Grant a multiple entitlements to an Account
     *
     * @param accountId
     * @param entitlements List of Entitlement that need to be granted
     * @throws BulkProvisioningException If there was an exception while provisioning any of these entitlements. Also contains
     * the list of exceptions
     */
    @Override
    public void grantEntitlements(long accountId, List<Entitlement> entitlements) throws BulkProvisioningException {
        final String METHOD_NAME = "grantEntitlements";

        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        // Each entitlement is attempted even after earlier ones fail. Successful grants are not
        // undone when a BulkProvisioningException is thrown at the end.
        List<OIMError> errorList = new ArrayList<OIMError>();
        
        // These grants go through grantEntitlement(long, Entitlement), which applies no start-date
        // or Future_Grant handling.
        for (Entitlement entitlement : entitlements) {
            try {
                grantEntitlement(accountId, entitlement);
            } catch (AccessDeniedException e) {
                // AccessDeniedException error data is cast to Serializable[] to fit the OIMError
                // constructor. The other exception types already supply it in that form.
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
            } catch (AccountNotFoundException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (EntitlementNotFoundException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (EntitlementAlreadyProvisionedException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (ImproperAccountStateException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (GenericProvisioningException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            }
        }
        // An empty input list, or one where every item succeeded, returns without an exception.
        // Otherwise one exception carries all the collected errors, in input order.
        if (errorList.size() > 0) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062067");
            BulkProvisioningException e = new BulkProvisioningException();
            e.setErrors(errorList);
            throw e;
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Grant a multiple entitlements to an Account
     *
     * @param entitlementInstances List of EntitlementInstance that need to be granted
     * @throws BulkProvisioningException If there was an exception while provisioning any of these entitlements. Also contains
     * the list of exceptions
     */
    @Override
    public void grantEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException {
        final String METHOD_NAME = "grantEntitlements";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        List<OIMError> errorList = new ArrayList<OIMError>();

        // Each instance goes through grantEntitlement(EntitlementInstance), so the Future_Grant
        // status and the date update apply per item. The flag is reset after each one.
        for (EntitlementInstance entitlementInstance : entitlementInstances) {
            try {
                grantEntitlement(entitlementInstance);
            } catch (AccessDeniedException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
            } catch (AccountNotFoundException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (EntitlementNotFoundException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (EntitlementAlreadyProvisionedException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (ImproperAccountStateException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (GenericProvisioningException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            }
        }
        if (errorList.size() > 0) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062067");
            BulkProvisioningException e = new BulkProvisioningException();
            e.setErrors(errorList);
            throw e;
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Revoke a multiple entitlements that was granted to an Account
     *
     * @param entitlementInstances List of EntitlementInstance that need to be revoked
     * @throws BulkProvisioningException If there was an exception while revoking any of these entitlements. Also contains
     * the list of exceptions
     */
    @Override
    public void revokeEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException {
        final String METHOD_NAME = "revokeEntitlements";

        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        List<OIMError> errorList = new ArrayList<OIMError>();

        // Same collect-then-throw rule as the grants. One failed revoke does not stop the rest.
        for (EntitlementInstance entitlementInstance : entitlementInstances) {
            try {
                revokeEntitlement(entitlementInstance);
            } catch (AccessDeniedException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
            } catch (AccountNotFoundException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (EntitlementNotProvisionedException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (GenericProvisioningException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            }
        }
        if (errorList.size() > 0) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062069");
            BulkProvisioningException e = new BulkProvisioningException();
            e.setErrors(errorList);
            throw e;
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Update a multiple entitlements that was granted to an Account
     *
     * @param entitlementInstances List of EntitlementInstance that need to be updated
     * @throws BulkProvisioningException If there was an exception while updating any of these entitlements. Also contains
     * the list of exceptions
     */
    @Override
    public void updateEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException {
        final String METHOD_NAME = "updateEntitlements";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        List<OIMError> errorList = new ArrayList<OIMError>();

        // Same collect-then-throw rule. One failed update does not stop the rest.
        for (EntitlementInstance entitlementInstance : entitlementInstances) {
            try {
                updateEntitlement(entitlementInstance);
            } catch (AccessDeniedException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
            } catch (EntitlementNotFoundException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            } catch (GenericProvisioningException e) {
                errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
            }
        }
        if (errorList.size() > 0) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062068");
            BulkProvisioningException e = new BulkProvisioningException();
            e.setErrors(errorList);
            throw e;
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }
    
    
    /**
     * Change an Account's Password
     *
     * @param newPassword New password for this account
     * @throws AccountNotFoundException If no account object was found with the passed accountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void changeAccountPassword(long accountId, char[] newPassword) throws AccessDeniedException,
            AccountNotFoundException, GenericProvisioningException {
        final String METHOD_NAME = "changeAccountPassword";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        // Check AuthZ access for app instance before proceeding
        PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT_PASSWORD;
        // Only the minimal details are read here, which is enough for the user key, the instance
        // and its type.
        Account objAccount = getMinimalAccountDetails(accountId);

        // Authorization and the SOA check happen before the context push. A failure there leaves
        // the context untouched.
        checkAuthZAccessForAppInstance(objAccount, action);

        // check if the app instance of this account needs SOA engine or not
        ProvisioningUtil.checkSOA(objAccount.getAppInstance().getType(), "change account password");

        // The pushed ADMIN context carries the RESET_ACCNT_PWD marker to the orchestration. The
        // popContext in the finally block below is the matching pop for this push.
        ContextManager.pushContext("ACCOUNTPWDRESET", ContextManager.ContextTypes.ADMIN, "");
        ContextManager.setValue("RESET_ACCNT_PWD", new ContextAwareString(
                "RESET_ACCNT_PWD"), true);

        // The orchestration is keyed on the account id as an "ApplicationInstance" entity. The
        // user key, account key and instance name travel as parameters.
        OrchestrationTarget target = new EntityOrchestration("ApplicationInstance",
                String.valueOf(accountId));
        Orchestration changePasswordOrch = new Orchestration("CHANGEACCOUNTPASSWORD", true, target, true, false);
        changePasswordOrch.addParameter("usr_key", objAccount.getUserKey());
        changePasswordOrch.addParameter("AccountKey", String.valueOf(accountId));
        changePasswordOrch.addParameter("AppInstanceName", objAccount.getAppInstance().
                getApplicationInstanceName());

        try {
            // The account id is passed in as the second argument of the encryption, so the
            // encrypted value is tied to this account id. A CryptoException is only logged, and
            // the orchestration then runs without an AccountPassword parameter.
            String encryptedPwd = CryptoUtil.getEncryptedPassword(newPassword, String.valueOf(accountId));
            changePasswordOrch.addParameter("AccountPassword", encryptedPwd);
        } catch (CryptoException e) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME,
                    "IAM-4065014", new Serializable[]{
                            getClass().getName() + "/" + "validate", accountId, e.getMessage()});
        }

        OrchestrationEngine orchestrationEngine = Platform.getService(
                OrchestrationEngine.class);
        OrchestrationResult orchResult = null;
        try {
            orchResult = orchestrationEngine.orchestrate(changePasswordOrch);
        } catch (Exception e) {
            // A validation failure keeps its own error code, message and data, with its cause
            // attached. Every other failure is wrapped generically.
            if (e instanceof ValidationFailedException) {
                throw new GenericProvisioningException(((ValidationFailedException) e).getErrorCode(),
                        ((ValidationFailedException) e).getMessage(),
                        (Serializable[]) ((ValidationFailedException) e).getErrorData(), e.getCause());
            }
            throw new GenericProvisioningException(e);
        } finally {
            // The pop runs whether orchestrate returns or throws. The marker context therefore
            // does not outlive this call on those paths.
            ContextManager.popContext();
        }
        // orchestrate can return normally with a FAILED status. In that case the reason is fetched
        // by process id, and the message of its cause is reported under IAM-4065014.
        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e = orchestrationEngine.getFailureReason(orchResult.getProcessId());
            Throwable originalException = e.getCause();

            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, accountId,
                    originalException.getMessage()};
            String errorCode = "IAM-4065014";
            String errorMessage = LRB.DEFAULT.getString(errorCode, params);
            throw new GenericProvisioningException(errorCode, errorMessage, params);
        }
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    @Override
    public List<Account> getPasswordResettableAccountsForUser(String userId) throws UserNotFoundException,
            GenericProvisioningException {
        final String METHOD_NAME = "getPasswordResettableAccountsForUser";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId);

        List<Account> accountList = null;

        // Check AuthZ access for user before proceeding
        try {
            // A denied caller gets a fresh empty list, not null.
            checkAuthZAccessForUser(userId, true);
        } catch (AccessDeniedException e) {
            return new ArrayList<Account>(); // In case of exception simply return an empty list
        }
       
        // Resettable accounts are always read through the default mechanism, whatever the instance
        // types of the accounts.
        ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        accountList = objProvisioningMechanism.getPasswordResettableAccountsForUser(userId, false);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return accountList;
    }
    
    /**
     * Check if the accountId is set or not
     *
     * @throws AccountNotFoundException If the accountId is not set (0)
     * @return true If the account is set
     */
    private boolean validateAccountId(long accountId) throws AccountNotFoundException {
        // Only 0 is treated as unset. Negative ids pass, and any id other than 0 returns true.
        if (accountId == 0) {
            String errorCode = "IAM-4062109";
            Serializable[] params = new Serializable[0];

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "isAccountIdSet", errorCode,
                    params);
            String errorMessage = LRB.DEFAULT.getString(errorCode, params);
            throw new AccountNotFoundException(errorCode, errorMessage, params);
        }
        return true;
    }
    
    /**
     * Obtain details of an Account with the specified Account id internally for provisioning service methods
     * @param accountId Unique identifier of the Account
     * @return Account Object representing the Account
     * @throws AccountNotFoundException If no Account exists with the passed in AccountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    
    private Account getAccountDetailsInternal(long accountId) throws AccountNotFoundException,
            GenericProvisioningException, AccessDeniedException {
        final String METHOD_NAME = "getAccountDetailsInternal";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH;
      
        // No authorization is done here. Each caller fetches the account first and then checks the
        // caller's rights itself.
        DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        // Passes true where getMinimalAccountDetails passes false for the same lookup.
        Account objAccount = objDOBProvisioningMechanism.getAccountDetails(accountId, true);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return objAccount;
    }
    
    /**
     * Obtain the application instance type of the Account with the specified Account id
     * @param accountId Unique identifier of the Account
     * @return Type of the application instance the Account belongs to
     * @throws AccountNotFoundException If no Account exists with the passed in AccountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    
    private ApplicationInstance.TYPE getAppInstanceTypeFromAccountId(long accountId) throws AccountNotFoundException,
            GenericProvisioningException, AccessDeniedException {
        final String METHOD_NAME = "getAppInstanceTypeFromAccountId";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        ApplicationInstance.TYPE objAppInstanceType = null;

        // This reads the account again. changeAccountType therefore fetches the same account
        // twice.
        Account objAccount = getAccountDetailsInternal(accountId);
        objAppInstanceType = objAccount.getAppInstance().getType();

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "objAppInstanceType: " + objAppInstanceType);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return objAppInstanceType;
    }

    private void checkAuthZAccessForAccount(String accountId, OperationContext operationContext) throws AccessDeniedException,
            GenericProvisioningException, AccountNotFoundException {
        final String METHOD_NAME = "checkAuthZAccessForAccount";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        // With a request context, access is evaluated on the account's application instance
        // through the operation context. Without one, the account's owner is looked up and the
        // VIEW_USER_ACCOUNT check on that user applies.
        if (operationContext != null) {
            PolicyConstants.Actions action = PolicyConstants.UserActions.VIEW_SEARCH;
            String loggedinUsrKey = (String) ContextManager.getUserPreference(
                    ContextManager.USERDETAILS.KEY.getKey());
            PolicyConstants.Resources resourceType = PolicyConstants.Resources.APPLICATION_INSTANCE;
            Account minAcctDetails = getMinimalAccountDetails(Long.valueOf(accountId));
            // If no account is returned here, no instance-level evaluation is made.
            if (minAcctDetails != null) {
                String appInstKey = String.valueOf(minAcctDetails.getAppInstance().getApplicationInstanceKey());
                CommonUtil.getAuthorizationResultInOperationContext(loggedinUsrKey, resourceType, appInstKey,
                        operationContext);
            }
        } else {
            String usrKey = ProvisioningUtil.getUserIdFromAccountId(accountId);
            checkAuthZAccessForUser(usrKey, true);
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }


    // Throws GenericProvisioningException if the application template has the capability disabled
    private void checkCapabilityEnabledForApplication(Account objAccount, String capability)
            throws GenericProvisioningException {
        final String METHOD_NAME = "checkCapabilityEnabledForApplication";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Capability: " + capability);

        // The template is looked up by the application instance name. The key and name captured
        // here are only used for that lookup and for the message.
        ApplicationManager appService = Platform.getService(ApplicationManager.class);
        String appID = String.valueOf(objAccount.getAppInstance().getApplicationInstanceKey());
        String appInstanceName = String.valueOf(objAccount.getAppInstance().getApplicationInstanceName());
        String applicationName = "";
        try {
            Application application = appService.getApplication(appInstanceName);
            // No template for this instance name, or no capability named for the action, means the
            // operation is allowed.
            if (null != application) {
                // Only the first object class of the application template is consulted. An empty
                // object-class list fails here, which is caught below and lets the operation
                // through.
                List<Capability> capabilities =
                    ((ObjectClass) application.getObjectClass().get(0)).getProvisioningConfig().getCapability();
                for (Iterator iterator = capabilities.iterator(); iterator.hasNext(); ) {
                    Capability cap = (Capability) iterator.next();
                    // The match is case-insensitive, so a template action "disable" matches
                    // CAPABILITY_DISABLE. The first matching capability decides; later duplicates
                    // are never looked at.
                    if (cap.getActionName().equalsIgnoreCase(capability)) {
                        if (!cap.isEnabled()) {
                            String errorCode = "IAM-4067056";
                            Serializable[] params = {capability, String.valueOf(objAccount.getAppInstance().getDisplayName())};

                            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(),
                                    METHOD_NAME, errorCode, params);
                            String errorMessage = LRB.DEFAULT.getString(errorCode, params);
                            throw new GenericProvisioningException(errorCode, errorMessage, params);
                        } else
                            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(),
                                    METHOD_NAME, "Capability: " + capability + "is enabled.");

                        break;
                    }
                }
            }
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure while reading the template is logged at INFO and the operation is
            // allowed. Only an explicitly disabled capability blocks it.
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Exception during capability validation against template. /n Exception Message: " + e.getMessage());
        }
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    // Private helper method that takes a UserId and checks whether the logged-in user may view its accounts.
    // Simply returns if all well. Otherwise throws an Access Denied
    private void checkAuthZAccessForUser(String beneficiaryUsrKey, boolean forAccount) throws AccessDeniedException {
        final String METHOD_NAME = "checkAuthZAccessForUser";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "beneficiaryUsrKey: " + beneficiaryUsrKey);
        
        String loggedinUsrKey = null;
        PolicyConstants.Resources resourceType = null;
        PolicyConstants.Actions action = null;

        boolean hasAccess = false;
        
        // Every caller is checked for VIEW_USER_ACCOUNT on the USER resource, whichever value
        // forAccount has.
        action = PolicyConstants.UserActions.VIEW_USER_ACCOUNT;
        loggedinUsrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        resourceType = PolicyConstants.Resources.USER;
            
        String errorMessage = "";

        // There are two distinct failures. An exception from the check becomes IAM-4062103 with
        // the cause attached, and a plain false result becomes IAM-4062104 without a cause.
        try {
            hasAccess = CommonUtil.hasAccess(loggedinUsrKey, resourceType, action, beneficiaryUsrKey);
        } catch (AccessDeniedException exp) {
            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrKey, action.getId(), resourceType.getId(), beneficiaryUsrKey, exp.getMessage()};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062103", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062103", params);

            throw new AccessDeniedException("IAM-4062103", errorMessage, params, exp);
        }
        if (!hasAccess) { 
            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrKey, action.getId(), resourceType.getId(), beneficiaryUsrKey};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062104", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062104", params); 
            throw new AccessDeniedException("IAM-4062104", errorMessage, params, null);
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }
    
    /**
     * Private helper method that takes a users AccountObject and the action to authorize.
     * @param objAccount the Account Object
     * @param action the action required to be validate through Authz.
     * @throws AccessDeniedException If the caller does not have access to the application instance of the user,
     */
    private void checkAuthZAccessForAppInstance(Account objAccount, PolicyConstants.Actions action)
            throws AccessDeniedException {
        final String METHOD_NAME = "checkAuthZAccessForAppInstance";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "action: " + action);

        String loggedinUsrKey = null;
        String beneficiaryId = null;
        String targetEntityId = null;
        
        String loggedinUsrName = null;
        String beneficiaryName = null;
        String targetEntityName = null;
        
        boolean hasAccess = false;
        
        loggedinUsrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        loggedinUsrName = ContextManager.getOIMUser();
        
        beneficiaryId = objAccount.getUserKey();
        
        targetEntityId = String.valueOf(objAccount.getAppInstance().getApplicationInstanceKey());
        targetEntityName = String.valueOf(objAccount.getAppInstance().getDisplayName());
            
        String errorMessage = "";
        
        // The check relates three parties: the logged-in user, the account's owner, and the
        // application instance.
        try {
            hasAccess = CommonUtil.hasAccessRelationshipForAppInstance(loggedinUsrKey, beneficiaryId, targetEntityId, action); 
        } catch (AccessDeniedException exp) {
            // The owner's login is looked up only on failure, to fill the message parameters.
            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName, targetEntityName, exp.getMessage()};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062101", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062101", params);
            throw new AccessDeniedException("IAM-4062101", errorMessage, params, exp);
        }
        if (!hasAccess) {
            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName, targetEntityName};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062102", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062102", params);  
            throw new AccessDeniedException("IAM-4062102", 
                        errorMessage, params, null);
        }
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Overloaded Private helper method that takes a users UserId, AppInstance key and the action to authorize.
     * @param beneficiaryId the user Key
     * @param targetEntityId appInstance key
     * @param targetEntityName appInstance name
     * @throws AccessDeniedException If the caller does not have access to the application instance of the user,
     */
    private void checkAuthZAccessForAppInstance(String beneficiaryId, String targetEntityId, String targetEntityName,
            PolicyConstants.Actions action)
            throws AccessDeniedException {
        final String METHOD_NAME = "checkAuthZAccessForAppInstance";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "beneficiaryId: " + beneficiaryId + " targetEntityId: " + targetEntityId + " action: " + action);

        String loggedinUsrKey = null;
        boolean hasAccess = false;
        
        loggedinUsrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        
        String loggedinUsrName = null;
        String beneficiaryName = null;
        loggedinUsrName = ContextManager.getOIMUser();
        
        String errorMessage = "";
        
        try {
            hasAccess = CommonUtil.hasAccessRelationshipForAppInstance(loggedinUsrKey, beneficiaryId, targetEntityId, action); 
        } catch (AccessDeniedException exp) {
            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName, targetEntityName, exp.getMessage()};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062101", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062101", params);
            throw new AccessDeniedException("IAM-4062101", errorMessage, params, exp);
        }
        if (!hasAccess) {
            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName, targetEntityId};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062102", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062102", params);  
            throw new AccessDeniedException("IAM-4062102", 
                        errorMessage, params, null);
        }
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Overloaded Private helper method that takes a users UserId, Entitlement key and the action to authorize.
     * @param beneficiaryId the user Key
     * @param targetEntityId entitlement key
     * @param targetEntityName entitlement display name; looked up from the key if null
     * @throws AccessDeniedException If the caller does not have access to the entitlement of the user,
     */
    private void checkAuthZAccessForEntitlement(String beneficiaryId, String targetEntityId, String targetEntityName,
            PolicyConstants.Actions action)
            throws AccessDeniedException {
        final String METHOD_NAME = "checkAuthZAccessForEntitlement";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "beneficiaryId: " + beneficiaryId + " targetEntityId: " + targetEntityId + " action: " + action);

        String loggedinUsrKey = null;
        boolean hasAccess = false;
        
        String loggedinUsrName = null; 
        String beneficiaryName = null;
        
        loggedinUsrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        loggedinUsrName = ContextManager.getOIMUser();
        // A null name is resolved from the key only so that error messages can name the
        // entitlement. The access decision uses the key alone.
        if (targetEntityName == null) {
            targetEntityName = getTargetEntityNameFromKey(targetEntityId);
        }
        
        String errorMessage = "";
        
        try {
            hasAccess = CommonUtil.hasAccessRelationshipForEntitlement(loggedinUsrKey, beneficiaryId, targetEntityId, action); 
        } catch (AccessDeniedException exp) {
            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName, targetEntityName, exp.getMessage()};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062101", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062101", params);
            throw new AccessDeniedException("IAM-4062101", errorMessage, params, exp);
        }
        if (!hasAccess) {
            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params = {getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName, targetEntityName};

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4062102", params);
            errorMessage = LRB.DEFAULT.getString("IAM-4062102", params);  
            throw new AccessDeniedException("IAM-4062102", 
                        errorMessage, params, null);
        }
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }
    private String getTargetEntityNameFromKey(String targetEntityId) {
        SearchCriteria crit = new SearchCriteria("entitlementKey", targetEntityId,
                                                 SearchCriteria.Operator.EQUAL);
        try {
            List<Entitlement> entList = EntitlementUtil.findEntitlements(crit, null);

            // A name is returned only when exactly one entitlement matches. Otherwise, or if the
            // lookup fails, the result is null.
            if (entList.size() != 1)  return null;

            // The size check above guarantees a single element, so the first iteration returns it.
            for (Iterator iterator = entList.iterator(); iterator.hasNext(); ) {
                Entitlement ent = (Entitlement) iterator.next();
                return ent.getDisplayName();
            }
        } catch (GenericEntitlementServiceException e) {
            return null;
        }
        return null;
    }

    /**
     * Private helper method that takes a users AccountObject, Entitlement and the action to authorize.
     * @param objAccount the Account Object
     * @param action the action required to be validate through Authz.
     * @throws AccessDeniedException If the caller does not have access to the entitlement of the user,
     */
    private void checkAuthZAccessForEntitlement(Account objAccount, Entitlement objEntitlement,
                                                PolicyConstants.Actions action)
            throws AccessDeniedException {
        final String METHOD_NAME = "checkAuthZAccessForEntitlement";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, " action: " +
                action);
        String loggedinUsrKey = null;
        String beneficiaryId = null;
        String targetEntityId = null;
        String loggedinUsrName = null;
        String beneficiaryName = null;
        String targetEntityName = null;
        boolean hasAccess = false;

        loggedinUsrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        loggedinUsrName = ContextManager.getOIMUser();

        // String.valueOf turns a null display name into the text "null" in messages.
        targetEntityName = String.valueOf(objEntitlement.getDisplayName());

        beneficiaryId = objAccount.getUserKey();
        targetEntityId = String.valueOf(objEntitlement.getEntitlementKey());

        String errorMessage = "";

        // Access is decided on the entitlement key and the account's owner. The display name
        // appears only in messages.
        try {
            hasAccess = CommonUtil.hasAccessRelationshipForEntitlement(loggedinUsrKey, beneficiaryId, targetEntityId,
                                                                       action);
        } catch (AccessDeniedException exp) {

            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params =
            { getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName,
              targetEntityName, exp.getMessage() };

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                     "IAM-4062101",
                                     params);
            errorMessage =
                    LRB.DEFAULT.getString("IAM-4062101",
                                          params);
            throw new AccessDeniedException("IAM-4062101",
                                            errorMessage, params, exp);
        }
        if (!hasAccess) {
            beneficiaryName = ProvisioningUtil.getUserLoginFromUserKey(beneficiaryId);

            Serializable[] params =
            { getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, action.getId(), beneficiaryName,
              targetEntityName };

            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                     "IAM-4062102", params);
            errorMessage =
                    LRB.DEFAULT.getString("IAM-4062102",
                                          params);
            throw new AccessDeniedException("IAM-4062102",
                                            errorMessage, params, null);
        }
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Change the account type for an Account
     * @param accountId Unique identifier of the Account
     * @param accountType New account type
     * @throws AccountNotFoundException If no Account exists with the passed in AccountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public void changeAccountType(long accountId, Account.ACCOUNT_TYPE accountType) throws AccessDeniedException,
            AccountNotFoundException, GenericProvisioningException {
        final String METHOD_NAME = "changeAccountType";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);

        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " +
                accountId);

        try {
            PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT;
            Account objAccount = getAccountDetailsInternal(accountId);

            // Check AuthZ access for app instance before proceeding
            checkAuthZAccessForAppInstance(objAccount, action);
            // The mechanism is chosen from a fresh read of the account's instance type.
            ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance()
                    .getProvisioningMechanism(getAppInstanceTypeFromAccountId(accountId));
            objProvisioningMechanism.changeAccountType(accountId, accountType);
        } catch (AccessDeniedException e) {
            throw e;
        } catch (AccountNotFoundException e) {
            throw e;
        } catch (GenericProvisioningException e) {
            throw e;
        } catch (Exception e) {
            throw new GenericProvisioningException(e);
        }

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    }

    /**
     * Obtain the object that represents an existing EntitlementInstance
     *
     * @param entitlementInstanceKey  Unique identifier of the EntitlementInstance
     *
     * @return EntitlementInstance object representing the entitlement instance
     *
     * @throws AccessDeniedException To indicate a failure because of lack of permissions or a case where the requester
     *                               does not have permission to perform the operation
     * @throws EntitlementInstanceNotFoundException If no such entitlement instance exists with the key passed in
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public EntitlementInstance getEntitlementInstance(long entitlementInstanceKey) throws AccessDeniedException,
            EntitlementInstanceNotFoundException, GenericProvisioningException  {
        final String METHOD_NAME = "getEntitlementInstance";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "entitlementKey: " + entitlementInstanceKey);

        // Check AuthZ access for user before proceeding
        String usrKey = ProvisioningUtil.getUserIdFromEntitlementInstanceKey(entitlementInstanceKey+"");
        // The user, the entitlement and the account are all derived from the instance key before
        // any check. They feed whichever of the two checks below applies.
        String entitlementKey = ProvisioningUtil.getEntitlementKeyFromEntitlementInstanceKey(entitlementInstanceKey + "");
        long accountId = ProvisioningUtil.getAccountKeyFromEntitlementInstanceKey(entitlementInstanceKey);

        // With a task number in the context, task assignment is checked instead of access to the
        // user.
        Object o = ContextManager.getValue("TASKNUMBER");
        if (o != null) {
            Long taskNumber = (Long) o;
            CommonUtil.checkIfSOATaskIsAssignedToUser(taskNumber.intValue(), String.valueOf(accountId), entitlementKey);
        } else {
            checkAuthZAccessForUser(usrKey, false);
        }

        DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        EntitlementInstance entitlementInstance = objDOBProvisioningMechanism.getEntitlementInstance(entitlementInstanceKey);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return entitlementInstance;
    }
    
    /**
     * Obtain a list of EntitlementInstances whose EntitlementInstanceKeys are passed within the array
     *
     * @param entitlementInstanceKeys Array of EntitlementInstanceKeys
     *
     * @return List of EntitlementInstance. Entitlement instances that cannot be fetched are skipped and not
     * added to return list.
     *
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<EntitlementInstance> getEntitlementInstances(long[] entitlementInstanceKeys) throws GenericProvisioningException {
        
        final String METHOD_NAME = "getEntitlementInstances";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        List<EntitlementInstance> entitlementInstances = new ArrayList<EntitlementInstance>();

        // For each EntitlementInstance key, merely call the overloaded method getEntitlementInstance(long)
        for (long entitlementInstanceKey : entitlementInstanceKeys) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "entitlementKey: " + entitlementInstanceKey);
            try {
                // Every failure is skipped here, including generic ones. This differs from
                // getAccountDetails(long[]), which aborts on an unexpected error.
                entitlementInstances.add(getEntitlementInstance(entitlementInstanceKey));
            } catch (Exception e) {
                oracle.iam.provisioning.spi.__.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, e.getMessage());
            }
        }
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        return entitlementInstances;
    }
   
    /**
     * Obtains the Collection of Accounts of the specified user. Returns an empty Collection if the user identified by
     * userId has no accounts provisioned
     *
     * @param userId Unique identifier of the user
     * @return List
     * @throws UserNotFoundException If the calling identity is not authorized
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<Account> getAccountsProvisionedToUser(String userId, boolean populateAccountData) throws UserNotFoundException,
            GenericProvisioningException {
        final String METHOD_NAME = "getAccountsProvisionedToUser";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId + " populateAccountData : " + populateAccountData);

        // Assemble the search criteria
        SearchCriteria criteria = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.APPINST_KEY.getId(),
                "*", SearchCriteria.Operator.EQUAL);
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        // Same default criteria as the single-argument overload, with the caller's
        // populateAccountData passed through.
        return getAccountsProvisionedToUser(userId, criteria, null, populateAccountData);
    }
    
    /**
     * Obtain minimal details of an Account with the specified Account id
     * @param accountId Unique identifier of the Account
     * @return Account Object representing the Account
     * @throws AccountNotFoundException If no Account exists with the passed in AccountId
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public Account getMinimalAccountDetails(long accountId) throws AccountNotFoundException, AccessDeniedException,
            GenericProvisioningException {
        final String METHOD_NAME = "getMinimalAccountDetails";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " + accountId);

        DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        Account objAccount = objDOBProvisioningMechanism.getAccountDetails(accountId, false);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return objAccount;
    }

    /**
     * Obtain the EntitlementInstance object that represents an existing EntitlementInstance given account id and entitlement key.
     *
     * @param accountId   Unique identifier of the account
     * @param entitlementKey Unique key of the entitlement
     *
     * @return EntitlementInstance object representing the entitlement instance
     *
     * @throws AccessDeniedException To indicate a failure because of lack of permissions or a case where the requester
     *                               does not have permission to perform the operation
     * @throws EntitlementInstanceNotFoundException If no such entitlement instance exists with the entitlementKey passed in
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public EntitlementInstance getEntitlementInstance(long accountId, long entitlementKey) throws AccessDeniedException,
            EntitlementInstanceNotFoundException, GenericProvisioningException {
        final String METHOD_NAME = "getEntitlementInstance";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "entitlementKey: " + entitlementKey);

        // The pair is turned into an instance key, so the single-key overload applies the same
        // checks and lookup.
        long entitlementInstanceKey = ProvisioningUtil.getEntitlementInstanceKey(accountId, entitlementKey);
        
        EntitlementInstance entitlementInstance = getEntitlementInstance(entitlementInstanceKey);

        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        return entitlementInstance;
    }


    @Override
    public List<Account> getProvisionedAccountsForAppInstance(String appInstance, SearchCriteria crit, HashMap<
            String, Object> configParams) throws GenericProvisioningException, AccessDeniedException {

        final String METHOD_NAME = "getProvisionedAccountsForAppInstance";
        ApplicationInstance objAppInstance = null;
        
        ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
           
        // Both lookup failures are wrapped in GenericProvisioningException. An unknown name does
        // not reach the caller as ApplicationInstanceNotFoundException.
        try {
            objAppInstance = appInstanceService.findApplicationInstanceByName(appInstance);
        } catch (GenericAppInstanceServiceException e) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4062105", appInstance);
            throw new GenericProvisioningException(e);
        } catch (ApplicationInstanceNotFoundException e) {
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4062105", appInstance);
            throw new GenericProvisioningException(e);
        }
        
        // Check the target entity authz
        String appInstanceKey = String.valueOf(objAppInstance.getApplicationInstanceKey());
        // This needs VIEW_ACCOUNT_MEMBERS on the instance itself. Denial throws.
        PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.VIEW_ACCOUNT_MEMBERS;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.APPLICATION_INSTANCE;
        String usrKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        boolean hasAccess = CommonUtil.hasAccessForAppInstance(usrKey, action, appInstanceKey);
        if (!hasAccess) {
            Serializable[] params = {usrKey, action.getId(), entityType, appInstanceKey};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                    "IAM-4067013", params);
            throw new AccessDeniedException("IAM-4067013",
                    LRB.DEFAULT.getString("IAM-4067013", params), params, null);
        }
        
        
        // Null criteria give an empty list, but only after the access check has passed.
        if(crit == null) {
            return new ArrayList<Account>();
        }
        
        // The query is limited to this single instance key.
        ArrayList<String> appInstKeys = new ArrayList<String>();
        appInstKeys.add(String.valueOf(objAppInstance.getApplicationInstanceKey()));
        
        DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        
        return objDOBProvisioningMechanism.getAccountsForAppInstance(appInstKeys, crit, configParams);
    }

    /**
     * Checks to see if the password specified matches the password on the System of Record for th specified accountId.
     *
     * @param accountId                 the account whose password needs to be matched.
     * @param existingAccountPassword   the password (in the clear) that needs to be matched
     *
     * @throws AccessDeniedException    If caller is not authorized to perform this operation
     * @throws AccountNotFoundException If no account is associated with the passed accountId
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public boolean confirmAccountPassword(long accountId, char[] existingAccountPassword) throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException {
        final String METHOD_NAME = "confirmAccountPassword";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "accountId: " + accountId);
       
        boolean pwdMatched = false;
        
        PolicyConstants.Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT_PASSWORD;
        Account objAccount = getAccountDetailsInternal(accountId);

        // Confirming a password requires the same MODIFY_ACCOUNT_PASSWORD right as changing it.
        checkAuthZAccessForAppInstance(objAccount, action);        
        
        DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        pwdMatched = objDOBProvisioningMechanism.confirmAccountPassword(accountId, existingAccountPassword);
               
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        
        return pwdMatched;
    }
    
    /**
     * Obtain the Collection of Accounts of the specified user that meets the specified searchCriteria.
     * @param userId Unique identifier of the user
     * @param criteria Search criteria to filter the accounts
     * @param configParams Configuration parameters that control the retrieval operation
     * @return List
     * @throws UserNotFoundException If the user doesn't exist in OIM store
     * @throws GenericProvisioningException For all other exceptions
     */
    @Override
    public List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria,
            HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException {
        final String METHOD_NAME = "getAccountsProvisionedToUser";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), METHOD_NAME);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "userId: " + userId);

        List<Account> accountList = new ArrayList<Account>();
        
        // Check AuthZ access for user before proceeding
        try {
            checkAuthZAccessForUser(userId, true);
        } catch (AccessDeniedException e) {
            return accountList; // In case of exception simply return an empty list
        }
        
        if (criteria == null) {
            return accountList;
        }

        DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        // This overload never populates account data. It always passes false.
        accountList = objProvisioningMechanism.getAccountsProvisionedToUser(userId, criteria, configParams, false);
 
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        return accountList;
    }
    
    /**
     * Find all entitlements attached to a role.
     * 
     * @param roleKey The key of the role for which entitlements are required.
     * @throws AccessDeniedException If caller is not authorized to perform this operation
     * @throws GenericProvisioningException For other exceptions
     * @return List<Entitlement> The list of entitlements attached to a role.
     */
    @Override
    public List<Entitlement> findEntitlementsForRole(String roleKey) throws AccessDeniedException, GenericProvisioningException {
        String METHOD_NAME = "findEntitlementsForRole";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "findEntitlementsForRole");
        
        PolicyConstants.Actions action = PolicyConstants.RoleActions.VIEW_SEARCH;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.ROLE;
        String usrKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // The check is against this specific role. The role-change operations below check with a
        // null role key instead.
        boolean hasAccess = CommonUtil.hasAccessForRole(usrKey, action, roleKey);
        if (!hasAccess) {
            Serializable[] params = {CLASS_NAME + "/" + "findEntitlementsForRole", usrKey, action.getId(), entityType.getId(), roleKey, "No Authorization."};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "findEntitlementsForRole",
                    "IAM-4067014", params);
            throw new AccessDeniedException("IAM-4067014",
                    LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
        DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
        List<String> policyKeys = objProvisioningMechanism.getPolicyKeysForRole(roleKey);
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "findEntitlementsForRole", "Policies for Role " + roleKey + " : " + policyKeys);
        List<Entitlement> entitlementCollection = new ArrayList<Entitlement>();
        // Policy keys are read before this lookup, and any failure during it is reported under
        // IAM-4062119.
        try {
            entitlementCollection = DOBProvisioningUtil.getEntitlementsForAccessPolicies(policyKeys, null);
        } catch (Exception e) {
            Serializable[] params = {action.getId(), usrKey};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "findEntitlementsForRole",
                    "IAM-4062119", params);
            throw new GenericProvisioningException("IAM-4062119",
                    LRB.DEFAULT.getString("IAM-4062119", params), params, null);
        }
        oracle.iam.provisioning.spi.__.LOGGER.logp(Level.INFO, getClass().getName(), "findEntitlementsForRole", "Entitlements for Role " + roleKey + " : " + entitlementCollection);
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "findEntitlementsForRole");
        return entitlementCollection;
    }
    
    /**
     * Get all the entitlement that matches the access policies.
     * 
     * @param policyKeys List of key of access policies for which the entitlements are to be retrieved.
     * @param configParams parameters for tuning the search results
     * @return List of Entitlements.
     * @throws AccessDeniedException if the caller does not have authorization to perform this operation.
     */
    @Override
    public List<Entitlement> getEntitlementsForAccessPolicies(List<String> policyKeys, Map<String, Object> configParams)
        throws AccessDeniedException, GenericProvisioningException {
        String METHOD_NAME = "getEntitlementsForAccessPolicies";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "getEntitlementsForAccessPolicies");
        
        PolicyConstants.Actions action = PolicyConstants.RoleActions.CREATE;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.ROLE;
        String usrKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // CREATE on roles in general, with no specific role key, is required just to read
        // entitlements for access policies.
        boolean hasAccess = CommonUtil.hasAccessForRole(usrKey, action, null);
        if (!hasAccess) {
            Serializable[] params = {CLASS_NAME + "/" + "getEntitlementsForAccessPolicies", usrKey, action.getId(), entityType.getId(), null, "Access Not Present"};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "getEntitlementsForAccessPolicies",
                    "IAM-4067014", params);
            throw new AccessDeniedException("IAM-4067014",
                    LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
        List<Entitlement> entitlements = new ArrayList<Entitlement>();
        try {
            entitlements = DOBProvisioningUtil.getEntitlementsForAccessPolicies(policyKeys, configParams);
        } catch (Exception e) {
            Serializable[] params = {action.getId(), usrKey};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "getEntitlementsForAccessPolicies",
                    "IAM-4062119", params);
            throw new GenericProvisioningException("IAM-4062119",
                    LRB.DEFAULT.getString("IAM-4062119", params), params, null);
        }
        return entitlements;
    }
    
    @Override
    public long provisionRoleToOrg(String appInstanceName, Role role)
        throws AccessDeniedException, GenericProvisioningException {
        String METHOD_NAME = "provisionRoleToOrg";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "provisionRoleToOrg");
        
        PolicyConstants.Actions action = PolicyConstants.RoleActions.CREATE;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.ROLE;
        String loggedInUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // The check uses a null role key, so it is general CREATE on roles rather than a check on
        // the given role.
        boolean hasAccess = CommonUtil.hasAccessForRole(loggedInUserKey, action, null);
        if (!hasAccess) {
            Serializable[] params = {CLASS_NAME + "/" + "provisionRoleToOrg", loggedInUserKey, action.getId(), entityType.getId(), null, "Access Not Present"};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "provisionRoleToOrg",
                    "IAM-4067014", params);
            throw new AccessDeniedException("IAM-4067014",
                    LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
        
        // -1 is returned only if the mechanism itself returns it. A failure throws instead.
        long processInstanceKey = -1;
                
        ApplicationInstanceService appInstanceSvc = Platform.getService(ApplicationInstanceService.class);
        try {
            // The instance is looked up by name, and its type selects the mechanism. An unknown
            // name ends up under this method's error code.
            ApplicationInstance appInstance = appInstanceSvc.findApplicationInstanceByName(appInstanceName);
            ProvisioningMechanismIntf objProvisioningMechanism =
                ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstance.getType());
            processInstanceKey = objProvisioningMechanism.provisionRoleToOrg(appInstanceName, role);
            
        } catch (GenericAppInstanceServiceException | ApplicationInstanceNotFoundException | GenericProvisioningException e) {
            
            Serializable[] params = {role.getEntityId(), e.getMessage()};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "provisionRoleToOrg",
                    "IAM-40800001", params);
            throw new GenericProvisioningException("IAM-40800001",
                    LRB.DEFAULT.getString("IAM-40800001", params), params, null);
        }
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "provisionRoleToOrg");
        return processInstanceKey;
    }
    
    @Override
    public long modifyRole(String appInstanceName, Role role)
        throws AccessDeniedException, GenericProvisioningException {
        String METHOD_NAME = "modifyRole";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "modifyRole");
        
        PolicyConstants.Actions action = PolicyConstants.RoleActions.MODIFY;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.ROLE;
        String loggedInUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // MODIFY is checked on roles in general, with a null role key.
        boolean hasAccess = CommonUtil.hasAccessForRole(loggedInUserKey, action, null);
        if (!hasAccess) {
            Serializable[] params = {CLASS_NAME + "/" + "modifyRole", loggedInUserKey, action.getId(), entityType.getId(), null, "Access Not Present"};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "modifyRole",
                    "IAM-4067014", params);
            throw new AccessDeniedException("IAM-4067014",
                    LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
        
        long processInstanceKey = -1;
                
        ApplicationInstanceService appInstanceSvc = Platform.getService(ApplicationInstanceService.class);
        try {
            ApplicationInstance appInstance = appInstanceSvc.findApplicationInstanceByName(appInstanceName);
            ProvisioningMechanismIntf objProvisioningMechanism =
                ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstance.getType());
            processInstanceKey = objProvisioningMechanism.modifyRole(appInstanceName, role);
            
        } catch (GenericAppInstanceServiceException | ApplicationInstanceNotFoundException | GenericProvisioningException e) {
            
            Serializable[] params = {role.getEntityId(), e.getMessage()};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "modifyRole",
                    "IAM-40800003", params);
            throw new GenericProvisioningException("IAM-40800003",
                    LRB.DEFAULT.getString("IAM-40800003", params), params, null);
        }
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "modifyRole");
        return processInstanceKey;
    }

    @Override
    public long deleteRole(String appInstanceName, Role role)
        throws AccessDeniedException, GenericProvisioningException {
        String METHOD_NAME = "deleteRole";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "deleteRole");
        
        PolicyConstants.Actions action = PolicyConstants.RoleActions.DELETE;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.ROLE;
        String loggedInUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // DELETE is checked on roles in general, with a null role key.
        boolean hasAccess = CommonUtil.hasAccessForRole(loggedInUserKey, action, null);
        if (!hasAccess) {
            Serializable[] params = {CLASS_NAME + "/" + "deleteRole", loggedInUserKey, action.getId(), entityType.getId(), null, "Access Not Present"};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "deleteRole",
                    "IAM-4067014", params);
            throw new AccessDeniedException("IAM-4067014",
                    LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
        
        long processInstanceKey = -1;
                
        ApplicationInstanceService appInstanceSvc = Platform.getService(ApplicationInstanceService.class);
        try {
            ApplicationInstance appInstance = appInstanceSvc.findApplicationInstanceByName(appInstanceName);
            ProvisioningMechanismIntf objProvisioningMechanism =
                ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstance.getType());
            processInstanceKey = objProvisioningMechanism.deleteRole(appInstanceName, role);
            
        } catch (GenericAppInstanceServiceException | ApplicationInstanceNotFoundException | GenericProvisioningException e) {
            
            Serializable[] params = {role.getEntityId(), e.getMessage()};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "deleteRole",
                    "IAM-40800003", params);
            throw new GenericProvisioningException("IAM-40800004",
                    LRB.DEFAULT.getString("IAM-40800003", params), params, null);
        }
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "deleteRole");
        return processInstanceKey;
    }

    @Override
    public long addRoleRelationship(String appInstanceName, Role parentRole, Role childRole)
        throws AccessDeniedException, GenericProvisioningException
    {
        String METHOD_NAME = "addRoleRelationship";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "addRoleRelationship");
        
        PolicyConstants.Actions action = PolicyConstants.RoleActions.CHANGE_HIERARCHY;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.ROLE;
        String loggedInUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // CHANGE_HIERARCHY is checked on roles in general, not on either role passed in.
        boolean hasAccess = CommonUtil.hasAccessForRole(loggedInUserKey, action, null);
        if (!hasAccess) {
            Serializable[] params = {CLASS_NAME + "/" + "addRoleRelationship", loggedInUserKey, action.getId(), entityType.getId(), null, "Access Not Present"};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "addRoleRelationship",
                    "IAM-4067014", params);
            throw new AccessDeniedException("IAM-4067014",
                    LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
        
        ApplicationInstanceService appInstanceSvc = Platform.getService(ApplicationInstanceService.class);
        try {
            ApplicationInstance appInstance = appInstanceSvc.findApplicationInstanceByName(appInstanceName);
            ProvisioningMechanismIntf objProvisioningMechanism =
                ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstance.getType());
            objProvisioningMechanism.addRoleRelationship(appInstanceName, parentRole, childRole);
            
        } catch (GenericAppInstanceServiceException | ApplicationInstanceNotFoundException | GenericProvisioningException e) {
            
            Serializable[] params = {childRole.getEntityId(), parentRole.getEntityId(), e.getMessage()};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "addRoleRelationship",
                    "IAM-40800009", params);
            throw new GenericProvisioningException("IAM-40800009",
                    LRB.DEFAULT.getString("IAM-40800009", params), params, null);
        }
        
        // A relationship change creates no process instance, so -1 is returned on success.
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "addRoleRelationship");
        //Role Relationship -> No process instance.
        return -1;
    }

    @Override
    public void removeRoleRelationship(String appInstanceName, Role parentRole, Role childRole)
        throws AccessDeniedException, GenericProvisioningException {
        String METHOD_NAME = "removeRoleRelationship";
        oracle.iam.provisioning.spi.__.LOGGER.entering(getClass().getName(), "removeRoleRelationship");
        
        PolicyConstants.Actions action = PolicyConstants.RoleActions.CHANGE_HIERARCHY;
        PolicyConstants.Resources entityType = PolicyConstants.Resources.ROLE;
        String loggedInUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        boolean hasAccess = CommonUtil.hasAccessForRole(loggedInUserKey, action, null);
        if (!hasAccess) {
            Serializable[] params = {CLASS_NAME + "/" + "removeRoleRelationship", loggedInUserKey, action.getId(), entityType.getId(), null, "Access Not Present"};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "removeRoleRelationship",
                    "IAM-4067014", params);
            throw new AccessDeniedException("IAM-4067014",
                    LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
        
        ApplicationInstanceService appInstanceSvc = Platform.getService(ApplicationInstanceService.class);
        try {
            ApplicationInstance appInstance = appInstanceSvc.findApplicationInstanceByName(appInstanceName);
            ProvisioningMechanismIntf objProvisioningMechanism =
                ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstance.getType());
            objProvisioningMechanism.removeRoleRelationship(appInstanceName, parentRole, childRole);
            
        } catch (GenericAppInstanceServiceException | ApplicationInstanceNotFoundException | GenericProvisioningException e) {
            
            Serializable[] params = {childRole.getEntityId(), parentRole.getEntityId(), e.getMessage()};
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, getClass().getName(), "removeRoleRelationship",
                    "IAM-40800010", params);
            throw new GenericProvisioningException("IAM-40800010",
                    LRB.DEFAULT.getString("IAM-40800010", params), params, null);
        }
        
        oracle.iam.provisioning.spi.__.LOGGER.exiting(getClass().getName(), "removeRoleRelationship");
    }
}

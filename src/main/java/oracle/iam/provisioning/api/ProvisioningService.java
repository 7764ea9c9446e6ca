/*
 * Declares the operations on the accounts and entitlement grants that users hold in application
 * instances. These cover state changes to an account addressed by its long key, provisioning a new
 * account to a user given as a String id, and granting, revoking and updating entitlement
 * instances singly or in bulk. They also cover password changes and checks, and many read-only
 * lookups. Several lookups come as overloads that add a SearchCriteria, a config map or a
 * populateAccountData flag. A last group maintains roles and role relationships against an
 * application instance given by name.
 */
package oracle.iam.provisioning.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.BulkProvisioningException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * Service for the accounts and entitlements that users hold on application instances: provision, modify, enable, disable and revoke accounts, grant and revoke entitlements, and look them up.
 */
public interface ProvisioningService {

    /**
     * disable and enable declare ImproperAccountStateException as well as
     * AccountNotFoundException; modify and revoke do not.
     */
    void disable(long accountId) throws AccountNotFoundException, ImproperAccountStateException, AccessDeniedException, GenericProvisioningException;

    void enable(long accountId) throws AccountNotFoundException, ImproperAccountStateException, AccessDeniedException, GenericProvisioningException;

    Account getAccountDetails(long accountId) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * The array form of getAccountDetails declares only GenericProvisioningException, dropping the
     * not-found and access exceptions of the single-key form.
     */
    List<Account> getAccountDetails(long[] accountIds) throws GenericProvisioningException;

    /**
     * First of four getAccountsProvisionedToUser overloads; the others add a populateAccountData
     * flag, a SearchCriteria with a config map, or both.
     */
    List<Account> getAccountsProvisionedToUser(String userId) throws UserNotFoundException, GenericProvisioningException;

    /**
     * Takes a whole Entitlement and also declares EntitlementNotFoundException and
     * GenericEntitlementServiceException, so failures can come from the entitlement side as well
     * as the provisioning side.
     */
    List<EntitlementInstance> getEntitlementInstanceForEntitlement(Entitlement entitlement, SearchCriteria searchCriteria, HashMap<String, Object> configParams) throws GenericProvisioningException, AccessDeniedException, EntitlementNotFoundException, GenericEntitlementServiceException;

    List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria, HashMap<String, Object> configParams, boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException;

    List<EntitlementInstance> getEntitlementsForUser(String userId) throws UserNotFoundException, GenericProvisioningException;

    List<EntitlementInstance> getEntitlementsForUser(String userId, SearchCriteria criteria, HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException;

    /**
     * The result is a List, so a user's accounts in one application instance can number more than
     * one; getNumberOfUserAccounts takes the same user and key pair and returns an int.
     */
    List<Account> getUserAccountDetailsInApplicationInstance(String userId, long appInstanceKey) throws AccessDeniedException, ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException;

    int getNumberOfUserAccounts(String userId, long appInstanceKey) throws AccessDeniedException, ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException;

    List<Account> getUserAccountDetailsInApplicationInstance(String userId, long appInstanceKey, boolean populateAccountData) throws AccessDeniedException, ApplicationInstanceNotFoundException, UserNotFoundException, GenericProvisioningException;

    /**
     * Both is...ProvisionedToUser checks answer with a boolean, yet still declare not-found
     * exceptions for the user and for the application instance or entitlement.
     */
    boolean isApplicationInstanceProvisionedToUser(String userId, ApplicationInstance appInstance) throws UserNotFoundException, ApplicationInstanceNotFoundException, GenericProvisioningException, AccessDeniedException;

    boolean isEntitlementProvisionedToUser(String userId, Entitlement entitlement) throws UserNotFoundException, EntitlementNotFoundException, GenericProvisioningException, AccessDeniedException;

    void modify(Account account) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * Returns a long account key of the same kind that disable, enable, revoke and the other
     * account methods take.
     */
    long provision(String userId, Account objAccount) throws UserNotFoundException, ApplicationInstanceNotFoundException, AccessDeniedException, GenericProvisioningException;

    void revoke(long accountId) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * Two ways to grant one entitlement: by a prepared EntitlementInstance, or by an account key
     * plus an Entitlement. Both declare EntitlementAlreadyProvisionedException and
     * ImproperAccountStateException.
     */
    void grantEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException, ImproperAccountStateException, EntitlementNotFoundException, EntitlementAlreadyProvisionedException, AccessDeniedException, GenericProvisioningException;

    void grantEntitlement(long accountId, Entitlement entitlement) throws AccountNotFoundException, EntitlementNotFoundException, EntitlementAlreadyProvisionedException, AccessDeniedException, ImproperAccountStateException, GenericProvisioningException;

    /**
     * Declares EntitlementNotProvisionedException, the counterpart of the grants'
     * EntitlementAlreadyProvisionedException.
     */
    void revokeEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException, AccessDeniedException, EntitlementNotProvisionedException, GenericProvisioningException;

    void updateEntitlement(EntitlementInstance entitlementInstance) throws EntitlementNotFoundException, AccessDeniedException, GenericProvisioningException;

    /**
     * The four bulk methods each declare only BulkProvisioningException, in place of the separate
     * exceptions of the single-item forms.
     */
    void grantEntitlements(long accountId, List<Entitlement> entitlements) throws BulkProvisioningException;

    void grantEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException;

    void revokeEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException;

    void updateEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException;

    /**
     * The password is a char array rather than a String, so the caller can overwrite its contents
     * after the call.
     */
    void changeAccountPassword(long accountId, char[] newPassword) throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException;

    List<Account> getPasswordResettableAccountsForUser(String userId) throws UserNotFoundException, GenericProvisioningException;

    void changeAccountType(long accountId, Account.ACCOUNT_TYPE accountType) throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException;

    /**
     * Finds an entitlement instance by its own key; the overload further down finds one by account
     * key plus entitlement key.
     */
    EntitlementInstance getEntitlementInstance(long entitlementInstanceKey) throws AccessDeniedException, EntitlementInstanceNotFoundException, GenericProvisioningException;

    List<EntitlementInstance> getEntitlementInstances(long[] entitlementInstanceKeys) throws GenericProvisioningException;

    List<Account> getAccountsProvisionedToUser(String userId, boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException;

    Account getMinimalAccountDetails(long accountId) throws AccountNotFoundException, AccessDeniedException, GenericProvisioningException;

    EntitlementInstance getEntitlementInstance(long accountId, long entitlementKey) throws AccessDeniedException, EntitlementInstanceNotFoundException, GenericProvisioningException;

    /**
     * Takes the application instance as a String, whereas
     * getUserAccountDetailsInApplicationInstance takes a long appInstanceKey.
     */
    List<Account> getProvisionedAccountsForAppInstance(String appInstance, SearchCriteria crit, HashMap< String, Object> configParams) throws GenericProvisioningException, AccessDeniedException;

    /**
     * Answers with a boolean; none of the declared exceptions names a wrong password.
     */
    boolean confirmAccountPassword(long accountId, char[] existingAccountPassword) throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException;

    List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria, HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException;

    List<Entitlement> findEntitlementsForRole(String roleKey) throws AccessDeniedException, GenericProvisioningException;

    List<Entitlement> getEntitlementsForAccessPolicies(List<String> policyKeys, Map<String, Object> configParams) throws AccessDeniedException, GenericProvisioningException;

    /**
     * Each role method names the target application instance by String name; all of them return a
     * long except removeRoleRelationship, which is void.
     */
    long provisionRoleToOrg(String appInstanceName, Role role) throws AccessDeniedException, GenericProvisioningException;

    long modifyRole(String appInstanceName, Role role) throws AccessDeniedException, GenericProvisioningException;

    long deleteRole(String appInstanceName, Role role) throws AccessDeniedException, GenericProvisioningException;

    long addRoleRelationship(String appInstanceName, Role parentRole, Role childRole) throws AccessDeniedException, GenericProvisioningException;

    void removeRoleRelationship(String appInstanceName, Role parentRole, Role childRole) throws AccessDeniedException, GenericProvisioningException;
}

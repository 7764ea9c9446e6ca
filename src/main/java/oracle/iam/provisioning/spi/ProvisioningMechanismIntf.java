/*
 * Declares what every provisioning mechanism offers: account life-cycle operations, entitlement
 * grants and updates, searches of accounts and application metadata, and role operations on a
 * target. In the shown code ProvisioningMechanismFactory hands out its one
 * DOBProvisioningMechanism both as the default and for every instance type, so all callers share
 * that object. Operations outside this interface, such as reading entitlement instances or the
 * accounts of application instances, are reached by casting the default mechanism to
 * DOBProvisioningMechanism. That cast holds only while the factory keeps returning that class. A
 * method added here must also be implemented by DOBProvisioningMechanism, since the factory
 * instantiates it as this type.
 */
package oracle.iam.provisioning.spi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * How accounts and entitlements reach the target of an application instance: the provisioning
 * service hands each account, entitlement and role operation to the mechanism of the instance's
 * type, and reads what the mechanism has provisioned.
 */
public interface ProvisioningMechanismIntf {

    /**
     * Declares separate exceptions for an unknown user and an unknown application instance, so
     * callers can tell those cases from other failures, which arrive as
     * GenericProvisioningException.
     */
    long provision(String userId, Account account) throws UserNotFoundException,
            ApplicationInstanceNotFoundException, GenericProvisioningException;

    void modify(Account account) throws AccountNotFoundException, GenericProvisioningException;

    void revoke(Account account) throws AccountNotFoundException, GenericProvisioningException;

    /**
     * Unlike modify and revoke, enabling and disabling also declare ImproperAccountStateException,
     * so callers must handle an account whose current state does not allow the change.
     */
    void enable(Account account) throws AccountNotFoundException, ImproperAccountStateException,
            GenericProvisioningException;

    void disable(Account account) throws AccountNotFoundException, ImproperAccountStateException,
            GenericProvisioningException;

    void changeAccountType(long accountId, Account.ACCOUNT_TYPE accountType) throws AccountNotFoundException,
            GenericProvisioningException;

    /**
     * Declares every failure a grant on an existing account can report; grantEntitlementToTarget
     * below declares neither a missing account nor an improper account state, only a grant that
     * already exists.
     */
    void grantEntitlement(EntitlementInstance entitlementInstance) throws AccountNotFoundException,
            EntitlementNotFoundException, EntitlementAlreadyProvisionedException, ImproperAccountStateException,
            GenericProvisioningException;

    void grantEntitlementToTarget(EntitlementInstance entitlementInstance)
            throws EntitlementAlreadyProvisionedException, GenericProvisioningException;

    /**
     * Revoking an entitlement the account does not hold is reported through
     * EntitlementNotProvisionedException.
     */
    void revokeEntitlement(EntitlementInstance entitlementInstance) throws EntitlementNotProvisionedException,
            GenericProvisioningException;

    void updateEntitlement(EntitlementInstance entitlementInstance) throws EntitlementNotFoundException,
            GenericProvisioningException;

    List<Account> getUserAccountDetailsInApplicationInstance(String userId, ApplicationInstance appInstance,
            boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException;

    boolean isApplicationInstanceProvisionedToUser(String userId, long appInstanceKey)
            throws GenericProvisioningException;

    List<Account> getPasswordResettableAccountsForUser(String userId, boolean populateAccountData)
            throws GenericProvisioningException;

    /**
     * Takes the same criteria and controls as searchAccounts, but returns a set, so each value
     * appears once, while searchAccounts groups Account objects under string keys.
     */
    Set<String> getUniqueUsersBasedOnSearchCriteria(SearchCriteria criteria, Map<String, String> controls)
            throws GenericProvisioningException;

    Map<String, List<Account>> searchAccounts(SearchCriteria criteria, Map<String, String> controls)
            throws GenericProvisioningException;

    /**
     * Takes its controls as a HashMap of objects, unlike the string map of searchAccounts, and
     * returns each match as a map of attributes rather than as an Account.
     */
    List<Map<String, Object>> findAccounts(SearchCriteria criteria, HashMap<String, Object> controls)
            throws GenericProvisioningException;

    String getApplicationTypeForAppInstance(ApplicationInstance appInstance);

    List<Map<String, Object>> findApplicationTypes(SearchCriteria criteria) throws GenericProvisioningException;

    List<Map<String, Object>> findApplicationTypeAttributes(String applicationTypeName)
            throws GenericProvisioningException;

    List<Map<String, Object>> findApplicationInstances(SearchCriteria criteria) throws GenericProvisioningException;

    List<Map<String, Object>> findAccountAttributes(SearchCriteria criteria) throws GenericProvisioningException;

    List<Map<String, Object>> findAccountComplexAttributes(SearchCriteria criteria, String complexAttributeName)
            throws GenericProvisioningException;

    List<Map<String, Object>> findAccountAttributeValues(String applicationInstanceName, String complexAttributeName,
            String attributeName) throws GenericProvisioningException;

    /**
     * Declares no checked exception, so callers have no GenericProvisioningException to catch
     * here.
     */
    Map<String, List<String>> getRolesForEntitlements(List<String> entitlementKeys);

    /**
     * The role operations name their target by application instance name rather than by key, and
     * all of them except removeRoleRelationship return a long.
     */
    long provisionRoleToOrg(String appInstanceName, Role role) throws GenericProvisioningException;

    long modifyRole(String appInstanceName, Role role) throws GenericProvisioningException;

    long deleteRole(String appInstanceName, Role role) throws GenericProvisioningException;

    long addRoleRelationship(String appInstanceName, Role parentRole, Role childRole)
            throws GenericProvisioningException;

    void removeRoleRelationship(String appInstanceName, Role parentRole, Role childRole)
            throws GenericProvisioningException;
}

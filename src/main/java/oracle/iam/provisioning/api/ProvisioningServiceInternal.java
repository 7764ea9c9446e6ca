/*
 * Declares a second set of provisioning operations. It covers pushing an entitlement instance to
 * its target, finding accounts and entitlement instances from lists of String keys, checking and
 * fetching pending account requests, and calling a legacy API by interface and method name. The
 * find methods for application types, application instances and accounts return rows as
 * List<Map<String, Object>> rather than typed value objects. Keys here are often Strings, where
 * ProvisioningService uses longs.
 */
package oracle.iam.provisioning.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.vo.Request;

/**
 * Provisioning operations for the product's own components: searches across accounts and entitlement instances, pending account requests and the legacy API bridge.
 */
public interface ProvisioningServiceInternal {

    void propagateEntitlementToTarget(EntitlementInstance entitlementInstance) throws GenericProvisioningException;

    void updateAccountWithAppInstanceAndType(long accountID) throws GenericProvisioningException;

    List<EntitlementInstance> findEntitlementInstances(List<String> entitlementKeys) throws GenericProvisioningException;

    Account findProvisionedAccount(long accountKey) throws GenericProvisioningException;

    /**
     * The search criteria here is a HashMap<String, Object>, not a SearchCriteria as in the other
     * searches.
     */
    List<Account> findProvisionedAccounts(List<String> applicationInstanceKeys, HashMap<String, Object> searchCriteria) throws GenericProvisioningException;

    /**
     * Dispatches by interface name and method name, with the arguments in an Object array. Nothing
     * is checked at compile time, and the caller must cast the Object result.
     */
    Object invokeLegacyAPI(String interfaceName, String methodName, Object[] args) throws GenericProvisioningException, AccessDeniedException;

    boolean isAccountRequestPending(String usrKey, String appInstanceKey) throws GenericProvisioningException;

    /**
     * Takes the same two String keys as isAccountRequestPending but returns the Request itself.
     */
    Request getPendingAccountRequest(String userKey, String appInstanceKey) throws GenericProvisioningException;


    Set<String> getUniqueUsersBasedOnSearchCriteria(SearchCriteria searchCriteria, Map<String, String> controls) throws AccessDeniedException;

    /**
     * Returns accounts grouped in a Map from String to List<Account>, whereas findAccounts below
     * returns flat rows of maps.
     */
    Map<String, List<Account>> searchAccounts(SearchCriteria searchCriteria, Map<String, String> controls) throws AccessDeniedException;

    /**
     * getPolicyKeysForRole, previewEntitlementChanges, findEntitlementsForRole and
     * getEntitlementsForAccessPolicies all declare plain Exception, so callers must catch
     * Exception itself.
     */
    List<String> getPolicyKeysForRole(String roleKey) throws Exception;

    Map<String, List<Entitlement>> previewEntitlementChanges(String roleKey, List<String> policiesToAdd, List<String> policiesToRemove, Map<String, Object> configParams) throws Exception;

    String getApplicationTypeForAppInstance(ApplicationInstance appInstance) throws AccessDeniedException;

    List<Map<String, Object>> findApplicationTypes(SearchCriteria crit) throws AccessDeniedException;

    List<Map<String, Object>> findApplicationTypeAttributes(String applicationTypeName) throws AccessDeniedException;

    List<Map<String, Object>> findApplicationInstances(SearchCriteria crit) throws AccessDeniedException;

    List<Map<String, Object>> findApplicationInstanceAttributes(SearchCriteria crit) throws AccessDeniedException;

    List<Map<String, Object>> findAccountAttributeValues(String applicationInstanceName, String complexMVAName, String attributeName) throws AccessDeniedException;

    List<Map<String, Object>> findAccountAttributes(SearchCriteria sc) throws AccessDeniedException;

    List<Map<String, Object>> findAccountComplexAttributes(SearchCriteria sc, String complexMVAName) throws AccessDeniedException;

    List<Map<String, Object>> findAccounts(SearchCriteria searchCriteria, Map<String, Object> controls) throws AccessDeniedException;

    Map<String, List<String>> getRolesForEntitlements(List<String> entitlements) throws AccessDeniedException;

    /**
     * Same signature as findEntitlementsForRole in ProvisioningService except for the throws
     * clause, which is plain Exception here.
     */
    List<Entitlement> findEntitlementsForRole(String roleKey) throws Exception;

    List<Entitlement> getEntitlementsForAccessPolicies(List<String> policyKeys, Map<String, Object> configParams) throws Exception;
}

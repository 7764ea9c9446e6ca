/*
 * Contract for reading and updating accounts, their attribute values, catalogs and risk data; it
 * declares no implementation. Reads take Long ids, either singly or in lists, and return lists or
 * maps keyed by Long or String. Several overloads differ only by trailing filters such as a
 * context, a boolean and an int account status. Every write returns void, so its outcome shows
 * only through later reads or exceptions.
 */
package oracle.iam.oimcommon.api;

import java.util.Set;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;

import java.util.List;
import java.util.Map;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.oimcommon.vo.RiskContext;

/**
 * AccountService.
 */
public interface AccountService {

    /**
     * If a bare null is passed as the third argument, this overload is chosen over the Object one,
     * because CertificationCreationContext is more specific than Object.
     */
    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, CertificationCreationContext certCreationContext);

    /**
     * requiredAttributeFlags and accountStatus are both int, so swapping them still compiles.
     */
    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus);

    /**
     * Puts RiskContext third and CertificationCreationContext last, the reverse of the other
     * five-argument forms, so callers must check argument positions.
     */
    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, RiskContext context, int accountStatus, CertificationCreationContext certCreationContext);

    /**
     * Takes the risk context as Object, so any value compiles. A RiskContext passed with three
     * arguments lands here, not on the five-argument RiskContext overload.
     */
    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, Object riskContext);

    void updateAccountsRiskAttributes(List<Account> accountsAttributeValuesToUpdate);

    /**
     * Ids are primitive long here and in updateEntAsgnOpenSod, so null cannot be passed, unlike
     * the boxed Long ids elsewhere in this interface.
     */
    void updateAccountOpenSod(long userId, long acctId, boolean openSod);

    void updateEntAsgnOpenSod(long userId, long acctId, long entAsgnId, boolean openSod);

    void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributeValuesToUpdate);

    List<Catalog> findCatalogs(List<Long> appInstancesIds);

    List<Long> getEntityIdsByDataOwnerId(Long id);

    List<Account> getAccountsByAttributeValue(Long attributeValueId, Long endPointId, CertificationCreationContext context);

    Long getAppInstanceIDByEntityId(Long id);

    Long getAttributeIdByEntityId(Long id);

    Long getDataOwnerIdByEntityId(Long id);

    /**
     * Both risks are boxed Integer, so either can be null at the call site.
     */
    void setDefaultItemRisksInCatalog(Integer appRisk, Integer entRisk);

    Map<Long, AccountAttributeValue> getAccountAttributes(Long attributeId, Long attributeValueId, Long endPointId);

    Map<Long, List<Account>> getUserAccountsMapByResource(List<Long> userIds, List<Long> resourceIds, int requiredAttributeFlags);

    List<Account> getAccountsByEntitlementDefinition(Long entitlementDefinitionId);

    List<Account> getAccountsByDataOwner(Long ownerId);

    /**
     * Same overload pattern as the account maps: the second form adds a boolean, and the third int
     * is named attributeType here.
     */
    Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds, List<Long> certifiableResourceTypeIds, int attributeType);

    Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds, List<Long> certifiableResourceTypeIds, int attributeType, boolean includeAppInstanceCatalogs);

    Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, int requiredAttributeFlags, CertificationCreationContext certCreationContext, int accountStatus);

    Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus);

    String getAttributeValueByEntityId(Long id);

    Integer getItemRiskByEntityId(Long id);

    List<IDCEndPointAttributeValue> filterHighItemAttributeValueIds(List<IDCEndPointAttributeValue> values);

    List<Catalog> findCatalogsByEntitlementIds(List<Long> entitlementIds);

    /**
     * Calls draw a deprecation warning. getAttributesByEntitlementIds takes the same list and maps
     * each Long key to an AccountAttributeValue rather than a Long.
     */
    @Deprecated Map<Long, Long> getAttributeMapByEntitlementIds(List<Long> entitlementIds);

    Map<Long, AccountAttributeValue> getAttributesByEntitlementIds(List<Long> entitlementIds);

    Map<Long, Long> getAppInstanceMapByEntitlementIds(List<Long> entitlementIds);

    /**
     * Keyed by String, not Long as in the user account maps; the second overload adds a Set of
     * Long ids before the context.
     */
    Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId, int accountStatus, CertificationCreationContext context);

    Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId, int accountStatus, Set<Long> setOfUserIds, CertificationCreationContext certCreationContext);
}

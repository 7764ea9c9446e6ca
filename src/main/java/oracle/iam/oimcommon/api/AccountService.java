package oracle.iam.oimcommon.api;

import java.util.List;
import java.util.Map;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.Catalog;
import oracle.iam.oimcommon.vo.RiskContext;

/**
 * AccountService.
 */
public interface AccountService {

    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, CertificationCreationContext certCreationContext);

    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus);

    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, RiskContext context, int accountStatus, CertificationCreationContext certCreationContext);

    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, Object riskContext);

    void updateAccountsRiskAttributes(List<Account> accountsAttributeValuesToUpdate);

    void updateAccountOpenSod(long userId, long acctId, boolean openSod);

    void updateEntAsgnOpenSod(long userId, long acctId, long entAsgnId, boolean openSod);

    void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributeValuesToUpdate);

    List<Catalog> findCatalogs(List<Long> appInstancesIds);

    List<Long> getEntityIdsByDataOwnerId(Long id);

    List<Account> getAccountsByAttributeValue(Long attributeValueId, Long endPointId, CertificationCreationContext context);

    Long getAppInstanceIDByEntityId(Long id);

    Long getAttributeIdByEntityId(Long id);

    Long getDataOwnerIdByEntityId(Long id);

    void setDefaultItemRisksInCatalog(Integer appRisk, Integer entRisk);
}

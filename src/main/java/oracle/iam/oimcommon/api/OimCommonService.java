package oracle.iam.oimcommon.api;

import java.util.List;
import java.util.Map;

import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.User;

/**
 * The common services of certification and risk aggregation in one: user accounts, risk
 * aggregation and the users that accounts belong to.
 */
public interface OimCommonService {

    Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags);

    void aggregateRiskForUsers(List<Long> userIds, List<Exception> excs, RiskContext context);

    /**
     * Keyed by Account, so lookups rely on the equals and hashCode of Account.
     */
    Map<Account, User> getAccountGlobalUserMap(List<Account> accounts);
}

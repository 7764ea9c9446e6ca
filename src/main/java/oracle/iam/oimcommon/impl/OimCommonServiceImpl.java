/*
 * Facade that forwards account, risk-aggregation and user calls to three services injected through
 * setters. It adds no logic of its own, and each public method delegates to exactly one
 * collaborator. The private getters return the fields without a null check, so every collaborator
 * a caller relies on must be set first.
 */
package oracle.iam.oimcommon.impl;

import java.util.List;
import java.util.Map;

import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.OimCommonService;
import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.User;

public class OimCommonServiceImpl implements OimCommonService {

    /**
     * Injected collaborators; each stays null until its setter runs.
     */
    private AccountService accountService;
    private RiskAggregationService riskAggregationService;
    private UserService userService;

    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags) {
        // Passes null as the third argument to the account service, so callers of this facade
        // cannot supply that argument.
        return this.getAccountService().getUserAccountsMap(userIds, requiredAttributeFlags, null);
    }

    public void aggregateRiskForUsers(List<Long> userIds, List<Exception> excs, RiskContext context){
        this.getRiskAggregationService().aggregateRiskForUsers(userIds, excs, context);
    }
    
    public Map<Account, User> getAccountGlobalUserMap(List<Account> accounts) {
        return this.getUserService().getAccountGlobalUserMap(accounts);
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    private AccountService getAccountService() {
        return this.accountService;
    }

    public void setRiskAggregationService(RiskAggregationService riskAggregationService) {
        this.riskAggregationService = riskAggregationService;
    }
    
    private RiskAggregationService getRiskAggregationService() {
        return this.riskAggregationService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    private UserService getUserService() {
        return this.userService;
    }
}

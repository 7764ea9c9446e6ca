/*
 * Serializable settings holder for a risk aggregation run: the risk configuration to apply, which
 * users and accounts to scan, and the stopwatch set the run is timed with. Each instance starts
 * scanning all users and all accounts and owns a newly built stopwatch set.
 */
package oracle.iam.oimcommon.vo;

import oracle.iam.certification.vo.RiskConfiguration;

import java.util.List;
import java.io.Serializable;

/**
 * RiskContext.
 */
public class RiskContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Which users a risk aggregation run scans. */
    public enum UserScanScope {
        ALL_USERS,
        ACTIVE_USERS
    }

    /** Which accounts a risk aggregation run scans. */
    public enum AccountScanScope {
        ALL_ACCOUNTS,
        ACTIVE_ACCOUNTS
    }

    private RiskConfiguration riskConfiguration;

    /**
     * Both scopes default to the widest choice, so a context whose scopes are never set scans
     * every user and every account.
     */
    private UserScanScope userScanScope = UserScanScope.ALL_USERS;

    private AccountScanScope accountScanScope = AccountScanScope.ALL_ACCOUNTS;

    /**
     * Built per instance with the label "RiskContext"; the setter replaces it, and setting null
     * makes the getter return null.
     */
    private MTSRMStopWatches mTSRMStopWatches = new MTSRMStopWatches("RiskContext");

    public RiskConfiguration getRiskConfiguration() {
        return riskConfiguration;
    }

    public void setRiskConfiguration(RiskConfiguration riskConfiguration) {
        this.riskConfiguration = riskConfiguration;
    }

    public UserScanScope getUserScanScope() {
        return userScanScope;
    }

    public void setUserScanScope(UserScanScope userScanScope) {
        this.userScanScope = userScanScope;
    }

    public AccountScanScope getAccountScanScope() {
        return accountScanScope;
    }

    public void setAccountScanScope(AccountScanScope accountScanScope) {
        this.accountScanScope = accountScanScope;
    }

    public MTSRMStopWatches getMTSRMStopWatches() {
        return mTSRMStopWatches;
    }

    public void setMTSRMStopWatches(MTSRMStopWatches mTSRMStopWatches) {
        this.mTSRMStopWatches = mTSRMStopWatches;
    }
}

/*
 * Tracks the review progress of a user certification. It holds totals and done counts of role,
 * account and entitlement assignments and of users, per-user maps, and which phase of how many the
 * certification is in. computePercentComplete turns the assignment counts into the current phase's
 * percentage through the inherited percent helper, then scales that into a percentage for the
 * whole certification using the phase fields. The user counts and the maps are carried along but
 * not used in that computation.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import java.io.Serializable;

/**
 * UserCertificationStats.
 */
public class UserCertificationStats extends CertificationStats {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to one phase and to the first phase of it, so stats built with the two-argument
     * constructor get the plain phase percentage.
     */
    private int phaseCount = 1;

    private int phaseNumber = 1;

    public UserCertificationStats(Long certId, String taskUid) {
        super(certId, taskUid);
    }

    /**
     * Stats of a certification in the given phase of its phases: the phases before it count as
     * done.
     */
    public UserCertificationStats(Long certId, String taskUid, int phaseCount, int phaseNumber) {
        super(certId, taskUid);
        // Values below 1 are raised to 1. This also keeps the division in computePercentComplete
        // from being by zero.
        this.phaseCount = phaseCount < 1 ? 1 : phaseCount;
        // A phase number above the phase count is not lowered here; computePercentComplete caps it
        // at the count.
        this.phaseNumber = phaseNumber < 1 ? 1 : phaseNumber;
    }

    /**
     * Keys are Long ids and values are Double percentages. The map is stored as given and is not
     * read by any method here.
     */
    private Map<Long, Double> userPercentCompleteMap;

    public Map<Long, Double> getUserPercentCompleteMap() {
        return userPercentCompleteMap;
    }

    public void setUserPercentCompleteMap(Map<Long, Double> userPercentCompleteMap) {
        this.userPercentCompleteMap = userPercentCompleteMap;
    }

    private Map<Long, Long> userRoleTotalMap;

    public Map<Long, Long> getUserRoleTotalMap() {
        return userRoleTotalMap;
    }

    public void setUserRoleTotalMap(Map<Long, Long> userRoleTotalMap) {
        this.userRoleTotalMap = userRoleTotalMap;
    }

    private Map<Long, Long> userAcctTotalMap;

    public Map<Long, Long> getUserAcctTotalMap() {
        return userAcctTotalMap;
    }

    public void setUserAcctTotalMap(Map<Long, Long> userAcctTotalMap) {
        this.userAcctTotalMap = userAcctTotalMap;
    }

    private Map<Long, Long> userEntitlementTotalMap;

    public Map<Long, Long> getUserEntitlementTotalMap() {
        return userEntitlementTotalMap;
    }

    public void setUserEntitlementTotalMap(Map<Long, Long> userEntitlementTotalMap) {
        this.userEntitlementTotalMap = userEntitlementTotalMap;
    }

    private Long accountComplete;

    private Long accountTotal;

    private Long entitlementAsgnComplete;

    private Long entitlementAsgnTotal;

    private Long roleAsgnComplete;

    private Long roleAsgnTotal;

    private Long userTotal;

    private Long userComplete;

    public Long getAccountComplete() {
        return accountComplete;
    }

    public void setAccountComplete(Long accountComplete) {
        this.accountComplete = accountComplete;
    }

    public Long getAccountTotal() {
        return accountTotal;
    }

    public void setAccountTotal(Long accountTotal) {
        this.accountTotal = accountTotal;
    }

    public Long getEntitlementAsgnComplete() {
        return entitlementAsgnComplete;
    }

    public void setEntitlementAsgnComplete(Long entitlementAsgnComplete) {
        this.entitlementAsgnComplete = entitlementAsgnComplete;
    }

    public Long getEntitlementAsgnTotal() {
        return entitlementAsgnTotal;
    }

    public void setEntitlementAsgnTotal(Long entitlementAsgnTotal) {
        this.entitlementAsgnTotal = entitlementAsgnTotal;
    }

    public Long getRoleAsgnComplete() {
        return roleAsgnComplete;
    }

    public void setRoleAsgnComplete(Long roleAsgnComplete) {
        this.roleAsgnComplete = roleAsgnComplete;
    }

    public Long getRoleAsgnTotal() {
        return roleAsgnTotal;
    }

    public void setRoleAsgnTotal(Long roleAsgnTotal) {
        this.roleAsgnTotal = roleAsgnTotal;
    }

    public Long getUserTotal() {
        return userTotal;
    }

    public void setUserTotal(Integer userTotal) {
        // Overload for an Integer total. A null stays null instead of failing on longValue, and
        // any other value widens to Long.
        this.userTotal = userTotal == null ? null : userTotal.longValue();
    }

    public void setUserTotal(Long userTotal) {
        this.userTotal = userTotal;
    }

    public Long getUserComplete() {
        return userComplete;
    }

    public void setUserComplete(Long userComplete) {
        this.userComplete = userComplete;
    }

    /**
     * The percentage of the role, account and entitlement assignments of one user that are done.
     */
    public Double computeUserPercentComplete(Long roleAsgnTotal, Long roleAsgnComplete, Long accountTotal,
                                             Long accountComplete, Long entitlementAsgnTotal,
                                             Long entitlementAsgnComplete) {
        // Unlike the role version, this method takes boxed counts and converts each one with value
        // itself, so callers can pass the fields directly.
        return percent(new long[] { value(roleAsgnTotal), value(accountTotal), value(entitlementAsgnTotal) },
                       new long[] { value(roleAsgnComplete), value(accountComplete), value(entitlementAsgnComplete) });
    }

    /**
     * Sets the percentage complete of the whole certification: the current phase's share of its
     * assignments, with the earlier phases counted as done.
     */
    public void computePercentComplete() {
        double phase = computeUserPercentComplete(roleAsgnTotal, roleAsgnComplete, accountTotal, accountComplete,
                                                  entitlementAsgnTotal, entitlementAsgnComplete);
        // Caps the phase at the count, so a phase number past the last phase still yields at most
        // 100 percent when that phase is fully done.
        int current = Math.min(phaseNumber, phaseCount);
        // Each earlier phase adds 100. For example, phase 2 of 2 at 50 percent gives (1*100 + 50)
        // / 2 = 75, and phase 1 of 2 at 50 percent gives (0 + 50) / 2 = 25.
        setPercentComplete(((current - 1) * 100.0 + phase) / phaseCount);
    }
}

/*
 * Adds application instance figures to the stats of one certification and task. These are totals
 * and done counts of instances, accounts and entitlement assignments, plus per-instance maps of
 * percent done and totals. computePercentComplete passes the account and assignment count fields
 * through the inherited value helper. It then feeds them to the inherited percent helper and
 * stores the result with setPercentComplete.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import java.io.Serializable;

/**
 * AppInstCertificationStats.
 */
public class AppInstCertificationStats extends CertificationStats {

    private static final long serialVersionUID = 1L;

    /**
     * Passes the certification id and task uid to the parent; every figure declared here starts
     * null until its setter is called.
     */
    public AppInstCertificationStats(Long certId, String taskUid) {
        super(certId, taskUid);
    }

    /**
     * appInstTotal is an Integer while the other counts are Long. Neither appInstTotal nor
     * appInstComplete takes part in computePercentComplete.
     */
    private Integer appInstTotal;

    private Long appInstComplete;

    private Long accountTotal;

    private Long accountComplete;

    private Long entitlementAsgnTotal;

    private Long entitlementAsgnComplete;

    public Integer getAppInstTotal() {
        return appInstTotal;
    }

    public void setAppInstTotal(Integer appInstTotal) {
        this.appInstTotal = appInstTotal;
    }

    public Long getAppInstComplete() {
        return appInstComplete;
    }

    public void setAppInstComplete(Long appInstComplete) {
        this.appInstComplete = appInstComplete;
    }

    public Long getAccountTotal() {
        return accountTotal;
    }

    public void setAccountTotal(Long accountTotal) {
        this.accountTotal = accountTotal;
    }

    public Long getAccountComplete() {
        return accountComplete;
    }

    public void setAccountComplete(Long accountComplete) {
        this.accountComplete = accountComplete;
    }

    public Long getEntitlementAsgnTotal() {
        return entitlementAsgnTotal;
    }

    public void setEntitlementAsgnTotal(Long entitlementAsgnTotal) {
        this.entitlementAsgnTotal = entitlementAsgnTotal;
    }

    public Long getEntitlementAsgnComplete() {
        return entitlementAsgnComplete;
    }

    public void setEntitlementAsgnComplete(Long entitlementAsgnComplete) {
        this.entitlementAsgnComplete = entitlementAsgnComplete;
    }

    /**
     * Filled only through its setter; nothing in this class computes or reads its entries.
     */
    private Map<Long, Double> appInstPercentCompleteMap;

    public Map<Long, Double> getAppInstPercentCompleteMap() {
        return appInstPercentCompleteMap;
    }

    public void setAppInstPercentCompleteMap(Map<Long, Double> appInstPercentCompleteMap) {
        this.appInstPercentCompleteMap = appInstPercentCompleteMap;
    }

    /**
     * Like the other per-instance maps, set from outside; this class never derives these totals
     * from the count fields.
     */
    private Map<Long, Long> appInstAcctTotalMap;

    public Map<Long, Long> getAppInstAcctTotalMap() {
        return appInstAcctTotalMap;
    }

    public void setAppInstAcctTotalMap(Map<Long, Long> appInstAcctTotalMap) {
        this.appInstAcctTotalMap = appInstAcctTotalMap;
    }

    private Map<Long, Long> appInstEntAsgnTotalMap;

    public Map<Long, Long> getAppInstEntAsgnTotalMap() {
        return appInstEntAsgnTotalMap;
    }

    public void setAppInstEntAsgnTotalMap(Map<Long, Long> appInstEntAsgnTotalMap) {
        this.appInstEntAsgnTotalMap = appInstEntAsgnTotalMap;
    }

    /**
     * The percentage of the accounts and entitlement assignments of one application instance
     * that are done.
     */
    public Double computeAppInstPercentComplete(long accountTotal, long accountComplete, long entitlementAsgnTotal,
                                                long entitlementAsgnComplete) {
        // Both arrays must keep the same order, accounts at index 0 and assignments at index 1.
        // That way percent pairs each total with the completed count at the same position.
        return percent(new long[] { accountTotal, entitlementAsgnTotal },
                       new long[] { accountComplete, entitlementAsgnComplete });
    }

    /**
     * Recomputes from the current count fields on each call, so set the four account and
     * assignment counts first. The per-instance maps are not touched.
     */
    public void computePercentComplete() {
        setPercentComplete(computeAppInstPercentComplete(value(accountTotal), value(accountComplete),
                                                         value(entitlementAsgnTotal), value(entitlementAsgnComplete)));
    }
}

/*
 * Extends CertificationStats, built from a certification id and task uid, with entitlement counts:
 * totals and completed counts of entitlement definitions and assignments. It also carries two maps
 * keyed by a Long id, one holding a percentage and one an assignment total. computePercentComplete
 * passes the stored assignment total and completed count through the inherited value and percent
 * helpers, then stores the result with the inherited setPercentComplete. The definition counts and
 * both maps are only carried here and are never read.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import java.io.Serializable;

/**
 * EntitlementCertificationStats.
 */
public class EntitlementCertificationStats extends CertificationStats {

    private static final long serialVersionUID = 1L;

    public EntitlementCertificationStats(Long certId, String taskUid) {
        super(certId, taskUid);
    }

    private Long entitlementAsgnComplete;

    public Long getEntitlementAsgnComplete() {
        return entitlementAsgnComplete;
    }

    public void setEntitlementAsgnComplete(Long entitlementAsgnComplete) {
        this.entitlementAsgnComplete = entitlementAsgnComplete;
    }

    /**
     * The getters return the stored maps themselves, not copies, so a caller that changes a
     * returned map changes this object's map.
     */
    private Map<Long, Double> entDefnPercentCompleteMap;

    public Map<Long, Double> getEntDefnPercentCompleteMap() {
        return entDefnPercentCompleteMap;
    }

    public void setEntDefnPercentCompleteMap(Map<Long, Double> entDefnPercentCompleteMap) {
        this.entDefnPercentCompleteMap = entDefnPercentCompleteMap;
    }

    private Map<Long, Long> entDefnEntAsgnTotalMap;

    public Map<Long, Long> getEntDefnEntAsgnTotalMap() {
        return entDefnEntAsgnTotalMap;
    }

    public void setEntDefnEntAsgnTotalMap(Map<Long, Long> entDefnEntAsgnTotalMap) {
        this.entDefnEntAsgnTotalMap = entDefnEntAsgnTotalMap;
    }

    private Long entitlementDefnTotal;

    private Long entitlementAsgnTotal;

    private Long entitlementDefnComplete;

    public Long getEntitlementDefnTotal() {
        return entitlementDefnTotal;
    }

    /**
     * Takes an Integer and widens it to Long, keeping null as null. Both overloads take a boxed
     * type, so a bare null argument does not compile without a cast. A plain int argument boxes to
     * Integer and lands in this overload.
     */
    public void setEntitlementDefnTotal(Integer entitlementDefnTotal) {
        this.entitlementDefnTotal = entitlementDefnTotal == null ? null : entitlementDefnTotal.longValue();
    }

    public void setEntitlementDefnTotal(Long entitlementDefnTotal) {
        this.entitlementDefnTotal = entitlementDefnTotal;
    }

    public Long getEntitlementAsgnTotal() {
        return entitlementAsgnTotal;
    }

    public void setEntitlementAsgnTotal(Long entitlementAsgnTotal) {
        this.entitlementAsgnTotal = entitlementAsgnTotal;
    }

    public Long getEntitlementDefnComplete() {
        return entitlementDefnComplete;
    }

    public void setEntitlementDefnComplete(Long entitlementDefnComplete) {
        this.entitlementDefnComplete = entitlementDefnComplete;
    }

    /**
     * The percentage of the assignments of one entitlement that are done.
     */
    public Double computeEntDefnPercentComplete(long entitlementAsgnTotal, long entitlementAsgnComplete) {
        // Wraps each count in a one-element array so the inherited array-based percent helper can
        // be reused for a single entitlement.
        return percent(new long[] { entitlementAsgnTotal }, new long[] { entitlementAsgnComplete });
    }

    public void computePercentComplete() {
        // Uses only the two assignment fields, so set entitlementAsgnTotal and
        // entitlementAsgnComplete before calling. The definition counts have no effect on the
        // result.
        setPercentComplete(computeEntDefnPercentComplete(value(entitlementAsgnTotal), value(entitlementAsgnComplete)));
    }
}

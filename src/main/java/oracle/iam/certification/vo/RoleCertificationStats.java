/*
 * Counts the review progress of a role certification. It tracks how many roles, role memberships,
 * policies and policy entitlement definitions there are and how many of each are done, plus
 * per-role maps of percentages and totals. computePercentComplete feeds the membership, policy and
 * policy-entitlement counts into the percent helper inherited from CertificationStats and stores
 * the result as the certification's percentage. The role counts and the maps are only carried
 * along; that computation does not use them.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import java.io.Serializable;

/**
 * RoleCertificationStats.
 */
public class RoleCertificationStats extends CertificationStats {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids go to CertificationStats. Every count here starts null until it is set.
     */
    public RoleCertificationStats(Long certId, String taskUid) {
        super(certId, taskUid);
    }

    /**
     * The role total is an Integer, while every other count in this class is a Long.
     */
    private Integer roleTotal;

    private Long roleComplete;

    private Long roleAsgnTotal;

    private Long roleAsgnComplete;

    private Long policyTotal;

    private Long policyComplete;

    private Long policyEntitlementDefnTotal;

    private Long policyEntitlementDefnComplete;

    public Integer getRoleTotal() {
        return roleTotal;
    }

    public void setRoleTotal(Integer roleTotal) {
        this.roleTotal = roleTotal;
    }

    public Long getRoleComplete() {
        return roleComplete;
    }

    public void setRoleComplete(Long roleComplete) {
        this.roleComplete = roleComplete;
    }

    public Long getRoleAsgnTotal() {
        return roleAsgnTotal;
    }

    public void setRoleAsgnTotal(Long roleAsgnTotal) {
        this.roleAsgnTotal = roleAsgnTotal;
    }

    public Long getRoleAsgnComplete() {
        return roleAsgnComplete;
    }

    public void setRoleAsgnComplete(Long roleAsgnComplete) {
        this.roleAsgnComplete = roleAsgnComplete;
    }

    public Long getPolicyTotal() {
        return policyTotal;
    }

    public void setPolicyTotal(Long policyTotal) {
        this.policyTotal = policyTotal;
    }

    public Long getPolicyComplete() {
        return policyComplete;
    }

    public void setPolicyComplete(Long policyComplete) {
        this.policyComplete = policyComplete;
    }

    public Long getPolicyEntitlementDefnTotal() {
        return policyEntitlementDefnTotal;
    }

    public void setPolicyEntitlementDefnTotal(Long policyEntitlementDefnTotal) {
        this.policyEntitlementDefnTotal = policyEntitlementDefnTotal;
    }

    public Long getPolicyEntitlementDefnComplete() {
        return policyEntitlementDefnComplete;
    }

    public void setPolicyEntitlementDefnComplete(Long policyEntitlementDefnComplete) {
        this.policyEntitlementDefnComplete = policyEntitlementDefnComplete;
    }

    /**
     * Keys are Long ids and values are percentages as Doubles. The setter keeps the map it is
     * given, so the caller and this object share one instance.
     */
    private Map<Long, Double> rolePercentCompleteMap;

    public Map<Long, Double> getRolePercentCompleteMap() {
        return rolePercentCompleteMap;
    }

    public void setRolePercentCompleteMap(Map<Long, Double> rolePercentCompleteMap) {
        this.rolePercentCompleteMap = rolePercentCompleteMap;
    }

    /**
     * Per-id totals of role memberships. Like the other maps, it is stored as given and not used
     * by computePercentComplete.
     */
    private Map<Long, Long> roleRoleAsgnTotalMap;

    public Map<Long, Long> getRoleRoleAsgnTotalMap() {
        return roleRoleAsgnTotalMap;
    }

    public void setRoleRoleAsgnTotalMap(Map<Long, Long> roleRoleAsgnTotalMap) {
        this.roleRoleAsgnTotalMap = roleRoleAsgnTotalMap;
    }

    private Map<Long, Long> roleRolePolicyTotalMap;

    public Map<Long, Long> getRoleRolePolicyTotalMap() {
        return roleRolePolicyTotalMap;
    }

    public void setRoleRolePolicyTotalMap(Map<Long, Long> roleRolePolicyTotalMap) {
        this.roleRolePolicyTotalMap = roleRolePolicyTotalMap;
    }

    /**
     * The percentage of the members, policies and policy entitlements of one role that are done.
     */
    public Double computeRolePercentComplete(long roleAsgnTotal, long roleAsgnComplete, long policyTotal,
                                             long policyComplete, long policyEntDefnTotal,
                                             long policyEntDefnComplete) {
        // The totals and the completed counts go to percent as two parallel arrays in the same
        // order: members, policies, policy entitlement definitions. Swapping a position in one
        // array but not the other would pair a total with the wrong completed count.
        return percent(new long[] { roleAsgnTotal, policyTotal, policyEntDefnTotal },
                       new long[] { roleAsgnComplete, policyComplete, policyEntDefnComplete });
    }

    public void computePercentComplete() {
        // Each count passes through value because computeRolePercentComplete takes primitive
        // longs. Unboxing a null Long directly would throw a NullPointerException.
        setPercentComplete(computeRolePercentComplete(value(roleAsgnTotal), value(roleAsgnComplete), value(policyTotal),
                                                      value(policyComplete), value(policyEntitlementDefnTotal),
                                                      value(policyEntitlementDefnComplete)));
    }
}

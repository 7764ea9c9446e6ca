/*
 * Carries the review progress of one certification, named by certId. For users, role assignments,
 * accounts and entitlement assignments it holds a total and a complete count. The class only
 * stores what a caller sets and derives nothing from it, so a caller that shows progress computes
 * it; for example, userComplete 3 of userTotal 4 reads as 75 percent.
 */
package oracle.iam.certification.dao.domain;

import java.io.Serializable;

/**
 * UserCertificationEntityStats.
 */
public class UserCertificationEntityStats implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key of the certification these counts describe; it is not checked against any of the counts.
     */
    private Long certId;

    private Long userTotal;

    /**
     * Pairs with userTotal; the two are set independently, so any ratio between them is left to
     * the caller.
     */
    private Long userComplete;

    private Long roleAsgnTotal;

    private Long roleAsgnComplete;

    private Long accountTotal;

    private Long accountComplete;

    private Long entitlementAsgnTotal;

    private Long entitlementAsgnComplete;

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    /**
     * Getters return the boxed Long as stored, which is null when never set, so unboxing an unset
     * count into a long throws NullPointerException.
     */
    public Long getUserTotal() {
        return userTotal;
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
}

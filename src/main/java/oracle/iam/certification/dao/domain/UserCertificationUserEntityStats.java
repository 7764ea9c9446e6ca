/*
 * Carries the review progress of one user entity within a certification, named by userEntityId. It
 * holds a total and a complete count each for its role assignments, accounts and entitlement
 * assignments. It mirrors the per-certification counters without the user counts and stores only
 * what callers set.
 */
package oracle.iam.certification.dao.domain;

import java.io.Serializable;

/**
 * UserCertificationUserEntityStats.
 */
public class UserCertificationUserEntityStats implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key of the user entity whose assignments are counted; the certification it belongs to is not
     * held here.
     */
    private Long userEntityId;

    private Long roleAsgnTotal;

    private Long roleAsgnComplete;

    private Long accountTotal;

    private Long accountComplete;

    private Long entitlementAsgnTotal;

    private Long entitlementAsgnComplete;

    public Long getUserEntityId() {
        return userEntityId;
    }

    public void setUserEntityId(Long userEntityId) {
        this.userEntityId = userEntityId;
    }

    /**
     * Every count is a boxed Long that is null until its setter runs, so callers must check it
     * before unboxing.
     */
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

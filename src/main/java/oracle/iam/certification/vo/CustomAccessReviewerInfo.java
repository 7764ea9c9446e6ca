/*
 * Holds one row linking a reviewer to a user's access. The reviewer is held by login and id, the
 * user by login and id, and the access by role, application instance, account, entitlement,
 * resource type and an Integer access type, with a map name alongside. Every method is a plain get
 * or set with no checks, so any field may be null and callers decide which of the access fields
 * are filled.
 */
package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * CustomAccessReviewerInfo.
 */
public class CustomAccessReviewerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The reviewer's login and numeric id are held separately. Nothing here keeps them consistent,
     * so code that changes one must set or clear the other itself.
     */
    private String reviewerLogin;

    private String mapName;

    private String userLogin;

    private Long userId;

    private String roleName;

    private String appInstanceName;

    private String accountName;

    private String entitlementName;

    private String resourceType;

    /**
     * An Integer code whose values are not defined in this class. Callers interpret it, and null
     * means it was never set.
     */
    private Integer accessType;

    private Long reviewerId;

    public String getReviewerLogin() {
        return reviewerLogin;
    }

    public void setReviewerLogin(String reviewerLogin) {
        this.reviewerLogin = reviewerLogin;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getAppInstanceName() {
        return appInstanceName;
    }

    public void setAppInstanceName(String appInstanceName) {
        this.appInstanceName = appInstanceName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getEntitlementName() {
        return entitlementName;
    }

    public void setEntitlementName(String entitlementName) {
        this.entitlementName = entitlementName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getAccessType() {
        return accessType;
    }

    public void setAccessType(Integer accessType) {
        this.accessType = accessType;
    }

    public Long getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(Long reviewerId) {
        this.reviewerId = reviewerId;
    }
}

// Stand-in for oracle.idm.common.ipf.api.vo.UserInfo, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

/** A user's data that the framework reads and writes: names, status and password history. */
public class UserInfo {

    private final UserId userId;

    private final int mask;

    private final UserStatus status = new UserStatus();

    private String loginId;

    private String firstName;

    private String lastName;

    private String commonId;

    private UserPasswordHistory passwordHistory;

    /** The user's data, of the parts that the mask selects. */
    public UserInfo(UserId userId, int mask) {
        this.userId = userId;
        this.mask = mask;
    }

    public UserId getUserId() {
        return userId;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCommonId(String commonId) {
        this.commonId = commonId;
    }

    public void setPasswordHistory(UserPasswordHistory passwordHistory) {
        this.passwordHistory = passwordHistory;
    }

    public UserPasswordHistory getPasswordHistory() {
        return passwordHistory;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

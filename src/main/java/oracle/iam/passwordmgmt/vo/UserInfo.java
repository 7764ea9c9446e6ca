package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;

/**
 * A user as password management sees it: the user's key and attributes, with the names that the
 * password rules read.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    private String managerEmailID;

    /** The user of the attributes given (none: a user with no attributes). */
    public UserInfo(Map<String, Object> attributes) {
        if (attributes != null)
            this.attributes.putAll(attributes);
    }

    public String getUserKey() {
        return (String) attributes.get(UserManagerConstants.AttributeName.USER_KEY.getId());
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public String getLoginID() {
        return (String) attributes.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
    }

    public String getNonMTUserLoginID() {
        return (String) attributes.get(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
    }

    public String getFirstName() {
        return (String) attributes.get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
    }

    public String getLastName() {
        return (String) attributes.get(UserManagerConstants.AttributeName.LASTNAME.getId());
    }

    public String getUserEmailID() {
        return (String) attributes.get(UserManagerConstants.AttributeName.EMAIL.getId());
    }

    /** The e-mail address of the user's manager, where the caller looked it up. */
    public String getManagerEmailID() {
        return managerEmailID;
    }

    public void setManagerEmailID(String managerEmailID) {
        this.managerEmailID = managerEmailID;
    }
}

package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;

/**
 * A user as password management sees it: the user's key and attributes, with the names that the
 * password rules read.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getAttributes returns this map itself, so a caller that changes that map changes this user.
     */
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    /**
     * The manager's e-mail and login live outside the attributes map, so neither getAttributes nor
     * the map constructor carries or sets them.
     */
    private String managerEmailID;

    private String managerLoginID;

    /** A user with no attributes yet; the setters fill them. */
    public UserInfo() {
    }

    /** The user of the attributes given (none: a user with no attributes). */
    public UserInfo(Map<String, Object> attributes) {
        // A null map gives a user with no attributes. The entries are copied, so later changes to
        // the given map are not seen here.
        if (attributes != null)
            this.attributes.putAll(attributes);
    }

    public String getUserKey() {
        // The cast throws ClassCastException when the attribute holds a value that is not a
        // String. The other casting getters behave the same way.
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

    public void setUserKey(String userKey) {
        // The setters write into the same map getAttributes returns. A null value is stored as a
        // null entry; it does not remove the key.
        attributes.put(UserManagerConstants.AttributeName.USER_KEY.getId(), userKey);
    }

    public void setLoginID(String loginID) {
        attributes.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), loginID);
    }

    public void setNonMTUserLoginID(String nonMTUserLoginID) {
        attributes.put(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), nonMTUserLoginID);
    }

    public void setFirstName(String firstName) {
        attributes.put(UserManagerConstants.AttributeName.FIRSTNAME.getId(), firstName);
    }

    public void setLastName(String lastName) {
        attributes.put(UserManagerConstants.AttributeName.LASTNAME.getId(), lastName);
    }

    public void setUserEmailID(String userEmailID) {
        attributes.put(UserManagerConstants.AttributeName.EMAIL.getId(), userEmailID);
    }

    /** The display name, in the base locale where the user keeps it by locale. */
    public String getDisplayName() {
        return LocaleUtil.getStringValue(attributes.get(UserManagerConstants.AttributeName.DISPLAYNAME.getId()));
    }

    public void setDisplayName(String displayName) {
        attributes.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(), displayName);
    }

    public String getTenantName() {
        return (String) attributes.get(UserManagerConstants.AttributeName.TENANT_NAME.getId());
    }

    public void setTenantName(String tenantName) {
        attributes.put(UserManagerConstants.AttributeName.TENANT_NAME.getId(), tenantName);
    }

    public String getManagerKey() {
        Object managerKey = attributes.get(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
        // Unlike the other getters this one does not cast, so a key of another type comes back as
        // its toString. For example, a Long 42 gives "42".
        return managerKey == null ? null : managerKey.toString();
    }

    public void setManagerKey(String managerKey) {
        // Stored as a String, although getManagerKey also accepts values of other types put in
        // through the attributes map.
        attributes.put(UserManagerConstants.AttributeName.MANAGER_KEY.getId(), managerKey);
    }

    /** The login of the user's manager, where the caller looked it up. */
    public String getManagerLoginID() {
        return managerLoginID;
    }

    public void setManagerLoginID(String managerLoginID) {
        this.managerLoginID = managerLoginID;
    }
}

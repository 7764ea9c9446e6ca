/*
 * Wraps a user identity so that callers read its attributes through typed getters rather than by
 * attribute id. Each string getter goes through getString, which looks up the id of an
 * AttributeName constant and returns the value's toString, keeping null as null. The display name
 * also accepts a per-locale map and returns its "base" entry. The two account dates are cast
 * straight to Date instead of being converted.
 */
package oracle.iam.identity.usermgmt.vo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.vo.Identity;

/**
 * A user: its key (usr_key) and its attributes, with getters for the attributes that the
 * services read most.
 */
public class User extends Identity {

    private static final long serialVersionUID = 1L;

    public User(String entityId) {
        super(entityId);
    }

    public User(String entityId, HashMap<String, Object> attributes) {
        super(entityId, attributes);
    }

    /** The user key, the same as {@link #getEntityId()}. */
    public String getId() {
        return getEntityId();
    }

    /**
     * toString turns any stored type into text, so a Long 42 held under the attribute would come
     * back as "42".
     */
    private String getString(AttributeName name) {
        Object value = getAttribute(name.getId());
        return value == null ? null : value.toString();
    }

    public String getLogin() {
        return getString(AttributeName.USER_LOGIN);
    }

    public String getFirstName() {
        return getString(AttributeName.FIRSTNAME);
    }

    public String getMiddleName() {
        return getString(AttributeName.MIDDLENAME);
    }

    public String getLastName() {
        return getString(AttributeName.LASTNAME);
    }

    public String getCommonName() {
        return getString(AttributeName.COMMONNAME);
    }

    /** The display name; one read with its values per locale (a map, as a lookup gives it) gives its base value. */
    public String getDisplayName() {
        Object value = getAttribute(AttributeName.DISPLAYNAME.getId());
        // A map without a "base" entry gives null, and a value that is not a map falls through to
        // getString and becomes its text.
        return value instanceof Map ? (String) ((Map<?, ?>) value).get("base") : getString(AttributeName.DISPLAYNAME);
    }

    public String getGenerationQualifier() {
        return getString(AttributeName.GENERATION_QUALIFIER);
    }

    public String getEmail() {
        return getString(AttributeName.EMAIL);
    }

    public String getEmployeeType() {
        return getString(AttributeName.EMPTYPE);
    }

    public String getUserType() {
        return getString(AttributeName.USERTYPE);
    }

    public String getStatus() {
        return getString(AttributeName.STATUS);
    }

    public String getAccountStatus() {
        return getString(AttributeName.ACCOUNT_STATUS);
    }

    public String getManuallyLocked() {
        return getString(AttributeName.MANUALLY_LOCKED);
    }

    public String getManagerKey() {
        return getString(AttributeName.MANAGER_KEY);
    }

    public String getOrganizationKey() {
        return getString(AttributeName.USER_ORGANIZATION);
    }

    public String getCountry() {
        return getString(AttributeName.USER_COUNTRY);
    }

    public Date getStartDate() {
        // Unlike the string getters, this cast throws ClassCastException when the attribute holds
        // anything other than a Date, a string included.
        return (Date) getAttribute(AttributeName.ACCOUNT_START_DATE.getId());
    }

    public Date getEndDate() {
        return (Date) getAttribute(AttributeName.ACCOUNT_END_DATE.getId());
    }
}

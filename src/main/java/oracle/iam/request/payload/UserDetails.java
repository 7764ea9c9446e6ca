/*
 * Holds one user of a request payload as plain serializable state: thirteen string fields, each
 * with a getter and setter, and two lists that are created empty with the object and reached only
 * through getters. Nothing is checked or converted on the way in, so a setter stores exactly what
 * it is given, null included.
 */
package oracle.iam.request.payload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * User details of a request payload: the user, its attributes and its roles.
 */
public class UserDetails implements Serializable {

    /**
     * Fixed serialization version; keeping it at 1 lets instances serialized before a compatible
     * field change still be read.
     */
    private static final long serialVersionUID = 1L;

    private String displayName;

    private String login;

    private String firstName;

    private String middleName;

    private String lastName;

    private String email;

    private String managerLogin;

    private String organizationName;

    private String userType;

    private String status;

    private String xellerateType;

    /**
     * Start and end dates are kept as text with no parsing or format check, so comparing or
     * ordering them is left to whoever reads them.
     */
    private String startDate;

    private String endDate;

    /**
     * Starts as an empty list and has no setter, so callers add attribute entries to the list that
     * getAttributes returns.
     */
    private List<Detailtype> attributes = new ArrayList<Detailtype>();

    private List<String> role = new ArrayList<String>();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getManagerLogin() {
        return managerLogin;
    }

    public void setManagerLogin(String managerLogin) {
        this.managerLogin = managerLogin;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getXellerateType() {
        return xellerateType;
    }

    public void setXellerateType(String xellerateType) {
        this.xellerateType = xellerateType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the live list rather than a copy, so adding to the result changes this object.
     */
    public List<Detailtype> getAttributes() {
        return attributes;
    }

    /**
     * Role names are added to the returned list itself, as with getAttributes.
     */
    public List<String> getRole() {
        return role;
    }
}

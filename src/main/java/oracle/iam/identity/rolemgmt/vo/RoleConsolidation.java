/*
 * Carries one comparison result: match and roleKey are fixed when built, while the other fields
 * start null and are filled in by setters afterwards.
 */
package oracle.iam.identity.rolemgmt.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A role found similar to another one: how much their entitlements match, how much their
 * membership rules match, and the entitlement keys of both.
 */
public class RoleConsolidation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Float, so a null match is accepted by the constructor and printed as null by toString.
     */
    private final Float match;

    private final String roleKey;

    private String roleName;

    private String mainRoleKey;

    /**
     * Both key lists are stored by reference as passed, so changes the caller makes afterwards
     * show through the getters.
     */
    private List<String> mainEntitlementKeys;

    private List<String> roleEntitlementKeys;

    /**
     * Stays null until set, and toString then prints membershipMatch=null.
     */
    private Float roleMembershipMatch;

    public RoleConsolidation(Float match, String roleKey) {
        this.match = match;
        this.roleKey = roleKey;
    }

    public Float getMatch() {
        return match;
    }

    public String getRoleKey() {
        return roleKey;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getMainRoleKey() {
        return mainRoleKey;
    }

    public void setMainRoleKey(String mainRoleKey) {
        this.mainRoleKey = mainRoleKey;
    }

    public List<String> getMainEntitlementKeys() {
        return mainEntitlementKeys;
    }

    public void setMainEntitlementKeys(List<String> mainEntitlementKeys) {
        this.mainEntitlementKeys = mainEntitlementKeys;
    }

    public List<String> getRoleEntitlementKeys() {
        return roleEntitlementKeys;
    }

    public void setRoleEntitlementKeys(List<String> roleEntitlementKeys) {
        this.roleEntitlementKeys = roleEntitlementKeys;
    }

    public Float getRoleMembershipMatch() {
        return roleMembershipMatch;
    }

    public void setRoleMembershipMatch(Float roleMembershipMatch) {
        this.roleMembershipMatch = roleMembershipMatch;
    }

    @Override
    public String toString() {
        // With only the constructor run, for example match 0.8 and key "12", this gives "12 null
        // match=0.8 membershipMatch=null".
        return roleKey + " " + roleName + " match=" + match + " membershipMatch=" + roleMembershipMatch;
    }
}

// Stand-in for the host platform's AdminRole: an admin role: its key, name, display name, description, and whether it is scoped and custom.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

/**
 * An admin role: its key, name, display name, description, and whether it is scoped and custom.
 */
public class AdminRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private String roleId;
    private String roleName;
    private String roleDisplayName;
    private String roleDescription;
    private boolean scoped;
    private boolean custom;

    public AdminRole(String roleId, String roleName, String roleDisplayName, String roleDescription, boolean scoped,
            boolean custom) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleDisplayName = roleDisplayName;
        this.roleDescription = roleDescription;
        this.scoped = scoped;
        this.custom = custom;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleDisplayName() {
        return roleDisplayName;
    }

    public String getRoleDescription() {
        return roleDescription;
    }

    public boolean isScoped() {
        return scoped;
    }

    public boolean isCustom() {
        return custom;
    }
}

// Stand-in for the host platform's AdminRoleVO: an admin role with the scopes of its membership rules.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An admin role with the scopes of its membership rules.
 */
public class AdminRoleVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private AdminRole adminRole;
    private List<AdminRoleRuleScope> adminRoleRuleScopes = new ArrayList<AdminRoleRuleScope>();

    public AdminRoleVO(AdminRole adminRole) {
        this.adminRole = adminRole;
    }

    public AdminRole getAdminRole() {
        return adminRole;
    }

    public List<AdminRoleRuleScope> getAdminRoleRuleScopes() {
        return adminRoleRuleScopes;
    }
}

// Stand-in for the host platform's AdminRoleRuleScope: the scope (organization) of an admin role membership rule, with the name and customer type of the organization.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

/**
 * The scope (organization) of an admin role membership rule, with the name and customer type of the organization.
 */
public class AdminRoleRuleScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long scopeId;
    private String inScopeOfOrganizationName;
    private String inScopeOfOrganizationCustType;

    public AdminRoleRuleScope(Long scopeId) {
        this.scopeId = scopeId;
    }

    public Long getScopeId() {
        return scopeId;
    }

    public void setInScopeOfOrganizationName(String inScopeOfOrganizationName) {
        this.inScopeOfOrganizationName = inScopeOfOrganizationName;
    }

    public void setInScopeOfOrganizationCustType(String inScopeOfOrganizationCustType) {
        this.inScopeOfOrganizationCustType = inScopeOfOrganizationCustType;
    }
}

// Stand-in for the host platform's SearchObligation: the search criteria that authorization adds to a search of users.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

/**
 * The search criteria that authorization adds to a search of users: the organization scope (as a
 * whole, and split into the organizations taken without and with their sub-organizations), the
 * management chain scope and the manager search.
 */
public class SearchObligation implements Serializable {

    private static final long serialVersionUID = 1L;

    private SearchCriteria organizationScopeObligation;
    private SearchCriteria orgScopeWithoutHierarchy;
    private SearchCriteria orgScopeWithHierarchy;
    private SearchCriteria managerChainScopeObligation;
    private SearchCriteria managerSearchObligation;

    public SearchObligation(SearchCriteria orgScopeWithoutHierarchy, SearchCriteria orgScopeWithHierarchy,
            SearchCriteria managerChainScopeObligation, SearchCriteria managerSearchObligation) {
        this.orgScopeWithoutHierarchy = orgScopeWithoutHierarchy;
        this.orgScopeWithHierarchy = orgScopeWithHierarchy;
        if (orgScopeWithoutHierarchy != null && orgScopeWithHierarchy != null) {
            organizationScopeObligation = new SearchCriteria(orgScopeWithoutHierarchy, orgScopeWithHierarchy,
                    SearchCriteria.Operator.OR);
        } else {
            organizationScopeObligation = orgScopeWithoutHierarchy != null ? orgScopeWithoutHierarchy
                    : orgScopeWithHierarchy;
        }
        this.managerChainScopeObligation = managerChainScopeObligation;
        this.managerSearchObligation = managerSearchObligation;
    }

    public SearchCriteria getOrganizationScopeObligation() {
        return organizationScopeObligation;
    }

    public SearchCriteria getOrgScopeWithoutHierarchy() {
        return orgScopeWithoutHierarchy;
    }

    public SearchCriteria getOrgScopeWithHierarchy() {
        return orgScopeWithHierarchy;
    }

    public SearchCriteria getManagerChainScopeObligation() {
        return managerChainScopeObligation;
    }

    public SearchCriteria getManagerSearchObligation() {
        return managerSearchObligation;
    }
}

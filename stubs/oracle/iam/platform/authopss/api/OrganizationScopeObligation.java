// Stand-in for the host platform's OrganizationScopeObligation: an obligation that limits an action to the entities of some organizations, with or without their sub-organizations.
package oracle.iam.platform.authopss.api;

import java.util.HashSet;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * An obligation that limits an action to the entities of some organizations, with or without their sub-organizations.
 */
public class OrganizationScopeObligation extends ScopeObligation {

    private static final long serialVersionUID = 1L;

    private Set<String> organizationsWithHierarchy = new HashSet<String>();
    private Set<String> organizationsWithOutHierarchy = new HashSet<String>();

    public OrganizationScopeObligation(Set<String> organizationsWithHierarchy, Set<String> organizationsWithOutHierarchy) {
        super(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId(), null);
        this.organizationsWithHierarchy.addAll(organizationsWithHierarchy);
        this.organizationsWithOutHierarchy.addAll(organizationsWithOutHierarchy);
    }

    public Set<String> getOrganizationsWithHierarchy() {
        return organizationsWithHierarchy;
    }

    public Set<String> getOrganizationsWithOutHierarchy() {
        return organizationsWithOutHierarchy;
    }

    /**
     * Widens this scope by the organizations of another.
     */
    public void join(OrganizationScopeObligation other) {
        organizationsWithHierarchy.addAll(other.organizationsWithHierarchy);
        organizationsWithOutHierarchy.addAll(other.organizationsWithOutHierarchy);
    }

    /**
     * The criteria that keep a search to this scope on the given organization attribute.
     */
    public SearchCriteria getSearchCriteria(String attributeName) {
        return new SearchCriteria(attributeName, this, SearchCriteria.Operator.SCOPE);
    }
}

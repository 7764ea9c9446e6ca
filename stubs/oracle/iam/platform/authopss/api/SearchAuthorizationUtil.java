// Stand-in for the host platform's SearchAuthorizationUtil: builds the filter that keeps a database search to the organizations of a scope.
package oracle.iam.platform.authopss.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the filter that keeps a database search to the organizations of a scope.
 */
public class SearchAuthorizationUtil implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> organizations = new ArrayList<String>();
    private PolicyConstants.Resources resource;

    public SearchAuthorizationUtil(OrganizationScopeObligation scope, PolicyConstants.Resources resource) {
        this(scope.getOrganizationsWithOutHierarchy(), scope.getOrganizationsWithHierarchy(), resource);
    }

    public SearchAuthorizationUtil(Set<String> organizationsWithOutHierarchy, Set<String> organizationsWithHierarchy,
            PolicyConstants.Resources resource) {
        Set<String> all = new LinkedHashSet<String>(organizationsWithOutHierarchy);
        all.addAll(organizationsWithHierarchy);
        this.organizations.addAll(all);
        this.resource = resource;
    }

    /**
     * The list that an {@code in (...)} of the organization column takes: one parameter for each
     * organization of the scope, or NULL, which matches nothing, for an empty scope.
     */
    public String getSecurityFilter() {
        if (organizations.isEmpty()) {
            return "NULL";
        }
        StringBuilder filter = new StringBuilder("?");
        for (int i = 1; i < organizations.size(); i++) {
            filter.append(",?");
        }
        return filter.toString();
    }

    /**
     * The values of the parameters of {@link #getSecurityFilter()}: the organization keys.
     */
    public List<String> getFilterValues() {
        return new ArrayList<String>(organizations);
    }
}

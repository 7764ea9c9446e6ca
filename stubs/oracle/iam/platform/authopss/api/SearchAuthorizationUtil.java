// Stand-in for the host platform's SearchAuthorizationUtil: builds the filter that keeps a database search to the organizations of a scope.
package oracle.iam.platform.authopss.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.EntityPublication;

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
     * A query of one column, ENTITY_ID, that gives the values of {@link #getFilterValues()}, or
     * none for an empty scope: the callers join it in their FROM clause or take it in an
     * {@code in (...)}.
     */
    public String getSecurityFilter() {
        int count = getFilterValues().size();
        if (count == 0) {
            return "SELECT NULL ENTITY_ID";
        }
        StringBuilder filter = new StringBuilder("SELECT ENTITY_ID FROM (VALUES (?)");
        for (int i = 1; i < count; i++) {
            filter.append(", (?)");
        }
        return filter.append(") V(ENTITY_ID)").toString();
    }

    /**
     * The values of the parameters of {@link #getSecurityFilter()}: for users and organizations the
     * organization keys, for another resource the keys of its entities published to them.
     */
    public List<String> getFilterValues() {
        if (resource == PolicyConstants.Resources.USER || resource == PolicyConstants.Resources.ORGANIZATION) {
            return new ArrayList<String>(organizations);
        }
        List<String> keys = new ArrayList<String>();
        EntityPublicationService publications = Platform.getService(EntityPublicationService.class);
        for (String organization : organizations) {
            for (EntityPublication publication : publications.listEntityPublicationsInScope(resource, organization, null)) {
                keys.add(publication.getEntityId());
            }
        }
        return keys;
    }
}

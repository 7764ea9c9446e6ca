// Stand-in for the host platform's ScopeProvider: a plug-in that holds the scopes (organizations) of an admin role membership and turns them into search criteria.
package oracle.iam.platform.authopss.spi;

import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * A plug-in that holds the scopes (organizations) of an admin role membership and turns them into search criteria.
 */
public interface ScopeProvider {

    void addScope(String scopeId, boolean inheritance);

    SearchCriteria getSearchCriteria();

    SearchCriteria getSearchCriteria(String type);

    List<String> getScopesWithHierarchy();

    List<String> getScopesWithOutHierarchy();
}

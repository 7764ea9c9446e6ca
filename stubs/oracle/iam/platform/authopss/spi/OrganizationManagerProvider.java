// Stand-in for the host platform's OrganizationManagerProvider: a plug-in through which the authorization service reads organizations and their members.
package oracle.iam.platform.authopss.spi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * A plug-in through which the authorization service reads organizations and their members.
 */
public interface OrganizationManagerProvider {

    List<String> getAllOrganizations(Set<String> retAttrs, Map<String, Object> searchParams);

    List<String> getOrganizationChainForOrg(String orgKey);

    List<String> getOrganizationChainForOrgs(List<String> orgKeys);

    List<String> getOrganizationMembershipForUser(String userKey);

    Map<String, List<String>> getOrganizationChainForUser(String userKey);

    List<String> getOrganizationsForRole(String roleKey);

    boolean isInSameOrganization(String userA, String userB);

    boolean isUserMemberof(String userKey, List<String> orgKeys, boolean isHierarchyAware);

    boolean isOrganizationActive(String orgId);

    List<String> evaluateMembershipRule(SearchRule rule);
}

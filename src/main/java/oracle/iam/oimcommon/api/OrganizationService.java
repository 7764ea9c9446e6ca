/*
 * Contract for reading organizations and the ids linked to them. Lookups take one Long id or a
 * list of ids. getAllAttributes returns a Set of String, so names come back without duplicates.
 */
package oracle.iam.oimcommon.api;

import java.util.List;
import java.util.Set;
import oracle.iam.oimcommon.vo.Organization;

/**
 * OrganizationService.
 */
public interface OrganizationService {

    List<Organization> getOrganizations();

    List<Organization> getOrganizations(List<Long> organizationIds);

    List<Long> getUserIdsByOrganizations(List<Long> organizationIds);

    Organization getOrganization(Long organizationId);

    List<Long> getRoleIdsByOrganizations(List<Long> organizationIds);

    Set<String> getAllAttributes();

    List<Organization> getOrganizationsByRole(Long roleId);

    List<Long> getOrganizationManagersAsList(Long orgId);
}

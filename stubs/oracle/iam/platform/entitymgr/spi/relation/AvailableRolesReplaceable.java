// Stand-in for the host platform's AvailableRolesReplaceable: a relationship provider that replaces the roles available to organizations.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;

/**
 * A relationship provider that replaces the roles available to organizations.
 */
public interface AvailableRolesReplaceable extends RelationshipProvider {

    RelationshipBulkResult replaceAvailableRoles(List<String> orgKeys, List<String> roleKeys);
}

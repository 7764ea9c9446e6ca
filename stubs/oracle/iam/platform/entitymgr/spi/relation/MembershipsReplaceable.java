// Stand-in for the host platform's MembershipsReplaceable: a relationship provider that replaces the members of organizations.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;

/**
 * A relationship provider that replaces the members of organizations.
 */
public interface MembershipsReplaceable extends RelationshipProvider {

    RelationshipBulkResult replaceOrgMemberships(List<String> orgKeys, List<String> userKeys);
}

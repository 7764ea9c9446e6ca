// Stand-in for the host platform's MembershipsDeletableForOrgs: a relationship provider that deletes the memberships of organizations.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;

/**
 * A relationship provider that deletes the memberships of organizations.
 */
public interface MembershipsDeletableForOrgs extends RelationshipProvider {

    RelationshipBulkResult deleteMembershipsForOrgs(List<String> orgKeys);
}

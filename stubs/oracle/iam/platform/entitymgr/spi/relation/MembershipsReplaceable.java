// Stand-in for the host platform's MembershipsReplaceable: a relationship provider that replaces memberships.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that replaces memberships.
 */
public interface MembershipsReplaceable extends RelationshipProvider {
}

// Stand-in for the host platform's AvailableRolesReplaceable: a relationship provider that replaces the roles available to an entity.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that replaces the roles available to an entity.
 */
public interface AvailableRolesReplaceable extends RelationshipProvider {
}

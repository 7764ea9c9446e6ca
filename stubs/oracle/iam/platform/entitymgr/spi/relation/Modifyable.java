// Stand-in for the host platform's Modifyable: a relationship provider that modifies relations.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that modifies relations.
 */
public interface Modifyable extends RelationshipProvider {
}

// Stand-in for the host platform's Changable: a relationship provider that changes a relation.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that changes a relation.
 */
public interface Changable extends RelationshipProvider {
}

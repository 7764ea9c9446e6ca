// Stand-in for the host platform's Changable: a relationship provider whose relations can change.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider whose relations can change.
 */
public interface Changable extends RelationshipProvider {
}

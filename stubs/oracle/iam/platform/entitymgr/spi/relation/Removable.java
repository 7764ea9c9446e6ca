// Stand-in for the host platform's Removable: a relationship provider that removes relations.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that removes relations.
 */
public interface Removable extends RelationshipProvider {
}

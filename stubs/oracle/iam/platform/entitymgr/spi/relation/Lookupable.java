// Stand-in for the host platform's Lookupable: a relationship provider that looks up a relation.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that looks up a relation.
 */
public interface Lookupable extends RelationshipProvider {
}

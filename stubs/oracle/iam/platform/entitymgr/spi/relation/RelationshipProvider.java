// Stand-in for the host platform's RelationshipProvider: a relationship provider: the store behind a relation type.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider: the store behind a relation type.
 */
public interface RelationshipProvider {
}

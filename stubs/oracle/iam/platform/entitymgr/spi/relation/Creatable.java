// Stand-in for the host platform's Creatable: a relationship provider that creates relations.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that creates relations.
 */
public interface Creatable extends RelationshipProvider {
}

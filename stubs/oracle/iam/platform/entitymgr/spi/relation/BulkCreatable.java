// Stand-in for the host platform's BulkCreatable: a relationship provider that creates several relations at once.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that creates several relations at once.
 */
public interface BulkCreatable extends RelationshipProvider {
}

// Stand-in for the host platform's BulkCreateDeletable: a relationship provider that creates and deletes several relations at once.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that creates and deletes several relations at once.
 */
public interface BulkCreateDeletable extends RelationshipProvider {
}

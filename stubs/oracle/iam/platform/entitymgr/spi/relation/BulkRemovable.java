// Stand-in for the host platform's BulkRemovable: a relationship provider that removes several relations at once.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that removes several relations at once.
 */
public interface BulkRemovable extends RelationshipProvider {
}

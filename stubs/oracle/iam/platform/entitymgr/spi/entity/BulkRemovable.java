// Stand-in for the host platform's BulkRemovable: a data provider that removes several entities at once.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that removes several entities at once.
 */
public interface BulkRemovable extends DataProvider {
}

// Stand-in for the host platform's BulkModifyable: a data provider that modifies several entities at once.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that modifies several entities at once.
 */
public interface BulkModifyable extends DataProvider {
}

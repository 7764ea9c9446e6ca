// Stand-in for the host platform's BulkStatusChangeable: a data provider that enables or disables several entities at once.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that enables or disables several entities at once.
 */
public interface BulkStatusChangeable extends DataProvider {

    DataProviderBulkResult enable(String[] ids, OperationMode mode);

    DataProviderBulkResult disable(String[] ids, OperationMode mode);
}

// Stand-in for the host platform's BulkModifyable: a data provider that modifies several entities at once.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

/**
 * A data provider that modifies several entities at once.
 */
public interface BulkModifyable extends DataProvider {

    DataProviderBulkResult modify(String[] ids, HashMap<String, Object>[] records, Date[] timestamps, OperationMode mode);
}

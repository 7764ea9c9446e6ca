// Stand-in for the host platform's BulkRemovable: a data provider that removes several entities at once, with or without options.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.Map;

/**
 * A data provider that removes several entities at once, with or without options.
 */
public interface BulkRemovable extends DataProvider {

    default DataProviderBulkResult remove(String[] ids, Date[] timestamps, OperationMode mode) {
        return remove(ids, timestamps, mode, null);
    }

    default DataProviderBulkResult remove(String[] ids, Date[] timestamps, OperationMode mode, Map<String, Object> options) {
        throw new oracle.iam.platform.entitymgr.UnsupportedOperationException("Bulk remove is not implemented by "
                + getClass().getName());
    }
}

// Stand-in for the host platform's Removable: a data provider that removes entities.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

/**
 * A data provider that removes entities.
 */
public interface Removable extends DataProvider {

    DataProviderRemoveResult remove(String id, Date timestamp, OperationMode mode, HashMap<String, Object> controls);
}

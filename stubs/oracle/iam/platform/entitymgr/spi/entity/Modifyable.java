// Stand-in for the host platform's Modifyable: a data provider that modifies entities.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

/**
 * A data provider that modifies entities.
 */
public interface Modifyable extends DataProvider {

    DataProviderModifyResult modify(String id, HashMap<String, Object> attributes, Date timestamp, OperationMode mode,
            HashMap<String, Object> controls);
}

// Stand-in for the host platform's StatusChangeable: a data provider that enables or disables an entity.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A data provider that enables or disables an entity.
 */
public interface StatusChangeable extends DataProvider {

    DataProviderStatusChangeResult enable(String id, OperationMode mode, HashMap<String, Object> controls);

    DataProviderStatusChangeResult disable(String id, OperationMode mode, HashMap<String, Object> controls);
}

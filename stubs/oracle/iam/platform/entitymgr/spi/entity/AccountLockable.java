// Stand-in for the host platform's AccountLockable: a data provider that locks and unlocks accounts.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A data provider that locks and unlocks accounts.
 */
public interface AccountLockable extends DataProvider {

    DataProviderAccountLockResult lock(String id, OperationMode mode, HashMap<String, Object> controls);

    DataProviderAccountLockResult unlock(String id, OperationMode mode, HashMap<String, Object> controls);

    Boolean isLocked(String id, HashMap<String, Object> controls);
}

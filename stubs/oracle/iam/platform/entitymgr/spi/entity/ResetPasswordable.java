// Stand-in for the host platform's ResetPasswordable: a data provider that resets passwords.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A data provider that resets passwords.
 */
public interface ResetPasswordable extends DataProvider {

    DataProviderResetPasswordResult resetPassword(String id, String password, OperationMode mode,
            HashMap<String, Object> controls);
}

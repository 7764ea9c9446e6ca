// Stand-in for the host platform's PasswordHistoryUpdatable: a data provider that writes the password history of a user.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * A data provider that writes the password history of a user.
 */
public interface PasswordHistoryUpdatable extends DataProvider {

    void updatePasswordHistory(String userKey, List<String> passwordHistory);
}

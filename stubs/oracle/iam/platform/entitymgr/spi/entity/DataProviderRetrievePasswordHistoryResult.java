// Stand-in for the host platform's DataProviderRetrievePasswordHistoryResult: the result of reading the password history.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * The result of reading the password history.
 */
public class DataProviderRetrievePasswordHistoryResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private List<String> passwordHistory;

    public DataProviderRetrievePasswordHistoryResult(Status status, List<String> passwordHistory) {
        super(status);
        this.passwordHistory = passwordHistory;
    }

    public List<String> getPasswordHistory() {
        return passwordHistory;
    }
}

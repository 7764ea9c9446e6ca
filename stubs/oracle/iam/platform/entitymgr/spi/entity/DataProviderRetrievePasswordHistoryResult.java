// Stand-in for the host platform's DataProviderRetrievePasswordHistoryResult: the result of reading the password history.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of reading the password history.
 */
public class DataProviderRetrievePasswordHistoryResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderRetrievePasswordHistoryResult(Status status) {
        super(status);
    }
}

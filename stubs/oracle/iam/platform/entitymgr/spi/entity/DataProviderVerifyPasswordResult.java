// Stand-in for the host platform's DataProviderVerifyPasswordResult: the result of verifying a password.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of verifying a password.
 */
public class DataProviderVerifyPasswordResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderVerifyPasswordResult(Status status) {
        super(status);
    }

    public DataProviderVerifyPasswordResult(Status status, Exception cause) {
        super(status, cause);
    }
}

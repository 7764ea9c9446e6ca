// Stand-in for the host platform's DataProviderResetPasswordResult: the result of resetting a password.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of resetting a password.
 */
public class DataProviderResetPasswordResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderResetPasswordResult(Status status) {
        super(status);
    }

    public DataProviderResetPasswordResult(Status status, Exception cause) {
        super(status, cause);
    }
}

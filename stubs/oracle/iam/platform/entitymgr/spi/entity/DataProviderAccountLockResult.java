// Stand-in for the host platform's DataProviderAccountLockResult: the result of locking or unlocking an account.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of locking or unlocking an account.
 */
public class DataProviderAccountLockResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderAccountLockResult(Status status) {
        super(status);
    }

    public DataProviderAccountLockResult(Status status, Exception cause) {
        super(status, cause);
    }
}

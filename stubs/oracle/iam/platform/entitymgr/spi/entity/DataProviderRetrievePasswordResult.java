// Stand-in for the host platform's DataProviderRetrievePasswordResult: the result of reading a password.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of reading a password.
 */
public class DataProviderRetrievePasswordResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private String password;

    public DataProviderRetrievePasswordResult(Status status) {
        super(status);
    }

    public DataProviderRetrievePasswordResult(Status status, String password) {
        super(status);
        this.password = password;
    }

    public String getEncryptedPassword() {
        return password;
    }
}

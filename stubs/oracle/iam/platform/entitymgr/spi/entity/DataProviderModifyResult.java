// Stand-in for the host platform's DataProviderModifyResult: the result of modifying an entity.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of modifying an entity.
 */
public class DataProviderModifyResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderModifyResult(Status status) {
        super(status);
    }

    public DataProviderModifyResult(Status status, Exception cause) {
        super(status, cause);
    }

    public DataProviderModifyResult(Status status, String error) {
        super(status);
        setError(error);
    }
}

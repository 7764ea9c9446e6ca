// Stand-in for the host platform's DataProviderRemoveResult: the result of removing an entity.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of removing an entity.
 */
public class DataProviderRemoveResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderRemoveResult(Status status) {
        super(status);
    }

    public DataProviderRemoveResult(Status status, Exception cause) {
        super(status, cause);
    }
}

// Stand-in for the host platform's DataProviderStatusChangeResult: the result of enabling or disabling an entity.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of enabling or disabling an entity.
 */
public class DataProviderStatusChangeResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderStatusChangeResult(Status status) {
        super(status);
    }

    public DataProviderStatusChangeResult(Status status, Exception cause) {
        super(status, cause);
    }
}

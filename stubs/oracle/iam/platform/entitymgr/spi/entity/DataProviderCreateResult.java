// Stand-in for the host platform's DataProviderCreateResult: the result of creating an entity: the key of the new entity, or the error.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of creating an entity: the key of the new entity, or the error.
 */
public class DataProviderCreateResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderCreateResult(Status status, String idOrError) {
        super(status);
        if (status == Status.SUCCESS) {
            setId(idOrError);
        } else {
            setError(idOrError);
        }
    }

    public DataProviderCreateResult(Status status, String error, Exception cause) {
        super(status, cause);
        setError(error);
    }
}

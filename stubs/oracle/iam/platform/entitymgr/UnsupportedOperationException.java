// Stand-in for the host platform's UnsupportedOperationException: thrown when a data provider does not support an operation.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when a data provider does not support an operation.
 */
public class UnsupportedOperationException extends RuntimeException {


    public UnsupportedOperationException(String message) {
        super(message);
    }
}

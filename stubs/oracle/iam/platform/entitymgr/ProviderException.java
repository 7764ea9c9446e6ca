// Stand-in for the host platform's ProviderException: thrown when a data provider fails.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when a data provider fails.
 */
public class ProviderException extends RuntimeException {


    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the host platform's ConnectivityException: thrown when the repository can not be reached.
package oracle.iam.platform.entitymgr.vo;

/**
 * Thrown when the repository can not be reached.
 */
public class ConnectivityException extends RuntimeException {


    public ConnectivityException(Throwable cause) {
        super(cause);
    }
}

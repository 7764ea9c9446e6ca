// Stand-in for oracle.rules.sdk2.exception.SDKException, from the business rules API (no registry serves it).
package oracle.rules.sdk2.exception;

/** Stand-in exception, raised as the project expects it. */
public class SDKException extends Exception {

    public SDKException() {
        super();
    }

    public SDKException(String message) {
        super(message);
    }
}

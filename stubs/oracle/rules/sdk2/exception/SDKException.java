// Stand-in for oracle.rules.sdk2.exception.SDKException, from the business rules API (no registry serves it).
package oracle.rules.sdk2.exception;

/** Raised when the business rules SDK fails. */
public class SDKException extends Exception {

    public SDKException(String message) {
        super(message);
    }
}

// Stand-in for Thor.API.Exceptions.tcInvalidOperationException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcInvalidOperationException extends Exception {

    public String isMessage;

    public tcInvalidOperationException() {
        super();
    }

    public tcInvalidOperationException(String message) {
        super(message);
        isMessage = message;
    }
}

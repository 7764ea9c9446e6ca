// Stand-in for Thor.API.Exceptions.tcInvalidAttributeException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcInvalidAttributeException extends Exception {

    public String isMessage;

    public tcInvalidAttributeException() {
        super();
    }

    public tcInvalidAttributeException(String message) {
        super(message);
        isMessage = message;
    }
}

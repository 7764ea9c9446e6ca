// Stand-in for Thor.API.Exceptions.tcInvalidValueException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcInvalidValueException extends Exception {

    public tcInvalidValueException() {
        super();
    }

    public tcInvalidValueException(String message) {
        super(message);
    }
}

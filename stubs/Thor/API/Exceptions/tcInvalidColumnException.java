// Stand-in for Thor.API.Exceptions.tcInvalidColumnException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcInvalidColumnException extends Exception {

    public tcInvalidColumnException() {
        super();
    }

    public tcInvalidColumnException(String message) {
        super(message);
    }
}

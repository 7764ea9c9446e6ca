// Stand-in for Thor.API.Exceptions.tcInvalidLookupException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcInvalidLookupException extends Exception {

    public tcInvalidLookupException() {
        super();
    }

    public tcInvalidLookupException(String message) {
        super(message);
    }
}

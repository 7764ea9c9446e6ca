// Stand-in for Thor.API.Exceptions.tcNoLookupException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcNoLookupException extends Exception {

    public tcNoLookupException() {
        super();
    }

    public tcNoLookupException(String message) {
        super(message);
    }
}

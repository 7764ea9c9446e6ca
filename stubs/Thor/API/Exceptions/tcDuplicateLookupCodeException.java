// Stand-in for Thor.API.Exceptions.tcDuplicateLookupCodeException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcDuplicateLookupCodeException extends Exception {

    public tcDuplicateLookupCodeException() {
        super();
    }

    public tcDuplicateLookupCodeException(String message) {
        super(message);
    }
}

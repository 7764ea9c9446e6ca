// Stand-in for Thor.API.Exceptions.tcNotAtomicProcessException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcNotAtomicProcessException extends Exception {

    public tcNotAtomicProcessException() {
        super();
    }

    public tcNotAtomicProcessException(String message) {
        super(message);
    }
}

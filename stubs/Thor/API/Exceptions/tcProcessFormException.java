// Stand-in for Thor.API.Exceptions.tcProcessFormException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcProcessFormException extends Exception {

    public tcProcessFormException() {
        super();
    }

    public tcProcessFormException(String message) {
        super(message);
    }
}

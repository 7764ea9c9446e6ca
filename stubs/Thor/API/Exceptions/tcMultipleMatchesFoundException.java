// Stand-in for Thor.API.Exceptions.tcMultipleMatchesFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcMultipleMatchesFoundException extends Exception {

    public tcMultipleMatchesFoundException() {
        super();
    }

    public tcMultipleMatchesFoundException(String message) {
        super(message);
    }
}

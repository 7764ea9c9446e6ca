// Stand-in for Thor.API.Exceptions.tcAwaitingObjectDataCompletionException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcAwaitingObjectDataCompletionException extends Exception {

    public tcAwaitingObjectDataCompletionException() {
        super();
    }

    public tcAwaitingObjectDataCompletionException(String message) {
        super(message);
    }
}

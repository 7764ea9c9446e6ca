// Stand-in for Thor.API.Exceptions.tcAwaitingApprovalDataCompletionException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcAwaitingApprovalDataCompletionException extends Exception {

    public tcAwaitingApprovalDataCompletionException() {
        super();
    }

    public tcAwaitingApprovalDataCompletionException(String message) {
        super(message);
    }
}

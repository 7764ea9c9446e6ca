// Stand-in for the host platform's transaction outcome (oracle.iam.platform.tx.OIMTransactionResult).
package oracle.iam.platform.tx;

/**
 * What a transaction run by oimExecute gave back, or the exception that rolled it back.
 */
public class OIMTransactionResult {
    private final Object result;
    private final Throwable exception;

    public OIMTransactionResult(Object result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    public Object getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}

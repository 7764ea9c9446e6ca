// Stand-in for the host platform's transaction callback (oracle.iam.platform.tx.OIMTransactionCallback).
package oracle.iam.platform.tx;

import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * The work that runs inside a transaction of the OIMTransactionManager.
 */
public abstract class OIMTransactionCallback<T> implements TransactionCallback<T> {

    private boolean rollBackOnException = true;

    private Throwable keptException;

    /** With false, what the work throws no longer rolls back what it did: the transaction commits. */
    public void setRollBackonException(boolean rollBackOnException) {
        this.rollBackOnException = rollBackOnException;
    }

    /** What the work threw while its work was kept, or null. */
    public Throwable getKeptException() {
        return keptException;
    }

    /** The work; what it throws rolls the transaction back. */
    public abstract T process(TransactionStatus txStatus) throws Throwable;

    public T doInTransaction(TransactionStatus status) {
        try {
            return process(status);
        } catch (Throwable t) {
            if (!rollBackOnException) {
                keptException = t;
                return null;
            }
            return rethrow(t);
        }
    }

    private T rethrow(Throwable thrown) {
        try {
            throw thrown;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new SuperRuntimeException(t);
        }
    }
}

// Stand-in for the host platform's transaction callback (oracle.iam.platform.tx.OIMTransactionCallback).
package oracle.iam.platform.tx;

import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * The work that runs inside a transaction of the OIMTransactionManager.
 */
public abstract class OIMTransactionCallback<T> implements TransactionCallback<T> {

    /** The work; what it throws rolls the transaction back. */
    public abstract T process(TransactionStatus txStatus) throws Throwable;

    public T doInTransaction(TransactionStatus status) {
        try {
            return process(status);
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new SuperRuntimeException(t);
        }
    }
}

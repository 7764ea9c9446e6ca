// Stand-in for the host platform's transaction callback without result (oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult).
package oracle.iam.platform.tx;

import org.springframework.transaction.TransactionStatus;

/**
 * Transaction work that gives back nothing.
 */
public abstract class OIMTransactionCallbackWithoutResult extends OIMTransactionCallback<Object> {

    public abstract void processWithoutResult(TransactionStatus txStatus) throws Throwable;

    public final Object process(TransactionStatus txStatus) throws Throwable {
        processWithoutResult(txStatus);
        return null;
    }
}

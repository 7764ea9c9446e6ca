// Stand-in for the host platform's transaction manager (oracle.iam.platform.tx.OIMTransactionManager).
package oracle.iam.platform.tx;

import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs callbacks in a transaction of the platform's transaction manager, with the propagation
 * that the caller sets.
 */
public class OIMTransactionManager extends TransactionTemplate {
    private static final long serialVersionUID = 1L;

    public OIMTransactionManager(PlatformTransactionManager transactionManager) {
        super(transactionManager);
    }

    /** Runs the callback in a transaction and gives back its result. */
    public <T> T executeTransaction(OIMTransactionCallback<T> callback) {
        return execute(callback);
    }

    /** Runs the callback in a transaction; what it throws is given back in the result, not thrown. */
    public OIMTransactionResult oimExecute(OIMTransactionCallback<?> callback) {
        try {
            Object result = execute(callback);
            return new OIMTransactionResult(result, callback.getKeptException());
        } catch (SuperRuntimeException e) {
            return new OIMTransactionResult(null, e.getCause() != null ? e.getCause() : e);
        } catch (RuntimeException e) {
            return new OIMTransactionResult(null, e);
        }
    }
}

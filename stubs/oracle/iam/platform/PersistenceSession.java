// Stand-in for the host platform's persistence session, whose units of work join the running transaction.
package oracle.iam.platform;

import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The persistence session: while a transaction (or the scope of an orchestration) runs, its active
 * unit of work is one per transaction, written when the transaction commits and dropped when it
 * rolls back; outside of one there is none. Each unit of work and read has a connection of its own, so
 * threads don't share one.
 */
final class PersistenceSession extends ServerSession {
    private static final long serialVersionUID = 1L;

    PersistenceSession(Project project) {
        super(project);
    }

    @Override
    public UnitOfWork getActiveUnitOfWork() {
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            return super.getActiveUnitOfWork();
        }
        UnitOfWork work = (UnitOfWork) TransactionSynchronizationManager.getResource(this);
        if (work != null && work.isActive()) {
            return work;
        }
        final UnitOfWork joined = acquireUnitOfWork();
        TransactionSynchronizationManager.unbindResourceIfPossible(this);
        TransactionSynchronizationManager.bindResource(this, joined);
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void beforeCommit(boolean readOnly) {
                if (joined.isActive()) {
                    joined.commit();
                }
            }

            @Override
            public void afterCompletion(int status) {
                if (TransactionSynchronizationManager.getResource(PersistenceSession.this) == joined) {
                    TransactionSynchronizationManager.unbindResource(PersistenceSession.this);
                }
                if (joined.isActive()) {
                    joined.release();
                }
            }
        });
        return joined;
    }
}

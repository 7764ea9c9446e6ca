/*
 * Deletes the request profile whose key arrives as the "profileKey" orchestration parameter,
 * inside a new transaction. The callback reads the profile through the active or a newly acquired
 * unit of work using a key-match expression, then deletes it. It commits the unit of work only
 * when this call acquired it. Failures mark the transaction rollback-only and are rethrown as
 * SuperRuntimeException, and execute returns null whenever it returns normally.
 */
package oracle.iam.requestprofile.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.requestprofile.vo.RequestProfile;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ReqProfileDeleteActionHandler
    implements ActionHandler
{
  public Serializable execute(long processId, long eventId, final Orchestration orchestration) {

    OIMTransactionManager txManager =
      Platform.getOIMTransactionManager();
    // Must be set before executeTransaction so the delete runs in its own transaction.
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    final RequestProfile rp =
      (RequestProfile) txManager.executeTransaction(new OIMTransactionCallback<RequestProfile>() {
          public RequestProfile process(TransactionStatus txStatus) throws Throwable {
            try
            {

              Session session = Platform.getToplinkSession();

              // Checked before getUnitOfWork runs. Afterwards a unit of work always exists, and it
              // would no longer show whether this call acquired it.
              boolean newUnitOfWork = session.getActiveUnitOfWork() == null;
              UnitOfWork uow = ReqProfileDeleteActionHandler.this.getUnitOfWork(session);

              // A missing parameter yields null, and the toString call below then throws
              // NullPointerException, which the catch turns into a rollback.
              Long profileKey =
                (Long) orchestration.getParameters().get("profileKey");


              ExpressionBuilder expressionBuilder =
                new ExpressionBuilder();
              // Matches the key as text, ignoring case. For example, key 42 matches profiles whose
              // profileKey reads "42".
              Expression expression =
                expressionBuilder.get("profileKey").equalsIgnoreCase(profileKey.toString());

              RequestProfile requestProfile =
                (RequestProfile) uow.readObject(RequestProfile.class, expression);
              uow.deleteObject(requestProfile);
              // Only a unit of work acquired by this call is committed. A pre-existing one is left
              // for whoever opened it.
              if (newUnitOfWork) {
                uow.commit();
              }

              return null;
            } catch (Exception e) {
              txStatus.setRollbackOnly();
              throw new SuperRuntimeException(e);
            }
          }
        });
    return null;
  }

  public BulkResult execute(long processId, long eventId,
    BulkOrchestration bulkOrchestration) {
    // Bulk orchestrations are not processed here. The result is always null.
    return null;
  }

  public void compensate(long processId, long eventId,
    AbstractGenericOrchestration abstractGenericOrchestration) {

  }

  public boolean cancel(long processId, long eventId,
    AbstractGenericOrchestration abstractGenericOrchestration) {
    // Always reports that nothing was cancelled.
    return false;
  }

  public void initialize(HashMap<String, String> parameters) {

  }

  /**
   * Prefers the session's active unit of work and acquires a new one only when none is active. The
   * caller's newUnitOfWork flag records which case applied.
   */
  private UnitOfWork getUnitOfWork(Session session) {
    UnitOfWork work = null;

    work = session.getActiveUnitOfWork();

    if (work == null) {
      work = session.acquireUnitOfWork();
    }

    return work;
  }
}

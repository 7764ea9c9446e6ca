/*
 * Persists a new request profile taken from the "requestProfile" orchestration parameter, inside a
 * new transaction. execute runs a callback that reuses the session's active unit of work or
 * acquires one. The callback links each entity and attribute back to its parent, encrypts masked
 * attributes, stamps the creation time and creator, registers the profile and writes the changes.
 * The registered clone is returned. Any exception marks the transaction rollback-only and is
 * rethrown wrapped in SuperRuntimeException. The bulk, compensate, cancel and initialize hooks do
 * no work.
 */
package oracle.iam.requestprofile.eventhandlers;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.requestprofile.util.RequestProfileUtil;
import oracle.iam.requestprofile.vo.RequestProfile;
import oracle.iam.requestprofile.vo.RequestProfileEntity;
import oracle.iam.requestprofile.vo.RequestProfileEntityAttribute;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ReqProfileCreateActionHandler implements ActionHandler {

  @Override
  public Serializable execute(long processId, long eventId,
    final Orchestration orchestration) {

    OIMTransactionManager txManager =
      Platform.getOIMTransactionManager();
    // Set before executeTransaction so the callback runs in its own transaction, committing or
    // rolling back apart from any caller's transaction.
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    final RequestProfile rp =
      (RequestProfile) txManager.executeTransaction(new OIMTransactionCallback<RequestProfile>() {
          @Override
          public RequestProfile process(TransactionStatus txStatus) throws Throwable {
            try
            {

              Session session = Platform.getToplinkSession();

              UnitOfWork uow = getUnitOfWork(session);

              RequestProfile requestProfile =
                (RequestProfile) orchestration.getParameters().get("requestProfile");
              // Runs before registerObject, so the graph handed to the unit of work already has
              // its back-references set and its masked values encrypted.
              updateReferences(requestProfile);

              // The intermediate Date carries the same millisecond value, so the timestamp is
              // simply the current time.
              requestProfile.setCreatedOn(new Timestamp(new Date(System.currentTimeMillis()).getTime()));
              requestProfile.setCreatedBy(RequestProfileUtil.getInstance().getLoggedInUserKey());
              // registerObject returns the unit of work's working copy, and that copy, not the
              // original parameter object, becomes the result.
              RequestProfile requestProfileClone =
                (RequestProfile) uow.registerObject(requestProfile);

              // writeChanges sends the pending writes to the database without committing.
              // Completion is left to the surrounding transaction.
              uow.writeChanges();
              return requestProfileClone;
            } catch (Exception e) {
              // Rollback is marked before rethrowing, so the new transaction is undone even if a
              // caller later handles the wrapped exception.
              txStatus.setRollbackOnly();
              throw new SuperRuntimeException(e);
            }
          }
        });
    return rp;
  }

  @Override
  public BulkResult execute(long processId, long eventId,
    BulkOrchestration bulkOrchestration) {
    // Bulk orchestrations are not processed here. The result is always null.
    return null;
  }

  @Override
  public void compensate(long processId, long eventId,
    AbstractGenericOrchestration abstractGenericOrchestration) {

  }

  @Override
  public boolean cancel(long processId, long eventId,
    AbstractGenericOrchestration abstractGenericOrchestration) {
    // Always reports that nothing was cancelled.
    return false;
  }

  @Override
  public void initialize(HashMap<String, String> parameters) {

  }

  /**
   * Prefers the session's active unit of work so writes join it, and acquires a new one only when
   * none is active.
   */
  private UnitOfWork getUnitOfWork(Session session) {
    UnitOfWork work = null;

    work = session.getActiveUnitOfWork();

    if (work == null) {
      work = session.acquireUnitOfWork();
    }

    return work;
  }


  /**
   * Visits two attribute levels: each entity's attributes and their direct children. A null entity
   * list is skipped, but each entity's attribute list is dereferenced without a null check.
   */
  private void updateReferences(RequestProfile requestProfile) {
    List<RequestProfileEntity> entities = requestProfile.getEntities();

    if (entities != null) {
      for (RequestProfileEntity entity : entities) {
        entity.setRequestProfile(requestProfile);
        if (entity.getAttributes().size() > 0) {
          for (RequestProfileEntityAttribute attribute : entity.getAttributes()) {
            attribute.setProfileEntity(entity);
            if (attribute.hasChild()) {
              for (RequestProfileEntityAttribute childAttr : attribute.getChildAttributes()) {
                childAttr.setParentEntityAttribute(attribute);
                // A masked child is encrypted before its parent attribute's own mask check.
                if (childAttr.isMasked()) {
                  RequestProfileUtil.getInstance().encryptAttribute(childAttr);
                }
              }
            }
            if (attribute.isMasked()) {
              RequestProfileUtil.getInstance().encryptAttribute(attribute);
            }
          }
        }
      }
    }
  }
}

/*
 * Applies a client's edited request profile onto the stored one inside its own transaction.
 * execute reads the stored profile by profileKey through an EclipseLink unit of work, loads its
 * relationships, then merges top-down: updateProfile matches entities by entityID ignoring case,
 * updateEntity matches attributes by key, and updateEntityAttributes recurses into child
 * attributes by key. Matched stored objects take the client's values; unmatched client objects are
 * linked to their new parent and kept; stored objects the client no longer lists are left out of
 * the rebuilt lists. The registered clone is written and returned, and any exception marks the
 * transaction for rollback and is rethrown wrapped.
 */
package oracle.iam.requestprofile.eventhandlers;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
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

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ReqProfileModifyActionHandler implements ActionHandler {
    @Override
    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        // REQUIRES_NEW runs the callback in a separate transaction that suspends any caller's
        // transaction, so this update commits or rolls back on its own.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        RequestProfile rp = (RequestProfile) txManager.executeTransaction(new OIMTransactionCallback<RequestProfile>() {
            @Override
            public RequestProfile process(TransactionStatus txStatus) throws Throwable {
                try{
                    Session session = Platform.getToplinkSession();
                    // Reusing the session's active unit of work keeps these changes in the same
                    // change set as other work already bound to it; only when none exists is a new
                    // one acquired.
                    UnitOfWork uow = getUnitOfWork(session);
                    // The parameter holds the client's edited copy; only its profileKey is used to
                    // find the stored row, and the rest is merged in afterwards. If no row
                    // matches, readObject yields null and the next call fails, which the catch
                    // below turns into a rollback.
                    RequestProfile requestProfile = (RequestProfile)orchestration.getParameters().get("requestProfile");
                    ExpressionBuilder expressionBuilder = new ExpressionBuilder();
                    org.eclipse.persistence.expressions.Expression expression =
                        expressionBuilder.get("profileKey").equal(requestProfile.getProfileKey());
                    RequestProfile reqProfileToUpdate = (RequestProfile)uow.readObject(RequestProfile.class ,expression);
                    // The stored graph is loaded before merging so the matching loops compare
                    // against real stored children.
                    populateReqProfileData(reqProfileToUpdate);

                    updateProfile(reqProfileToUpdate , requestProfile);
                    // writeChanges sends the SQL inside the current transaction without committing
                    // the unit of work; the commit happens when the transaction manager finishes
                    // the callback.
                    RequestProfile requestProfileClone = (RequestProfile)uow.registerObject(reqProfileToUpdate);
                    uow.writeChanges();
                    return requestProfileClone;
                } catch (Exception e) {
                    // Marking rollback-only keeps the partial writes out of the database, and the
                    // wrapper keeps the original exception as its cause.
                    txStatus.setRollbackOnly();
                    throw new SuperRuntimeException(e);
                }
            }
        });
        return rp;
    }

    /**
     * Bulk execution, compensation, cancellation and initialization do nothing here: bulk returns
     * null and cancel always reports false.
     */
    public BulkResult execute(long processId, long eventId, BulkOrchestration bulkOrchestration) { return null; }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) { }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public void initialize(HashMap<String, String> parameters) { }

    private UnitOfWork getUnitOfWork(Session session){
        UnitOfWork work = session.getActiveUnitOfWork();
        if(work == null)
            work = session.acquireUnitOfWork();
        return work;
    }

    /**
     * Stamps the current user and time, copies the name unconditionally and the description only
     * when the client sent one, so a null description keeps the stored text. The entity list is
     * then rebuilt in the client's order: with stored entities A and B and a client list of a and
     * C, a matches A ignoring case and A is updated in place, C is added as new, and the result is
     * [A, C] with B dropped.
     */
    private void updateProfile(RequestProfile reqProfileToUpdate , RequestProfile requestProfile){
        reqProfileToUpdate.setUpdatedBy(RequestProfileUtil.getInstance().getLoggedInUserKey());
        reqProfileToUpdate.setUpdatedOn(new Timestamp(new Date(System.currentTimeMillis()).getTime()));
        reqProfileToUpdate.setProfileName(requestProfile.getProfileName());
        if(requestProfile.getDescription() != null)
            reqProfileToUpdate.setDescription(requestProfile.getDescription());
        List<RequestProfileEntity> entities =  new ArrayList<RequestProfileEntity>();
        List<RequestProfileEntity> clientObjEntities = requestProfile.getEntities();
        boolean isUpdated = false;
        for(RequestProfileEntity clientEntity : clientObjEntities){
            isUpdated = false;
            // The first case-insensitive ID match wins; later stored entities with the same ID are
            // not examined.
            for(RequestProfileEntity dbEntity : reqProfileToUpdate.getEntities()){
                // Calling size() forces the stored entity's attribute list to load before
                // updateEntity compares against it.
                dbEntity.getAttributes().size();
                if(dbEntity.getEntityID().equalsIgnoreCase(clientEntity.getEntityID())){
                    updateEntity(dbEntity , clientEntity);
                    entities.add(dbEntity);
                    isUpdated = true;
                    break;
                }
            }
            if(!isUpdated){
                // A new entity and its whole subtree must point back to their owners: entity to
                // profile, attribute to entity, child to parent attribute. Masked values go
                // through encryptAttribute before they are stored.
                clientEntity.setRequestProfile(reqProfileToUpdate);
                if(clientEntity.getAttributes().size()>0){
                    for(RequestProfileEntityAttribute attribute : clientEntity.getAttributes()){
                        attribute.setProfileEntity(clientEntity);
                        if(attribute.hasChild()) {
                            for (RequestProfileEntityAttribute childAttr : attribute.getChildAttributes()) {
                                childAttr.setParentEntityAttribute(attribute);
                                if(childAttr.isMasked())
                                    RequestProfileUtil.getInstance().encryptAttribute(childAttr);
                            }
                        }
                        if(attribute.isMasked())
                            RequestProfileUtil.getInstance().encryptAttribute(attribute);
                    }
                }
                entities.add(clientEntity);
                isUpdated = true;
            }
        }
        // Replacing the list, rather than adding to it, is what drops stored entities absent from
        // the client's list.
        reqProfileToUpdate.setEntities(entities);
    }

    /**
     * Copies name, type and operation, then rebuilds the attribute list the same way updateProfile
     * rebuilds entities, except that keys are matched with case-sensitive equals. New client
     * attributes are attached to the stored entity and their children to them.
     */
    private void updateEntity(RequestProfileEntity dbEntity , RequestProfileEntity clientEntity){
        dbEntity.setEntityName(clientEntity.getEntityName());
        dbEntity.setEntityType(clientEntity.getEntityType());
        dbEntity.setOperation(clientEntity.getOperation());
        List<RequestProfileEntityAttribute> clientAttributes  =clientEntity.getAttributes();
        List<RequestProfileEntityAttribute> dbAttributes = dbEntity.getAttributes();
        List<RequestProfileEntityAttribute> attributes = new ArrayList<RequestProfileEntityAttribute>();
        boolean isUpdated = false;
        for(RequestProfileEntityAttribute clientAttr: clientAttributes){
            isUpdated = false;
            for(RequestProfileEntityAttribute dbAttr : dbAttributes){
                if(dbAttr.getKey().equals(clientAttr.getKey())){
                    updateEntityAttributes(dbAttr , clientAttr);
                    attributes.add(dbAttr);
                    isUpdated = true;
                    break;
                }
            }
            if(!isUpdated){
                clientAttr.setProfileEntity(dbEntity);
                if(clientAttr.hasChild()){
                    for(RequestProfileEntityAttribute childAttr: clientAttr.getChildAttributes()){
                        childAttr.setParentEntityAttribute(clientAttr);
                        if(childAttr.isMasked())
                            RequestProfileUtil.getInstance().encryptAttribute(childAttr);
                    }
                }
                if(clientAttr.isMasked())
                    RequestProfileUtil.getInstance().encryptAttribute(clientAttr);
                attributes.add(clientAttr);
                isUpdated = true;
            }
        }
        // Stored attributes whose key the client did not send are left out of the new list.
        dbEntity.setAttributes(attributes);
    }

    /**
     * Copies the client's fields onto the stored attribute and recurses for children.
     * encryptAttribute runs on the client attribute before its value is copied, so a masked
     * attribute gets whatever value encryptAttribute leaves behind. The blob is copied only when
     * the client sent one.
     */
    private void updateEntityAttributes(RequestProfileEntityAttribute dbAttr, RequestProfileEntityAttribute clientAttr){
        List<RequestProfileEntityAttribute> childAttributes =new ArrayList<RequestProfileEntityAttribute>();
        boolean isUpdated = false;
        dbAttr.setName(clientAttr.getName());
        dbAttr.setMasked(clientAttr.isMasked());
        if(clientAttr.isMasked())
            RequestProfileUtil.getInstance().encryptAttribute(clientAttr);
        dbAttr.setValue(clientAttr.getValue());
        if(clientAttr.getEntityFieldValueBlob() != null)
            dbAttr.setEntityFieldValueBlob(clientAttr.getEntityFieldValueBlob());
        dbAttr.setHasChild(clientAttr.hasChild());
        dbAttr.setType(clientAttr.getType());
        // hasChild was just copied from the client, so this tests the client's flag; when it is
        // false the child list below ends up empty and all stored children are dropped.
        if(dbAttr.hasChild()){
            for(RequestProfileEntityAttribute childAttr :  clientAttr.getChildAttributes()){
                isUpdated = false;
                for(RequestProfileEntityAttribute dbchildAttr : dbAttr.getChildAttributes()){
                    if(dbchildAttr.getKey().equals(childAttr.getKey())){
                        // Matched children go through the same method, so nested levels at any
                        // depth are merged alike.
                        updateEntityAttributes(dbchildAttr , childAttr);
                        childAttributes.add(dbchildAttr);
                        isUpdated = true;
                        break;
                    }
                }
                if(!isUpdated){
                    // A new child is attached to the stored parent, not the client's copy, so it
                    // joins the persisted graph.
                    childAttr.setParentEntityAttribute(dbAttr);
                    if(childAttr.isMasked())
                        RequestProfileUtil.getInstance().encryptAttribute(childAttr);
                    childAttributes.add(childAttr);
                    isUpdated = true;
                }
            }
        }
        dbAttr.setChildAttributes(childAttributes);
    }

    // Touches the profile's relationships so they are loaded before the update
    private void populateReqProfileData(RequestProfile requestProfile){
        List<RequestProfileEntity> entities = requestProfile.getEntities();
        int size = entities.size();
        List<RequestProfileEntityAttribute> entityAttributes;
        List<RequestProfileEntityAttribute> childAttributes;
        if(entities != null || size > 0){
            for(RequestProfileEntity entity : entities){
                entityAttributes = entity.getAttributes();
                if(entityAttributes!=null || entityAttributes.size()>0){
                    for(RequestProfileEntityAttribute attribute : entityAttributes){
                        if(attribute.hasChild()){
                            childAttributes = attribute.getChildAttributes();
                            for(RequestProfileEntityAttribute childAttr: childAttributes){
                                // The return values are discarded; only the access matters, so
                                // each entity, attribute and child back-reference is read once.
                                childAttr.getParentEntityAttribute();
                            }
                        }
                        attribute.getProfileEntity();
                    }
                }
                entity.getRequestProfile();
            }
        }
    }

}

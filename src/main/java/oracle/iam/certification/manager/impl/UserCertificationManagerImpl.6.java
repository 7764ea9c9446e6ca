package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.utils.logging.SuperLogger;

public class UserCertificationManagerImpl extends AbstractCertificationManager implements UserCertificationManager {
    private Logger logger = SuperLogger.getLogger();

    private UserCertificationDao userCertificationDao;

    private CertificationUtil certificationUtil;

    /**
     * Assigns phase-two review for one entity type. Listed certifiers get tasks for their
     * entities. Orphan roles and accounts are auto-certified. Orphan entitlements go to
     * application instance certifiers first, and whatever is left is auto-certified.
     * Auto-certified entities are appended to skipPhase2HistoryUpdateEntities for the caller.
     */
    private void createP2PRTask(EntityType entityType, List<Long> certifierIds, IdentityCertification certification,
            List<CertificationEntity> skipPhase2HistoryUpdateEntities,
            List<Long> assignedEntityIds) {
        Integer phaseTwoReviewerType = certification.getConfiguration().getPhaseTwoReviewerType();

        logger.info("Phase 2 Reviewer Type " +  phaseTwoReviewerType + " for certification : " + certification.getId());
        
        // A null or empty certifier list skips straight to orphan handling.
        if (certifierIds != null && !certifierIds.isEmpty()) {
            for (Long id : certifierIds) {
                User certifier = userService.getUser(id);
                if (certifier == null) {
                    // An unknown certifier id throws and ends this run for every certifier not yet
                    // processed. Tasks already created for earlier certifiers in this call were
                    // created before the throw.
                    throw new InvalidArgumentException(User.class, id, certification.getName(), certification.getId());
                }

                // Only phase-one entities assigned to this certifier as a user reviewer are picked
                // up.
                List<CertificationEntity> entities = userCertificationDao.getPhase2EntitiesByCertifier(certification.getId(), id, entityType, STATE_PHASE_1, CertificationConstants.ReviewerType.USER.getKey());
                if (entities != null && !entities.isEmpty()) {
                    List<Long> iamUserIds = new ArrayList<>();
                    // iamUserIds is filled in step with p2prItems, so iamUserIds.get(i) belongs to
                    // p2prItems.get(i). The self-certification check below depends on that
                    // pairing.
                    List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entities, certifier, iamUserIds, assignedEntityIds);
                    List<Long> entityIds = new ArrayList<>();

                    Set<Integer> itemsToRemove = new HashSet<>();

                    for (int i = 0; i < p2prItems.size(); i++) {
                        CertificationTaskAction a = p2prItems.get(i);
                        // An item whose owning user is the certifier is moved to an alternate
                        // reviewer. Each such item gets its own single-item task, so three
                        // self-owned items make three separate tasks for the alternate.
                        if (certification.getConfiguration().isDisallowSelfCertification() && id.equals(iamUserIds.get(i))) {
                            User alternateCertifier = certificationUtil.findAlternateReviewerToAvoidSelfCertification(certifier, certification.getConfiguration(), certification.getName());
                            logger.log(Level.FINE, "self-certification detected: certifier = " + id + "; alternate certifier = " + alternateCertifier.getId());                            
                            List<CertificationTaskAction> alternateP2prItems = new ArrayList<>();
                            alternateP2prItems.add(a);                            
                            String alternateTaskUid = certificationTaskManager.createTask(alternateP2prItems, entityType, alternateCertifier, certification);
                            List<Long> alternateEntityIds = new ArrayList<>();
                            alternateEntityIds.add(a.getEntityId());
                            userCertificationDao.updateEntityDecisionTables(alternateEntityIds, entityType, null, alternateCertifier.getId(), alternateTaskUid);
                            itemsToRemove.add(i);
                        } else {
                            entityIds.add(a.getEntityId());
                        }
                    }

                    // The list is rebuilt rather than trimmed in place. Removing by index inside
                    // the first loop would shift the indices still stored in itemsToRemove.
                    // entityIds already leaves out the moved items, so it matches the rebuilt
                    // list.
                    List<CertificationTaskAction> tmpItems = new ArrayList<>();
                    logger.log(Level.FINE, "removing tasks assigned to alternative users: " + itemsToRemove);
                    for (int i = 0; i < p2prItems.size(); i++) {
                        if (!itemsToRemove.contains(i)) {
                            tmpItems.add(p2prItems.get(i));
                        }
                    }
                    p2prItems = tmpItems;

                    // If every item went to an alternate reviewer, no task is created for the
                    // original certifier.
                    if (!p2prItems.isEmpty()) {
                        String taskUid = certificationTaskManager.createTask(p2prItems, entityType, certifier, certification);
                        userCertificationDao.updateEntityDecisionTables(entityIds, entityType, null, certifier.getId(), taskUid);
                    }
                } else {
                    logger.info("no entities for certifier:"+certifier.getName() + " certification:"+ certification.getName());
                }
            }
        }

        List<CertificationEntity> certEntity = null;
        if( EntityType.USER_ROLE.equals(entityType) ) {
            // Orphan roles are certified directly with no task. They are added to the skip list so
            // the caller can leave them out of the phase-two history update.
            certEntity = userCertificationDao.getOrphanRoles(certification.getId(), STATE_PHASE_1, phaseTwoReviewerType);
            if( certEntity != null && !certEntity.isEmpty() ) {
                List<CertificationTaskAction> items = new ArrayList<>();
                for( CertificationEntity e : certEntity ) {
                    CertificationTaskAction a = new CertificationTaskAction();
                    a.setEntityId( e.getEntityId() );
                    a.setParentEntityId(e.getParentEntityId());
                    a.setEntityType(e.getEntityType());
                    items.add(a);
                }

                List<Long> entityIds = new ArrayList<>();
                for( CertificationTaskAction a : items ){
                    entityIds.add(a.getEntityId());
                }

                logger.info("Orphan Role Entity Ids to be auto certified " + entityIds + " for certification " + certification.getId());
                userCertificationDao.certifyOrphanRoles(entityIds, certification.getId());
                skipPhase2HistoryUpdateEntities.addAll(certEntity);
            }
        } else if( EntityType.ACCOUNT.equals(entityType) ){
            // Same treatment as orphan roles, for accounts.
            certEntity = userCertificationDao.getOrphanAccounts(certification.getId(), STATE_PHASE_1, phaseTwoReviewerType);
            
            if( certEntity != null && !certEntity.isEmpty() ) {
                List<CertificationTaskAction> items = new ArrayList<>();
                for( CertificationEntity e : certEntity ) {
                    CertificationTaskAction a = new CertificationTaskAction();
                    a.setEntityId( e.getEntityId() );
                    a.setParentEntityId(e.getParentEntityId());
                    a.setEntityType(e.getEntityType());
                    items.add(a);
                }

                List<Long> entityIds = new ArrayList<>();
                for( CertificationTaskAction a : items ){
                    entityIds.add(a.getEntityId());
                }

                logger.info("Orphan Account Entity Ids to be auto certified " + entityIds + " for certification " + certification.getId());
                userCertificationDao.certifyOrphanAccounts(entityIds, certification.getId());
                skipPhase2HistoryUpdateEntities.addAll(certEntity);
            }
        } else if( EntityType.ACCOUNT_ATTRIBUTE_VALUE.equals(entityType) ){
            List<Long> appInstanceCertifiers = userCertificationDao.getAppInstanceCertifiersForOrphanEntitlements(certification.getId(), phaseTwoReviewerType);

            logger.info("Application Instance Certifiers to handle orphan entitlements " + appInstanceCertifiers + " form certification " + certification.getId());

            // A fresh list replaces the parameter. Ids gathered in this branch stay local, and the
            // caller's list is not changed. Entitlements handed to one role certifier are recorded
            // here so later certifiers skip them.
            assignedEntityIds = new ArrayList<>();

            // When phase-two reviewers are roles, the application instance certifiers are resolved
            // through getCertifier with that type. If there are none, the default application
            // instance certifiers are used instead. For any other reviewer type, the returned
            // certifiers go straight to the default-certifier routine.
            if (phaseTwoReviewerType != null && phaseTwoReviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                if( appInstanceCertifiers != null && !appInstanceCertifiers.isEmpty() ) {
                    for (Long id : appInstanceCertifiers) {
                        List<CertificationEntity> entitlementIds = userCertificationDao.getOrphanEntitlementsByCertifier(certification.getId(), id, STATE_PHASE_1, phaseTwoReviewerType, false);
                        logger.info("Orphan entitlement ids  " + entitlementIds + " for App Instance certifier " + id);
                        if( entitlementIds != null && !entitlementIds.isEmpty() ) {
                            AbstractEntity certifier = certificationUtil.getCertifier(id, phaseTwoReviewerType);

                            if (certifier == null) {
                                throw new InvalidArgumentException(Role.class, id, certification.getName(), certification.getId());
                            }

                            List<Long> iamUserIds = new ArrayList<>();
                            List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entitlementIds, certifier, iamUserIds, assignedEntityIds);
                            List<Long> entityIds = new ArrayList<>();
                            if (!p2prItems.isEmpty()) {
                                for (CertificationTaskAction a : p2prItems) {
                                    entityIds.add(a.getEntityId());
                                }
                                assignedEntityIds.addAll(entityIds);

                                String taskUid = certificationTaskManager.createTask(p2prItems, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certifier, certification);
                                logger.fine(" task uid for orphan entitlements :" + taskUid + " certificatio name:" + certification.getName());

                                userCertificationDao.updateEntityDecisionTables(entityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, certifier.getId(), taskUid);
                            }
                        }
                    }
                } else {

                    List<Long> defaultAppInstanceCertifiers = userCertificationDao.getDefaultAppInstanceCertifiersForOrphanEntitlements(certification.getId());
                    logger.info("Default Application Instance Certifier Ids : " + defaultAppInstanceCertifiers + " for certification " + certification.getId());

                    if (defaultAppInstanceCertifiers != null && defaultAppInstanceCertifiers.size() > 0) {
                        assignOrphanEntitlementsToDefaultAppInstanceCertifier(certification, defaultAppInstanceCertifiers, phaseTwoReviewerType, assignedEntityIds);
                    }
                }
            } else {
                assignOrphanEntitlementsToDefaultAppInstanceCertifier(certification, appInstanceCertifiers, phaseTwoReviewerType, assignedEntityIds);
            }

            // This runs after the certifier passes. Entitlements still without an application
            // instance certifier are auto-certified rather than assigned.
            List<CertificationEntity> entitlementIds = userCertificationDao.getOrphanEntitlementsForNoCertifierForAppInstance(certification.getId(), STATE_PHASE_1, phaseTwoReviewerType);

            if( entitlementIds != null && !entitlementIds.isEmpty() ) {
                List<CertificationTaskAction> items = new ArrayList<>();
                for( CertificationEntity e : entitlementIds ) {
                    CertificationTaskAction a = new CertificationTaskAction();
                    a.setEntityId( e.getEntityId() );
                    a.setParentEntityId(e.getParentEntityId());
                    a.setEntityType(e.getEntityType());
                    items.add(a);
                }

                List<Long> entityIds = new ArrayList<>();
                for( CertificationTaskAction a : items ){
                    entityIds.add(a.getEntityId());
                }

                logger.info("Orphan Entitlement Entity Ids to be auto certified " + entityIds + " for certification " + certification.getId());
                userCertificationDao.certifyOrphanEntitlements(entityIds, certification.getId());
                skipPhase2HistoryUpdateEntities.addAll(entitlementIds);
            }
        }
    }

    /**
     * Assigns orphan entitlements to each listed certifier, looked up as a user. Self-owned items
     * are moved to an alternate reviewer in the same way as in createP2PRTask. A null or empty
     * certifier list only logs.
     */
    private void assignOrphanEntitlementsToDefaultAppInstanceCertifier(IdentityCertification certification,
            List<Long> appInstanceCertifiers, Integer phaseTwoReviewerType, List<Long> assignedEntityIds) {

        logger.info("Default Application Instance certifier ids " + appInstanceCertifiers + " for certification " + certification.getId());
        if( appInstanceCertifiers != null && !appInstanceCertifiers.isEmpty() ) {
            for (Long id : appInstanceCertifiers) {
                // The last argument is true here, while the role-reviewer path passes false.
                List<CertificationEntity> entitlementIds = userCertificationDao.getOrphanEntitlementsByCertifier(certification.getId(), id, STATE_PHASE_1, phaseTwoReviewerType, true);
                logger.info("Orphan entitlement ids " + entitlementIds + " for default app instance certifier " + id);
                if( entitlementIds != null && !entitlementIds.isEmpty() ) {
                    User certifier = userService.getUser(id);
                    // A certifier id with entitlements but no user throws, and the rest of the
                    // list is not processed.
                    if (certifier == null) {
                        throw new InvalidArgumentException(User.class, id, certification.getName(), certification.getId());
                    }

                    List<Long> iamUserIds = new ArrayList<>();
                    List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entitlementIds, certifier, iamUserIds, assignedEntityIds);
                    List<Long> entityIds = new ArrayList<>();
                    
                    Set<Integer> itemsToRemove = new HashSet<>();
                    
                    for (int i = 0; i < p2prItems.size(); i++) {
                        CertificationTaskAction a = p2prItems.get(i);
                        // iamUserIds.get(i) lines up with p2prItems.get(i), because
                        // createP2PRTaskItems appends to both together.
                        if (certification.getConfiguration().isDisallowSelfCertification() && id.equals(iamUserIds.get(i))) {
                            User alternateCertifier = certificationUtil.findAlternateReviewerToAvoidSelfCertification(certifier, certification.getConfiguration(), certification.getName());                            
                            logger.log(Level.FINE, "self-certification detected: certifier = " + id + "; alternate certifier = " + alternateCertifier.getId());
                            List<CertificationTaskAction> alternateP2prItems = new ArrayList<>();
                            alternateP2prItems.add(a);
                            String alternateTaskUid = certificationTaskManager.createTask(alternateP2prItems, EntityType.ACCOUNT_ATTRIBUTE_VALUE, alternateCertifier, certification);
                            List<Long> alternateEntityIds = new ArrayList<>();                            
                            alternateEntityIds.add(a.getEntityId());                            
                            userCertificationDao.updateEntityDecisionTables(alternateEntityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, alternateCertifier.getId(), alternateTaskUid);
                            itemsToRemove.add(i);
                        } else {
                            entityIds.add(a.getEntityId());
                        }
                    }

                    // The list is rebuilt to drop the items handed to alternates without
                    // disturbing the stored indices.
                    List<CertificationTaskAction> tmpItems = new ArrayList<>();
                    logger.log(Level.FINE, "removing tasks assigned to alternative users: " + itemsToRemove);
                    for (int i = 0; i < p2prItems.size(); i++) {
                        if (!itemsToRemove.contains(i)) {
                            tmpItems.add(p2prItems.get(i));
                        }
                    }
                    p2prItems = tmpItems;

                    if (!p2prItems.isEmpty()) {
                        String taskUid = certificationTaskManager.createTask(p2prItems, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certifier, certification);

                        logger.fine(" task uid for orphan entitlements :" + taskUid + " certificatio name:" + certification.getName());

                        userCertificationDao.updateEntityDecisionTables(entityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, certifier.getId(), taskUid);
                    }
                } else {
                    logger.fine(" no orphan entitlements for certifier id:"+ id + " certification name: "+ certification.getName());
                }

            }
        } else {
            logger.fine(" no orphan entitlements for certification :" + certification.getName());
        }
    }

    /**
     * Builds phase-two task items and skips entities already in ignoreEntityIds. For every item
     * added, it appends that entity's user id to iamUserIds, so the two lists keep equal length
     * and order. Skipped entities add to neither list.
     */
    private List<CertificationTaskAction> createP2PRTaskItems(List<CertificationEntity> entities,
            AbstractEntity certifier,
            List<Long> iamUserIds,
            List<Long> ignoreEntityIds) {
        List<CertificationTaskAction> items = new ArrayList<>();
        for( CertificationEntity e : entities ) {
            // entities already assigned elsewhere are skipped
            if( !ignoreEntityIds.contains(e.getEntityId())) {
                CertificationTaskAction a = new CertificationTaskAction();
                a.setEntityId(e.getEntityId());
                a.setEntityType(e.getEntityType());
                a.setParentEntityId(e.getParentEntityId());
                a.setParentEntityType(e.getParentEntityType());
                a.setReviewerId(certifier.getId());
                a.setReviewerType(1);
                // Every item is marked for phase two, whatever state the source entity was read
                // in.
                a.setPhase(STATE_PHASE_2);
                iamUserIds.add(e.getIamUserId());
                items.add(a);
            }
        }

        return items;
    }


    /**
     * Creates one verification task per phase-two task that has delegated line items. It throws if
     * no such task exists.
     */
    @Override
    public void createP2VerificationTasks(IdentityCertification certification) {
        List<CertificationTaskInfo> p2prTasksWithDelegatdItems = certificationTaskManager.getTasksWithItemStatus(certification.getId(), STATE_PHASE_2, LINE_ITEM_DELEGATED);

        if (p2prTasksWithDelegatdItems == null || p2prTasksWithDelegatdItems.isEmpty()) {
            throw new CertificationIllegalStateException("IAM-8010031", new String[] {certification.getName(), String.valueOf(certification.getId())});
        }     
        
        for (CertificationTaskInfo task : p2prTasksWithDelegatdItems) {
            
            // A task whose reviewer cannot be resolved is logged and skipped. The remaining tasks
            // are still processed.
            AbstractEntity reviewer = certificationUtil.getCertifier(task.getReviewerId(), task.getReviewerType());
            
            if (reviewer == null) {
                logger.severe(" user/role entity not found,  id:"+task.getReviewerId()+" for task:"+ task.getUid());
                continue;
            }

            List<CertificationTaskAction> delegatedTaskActions = certificationTaskManager.getTaskActions(task.getUid(), LINE_ITEM_DELEGATED);
            Set<Long> delegatedEntityIds = new HashSet<>();

            for( CertificationTaskAction delegatedLineItem : delegatedTaskActions ){
                delegatedEntityIds.add(delegatedLineItem.getEntityId());
            }

            List<CertificationTaskAction> taskActions = new ArrayList<>();

            // The verification task combines two sets of actions. The first is the
            // phase-two-delegate actions for the delegated entities, fetched with the entity type
            // of the first delegated item. The second is the task's own verifiable actions.
            taskActions.addAll( certificationTaskManager.getTaskActions(delegatedEntityIds, delegatedTaskActions.get(0).getEntityType(), STATE_PHASE_2_D, 2) );
            taskActions.addAll( certificationTaskManager.getVerifiableTaskActionsByTaskUid(task.getUid()) );
            
            if (taskActions != null && !taskActions.isEmpty()) {
                String taskName = certification.getName();
                
                // The task title is preferred. On a workflow error the certification name is kept
                // as the title.
                try {
                    taskName = certificationTaskService.getTaskTitle(task.getUid());
                } catch (CertificationWorkflowException ex) {}
                
                Set<CertificationEntity> taksEntitiesToUpdate = new HashSet<>();

                List<CertificationTaskAction> p2vTaskItems = createP2vTaskItems(taskActions);
                //create task
                String p2vTaskUid = certificationTaskManager.createTask(p2vTaskItems, taskName, null, reviewer, certification);
                
                // Each entity in the new task records its last action, the reviewer and the new
                // task uid. All are written in one batch below.
                for (CertificationTaskAction a : p2vTaskItems) {
                    CertificationEntity ce = new CertificationEntity();
                    ce.setEntityId(a.getEntityId());
                    ce.setEntityType(a.getEntityType());
                    ce.setLastAction(a.getAction());
                    ce.setLastReviewerId(reviewer.getId());
                    ce.setLastReviewerTaskUid(p2vTaskUid);
                    taksEntitiesToUpdate.add(ce);
                }

                userCertificationDao.updateDecisionTables(taksEntitiesToUpdate);

                logger.fine(" created p2v task with uid:"+p2vTaskUid+" for certification :"+ certification.getName());
            } else {
                logger.warning(" no delegated item found within task :"+ task.getUid()+" certification name:"+ certification.getName());
            }

        }
    }

    /**
     * Endpoints with a null or empty UDF map are skipped. The endpoints list itself must not be
     * null.
     */
    @Override
    public void insertUserCertAppInstUDFs(List<IDCEndPoint> endpoints) {
        for (IDCEndPoint endpoint : endpoints) {
            if ((endpoint.getUdfMap() != null) && (endpoint.getUdfMap().size() > 0))
                idcCatalogUDFDao.insertCatalogUDFs(endpoint.getId(), EntityType.APPLICATION_INSTANCE,endpoint.getUdfMap());
        }
    }

    /**
     * Groups the actions by entity type and makes one DAO update per type. For example, actions of
     * types A, A, B produce two calls, with two ids for A and one for B. The calls follow HashMap
     * order, which is not fixed.
     */
    private void updateEntityDecisionTables(List<CertificationTaskAction> actions, Integer action, Long reviewerId, String taskUid) {
        Map<EntityType, List<Long>> entityTypeMap = new HashMap<>();
        
        for (CertificationTaskAction a : actions) {
            List<Long> entityIds = entityTypeMap.get(a.getEntityType());

            if( entityIds == null ){
                entityIds = new ArrayList<>();
                entityTypeMap.put(a.getEntityType(), entityIds);
            }

            entityIds.add(a.getEntityId());
        }

        for( Map.Entry<EntityType, List<Long>> e : entityTypeMap.entrySet() ){
            userCertificationDao.updateEntityDecisionTables(e.getValue(), e.getKey(), action, reviewerId, taskUid);
        }
    }
}

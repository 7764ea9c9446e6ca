/*
 * Declares the shared state of one certification creation run: progress messages, reviewer-to-user
 * assignments, and lookup maps of roles, applications, organizations and managers. It also holds
 * the batches of user ids, plus the commonj WorkManager, WorkItem lists and semaphores of the
 * BATCH and HELPER workers. Creation code fills and reads this state through mostly paired setters
 * and getters, so an implementation decides what each getter returns before its setter has been
 * called.
 */
package oracle.iam.certification.vo;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import javax.naming.NamingException;
import oracle.iam.scheduler.vo.TaskSupport;
import commonj.work.WorkItem;
import commonj.work.WorkManager;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;

/**
 * CertificationCreationContext.
 */
public interface CertificationCreationContext {

    /** The two pools of workers that a certification creation waits on. */
    enum SemaphoreType {
        BATCH,
        HELPER
    }

    /** A reviewer and the ids of the certification users that go to that reviewer. */
    interface ReviewerWrapper {

        User getReviewer();

        /**
         * Ids of the certification users routed to this reviewer, returned as a Set, so each id
         * appears in it at most once.
         */
        Set<Long> getIDCUserIds();

        void addIDCUserId(Long id);
    }


    boolean isMessageListEmpty();

    void addMessage(String msg);

    String getMessagesAsString(String header);

    List<String> getMessages();

    void setCertificationCreationTask(TaskSupport taskObj);

    TaskSupport getCertificationCreationTask();

    /**
     * The map is keyed by User objects, so lookups in it depend on how User defines equals and
     * hashCode.
     */
    void setReviewerToUsersMap(Map<User, Set<Long>> reviewerToUsersMap);

    Map<User, Set<Long>> getReviewerToUsersMap();

    Set<Long> getIDCUserIdsByReviewerUser(User u);

    /**
     * Declared to throw NamingException, so every caller has to catch or pass on a failed naming
     * lookup of the work manager.
     */
    WorkManager getWorkManager() throws NamingException;

    IDCConfiguration getIDCConfiguration();

    void setIDCConfiguration(IDCConfiguration configuration);

    String getCertificationName();

    void setCertificationName(String certificationName);

    int addToTotalIDCCount(int delta);

    int getTotalIDCCount();

    List<Long> setCertifiableResourceTypeIds( List<Long> certifiableResourceTypeIds);

    List<Long> getCertifiableResourceTypeIds();

    Map<Long, String> getCatMap();

    void setCatMap(Map<Long, String> catMap);

    void setIdentityCertification(IdentityCertification idc);

    IdentityCertification getIdentityCertification();

    void setPreviousCertifications( List<IdentityCertification> previousCertifications);

    List<IdentityCertification> getPreviousCertifications();

    Map<Long, Role> getRoleMap();

    Map<Long, String> getAppIdResourceNameMap();

    Map<Long, String> getOrganizationIdNameMap();

    Map<Long, String> getManagerIdUsernameMap();

    AbstractEntity getCertifier();

    void setCertifier(AbstractEntity certifier);

    /**
     * Holds commonj WorkItem handles of scheduled work; clearBatchWorkerWorkItems empties the
     * batch list, while the helper list has no clear method in this interface.
     */
    List<WorkItem> getBatchWorkerWorkItems();

    void clearBatchWorkerWorkItems();

    Object getCertificationHelper();

    void setCertificationHelper(Object certificationHelper);

    List<WorkItem> getWorkItemsHelper();

    void setRollbackRequired(Boolean rollbackRequired);

    Boolean isRollbackRequired();

    /**
     * A Semaphore blocks acquire while no permits remain, and release returns a permit, so the
     * permit count given at construction caps how many holders proceed together.
     */
    void setBatchWorkerSemaphore(Semaphore batchWorkerSemaphore);

    void setHelperWorkerSemaphore(Semaphore helperWorkerSemaphore);

    Semaphore getBatchWorkerSemaphore();

    Semaphore getHelperWorkerSemaphore();

    /**
     * The inner counts are AtomicInteger, whose increments are atomic, so several worker threads
     * can raise them without a lock; the outer Map type itself gives no such guarantee.
     */
    Map<Long, Map<Long, AtomicInteger>> getReviewerToPersistedUserCountMap();

    void setStopWatches(MTSRMStopWatches stopWatches);

    MTSRMStopWatches getStopWatches();

    Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> getAttributeValueEndPointUsersMap();

    void setUserIds(Set<Long> userIds);

    Set<Long> getUserIds();

    List<Long> getCertifiableAppInstanceIds();

    List<Long> getCertificationIds();

    void setCertificationIndex(int v);

    int getCertificationIndex();

    String getCertTaskUID();

    void setBatchesProcessed(int batchesProcessed);

    Map<Long, IDCUser> getNewUsersMapForEntitlementCertification();

    void setCustomAccessReviewerMap(Map<String, Set<Long>> tmpMap);

    Map<String, Set<Long>> getCustomAccessReviewerMap();

    String getCustomAccessReviewerMapName();

    Set<Long> getUserIdsForAlternateReviewer();

    void setUserIdsForAlternateReviewer(Set<Long> userIds);

    Long getAlternateReviewerId();

    Map<Long, Set<Long>> getDefaultReviewerIdUsersMap();

    boolean isIncludeAccessPolicyGrants();

    ReviewerWrapper getWrapperByUserId(Long id);

    void setCertTaskUID(String uid);

    void setCustomAccessReviewerMapName(String tmpMapName);

    void setAlternateReviewerId(Long alternateReviewer);

    void setDefaultReviewerIdUsersMap(Map<Long, Set<Long>> defaultReviewerIdUsersMap);

    void setIncludeAccessPolicyGrants(boolean includeAccessPolicyGrants);

    void setAppIdResourceNameMap(Map<Long, String> appIdResourceNameMap);

    /**
     * Each batch is a List of user ids and getBatches returns a List of them; setBatchesProcessed
     * and getBatchesProcessed keep a separate processed count.
     */
    void addBatch(List<Long> batch);

    List<List<Long>> getBatches();

    void setReviewerToPersistedUserCountMap( Map<Long, Map<Long, AtomicInteger>> reviewerToPersistedUserCountMap);

    void setAttributeValueEndPointUsersMap( Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> attributeValueEndPointUsersMap);

    int getBatchesProcessed();

    void setNewUsersMapForEntitlementCertification(Map<Long, IDCUser> newUsersMapForEntitlementCertification);
}

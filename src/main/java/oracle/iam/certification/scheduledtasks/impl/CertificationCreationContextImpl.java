/*
 * Holds the shared state of one certification creation run: the run's configuration, reviewer
 * assignments, lookup caches, batches of IDs, pending work items, semaphores and counters. Almost
 * every member is a plain accessor over one field. The only logic is in setReviewerToUsersMap,
 * which builds a per-user index of reviewer wrappers that getWrapperByUserId and
 * getIDCUserIdsByReviewerUser then read, so that setter must run before those lookups can find
 * anything. Many collections are concurrent types, so several threads can read and update them
 * through the shared getters, while others are plain lists, maps and sets.
 */
package oracle.iam.certification.scheduledtasks.impl;

import commonj.work.WorkItem;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.NamingException;

import oracle.iam.certification.manager.CertificationWorkManager;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.scheduler.vo.TaskSupport;

public class CertificationCreationContextImpl implements
        CertificationCreationContext {

    /**
     * Plain LinkedList that collects messages in insertion order; getMessagesAsString and
     * getMessages both read this same instance.
     */
    List<String> messageList = new LinkedList<String>();
    /**
     * Copy-on-write list that callers fill through the getter; each add copies the backing array,
     * which suits a list that is read far more often than it is written.
     */
    List<Long> certifiableAppInstanceIds = new CopyOnWriteArrayList<Long>();

    private TaskSupport certificationCreationTask;

    private IDCConfiguration configuration;

    private String certName;

    private AbstractEntity certifier;

    private List<Long> certifiableResourceTypeIds;

    private Map<Long, String> catMap;

    private IdentityCertification idc;

    private List<IdentityCertification> previousCertifications;

    private Map<Long, String> appIdResourceNameMap = new ConcurrentHashMap<Long, String>();

    /**
     * Running total that is changed only through addToTotalIDCCount, so concurrent additions are
     * never lost.
     */
    private AtomicInteger totalIDCCount = new AtomicInteger();

    private Map<Long, String> organizationIdNameMap = new ConcurrentHashMap<Long, String>();

    private Map<Long, String> managerIdUsernameMap = new ConcurrentHashMap<Long, String>();

    private Map<Long, Role> roleMap = new ConcurrentHashMap<Long, Role>();

    /**
     * Plain ArrayList of ID batches in the order addBatch received them; getBatches hands out this
     * same list.
     */
    private List<List<Long>> batchList = new ArrayList<List<Long>>();

    private Object certificationHelper = null;

    private Boolean rollbackRequired = false;

    /**
     * Replaced as a whole by setReviewerToUsersMap, which also derives userReviewerWrapMap from
     * it.
     */
    Map<User, Set<Long>> reviewerToUsersMap = new ConcurrentHashMap<User, Set<Long>>();

    /**
     * Index from user ID to the wrapper of that user's reviewer; users of one reviewer share a
     * single wrapper instance.
     */
    final Map<Long, ReviewerWrapper> userReviewerWrapMap = new ConcurrentHashMap<Long, ReviewerWrapper>();

    /**
     * Nested map of counters keyed by two IDs; the inner AtomicInteger values let counts be bumped
     * in place without replacing map entries.
     */
    private Map<Long, Map<Long, AtomicInteger>> reviewerToPersistedUserCountMap = new ConcurrentHashMap<Long, Map<Long, AtomicInteger>>();

    private MTSRMStopWatches stopWatches;

    private Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> attributeValueEndPointUsersMap = new ConcurrentHashMap<IDCEndPointAttributeValue, List<IDCEndPointUser>>();

    private Set<Long> userIds = new CopyOnWriteArraySet<Long>();

    /**
     * Volatile so that a map swapped in by the setter is seen by other threads; the default
     * HashMap itself has no synchronization.
     */
    private volatile Map<Long, IDCUser> newUsersMapForEntitlementCertification = new HashMap<Long, IDCUser>();

    /**
     * Final lists that are never replaced; getters return them directly, and the batch worker list
     * is emptied only by clearBatchWorkerWorkItems.
     */
    private final List<WorkItem> workItemsBatchWorker = new ArrayList<WorkItem>();

    private final List<WorkItem> workItemsHlpr = new ArrayList<WorkItem>();

    private Semaphore batchWorkerSemaphore;

    private Semaphore helperWorkerSemaphore;

    /**
     * Each single call on this list is synchronized, but iterating it still requires the caller to
     * hold the list's own lock.
     */
    private final List<Long> certificationIds = Collections
            .synchronizedList(new ArrayList<Long>());

    private int certificationIndex = 0;

    // unique identification of the task execution instance
    private String certTaskUID = UUID.randomUUID().toString();

    /**
     * Counter kept only through its setter and getter; nothing here increments it.
     */
    private int batchesProcessed = 0;

    private Map<String, Set<Long>> customAccessReviewerMap;
    
    private String customAccessReviewerMapName;
    
    private Long alternateReviewerId;

	private Set<Long> userIdsForAlternateReviewer;

	/**
	 * Starts as an empty plain HashMap and is replaced as a whole by its setter.
	 */
	private Map<Long, Set<Long>> defaultReviewerIdUsersMap = new HashMap<Long, Set<Long>>();

	/**
	 * Defaults to true, so access policy grants are included unless a caller turns them off.
	 */
	private boolean includeAccessPolicyGrants = true;
	


    @Override
    public boolean isMessageListEmpty() {
        return messageList.isEmpty();
    }

    @Override
    public void addMessage(String msg) {
        messageList.add(msg);
    }

    @Override
    public String getMessagesAsString(String header) {
        // A null header makes the StringBuilder constructor throw NullPointerException; an empty
        // message list returns the header alone.
        StringBuilder bldr = new StringBuilder(header);
        for (String s : messageList) {
            // Each message goes on its own line after the header, e.g. header "H" with messages
            // "a" and "b" gives "H", "a" and "b" on three lines, using the platform separator.
            bldr.append(System.getProperty("line.separator")).append(s);
        }
        return bldr.toString();
    }

    @Override
    public List<String> getMessages() {
        // Returns the live list, so changes made by the caller show up in later calls to
        // isMessageListEmpty and getMessagesAsString.
        return messageList;
    }

    @Override
    public void setCertificationCreationTask(TaskSupport taskObj) {
        this.certificationCreationTask = taskObj;
    }

    @Override
    public TaskSupport getCertificationCreationTask() {
        return this.certificationCreationTask;
    }

    @Override
    public void setReviewerToUsersMap(Map<User, Set<Long>> reviewerToUsersMap) {
        this.reviewerToUsersMap = reviewerToUsersMap;
        Set<Long> users;
        Wrapper wrap;

        // Builds one Wrapper per reviewer and points every user ID in that reviewer's set at it;
        // e.g. reviewer A with users {1, 2} and reviewer B with {3} gives 1 and 2 mapped to A's
        // wrapper and 3 to B's.
        for (Map.Entry<User, Set<Long>> entry : reviewerToUsersMap.entrySet()) {
            User reviewer = entry.getKey();
            users = entry.getValue();
            wrap = new Wrapper(reviewer);
            for (Long uid : users) {
                // A user listed under two reviewers ends up with whichever wrapper is put last;
                // entries from earlier calls are never cleared, so users absent from the new map
                // keep their old wrapper.
                this.userReviewerWrapMap.put(uid, wrap);
            }
        }
    }

    @Override
    public ReviewerWrapper getWrapperByUserId(Long id) {
        // ConcurrentHashMap rejects null keys, so a null id throws NullPointerException here
        // rather than returning null.
        if (this.userReviewerWrapMap.containsKey(id)) {
            return this.userReviewerWrapMap.get(id);
        }
        return null;
    }

    @Override
    public Map<User, Set<Long>> getReviewerToUsersMap() {
        return this.reviewerToUsersMap;
    }

    @Override
    public Set<Long> getIDCUserIdsByReviewerUser(User u) {
        // Linear scan over every user entry; because users of one reviewer share a wrapper, the
        // same wrapper may be checked several times, and the first one whose reviewer equals u
        // wins.
        for (ReviewerWrapper wrap : this.userReviewerWrapMap.values()) {
            if (wrap.getReviewer().equals(u)) {
                // Returns the wrapper's own set, which starts empty and grows only through
                // addIDCUserId, not through setReviewerToUsersMap.
                return wrap.getIDCUserIds();
            }
        }
        // Immutable empty set when no reviewer matches, so callers cannot add to it.
        return Collections.emptySet();
    }

    @Override
    public WorkManager getWorkManager() throws NamingException {
        // Obtains the work manager from CertificationWorkManager on every call and passes on any
        // NamingException it throws.
        return CertificationWorkManager.getWorkManager();
    }

    @Override
    public IDCConfiguration getIDCConfiguration() {
        return configuration;
    }

    @Override
    public void setIDCConfiguration(IDCConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String getCertificationName() {
        return certName;
    }

    @Override
    public void setCertificationName(String certificationName) {
        this.certName = certificationName;

    }

    @Override
    public int addToTotalIDCCount(int delta) {
        // Returns the total after the change; e.g. a total of 5 with delta 3 returns 8, a negative
        // delta subtracts, and overflow wraps as int arithmetic does.
        return this.totalIDCCount.addAndGet(delta);
    }

    @Override
    public int getTotalIDCCount() {

        return this.totalIDCCount.get();
    }

    @Override
    public List<Long> setCertifiableResourceTypeIds(
            List<Long> certifiableResourceTypeIds) {
        this.certifiableResourceTypeIds = certifiableResourceTypeIds;
        // Stores and returns the same list reference the caller passed in.
        return certifiableResourceTypeIds;
    }

    @Override
    public List<Long> getCertifiableResourceTypeIds() {
        return this.certifiableResourceTypeIds;

    }

    @Override
    public Map<Long, String> getCatMap() {
        return this.catMap;

    }

    @Override
    public void setCatMap(Map<Long, String> catMap) {
        this.catMap = catMap;

    }

    @Override
    public void setIdentityCertification(IdentityCertification idc) {
        this.idc = idc;

    }

    @Override
    public IdentityCertification getIdentityCertification() {
        return this.idc;
    }

    @Override
    public void setPreviousCertifications(
            List<IdentityCertification> previousCertifications) {

        this.previousCertifications = previousCertifications;

    }

    @Override
    public List<IdentityCertification> getPreviousCertifications() {
        return this.previousCertifications;
    }

    @Override
    public Map<Long, Role> getRoleMap() {
        return this.roleMap;
    }

    @Override
    public Map<Long, String> getAppIdResourceNameMap() {
        return appIdResourceNameMap;
    }

    @Override
    public void setAppIdResourceNameMap(Map<Long, String> appIdResourceNameMap) {
        this.appIdResourceNameMap = appIdResourceNameMap;
    }

    @Override
    public Map<Long, String> getOrganizationIdNameMap() {
        return this.organizationIdNameMap;
    }

    @Override
    public Map<Long, String> getManagerIdUsernameMap() {
        return this.managerIdUsernameMap;
    }

    @Override
    public void addBatch(List<Long> batch) {
        // The batch is stored by reference, so later changes to it by the caller are visible
        // through getBatches.
        this.batchList.add(batch);
    }

    @Override
    public List<List<Long>> getBatches() {
        return this.batchList;
    }

    @Override
    public AbstractEntity getCertifier() {
        return this.certifier;
    }

    @Override
    public void setCertifier(AbstractEntity certifier) {
        this.certifier = certifier;
    }

    @Override
    public List<WorkItem> getBatchWorkerWorkItems() {
        return workItemsBatchWorker;
    }

    @Override
    public void clearBatchWorkerWorkItems() {
        // Empties the shared list in place, so any caller holding it from getBatchWorkerWorkItems
        // sees it become empty.
        this.workItemsBatchWorker.clear();
    }

    @Override
    public Object getCertificationHelper() {

        return certificationHelper;
    }

    @Override
    public void setCertificationHelper(Object certificationHelper) {
        this.certificationHelper = certificationHelper;

    }

    @Override
    public List<WorkItem> getWorkItemsHelper() {
        return this.workItemsHlpr;
    }

    @Override
    public void setRollbackRequired(Boolean rollbackRequired) {

        // A null passed here is stored and later returned as is by isRollbackRequired.
        this.rollbackRequired = rollbackRequired;

    }

    @Override
    public Boolean isRollbackRequired() {
        return rollbackRequired;
    }

    @Override
    public void setBatchWorkerSemaphore(Semaphore batchWorkerSemaphore) {
        this.batchWorkerSemaphore = batchWorkerSemaphore;

    }

    @Override
    public void setHelperWorkerSemaphore(Semaphore helperWorkerSemaphore) {
        this.helperWorkerSemaphore = helperWorkerSemaphore;
    }

    @Override
    public Semaphore getBatchWorkerSemaphore() {
        return this.batchWorkerSemaphore;
    }

    @Override
    public Semaphore getHelperWorkerSemaphore() {
        return this.helperWorkerSemaphore;
    }

    @Override
    public void setReviewerToPersistedUserCountMap(
            Map<Long, Map<Long, AtomicInteger>> reviewerToPersistedUserCountMap) {
        this.reviewerToPersistedUserCountMap = reviewerToPersistedUserCountMap;

    }

    @Override
    public Map<Long, Map<Long, AtomicInteger>> getReviewerToPersistedUserCountMap() {
        return this.reviewerToPersistedUserCountMap;
    }

    @Override
    public void setStopWatches(MTSRMStopWatches stopWatches) {
        this.stopWatches = stopWatches;

    }

    @Override
    public MTSRMStopWatches getStopWatches() {
        return this.stopWatches;
    }

    @Override
    public void setAttributeValueEndPointUsersMap(
            Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> attributeValueEndPointUsersMap) {
        this.attributeValueEndPointUsersMap = attributeValueEndPointUsersMap;
    }

    @Override
    public Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> getAttributeValueEndPointUsersMap() {
        return attributeValueEndPointUsersMap;
    }

    @Override
    public void setUserIds(Set<Long> userIds) {
        this.userIds = userIds;
    }

    @Override
    public Set<Long> getUserIds() {
        return this.userIds;
    }

    @Override
    public List<Long> getCertifiableAppInstanceIds() {
        return this.certifiableAppInstanceIds;
    }

    @Override
    public List<Long> getCertificationIds() {
        return this.certificationIds;
    }

    @Override
    public void setCertificationIndex(int v) {
        this.certificationIndex = v;
    }

    @Override
    public int getCertificationIndex() {
        return this.certificationIndex;
    }

    @Override
    public void setCertTaskUID(String uid) {
        // Overrides the random UUID created when the context is built, so two contexts may end up
        // sharing one identifier.
        this.certTaskUID = uid;
    }

    @Override
    public String getCertTaskUID() {
        return this.certTaskUID;
    }

    @Override
    public void setBatchesProcessed(int batchesProcessed) {
        this.batchesProcessed = batchesProcessed;

    }

    @Override
    public int getBatchesProcessed() {
        return this.batchesProcessed;
    }

    @Override
    public void setNewUsersMapForEntitlementCertification(Map<Long, IDCUser> newUsersMapForEntitlementCertification) {
        this.newUsersMapForEntitlementCertification = newUsersMapForEntitlementCertification;
    }

    @Override
    public Map<Long, IDCUser> getNewUsersMapForEntitlementCertification() {
        return this.newUsersMapForEntitlementCertification;
    }

    /**
     * Per-reviewer holder created by setReviewerToUsersMap; its ID set is a plain HashSet that
     * begins empty.
     */
    static class Wrapper implements ReviewerWrapper {
        private Set<Long> idcUserIds = new HashSet<Long>();

        private User reviewer;

        Wrapper(User reviewer) {
            this.reviewer = reviewer;
        }

        @Override
        public User getReviewer() {
            return this.reviewer;
        }

        @Override
        public Set<Long> getIDCUserIds() {
            return this.idcUserIds;
        }

        @Override
        public void addIDCUserId(Long id) {
            // Adding an ID already in the set changes nothing, since sets hold no duplicates.
            this.idcUserIds.add(id);
        }

    }

	@Override
	public void setCustomAccessReviewerMap(Map<String, Set<Long>> tmpMap) {
		this.customAccessReviewerMap = tmpMap;
	}
	
	@Override
	public Map<String, Set<Long>> getCustomAccessReviewerMap() {	
		return this.customAccessReviewerMap;
	}
	
	@Override
	public void setCustomAccessReviewerMapName(String tmpMapName) {
		this.customAccessReviewerMapName = tmpMapName;
	}
	
	@Override
	public String getCustomAccessReviewerMapName() {
		return this.customAccessReviewerMapName;
	}

	@Override
	public Set<Long> getUserIdsForAlternateReviewer() {
		return userIdsForAlternateReviewer;
	}

	@Override
	public void setUserIdsForAlternateReviewer(Set<Long> userIds) {
		this.userIdsForAlternateReviewer = userIds;
	}

	@Override
	public Long getAlternateReviewerId() {
		return alternateReviewerId;
	}

	@Override
	public void setAlternateReviewerId(Long alternateReviewer) {
		this.alternateReviewerId = alternateReviewer;

	}

	@Override
	public void setDefaultReviewerIdUsersMap(Map<Long, Set<Long>> defaultReviewerIdUsersMap) {
		this.defaultReviewerIdUsersMap = defaultReviewerIdUsersMap;
		
	}

	@Override
	public Map<Long, Set<Long>> getDefaultReviewerIdUsersMap() {
		return this.defaultReviewerIdUsersMap;
	}


    @Override
    public void setIncludeAccessPolicyGrants(boolean includeAccessPolicyGrants) {
		this.includeAccessPolicyGrants = includeAccessPolicyGrants;
	}

	@Override
	public boolean isIncludeAccessPolicyGrants() {
		return this.includeAccessPolicyGrants;
	}
}

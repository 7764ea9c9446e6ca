package oracle.iam.certification.manager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RolePolicyAssociation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Core certification service: life cycle, statistics, history, last decisions and snapshot data
 * shared by all certification types.
 */
public interface IDCManager {

	/**
	 * Counts the roles of one user in a certification, with filter values held in a map.
	 */
	public Long getUserRoleCount(Long certificationId, Long userId, Map<String, Object> filterValues);

	/**
	 * Prepares a new certification and throws InvalidArgumentException when the input is rejected.
	 */
	public void initializeCertification(IdentityCertification ic) throws InvalidArgumentException;

	public UserCertificationStats getUserCertificationStats(long certificationId, String identityType);

	public RoleCertificationStats getRoleCertificationStats(long certificationId, String identityType);
	
	public AppInstCertificationStats getAppInstCertificationStats(long certificationId, String label);

	public EntitlementCertificationStats getEntitlementCertificationStats(long certificationId, String searchBy);
	
	/**
	 * retrieves the certification configuration for the given certification Id. 
	 */
	public IDCConfiguration getCertificationConfiguration(Long certificationId);

	/**
	 * Searches certifications with the criteria together with a sent filter and extra filter
	 * values; countCertifications takes only the criteria, so the two can give different totals.
	 */
	public List<CertificationInstance> findCertifications(
			SearchCriteria searchCriteria, Set<String> sentFilter, Map<String, Object> filterValues) ;
	
	public long countCertifications(SearchCriteria searchCriteria);
	
	/**
	 * Loads a certification by id and throws InvalidArgumentException when the id is not accepted.
	 */
	public IdentityCertification getCertification(final Long certId) throws InvalidArgumentException ;

	/**
	 * Like getCertification, but the certification must also be active; any other state throws
	 * CertificationIllegalStateException.
	 */
	public IdentityCertification getActiveCertification(final Long certId) throws InvalidArgumentException, CertificationIllegalStateException;

	public void updateCertification(final IdentityCertification certification);
	
	/**
	 * Takes a primitive id, so unlike getCertification it cannot be given null.
	 */
	public IdentityCertification loadCertification(final long certId);
	
	/**
	 * Completes the certification and returns its state after completion; canBeCompleted is the
	 * check to call first.
	 */
	public IdentityCertification completeCertification(final Long certId);
	
	public boolean canBeCompleted(final Long certId);

	/**
	 * Saves the certification together with its update statistics.
	 */
	public void updateCertificationUpdateStats(IdentityCertification certification);
	
	/**
	 * Retrieves a number of records from the database. Results from the query will be exposed as an
	 * <tt>java.util.List<IDCUserRole></tt>. The <tt>SizeLimit</tt> attribute of the <tt>PaginationContext</tt>
	 * can be used to page a number of records that exceed the global size limit.</br>
	 * These records are fetched per batch. The batch size is determined by the <tt>SizeLimit</tt> attribute.
	 *<pre>{@code
	 *   List<IDCUserRole> members = certificationManager.loadBatchUserRoles(paginationCtx, filter);
	 *   while (members != null && !members.isEmpty()) {
	 *       //process batch
	 *       ...
	 *       alreadyLoaded = paginationCtx.getSizeLimit() * paginationCtx.getPageNumber();
	 *       filter = setFilter(id, alreadyLoaded);
	 *       members = certificationManager.loadBatchUserRoles(paginationCtx, filter);
	 *   }
	 *}</pre>
	 * @param paginationContext information about offset and size limit
	 * @param filter optional filter to apply
	 * @return the list of records
	 */
	public List<IDCUserRole> loadBatchUserRoles(PaginationContext paginationContext,Map<String, Object> filter);
	
	/**
	 * Returns the identity of the current caller as a String.
	 */
	public String whoami();

	/**
	 * @param userId
	 * @param applicationInstanceID -- Optional limit to the certification for the specified Application Instance.
	 * @param maxCount specify arbitrary cut-off if more than one
	 * @param date the date before which the certification must have been done; can be null
	 * @return list of previous certifications
	 */
	public List<IdentityCertification> getPreviousCertifications(Long userId, Long applicationInstanceID, Integer maxCount, Date date);
	
	/**
	 * Finds certifications by status, user and application.
	 */
	public List<IdentityCertification> getCertifications(int status, Long userID, Long appID);

	public void deleteCertification(IdentityCertification certification);

	/**
	 * Rolls back a purge of one certification and returns a Long result.
	 */
	public Long rollbackPurgeCertificationById(Long certificationID);

	/**
	 * Stores the task id for one certification mode; getCertificationTaskUID reads it back with
	 * the same id and mode.
	 */
	public void updateCertificationTaskUID(Long certificationID, String taskID, int certificationmode);

	public String getCertificationTaskUID(Long certificationID, int certificationMode);

	/**
	 * Reads back the stored records that match the decisions given.
	 */
	public List<LastCertDecision> readDecisions(List<LastCertDecision> decisions);

	public List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> userKeys);

	/**
	 * Updates last decisions that already exist; insertDecisions adds new ones, so the caller
	 * picks the call that fits each row.
	 */
	public void updateDecisions(List<LastCertDecision> decisions);
	
	public void insertDecisions(List<LastCertDecision> decisions);

	/**
	 * Builds the accounts of one user across the given certifications; loadCertifiedOnly limits
	 * this to certified items.
	 */
	public List<IDCAccount> loadCumulativeAccountsFromCertificationsByIamUserId(Long iamUserId, List<IdentityCertification> certifications, boolean loadCertifiedOnly);

	/**
	 * Loads the full detail of a cumulative account; forceReload asks for a fresh load even when
	 * detail is already held.
	 */
	public void loadAccountDetailsComplete(IDCAccount cumulativeAccount, boolean forceReload);

	/**
	 * Updates the remediation details of the certification.
	 * @param certification
	 */
	public void updateCertificationRemediationDetails(IdentityCertification certification);

	
	/**
	 * Lists the accounts of one user within one certification.
	 */
	public List<IDCAccount> getIDCAccountsByUser(
			Long userId, Long certId);
	
	/**
	 * Lists the accounts on one end point within one certification.
	 */
	public List<IDCAccount> getIDCAccountsByEndPoint(
			Long entityId, Long certId);

	/**
	 * Pages through the end points of a certification, using map filters.
	 */
	public List<IDCEndPoint> getBatchIDCEndPointsByCertification(Long certId,
			PaginationContext paginationContext, Map<String, Object> filterValues);

	/**
	 * Returns the history for one reviewee in a certification, selected by type and id.
	 */
	public List<CertificationHistory> getCertificationHistory(Long certificationId, CertificationConstants.EntityType revieweeType,
            Long revieweeId, Long userId);

	public List<CertificationHistory> getCertificationHistoryForRole(String roleKey, SearchCriteria searchCriteria);
	
	/**
	 * Two lookups of a user in a certification: the second names its argument as an IAM user id,
	 * so the two take different kinds of id.
	 */
	public IDCUser getIDCUserByCertification(Long certId, Long userId);
	
	public IDCUser getIDCUserByCertificationAndIAMUserId(Long certId, Long userId);

	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(
			Long certId, PaginationContext paginationContext,
			Map<String, Object> filterValues);

	/**
	 * Attaches a remediation request key to a certification user-role item; RemediationManager
	 * declares the same three methods.
	 */
	public void updateRemediatonRequestForCertUserRole(Long certUserRoleId, Long roleId, Long certId, String requestKey);
	
	public void updateRemediatonRequestForCertUserAccount(Long certUserRoleId, Long roleId, Long certId, String requestKey);
	
	public void updateRemediatonRequestForCertUserAcctAttr(Long certId, Long accountId, Long attributeId, Long userId, String remediationRequestId);

	/**
	 * Loads an attribute value together with its revoked users.
	 */
	public IDCEndPointAttributeValue loadAttributeValueWithRevokedUsers(Long attrValueKey, Long requested);
	
	/**
	 * Returns the ids of the attribute values in a certification that have the given certified
	 * status.
	 */
	public List<Long> getEndpointAttrValueIdsByCertifiedStatus(Long certId, Integer certifiedStatus);
	
	public List<IDCUser> getIDCUsersWithAccountRevokes(Long certificationId);
	
	public List<IDCAccount> loadUserAccountsWithRevokes(Long userId,Long certId);
	
	public List<IDCUser> getIDCUsersByUserRoleStatus(Long certId, Integer userRoleStatus);
	
    /**
     * Finds the assignment key for a user and value within a certification;
     * getEntAssignmentKeyByUserIdAttrValId does the same lookup without a certification.
     */
    public Long getEntitlementAssignmentKey(Long userKey, Long valueKey, Long certKey);
    /**
     * Stores the remediation request key on one end-point user row, found by end point, value,
     * user and certification.
     */
    public void updateEndPointUserRemediationRequest(String requestKey, Long endPointKey, Long attrValKey, Long userKey,
            Long certKey);
    
	/**
	 * Takes a primitive key, so null cannot be passed.
	 */
	public List<IDCEndPointAttributeValue> getIDCEndPointAttributeValues(long certKey);

	public Long getEntAssignmentKeyByUserIdAttrValId(Long revokeUserId, Long attrValId);
	
	/**
	 * This method will return the udf data for a specified entity.
	 * @param entityId Entity for which UDF data needs to be fetched
	 * @param entityType Type of entity
	 * @return Map<String, Object>
	 * 
	 */
	public Map<String, Object> getEntityUDFData(Long entityId, CertificationConstants.EntityType entityType);

	/**
	 * This method will insert into the db the endPoints
	 * 
	 * @param accounts - to be persisted
	 */
	public void insertIDCEndPoints(List<IDCEndPoint> accounts);

	/**
	 * Looks up end points by name, as the counterpart of insertIDCEndPoints.
	 */
	public List<IDCEndPoint> getIDCEndPoints(List<String> endPointNames);

	/**
	 * Retrieves the resource types of the application instances.
	 * @return a Map of appId (key) and resource type (value).
	 */
	public Map<Long, String> getAppInstanceResourceTypeMap();
	
	/**
	 * Updates the app Inst Id of the accounts.
	 * 
	 * @param appInstId -- new value for appInstId
	 * @param accountId -- id of account to be updated
	 * @param certId
	 */
	public void updateAppInstanceSnapshotForIDCAccounts(Long appInstId,	Long accountId,	Long certId);
	
	/**
	 * Tells whether the user is the primary reviewer of the item; the second form limits the check
	 * to one certification phase.
	 */
	public boolean isPrimaryReviewer(Long itemId, Long userId);
	public boolean isPrimaryReviewerForPhase(Long itemId, Long userId, Integer certPhase);
	
	/**
	 * Checks and sets the id on the given certification object.
	 */
	public void checkSetCertId(IdentityCertification certification);

	/**
	 * Writes the reviewer into the decision rows of one entity for the given certification mode.
	 */
	public void updateReviewerInDecisionTables(Long reviewerId, int certificationMode, String entityType, Long entityId);
	/** 
	 * To get udf of certn entity for specified entities based on entity type and set of entity udf keys.
	 * @param ldapType
	 * @param userIds
	 */
	public Map<Long, Map<String, Object>> getEntityUDFMapByEntityDefnKeys(CertificationConstants.EntityType ldapType, Set<Long> userIds);

	/** 
	 * This method returns list of cert id when statistics of these certification are not computed.
	 */
	public List<Long> findCertificationsWithoutStatistics();

	/**
	 * This method computes certification summary.
	 * @param certId
	 */
	public void initializeCertificationStatistics(Long certId);

	/**
	 * To get list of policy associated with role.
	 * @param role
	 */
	public Map<Long, RolePolicyAssociation> getRolePolicyAssociations(Role role);

	/** 
	 * returns a map of attribute definition keys and last decisions 
	 * for the specified role and policy
	 *  
	 * @param roleDefKey
	 * @param partDefKey
	 */
	public Map<Long, Integer> getPolicyAttributesLastCertDecisionMap(Long roleDefKey, Long partDefKey);


}

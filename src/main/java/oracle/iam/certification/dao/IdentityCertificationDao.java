package oracle.iam.certification.dao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.IDCConfigurationWrapper;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.dao.DataAccessException;

/**
 * Data access contract for identity certifications and the users, accounts, account attributes,
 * roles and end points captured in them. Every method that declares DataAccessException reports
 * storage failures through Spring's unchecked data access hierarchy, so callers are not forced to
 * catch it.
 */
public interface IdentityCertificationDao {
    void delete(IdentityCertification certification) throws DataAccessException;

    /**
     * Finds all {@link IdentityCertification} for a given businessUnit.
     * 
     * @param businessUnitID
     */
    List<IdentityCertification> findByBusinessUnit(Long businessUnitID) throws DataAccessException;

    /**
     * Takes a primitive certType, so a type must always be supplied, while certifierId and buId
     * are boxed and may be passed as null.
     */
    List<IdentityCertification> findCertificationsByTypeCertifierAndBU(int certType, Long certifierId, Long buId);

    /**
     * Plural variant of findByBusinessUnit that accepts a list of business unit ids in one call.
     */
    List<IdentityCertification> findByBusinessUnits(List<Long> businessUnitID) throws DataAccessException;

    /**
     * Creates an Identity Certification
     * 
     * @param certification
     */
    IdentityCertification insertCertification(IdentityCertification certification) throws DataAccessException;

    /**
     * Read and return the {@link IdentityCertification} that matches the given id
     * 
     * @param userKey
     */
    IdentityCertification read(Long userKey) throws DataAccessException;

    /**
     * Read and return the {@link IdentityCertification} that matches the given id
     * 
     * @param certId
     */
    IdentityCertification read(String certId) throws DataAccessException;

    /**
     * @param params
     * @return the list of certifications
     */
    List<IdentityCertification> searchIdentityCertifications(Map<String, Object> params) throws DataAccessException;

    /**
     * @param searchCriteria
     * @param defaultPaginationContext
     * @return the list of certifications
     */
    List<IdentityCertification> searchIdentityCertifications(Map<String, Object> searchCriteria, PaginationContext defaultPaginationContext)
            throws DataAccessException;

    /**
     * Count the number of {@link IdentityCertification} that matches search criteria
     * 
     * @param params
     * @return the number of matching certifications
     */
    long countIdentityCertifications(Map<String, Object> params) throws DataAccessException;

    /**
     * Updates the {@link IdentityCertification} certification
     * 
     * @param certification
     */
    void update(IdentityCertification certification) throws DataAccessException;
	
	/**
	 * Writes the report record of the certification, separately from update, so callers that
	 * change reporting data must call this as well.
	 */
	void updateCertificationReportRecord(IdentityCertification idc) throws DataAccessException;

    /**
     * Returns a boxed Integer, so callers must allow for a null status before unboxing.
     */
    Integer getCertificationRemediationStatus(Long certificationId) throws DataAccessException;

    /**
     * Updates the remediation details of the certification.
     */
    void updateRemediationDetails(IdentityCertification identitycertification) throws DataAccessException;

    /**
     * Overload of update whose flag chooses whether company details are deleted as part of the
     * update.
     */
    void update(IdentityCertification certification, boolean deleteCompanyDetails) throws DataAccessException;

    /**
     * 
     * @param certificationId
     * @param taskUid
     * @param taskType
     */
    void updateCertificationTaskUID(Long certificationId, String taskUid, int taskType) throws DataAccessException;

    /**
     * Creates the supplied configuration record.
     * 
     * @param configuration
     */
    void insertConfiguration(IDCConfigurationWrapper configuration) throws DataAccessException;

    /**
     * Returns the configuration XML of the certification.
     * 
     * @param certificationId
     */
    String getConfigurationXml(Long certificationId) throws DataAccessException;

    /**
     * @param state the state in which the certification should be in order to be included.
     * @return a list of the certifications in the specified state.
     */
    List<IdentityCertification> getCertificationsInStatus(Integer state) throws DataAccessException;

    /**
     * Looks up a single certification account by its primary key.
     */
    IDCAccount getIDCAccount(Long primaryKey) throws DataAccessException;

    /**
     * Batch form of getIDCAccount that takes a list of account ids.
     */
    List<IDCAccount> getIDCAccountsByIds(List<Long> accountIds) throws DataAccessException;

    /**
     * This method returns certifications whose remediation status is <code>state</code>.
     * 
     * @param state - the remediation state
     * @return a list of all certifications that satisfy the search criteria.
     */
    List<IdentityCertification> getCertificationsByRemediationStatus(Integer state) throws DataAccessException;

    /**
     * This method returns the number of user participating in a certification who have not yet been reassigned.
     * 
     * @return the number of user participating in a certification who have not yet been reassigned.
     */
    Long getNonreassignedUserCount(Long certificationId);

    /**
     * The four overloads narrow the same lookup: optionally by status and optionally by a page
     * given through PaginationContext.
     */
    List<IDCUser> getIDCUsersByCertification(Long certificationId) throws DataAccessException;

    List<IDCUser> getIDCUsersByCertification(Long certificationId, PaginationContext paginationContext) throws DataAccessException;

    List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer status) throws DataAccessException;

    List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer status, PaginationContext paginationContext) throws DataAccessException;

    /**
     * This method returns the number of non-verified roles that a user has.
     * 
     */
    Long getNonVerifiedRolesByUser(Long certificationId, Long userId);

    /**
     * This method returns the number of non-verified accounts that a user has.
     * 
     */
    Long getNonVerifiedAccountsByUser(Long certificationId, Long userId);

    /**
     * This method returns the number of non-verified accounts attributes that a user has.
     * 
     */
    Long getNonVerifiedAccountAttributesByUser(Long certificationId, Long userId);

    /**
     * This method returns the number of non-verified account attributes that a user has on an account.
     * 
     */
    Long getNonVerifiedAccountAttributesByAccount(Long certificationId, Long userId, Long accountId);

    /**
     * Marks user account data included in the certification
     * 
     * @param user
     * @param status
     * @param certificationDate
     * @throws DataAccessException
     */
    void certifyUserAccounts(IDCUser user, Integer status, Date certificationDate) throws DataAccessException;

    /**
     * Marks user roles included in the certification
     * 
     * @param user
     * @param status
     * @throws DataAccessException
     */
    void certifyUserRoles(IDCUser user, Integer status) throws DataAccessException;

    /**
     * Marks user account attributes included in the certification
     * 
     * @param user
     * @param status
     * @param certificationDate
     * @throws DataAccessException
     */
    void certifyUserAccountAttributes(IDCUser user, Integer status, Date certificationDate) throws DataAccessException;

    /**
     * The JDBC suffix marks bulk inserts that take whole lists in one call rather than one entity
     * at a time.
     */
    void insertIDCUsersJDBC(List<IDCUser> users) throws DataAccessException;

    void insertIDCAccountsJDBC(List<IDCAccount> accounts) throws DataAccessException;

    void insertIDCAccountAttributesJDBC(List<IDCAccountAttribute> accountAttributes) throws DataAccessException;

    /**
     * Counts the end points of a certification that match the same criteria map accepted by
     * getIDCEndPointsByCertification, so a page count can be derived.
     */
    Long getFilteredEndPointCountByCertification(Long certificationId, Map<String, Object> searchCriteria) throws DataAccessException;

    /**
     * Deprecated flat listing of account attributes for one end point, paged and filtered by the
     * criteria map.
     */
    @Deprecated
    List<IDCAccountAttributeWrapper> getIDCAccountAttributesFlatByCertificationAndEndPoint(Long identityCertificationId, Long userId, Long endPointId,
            PaginationContext accountAttributePaginationContext, Map<String, Object> searchCriteria) throws DataAccessException;

    /**
     * Returns account attributes under their parent attributes for one user and end point, one
     * page at a time.
     */
    List<IDCAccountAttribute> getIDCAccountAttributesByCertificationAndParentAttributes(Long identityCertificationId, Long userId, Long endPointId,
            PaginationContext accountPaginationContext) throws DataAccessException;

    /**
     * Incr variant that is keyed by account instead of end point and returns
     * IDCUserAccountAttribute rows.
     */
    List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationAndParentAttributesIncr(Long identityCertificationId, Long userId, Long accountId,
            PaginationContext accountPaginationContext) throws DataAccessException;

    /**
     * Both counts take free form maps whose keys must match the parameter names the implementation
     * expects.
     */
    Long getEndPointAccountCount(Map<String, Object> criteria) throws DataAccessException;

    Long getEndPointAccountAttributeValueCount(Map<String, Object> filters) throws DataAccessException;

    /**
     * Returns all attributes of one account with no paging.
     */
    List<IDCAccountAttribute> getIDCAccountAttributesByAccount(Long accountId) throws DataAccessException;

    /**
     * Lists the accounts of one end point within a certification.
     */
    List<IDCAccount> getIDCAccountsByEndPoint(Long certificationId, Long endPointId) throws DataAccessException;

    /**
     * Returns every attribute of a user in a certification, with the Incr form returning
     * IDCUserAccountAttribute instead.
     */
    List<IDCAccountAttribute> getIDCAccountAttributesByCertification(Long identityCertificationId, Long userId) throws DataAccessException;

    /**
     * Incr form of getIDCAccountAttributesByCertification that yields IDCUserAccountAttribute
     * rows.
     */
    List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationIncr(Long identityCertificationId, Long userId) throws DataAccessException;

    /**
     * Looks up a certification user by its own id, not by the IAM user id.
     */
    IDCUser getIDCUserById(Long userId) throws DataAccessException;

    /**
     * Deprecated flat listing that combines account attributes and roles for one user, paged and
     * filtered by the criteria map.
     */
    @Deprecated
    List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long identityCertificationId, Long userId,
            PaginationContext accountAttributePaginationContext, Map<String, Object> searchCriteria) throws DataAccessException;

    /**
     * Takes the certification user id, whereas getIDCAccountsByIamUser takes the IAM user id for
     * the same lookup.
     */
    List<IDCAccount> getIDCAccountsByUser(Long certificationId, Long userId) throws DataAccessException;

    /**
     * Same lookup as getIDCAccountsByUser, keyed by the IAM user id.
     */
    List<IDCAccount> getIDCAccountsByIamUser(Long certificationId, Long userId) throws DataAccessException;

    /**
     * Returns at most one account, the one a user holds on the given end point.
     */
    IDCAccount getIDCAccountByUser(Long certificationId, Long userId, Long endPointId) throws DataAccessException;

    /**
     * Pages and filters the end points of a certification.
     */
    List<IDCEndPoint> getIDCEndPointsByCertification(Long certificationId, PaginationContext paginationContext, Map<String, Object> searchCriteria)
            throws DataAccessException;

    /**
     * Keyed by the certification user id, unlike getIDCUserByCertificationAndIAMUserId.
     */
    IDCUser getIDCUserByCertification(Long certificationId, Long userId) throws DataAccessException;

    /**
     * Same lookup keyed by the identity resource key of the IAM user.
     */
    IDCUser getIDCUserByCertificationAndIAMUserId(Long certificationId, Long identityResourceKey) throws DataAccessException;

    /**
     * Inserts the IDCEndPoints into the database using JDBC.
     */
    void insertIDCEndPointsJDBC(List<IDCEndPoint> endPointsToInsert) throws DataAccessException;

    /**
     * Looks up end points by their unique key values, in bulk over JDBC.
     */
    List<IDCEndPoint> getIDCEndPointsJDBC(List<String> uniqueKeyValueList) throws DataAccessException;

    /**
     * Gets the IDCUsers matching the keys specified. This method returns only the latest information.
     * 
     * @param uniqueKeyValueList
     * @return the latest users matching the keys
     * @throws DataAccessException
     */
    List<IDCUser> getLatestIDCUserSnapshotsJDBC(List<String> uniqueKeyValueList) throws DataAccessException;

    /**
     * Role counterpart of getLatestIDCUserSnapshotsJDBC: only the latest snapshot for each key is
     * returned.
     */
    List<IDCRole> getLatestIDCRoleSnapshotsJDBC(List<String> uniqueKeyValueList) throws DataAccessException;

    /**
     * Gets the IDCUsers matching the key specified. This method returns a list because the key might match multiple users.
     * 
     * @param uniqueKeyValueList
     * @return the matching users
     * @throws DataAccessException
     */
    List<IDCUser> getIDCUsers(List<String> uniqueKeyValueList) throws DataAccessException;

    /**
     * Sets only the state column; the boxed Integer lets a null state be passed.
     */
    void updateCertificationState(Long certificationId, Integer state);

    /**
     * The plain and JDBC forms both return the most recent creation date of a certification
     * covering the user with this unique key.
     */
    Date getLastCertificationCreateDateForUser(String uniqueKey);

    /**
     * JDBC form of getLastCertificationCreateDateForUser.
     */
    Date getLastCertificationCreateDateForUserJDBC(String uniqueKey);

    /**
     * Finds certifications of a certifier that have the given status, filtered by executionDate.
     */
    List<IdentityCertification> findByCertifier(Long certifierId, Integer status, Date executionDate);

    /**
     * Returns only ids, filtered by certification state and remediation progress together.
     */
    List<Long> getCertificationIdsByStateAndRemediationStatus(Integer initiatedRemediated, Integer progress) throws DataAccessException;

    /**
     * Batch read of certifications by a list of ids.
     */
    List<IdentityCertification> getCertificationsByIds(List<Long> certificationIds);

    /**
     * One page of certification users selected by a filter map.
     */
    List<IDCUser> getIDCUsersByBatch(Map<String, Object> filters, PaginationContext paginationContext) throws DataAccessException;

    /**
     * Counts user roles that match a filter map.
     */
    Long getUserRoleCountByFilter(Map<String, Object> filter) throws DataAccessException;

    /**
     * The map based update, id lookup and count methods read their parameters from map keys, so
     * callers must use the key names the implementation expects.
     */
    void updateAccountRemediationStatus(Map<String, Object> parameters) throws DataAccessException;

    void updateAccountAttributeRemediationStatus(Map<String, Object> parameters) throws DataAccessException;

    List<Long> getAccountIdsByParams(Map<String, Object> parameters) throws DataAccessException;

    /**
     * List based form that updates remediation status from the given account objects.
     */
    void updateAccountRemediationStatusByAccounts(List<IDCAccount> parameters) throws DataAccessException;

    /**
     * Counts accounts that match a parameter map.
     */
    Long getAccountCountByParams(Map<String, Object> parameters) throws DataAccessException;

    /**
     * Counts account attributes that match a parameter map.
     */
    Long getAccountAttributeCountByParams(Map<String, Object> parameters) throws DataAccessException;

    /**
     * Counts roles that match a parameter map.
     */
    Long getRoleCountByParams(Map<String, Object> parameters) throws DataAccessException;

    /**
     * One page of user roles selected by a parameter map.
     */
    List<IDCUserRole> getBatchIDCUserRolesByUser(PaginationContext paginationContext, Map<String, Object> paramsMap) throws DataAccessException;

    /**
     * Returns all roles of one user in a certification, with no paging.
     */
    List<IDCUserRole> getIDCUserRolesByUser(Long certificationId, Long userId) throws DataAccessException;

    /**
     * certTask is the same task type int that updateCertificationTaskUID stores alongside the UID.
     */
    String getCertificationTaskUID(Long certificationId, int certTask) throws DataAccessException;

    /**
     * Maps an IAM identity resource key to the certification user id within one certification.
     */
    Long getIdcUserIdForIamId(Long idResourceKey, Long identityCertificationId) throws DataAccessException;

    /**
     * These three methods record the remediation request id against a role, an account or an
     * account attribute decision.
     */
    void updateRemediatonRequestForCertUserRole(Long certificationId, Long roleKey, Long identityRoleKey, String requestId) throws DataAccessException;

    void updateRemediatonRequestForCertUserAccount(Long certificationId, Long userKey, Long accountKey, String requestId) throws DataAccessException;

    void updateRemediatonRequestForCertUserAcctAttribute(Long certificationId, Long userKey, Long accountKey, Long acctAttrKey, String requestId)
            throws DataAccessException;

    /**
     * The outer key is a category name and the inner map goes from a risk level to the number of
     * items at that level.
     */
    Map<String, Map<Integer, Integer>> getRiskCountMap(Long userId, Long certificationId);

    /**
     * Lists users of a certification selected by an account level value.
     */
    List<IDCUser> getIDCUsersByAccountStatus(Long certificationId, Integer iDCAccountRiskLevel) throws DataAccessException;

    /**
     * Lists users of a campaign selected by a user role decision value.
     */
    List<IDCUser> getIDCUsersByUserRoleStatus(Long campaignKey, Integer campaignDecisionRejected) throws DataAccessException;

    /**
     * Lists a user's accounts together with their revokes.
     */
    List<IDCAccount> getIDCAccountsByUserWithRevokes(Long identityCertificationId, Long userId) throws DataAccessException;

    /**
     * Pages the revoked attributes of one account.
     */
    List<IDCAccountAttribute> getRevokedIDCAcctAttributes(Long identityCertificationId, Long userId, Long accountId,
            PaginationContext accountAttributePaginationContext) throws DataAccessException;

    /**
     * Records the app instance snapshot on the accounts of a certification.
     */
    void updateAppInstanceSnapshotForIDCAccounts(Long certificationId, Long appInstanceKey, Long chUserKey) throws DataAccessException;

    /**
     * Both name lookups resolve a set of ids to display names in one call.
     */
    Map<Long, String> getOrganizationIdToNameMap(Set<Long> manageIdList);

    Map<Long, String> getManagerIdToNameMap(Set<Long> parseLongList);

    /**
     * For each id of the given type, reports whether the entitlement is hierarchical.
     */
    Map<Long, Boolean> getEntitlementHierarchicalList(Collection<Long> distinctIdSet, OIMType type) throws DataAccessException;

    /**
     * isPrimaryReviewerForPhase adds the review phase to this check.
     */
    boolean isPrimaryReviewer(Long certificationId, Long userId);

    /**
     * Same check as isPrimaryReviewer, limited to one review phase.
     */
    boolean isPrimaryReviewerForPhase(Long certificationId, Long userId, Integer phase);

    /**
     * Converts a numeric request key to its request id string.
     */
    String getRequestIdByRequestKey(Long requestKey);

    /**
     * Returns the display name of one organization.
     */
    String getOrganizationName(Long organizationIdKey) throws DataAccessException;

    /**
     * action is a plain int code applied to the decision row given by decisionId.
     */
    void updateReviewerInDecisionTables(Long userId, int action, String requestId, Long decisionId);

    /**
     * Returns a Long count or key produced by the rollback, boxed and so possibly null.
     */
    Long rollbackPurgeCertificationById(Long certificationId) throws DataAccessException;
}

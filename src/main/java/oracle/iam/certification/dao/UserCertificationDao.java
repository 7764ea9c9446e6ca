package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

/**
 * The Interface UserCertificationDao.
 *
 */
public interface UserCertificationDao {

	/**
	 * Insert IDC users.
	 *
	 * @param userIds
	 *            the users
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void insertIDCCertUsers(List<IDCUser> userIds) throws DataAccessException;

	public void insertIDCCertUsersJDBC(List<IDCUser> userIds) throws DataAccessException;

	/**
	 * DataAccessException is Spring's unchecked runtime exception, so a throws clause for it is
	 * documentation only. Methods here that omit it, this one included, can raise it the same way,
	 * and no caller is forced to catch it. The id is a primitive long, so passing a null Long
	 * throws NullPointerException on unboxing before any implementation runs.
	 */
	public List<IDCUser> getIDCUsersForLastCertDecisionJDBC(long certificationID);

	/**
	 * The search criteria here are an untyped String-to-Object map, unlike the SearchCriteria
	 * overload of this method below.
	 */
	public List<IDCUser> getIDCUsersByBatch(Map<String, Object> searchCriteria, PaginationContext paginationContext,
			boolean isInitialBatchLoad) throws DataAccessException;

	public List<IDCUser> getIDCUsersByBatchLite(Long certificationId, PaginationContext paginationContext)
			throws DataAccessException;

	/**
	 * This has the same arity as the overload taking a SearchCriteria below. Both take six
	 * parameters and differ only in the fourth and fifth: PaginationContext then Map here, and
	 * SearchCriteria then PaginationContext there. The static types of those two arguments alone
	 * choose the method, so pass typed values rather than bare nulls.
	 */
	public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(
			Long certificationId, Long userId, String taskId, PaginationContext paginationContext,
			Map<String, Object> searchCriterias, Map<String, Object> filterOptions);

	/**
	 * Retrieves all IDC user account attributes matching the given IDC
	 * Certification Id and User Ids.
	 *
	 * @param certId
	 *            the cert id
	 * @param userId
	 *            the user ids
	 * @param taskId
	 *            the task id
	 * @return the IDC account attributes flat by certification and user
	 */
	public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesAllFlatByCertificationAndUserBatchLite(
			Long certId, Set<Long> userId, String taskId);

	public void certifyOrphanEntitlements(List<Long> exclusions, Long targetCertId) throws DataAccessException;

	/**
	 * Two of the three parameters are Integer rule types with no compile-time distinction, so
	 * argument order must match the declaration exactly.
	 */
	public List<CertificationEntity> getOrphanEntitlementsForNoCertifierForAppInstance(Long certId, Integer type, Integer appInstCertRuleType)
			throws DataAccessException;

	public List<CertificationEntity> getOrphanRoles(Long certId, Integer appInstCertRuleType, Integer roleCertRuleType)
			throws DataAccessException;

	/**
	 * The two rule-type arguments come in the opposite order from getOrphanRoles: role first, then
	 * app instance. Both are Integer, so the compiler cannot catch a swap.
	 */
	public List<CertificationEntity> getOrphanAccounts(Long certId, Integer roleCertRuleType, Integer appInstCertRuleType)
			throws DataAccessException;

	public void certifyOrphanAccounts(List<Long> exclusions, Long targetCertId) throws DataAccessException;

	public void certifyOrphanRoles(List<Long> exclusions, Long targetCertId) throws DataAccessException;

	public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certId, String dailySnapshotDate,
			PaginationContext paginationCtx, SearchCriteria searchCriteria, Map<String, Object> filterOptions)
			throws DataAccessException;

	/**
	 * Gets the iD cert user by entity id.
	 *
	 * @param id
	 *            the id
	 * @return the iD cert user by entity id
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public IDCUser getIDCertUserByEntityId(Long id) throws DataAccessException;

	/**
	 * Certify user.
	 *
	 * @param idcUser
	 *            the idc user
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void certifyUser(IDCUser idcUser) throws DataAccessException;

	public void certifyUserJDBC(IDCUser idcUser) throws DataAccessException;

	public void certifyUsersJDBC(List<IDCUser> idcUserList) throws DataAccessException;

	public void updateCertUserTaskInformation(Long certificationId, String taskId, Long certifierId)
			throws DataAccessException;

	/**
	 * This overload adds a list of user ids to the three arguments of the method above.
	 */
	public void updateCertUserTaskInformation(Long certificationId, String taskId, Long certifierId,
			List<Long> userIds) throws DataAccessException;

	/**
	 * Initialize user cert task for all users.
	 *
	 * @param certificationId
	 *            the certification id
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void initializeUserCertTask(Long certificationId) throws DataAccessException;

	/**
	 * Initialize user cert task for the given users.
	 *
	 * @param certificationId
	 *            the certification id
	 * @param userIds
	 *            the user ids
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void initializeUserCertTask(Long certificationId, List<Long> userIds) throws DataAccessException;

	/**
	 * Insert IDC user account attributes.
	 *
	 * @param idcUserAccountAttributes
	 *            the idc user account attributes
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void insertIDCUserAccountAttributes(List<IDCAccountAttribute> idcUserAccountAttributes)
			throws DataAccessException;

	public void insertIDCUserAccountAttributesJDBC(List<IDCAccountAttribute> userAccountAttributes)
			throws DataAccessException;

	/**
	 * Insert IDC user accounts.
	 *
	 * @param idcUserAccounts
	 *            the idc user accounts
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void insertIDCUserAccounts(List<IDCAccount> idcUserAccounts) throws DataAccessException;

	public void insertIDCUserAccountsJDBC(List<IDCAccount> idcUserAccounts) throws DataAccessException;

	/**
	 * Unlike the List-based inserts, this takes a Set. Attributes equal under
	 * IDCAccountAttribute's equals and hashCode collapse to one element before the method sees
	 * them.
	 */
	public void insertIDCUserAccountAttributesCombinedJDBC(Set<IDCAccountAttribute> idcUserAccountAttributes)
			throws DataAccessException;

	/**
	 * Insert IDC user roles.
	 *
	 * @param idcUserRoles
	 *            the idc user roles
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void insertIDCUserRoles(List<IDCUserRole> idcUserRoles) throws DataAccessException;

	public void insertIDCUserRolesJDBC(List<IDCUserRole> idcUserRoles) throws DataAccessException;

	/**
	 * Copy IDC user info from one certification to another.
	 *
	 * @param sourceCertId
	 *            the source cert id
	 * @param targetCertId
	 *            the target cert id
	 * @param sourceUserId
	 *            the source user id
	 * @param targetUserId
	 *            the target user id
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void copyIDCUser(Long sourceCertId, Long targetCertId, Long sourceUserId, Long targetUserId, Integer ccIndex,
			Integer cccIndex, Long taskId, String comments) throws DataAccessException;

	/**
	 * This is the same copy without a comments argument. Here, as in the overload above, taskId is
	 * a Long, while most other task-id parameters in this interface are Strings.
	 */
	public void copyIDCUser(Long sourceCertId, Long targetCertId, Long sourceUserId, Long targetUserId, Integer ccIndex,
			Integer cccIndex, Long taskId) throws DataAccessException;

	public void copyIDCUserRoles(Long sourceCertId, Long targetCertId, Long sourceUserId, Long targetUserId)
			throws DataAccessException;

	public void copyIDCUserAccounts(Long sourceCertId, Long targetCertId, Long sourceUserId, Long targetUserId)
			throws DataAccessException;

	public void copyIDCUserAccountAttributes(Long sourceCertId, Long targetCertId, Long sourceUserId, Long targetUserId)
			throws DataAccessException;

	/**
	 * Apply comments to certain users of a certification.
	 *
	 * @param certificationId
	 *            the certification id
	 * @param userId
	 *            the user ids
	 * @param comments
	 *            the comments
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void updateUserCertificationComments(Long certificationId, List<Long> userId, String comments)
			throws DataAccessException;

	/**
	 * Certify remaining user roles. Only the children that has not been
	 * certified by the user are being updated in this call.
	 *
	 * @param user
	 *            the user
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void certifyRemainingUserRoles(IDCUser user) throws DataAccessException;

	public void certifyRemainingUserRolesJDBC(IDCUser user) throws DataAccessException;

	/**
	 * Certify remaining user accounts. Only the children that has not been
	 * certified by the user are being updated in this call.
	 *
	 * @param user
	 *            the user
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void certifyRemainingUserAccounts(IDCUser user) throws DataAccessException;

	public void certifyRemainingUserAccountsJDBC(IDCUser user) throws DataAccessException;

	/**
	 * Certify remaining user account attributes. Only the children that has not
	 * been certified by the user are being updated in this call.
	 *
	 * @param user
	 *            the user
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void certifyRemainingUserAccountAttributes(IDCUser user) throws DataAccessException;

	public void certifyRemainingUserAccountAttributesJDBC(IDCUser user) throws DataAccessException;

	/**
	 * Update user role task action for all roles belonging to the given user.
	 * This update only applies to user roles that has not been updated.
	 *
	 * @param user
	 *            the user
	 * @param isCompletedRole
	 *            the is completed role
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void updateUserRoleTaskAction(IDCUser user, boolean isCompletedRole) throws DataAccessException;

	public void updateUserRoleTaskActionJDBC(IDCUser user, boolean isCompletedRole) throws DataAccessException;

	/**
	 * Update user account task action.
	 *
	 * @param user
	 *            the user
	 * @param isCompletedRole
	 *            the is completed role
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void updateUserAccountTaskAction(IDCUser user, boolean isCompletedRole) throws DataAccessException;

	public void updateUserAccountTaskActionJDBC(IDCUser user, boolean isCompletedRole) throws DataAccessException;

	public void updateUserAccountAttributeTaskAction(IDCUser user, boolean isCompletedRole)
			throws DataAccessException;

	public void updateUserAccountAttributeTaskActionJDBC(IDCUser user, boolean isCompletedRole)
			throws DataAccessException;

	/**
	 * Interface members without a modifier are still public and abstract. The methods declared
	 * here without "public" are just as visible as the others.
	 */
	IDCUserRole getUserRoleByEntityId(Long entityId) throws DataAccessException;

	void certifyUserRole(IDCUserRole IDCUserRole) throws DataAccessException;

	public void certifyUserRolesJdbc(List<IDCUserRole> IDCUserRoles) throws DataAccessException;

	IDCUserAccount getUserAccountByEntityId(Long entityId) throws DataAccessException;

	void certifyUserAccount(IDCAccount accountId) throws DataAccessException;

	public void certifyUserAccountsJdbc(List<IDCAccount> accountIds) throws DataAccessException;

	void certifyUserAccountAttributes(IDCAccount accountId) throws DataAccessException;

	List<Long> getUserAccountAttributeEntityIds(IDCAccount accountId) throws DataAccessException;

	void updateUserAccountAttributeTaskAction(IDCAccount accountId) throws DataAccessException;

	IDCUserAccountAttribute getUserAccountAttributeByEntityId(Long entityId) throws DataAccessException;

	void certifyUserAccountAttribute(IDCAccountAttribute IDCUserAccountAttribute) throws DataAccessException;

	public void certifyUserAccountAttributesJdbc(List<IDCAccountAttribute> IDCUserAccountAttributes)
			throws DataAccessException;

	void updateUserRoleComments(IDCRole userRole) throws DataAccessException;

	void updateUserAccountComments(IDCAccount userAccount) throws DataAccessException;

	void updateUserAccountAttributeComments(IDCAccountAttribute userAccountAttribute) throws DataAccessException;

	/**
	 * One call applies a single action, name and timestamp to every id in the list. Entries that
	 * need different values require separate calls.
	 */
	void updateTaskInfoForUsers(Integer taskAction, String taskName, Date taskTimeStamp, List<Long> taskId)
			throws DataAccessException;

	/**
	 * Only one parentEntityType is given per call, so parent ids of different entity types must be
	 * sent in separate calls. All children of the listed parents receive the same action, name and
	 * timestamp.
	 */
	void updateTaskInfoForUserChildrenEntities(Integer taskAction, String taskName, Date taskTimeStamp,
			List<Long> parentIds, EntityType parentEntityType) throws DataAccessException;

	public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certId, String dailySnapshotDate, Long userId,
			SearchCriteria searchCriteria, PaginationContext paginationCtx, Map<String, Object> filterOptions)
			throws DataAccessException;

	/**
	 * Gets the user cert ph2 pg2 under user item count.
	 *
	 * @param certId
	 *            the cert id
	 * @param dailySnapshotDate
	 *            the daily snapshot date
	 * @param userId
	 *            the user id
	 * @param searchCriteria
	 *            the search criteria
	 * @param filterOptions
	 *            the filter options
	 * @return the user cert ph2 pg2 under user item count
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public Long getUserCertPh2Pg2UserItemCount(Long certId, String dailySnapshotDate, Long userId, SearchCriteria searchCriteria,
			Map<String, Object> filterOptions) throws DataAccessException;

	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certId, String dailySnapshotDate,
			Long certifierId, SearchCriteria searchCriteria, PaginationContext pageCtx, Map<String, Object> filterOptions)
			throws DataAccessException;

	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certId, String dailySnapshotDate, Long userId,
			SearchCriteria searchCriteria, Map<String, Object> filterOptions) throws DataAccessException;

	/**
	 * The order of PaginationContext and SearchCriteria differs between sibling methods. Here
	 * pagination comes first, while getUserPh2Pg2UserItems takes the criteria first. The types
	 * differ, so a swap of typed values fails to compile, but nulls give no such check.
	 */
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certId, String dailySnapshotDate,
			Long userId, PaginationContext pageCtx, SearchCriteria searchCriteria, Map<String, Object> filterOptions)
			throws DataAccessException;

	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certId, String dailySnapshotDate, Long userId,
			SearchCriteria searchCriteria, Map<String, Object> filterOptions);

	/**
	 * Gets the certifier ids by certification.
	 *
	 * @param certId
	 *            the cert id
	 * @param rootEntityType
	 *            the root entity type
	 * @param certRuleType
	 *            the cert rule type
	 * @return the certifier ids by certification
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public List<Long> getCertifierIdsByCertification(Long certId, EntityType rootEntityType, Integer certRuleType)
			throws DataAccessException;

	/**
	 * Gets the certifier ids by certification when certifier is not set.
	 *
	 * @param certId
	 *            the cert id
	 * @param rootEntityType
	 *            the root entity type
	 * @return the default certifier ids by certification
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public List<Long> getDefaultCertifierIdsByCertification(Long certId, EntityType rootEntityType)
			throws DataAccessException;

	/**
	 * Gets the certifier ids and type map by certification JDBC.
	 *
	 * @param certificationId
	 *            the certification id
	 * @param rootEntityType
	 *            the root entity type
	 * @return the certifier ids and type map by certification JDBC
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public Map<Integer, List<Long>> getCertifierIdsAndTypeMapByCertificationJDBC(Long certificationId,
			EntityType rootEntityType) throws DataAccessException;

	/**
	 * Gets the phase 2 entities by certifier.
	 *
	 * @param certId
	 *            the cert id
	 * @param certifierId
	 *            the certifier id
	 * @param rootEntityType
	 *            the root entity type
	 * @param certRuleType
	 *            the cert rule type
	 * @return the phase 2 entities by certifier
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public List<CertificationEntity> getPhase2EntitiesByCertifier(Long certId, Long certifierId,
			EntityType rootEntityType, Integer certRuleType, Integer maxEntityLimit) throws DataAccessException;

	/**
	 * Gets the app instance certifier ids for orphan entitlements.
	 *
	 * @param certId
	 *            the cert id
	 * @param certRuleType
	 *            the cert rule type
	 * @return the app instance certifier ids for orphan entitlements
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public List<Long> getAppInstanceCertifiersForOrphanEntitlements(Long certId, Integer certRuleType)
			throws DataAccessException;

	/**
	 * Gets the default app instance certifier ids for orphan entitlements.
	 *
	 * @param certId
	 *            the cert id
	 * @return the default app instance certifier ids for orphan entitlements
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public List<Long> getDefaultAppInstanceCertifiersForOrphanEntitlements(Long certId) throws DataAccessException;

	/**
	 * Gets the orphan entitlements by certifier.
	 *
	 * @param certId
	 *            the cert id
	 * @param certifierId
	 *            the certifier id
	 * @param certRuleType
	 *            the cert rule type
	 * @param entityDefn
	 *            the entity defn
	 * @param helperFlag
	 *            the helper flag
	 * @return the orphan entitlements by certifier
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public List<CertificationEntity> getOrphanEntitlementsByCertifier(Long certId, Long certifierId,
			Integer certRuleType, Integer entityDefn, boolean helperFlag) throws DataAccessException;

	/**
	 * Update entity decision tables.
	 *
	 * @param entityIds
	 *            the entity ids
	 * @param entityType
	 *            the entity type
	 * @param decision
	 *            the decision
	 * @param certifierId
	 *            the certifier id
	 * @param comments
	 *            the comments
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void updateEntityDecisionTables(List<Long> entityIds, EntityType entityType, Integer decision,
			Long certifierId, String comments) throws DataAccessException;

	/**
	 * Update reviewer info by entities.
	 *
	 * @param entityType
	 *            the entity type
	 * @param entityIds
	 *            the entity ids
	 * @param entityEntityManagerId
	 *            the entity entity manager id
	 * @param entityCertifier
	 *            the entity certifier
	 * @throws DataAccessException
	 *             the data access exception
	 */
	void updateReviewerInfoByEntities(EntityType entityType, Set<Long> entityIds, Long entityEntityManagerId,
			String entityCertifier) throws DataAccessException;

	/**
	 * Update reviewer info by parent entities.
	 *
	 * @param entityType
	 *            the entity type
	 * @param parentEntityIds
	 *            the parent entity ids
	 * @param entityEntityManagerId
	 *            the entity entity manager id
	 * @param entityCertifier
	 *            the entity certifier
	 * @throws DataAccessException
	 *             the data access exception
	 */
	void updateReviewerInfoByParentEntities(EntityType entityType, Set<Long> parentEntityIds,
			Long entityEntityManagerId, String entityCertifier) throws DataAccessException;

	/**
	 * Item ids arrive as a Set and entity ids return as a Set, so neither side carries duplicates.
	 * The task id is a Long here, unlike the String task ids used by most other methods.
	 */
	public Set<Long> getUserCertEntityIdsByRotatedItemIds(Long taskId, String catalogVersion, Set<Long> itemIds,
			EntityType parentEntityType, boolean isEligibilityCriteriaConfiguredOnParent) throws DataAccessException;

	/**
	 * This declares no DataAccessException; since that exception is unchecked, callers still see
	 * it if it is thrown.
	 */
	List<CertificationEntity> getCertificationEntitiesByType(Long certId, Integer entityDefn,
			List<Long> usersHavingOrphanEntConfig, EntityType entityType);

	/**
	 * Gets the entity type id map by cert.
	 *
	 * @param certId
	 *            the cert id
	 * @return the entity type id map by cert
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public Map<EntityType, List<Long>> getEntityTypeIdMapByCert(Long certId) throws DataAccessException;

	/**
	 * Update phase decisions JDBC.
	 *
	 * @param entityDecisionMap
	 *            the entity decision map
	 * @param certItemType
	 *            the cert item type
	 * @param cert_id
	 *            the cert id
	 * @param decisionPhase
	 *            the decision phase
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void updatePhaseDecisionsJDBC(Map<Long, Integer> entityDecisionMap, EntityType certItemType, Long cert_id,
			Integer decisionPhase) throws DataAccessException;

	public Integer getPhaseOneDecision(Long entityID, EntityType certificationEntityType, Long certificationId)
			throws DataAccessException;

	/**
	 * Gets the iD cert user by entity id and task id.
	 *
	 * @param id
	 *            the id
	 * @param latestTaskId
	 *            the latest task id
	 * @return the iD cert user by entity id and task id
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public IDCUser getIDCertUserByEntityIdAndTaskId(Long id, String latestTaskId) throws DataAccessException;

	/**
	 * Gets the entity id decision map.
	 *
	 * @param latestCert
	 *            the latest cert
	 * @param rootItemType
	 *            the root item type
	 * @return the entity id decision map
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public Map<Long, Integer> getEntityIdDecisionMap(Long latestCert, EntityType rootItemType)
			throws DataAccessException;

	/**
	 * Gets the idc user id to entity id map.
	 *
	 * @param entityId
	 *            the entity id
	 * @return the idc user id to entity id map
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public Map<Long, Long> getIDCUserIdToEntityIdMap(Long entityId) throws DataAccessException;

	/**
	 * Gets the user cert ent asgn key by ent def key.
	 *
	 * @param id
	 *            the id
	 * @param userEntityId
	 *            the user entity id
	 * @return the user cert ent asgn key by ent def key
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public Long getUserCertEntAsgnKeyByEntDefKey(Long id, Long userEntityId)
			throws DataAccessException;

	/**
	 * Update decision tables.
	 *
	 * @param entities
	 *            the entities
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public void updateDecisionTables(Set<CertificationEntity> entities)
			throws DataAccessException;

	/**
	 * Checks if is user within users.
	 *
	 * @param certId
	 *            the cert id
	 * @param users
	 *            the users
	 * @return true, if is user within users
	 * @throws DataAccessException
	 *             the data access exception
	 */
	public boolean isUserWithinUsers(Long certId, Set<Long> users) throws DataAccessException;

	/**
	 * The result is a primitive long, so it can never be null. userId is also primitive, and a
	 * null Long argument fails with NullPointerException on unboxing.
	 */
	public long getIndexForIDCUser(Long certId, String dailySnapshotDate, long userId, SearchCriteria searchCriteria,
			List<String> possibleUserIndexes, PaginationContext paginationCtx) throws DataAccessException;

	/**
	 * This is distinguished from the three-argument getIDCUsersByBatch by arity alone.
	 * countIDCUsersByBatch takes the same six parameter types in the same order, so a caller can
	 * pass identical arguments to both to pair a page with its total.
	 */
	public List<IDCUser> getIDCUsersByBatch(Long certId, String dailySnapshotDate, SearchCriteria searchCriteria,
			boolean isInitialBatchLoad, List<String> possibleUserIndexes, PaginationContext paginationCtx)
			throws DataAccessException;

	public Long countIDCUsersByBatch(Long certificationId, String snapshotDate, SearchCriteria searchCriteria,
			boolean isInitialBatchLoad, List<String> possibleUserKeys, PaginationContext paginationContext)
			throws DataAccessException;

	List<Long> getUserEntityIdsByFilter(Long certId, String operation, SearchCriteria searchCriteria,
			boolean isInitialBatchLoad, List<String> possibleUserKeys);

	/**
	 * The result groups ids by EntityType in Sets, so an id appears at most once per type.
	 */
	public Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(Long certId, Long certifierId,
			String catalogVersion, SearchCriteria searchCriteria, PaginationContext paginationCtx,
			Map<String, Object> filterOptions);

	List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId,
			Long certifierId, String dailySnapshotTaskId, SearchCriteria buildSearchCriteria,
			PaginationContext paginationContext, Map<String, Object> filterOptions);

	void updatePhaseConflictFlagOnUsers(Long certId);

	/**
	 * IAM user ids are passed as a Set, so duplicates collapse before lookup. The returned List
	 * gives no per-input mapping back to the IAM ids.
	 */
	List<Long> getIDCUserIdsByIAMUserIds(Long certId, Set<Long> iamUserIds);

	void fixDecisionsForPhase1RevokedUsers(Long certificationId);

	/**
	 * The result is a Map, so at most one assign id can be returned per entity definition key.
	 */
	Map<Long, Long> getIDCEntityAssignIdsByEntityDefnIds(Long certificationId, Set<Long> entityDefnKeys);

	/**
	 * The result is keyed by the input strings, so duplicate entries in the list yield a single
	 * key.
	 */
	Map<String, String> getUserKeyNameMap(List<String> list);
}

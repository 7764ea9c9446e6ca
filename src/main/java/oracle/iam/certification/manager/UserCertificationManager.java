/*
 * Declares the operations that user-type certifications offer to callers: paged reads of certified
 * users and their roles, accounts and entitlement attributes; decisions and comments on those
 * items; delegation and undelegation in phase one and phase two forms; task creation; and reviewer
 * bookkeeping. Many methods are keyed on a certification id plus a task identifier string. List
 * reads come paired with count methods that take the same SearchCriteria, so a caller can page
 * with PaginationContext. The two delegation methods are the only ones that declare a checked
 * exception.
 */
package oracle.iam.certification.manager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface UserCertificationManager{
	/**
	 * Overloaded: this form filters with a raw where clause plus a filter map, while the form
	 * taking SearchCriteria uses a substituted task id; both take PaginationContext and the
	 * viewEntitlements flag.
	 */
	List<IDCUser> getIDCUsersByBatch(Long idcId, String whereClause, PaginationContext pgCtx, Map<String, Object> mapFilters,boolean viewEntitlements);
	List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long idcUserId, Long idcId, String orderBy, PaginationContext pgCtx,Map<String, Object> filterClause);
	List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long idcId, String substitutedTaskId,	PaginationContext pgCtx, SearchCriteria sc);
	
	/**
	 * Takes a single status and comment alongside a list of user ids, so one call carries one
	 * decision for the whole batch.
	 */
	void certifyUsers(Long idcID, String taskId, List<Long> userIds, Integer status, String comments);
	/**
	 * Returns an int rather than void, so the caller gets a numeric result for each batch; the
	 * same creation context is passed with every batch.
	 */
	int persistUsersBatch(IdentityCertification idc, List<IDCUser> batchUsers,List<IdentityCertification> identityConfigurations, CertificationCreationContext idcCtx);
	/**
	 * Overloaded: this form takes the whole IdentityCertification and returns a String, while the
	 * next takes ids plus a set of item task uids and returns nothing.
	 */
	String initializeCertificationTask(IdentityCertification idc);
	
	void initializeCertificationTask(Long idcId, String taskId, Long userId, Set<Long> itemsTaskUid);
	/**
	 * Takes the same pair of IDCActionHistory and IDCActionHistoryScope lists that
	 * ActionHistoryManager.insertActionHistory accepts, so a decision travels with its history
	 * rows.
	 */
	void certifyUserRoles(Long idcId,String taskId, Long userId, List<Long> roleIds,Integer status, Date sysDate, String comments, List<IDCActionHistory> langActions,List<IDCActionHistoryScope> acthist);
	void approveUserRoles(Long idcId, String taskId, List<Long> roleIds, Date sysDate, Long systemUserKey);
	
	void approveUserAccountAttribute(Long idcId,String taskId, Long accountId,Date sysDate, Long systemUserKey);
	void approveUserAccount(Long idcId, String taskId, Long accountId, Date sysDate, Long systemUserKey);
	
	void certifyRemainingUserContent(Long idcId,String taskId, List<Long> userIds, String comments);
	void updateUserCertificationComments(Long idcId,String taskId, List<Long> itemIds, String comments);
	
	/**
	 * Phase one filters take and return flat id collections; the phase two variants take and
	 * return maps keyed by EntityType, with the active-item filter returning Sets and the
	 * undelegation filter returning Lists.
	 */
	List<Long> activeLineItemFilterPhaseOne(Collection<Long> eIds, String substitutedTaskId);
	List<Long> undelegationFilterPhaseOne(Collection<Long> eIds, String substitutedTaskId);
	
	Map<EntityType, Set<Long>> activeLineItemDetailFilterPhaseTwo(Map<EntityType, ? extends Collection<Long>> eIdsMap, String substitutedTaskId);
	Map<EntityType,List<Long>> undelegationFilterPhaseTwo(Map<EntityType, ? extends Collection<Long>> eIdsMap, String substitutedTaskId);
	
	/**
	 * Takes roles, accounts and attributes as three separate collections and returns them
	 * regrouped as a map from EntityType to id sets.
	 */
	Map<EntityType,Set<Long>> counterRotatePhaseTwoItems(Long idcId,String taskId, Collection<Long> roleEntitlements, Collection<Long> accountEntitlements, Collection<Long> attributeEntitlements);
	
	/**
	 * Both delegation methods declare SelfCertificationException, so callers must handle it;
	 * isSelfCertificationProblem gives a boolean check that throws nothing.
	 */
	String delegateItemsPhaseOne(IdentityCertification idc, String substitutedTaskId, Long bid, Long did, List<Long> eids, String comments) throws SelfCertificationException;
	String delegateItemsPhaseTwo(IdentityCertification idc, String substitutedTaskId, Long bid, Long did, List<Long> roleEntitlements, List<Long> accountEntitlements, List<Long> attributeEntitlements, String comments) throws SelfCertificationException;

	void unDelegateItemsPhaseOne(IdentityCertification idc, String substitutedTaskId, Long did, List<Long> eids, String comments);
	/**
	 * Takes its items already grouped by EntityType and, unlike the phase one form, has no
	 * substituted task id parameter.
	 */
	void unDelegateItemsPhaseTwo(IdentityCertification idc, Long did, Map<EntityType, List<Long>> eids, String comments);
	
	/**
	 * Unlike certifyUserRoles, the account and attribute decision methods take an explicit phase
	 * number.
	 */
	void certifyUserAccount(Long idcId, Integer phase, String taskId, Long userId, Long accountId,Integer status, Date sysDate, String comments,List<IDCActionHistory> langActions, List<IDCActionHistoryScope> acthist);
	void certifyUserAccountAttribute(Long idcId, Integer phase, String taskId, Long userId, Long itemid, Integer actionValue, Date sysDate, String comments, List<IDCActionHistory> actHistoy, List<IDCActionHistoryScope> scopList);
	
	
	/**
	 * The overloads differ only in taking a list of item ids or a single id.
	 */
	void updateUserRoleComments(Long idcId, String taskId, List<Long> itemIds, String comments);
	void updateUserRoleComments(Long idcId, String taskId, Long itemIds, String comments);
	void updateUserAccountComments(Long idcId, String taskId, Long itemId, String comments);
	void updateUserAccountAttributeComments(Long idcId, String taskId, Long itemId, String comments);
	
	/**
	 * Each phase two page-two list read is paired with a count method taking the same ids and
	 * SearchCriteria: the count gives a paging caller the total, and the list call with
	 * PaginationContext gives one page.
	 */
	List<IDCRoleUser> getUserPh2Pg2UserItems(Long idcId, String substitutedTaskId, Long uId, PaginationContext pgCtx, SearchCriteria sc);
	Long getUserCertPh2Pg2UserItemCount(Long idcID, String substitutedTaskId, Long uId, SearchCriteria sc);
	
	List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long idcId, String substitutedTaskId, Long uId, PaginationContext pgCtx, SearchCriteria sc);
	Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long idcId, String substitutedTaskId, Long uId,SearchCriteria sc);
	
	List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long idcId, String substitutedTaskId, Long taskId, PaginationContext pgCtx, SearchCriteria sc);
	Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long idcId, String substitutedTaskId, Long taskId, SearchCriteria sc);
	
	
	void createP2PrimaryReviewerTasks(IdentityCertification idc);
	void createP2VerificationTasks(IdentityCertification idc);
	
	Set<Long> getUserCertEntityIdsByRotatedItemIds(Long idcId, String substitutedTaskId, Set<Long> eIds, EntityType et, boolean all);
	void calculatePhaseBoundaryDecision(Long idcId, Integer phase);
	List<Long> getUserEntityIdsByFilter(Long taskId, String substitutedTaskId, SearchCriteria sc);
	
	Map<EntityType,Set<Long>> getUserEntitlementEntityTypeMapByCriteria(Long idcId, String substitutedTaskId, Long uId, SearchCriteria sc);
	/**
	 * The two overloads differ only by the trailing comments argument.
	 */
	String populateUserCertificationWithItems(IdentityCertification idc, IdentityCertification idcParent, User currentUser, Set<Long> delegationItems, String comments);
	String populateUserCertificationWithItems(IdentityCertification idc, IdentityCertification idcParent, User currentUser, Set<Long> delegationItems);
	void markItemsReassigned(String substitutedTaskId, Set<Long> itemsToReassign, EntityType etype, Long currentUser, Long bulkUser, String comments, Date sysDate);
	void calculateFRD(IdentityCertification idc);
	
	void updateReviewerInfoByEntities(IdentityCertification idc, User toReviewer,String substitutedTaskId, Set<Long> itemIds);
	void updateReviewerInfoByEntities(IdentityCertification idc, User toReviewer,String substitutedTaskId, Map<EntityType,Set<Long>> itemIds);
	
	/**
	 * Returns a primitive double, so it can never yield null; the overload below returns void and
	 * takes a list of CatalogItemWrapper, so its results can reach the caller only through those
	 * objects.
	 */
	double getUserCertPhase2Progress(long userId, String substitutedTaskId, EntityType et, long rKey);
	void getUserCertPhase2Progress(long idcId, String substitutedTaskId, List<CatalogItemWrapper> items);
	
	List<String> createFinalReviewTask(IdentityCertification idc, Date now);
	void insertUserCertAppInstUDFs(List<IDCEndPoint> instances);
	void fixUnrevokedEntitlementsOfRevokedAccounts(Long certificationId);
	Set<MetaDataDefinition> getCatalogUDFAttributes();
	
	void updateTaskInfoForUserChildrenEntities(Integer status, String substitutedTaskId, Date sysDate, List<Long> itemsTaskUid, EntityType et);
	Long getUserCertEntAsgnKeyByEntDefKey(Long entAssignId, Long entDefnId);
	
	List<IDCUser> getIDCUsersByCertification(Long idcId, Integer status);
	List<String> createP1VerificationTask(IdentityCertification idcld,Date now);
	
	Long countIDCUsersByBatch(Long certificationId, String substitutedTaskId,SearchCriteria sc);
    /**
     * Returns a primitive long index for one user within the filtered, paged result, and takes the
     * same SearchCriteria as countIDCUsersByBatch.
     */
    long getIndexForIDCUser(Long certificationId, String substitutedTaskId, long uid, SearchCriteria searchCriteria, PaginationContext pgCtx);
	List<IDCUser> getIDCUsersByBatch(Long idcId, String substitutedTaskId, SearchCriteria searchCriteria, boolean viewEntitlements, PaginationContext pgCtx);
	
	
	List<IDCUser> getIDCUsersForLastCertDecision(long pid);
	List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long idcId,String substitutedTaskId, Long uid, SearchCriteria criteria, PaginationContext pgCtx);
	void populateOrgAndManagerInfoForUsers(List<IDCUser> users, Set<Long> parentIds,Map<Long, String> parentNames, Set<Long> managerIds,Map<Long, String> managerNames);
	boolean isSelfCertificationProblem(IDCConfiguration definition, Long userKey, Set<Long> entitlements);
	List<IDCEndPointUser> populateUDFData(List<IDCEndPointUser> userList,SearchCriteria sc);
	Map<Long, Long> getIDCEntityAssignIdsByEntityDefnIds(Long idcId, Set<Long> entityIds);

}

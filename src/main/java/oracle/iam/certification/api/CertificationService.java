/*
 * Declares the operations a reviewer runs on a certification in progress, mostly addressed by a
 * Long certification id plus a task or process id string: moving a task through its lifecycle,
 * paging and counting the users, roles, application instances, entitlements and their detail items
 * under review, and recording decisions, end dates and comments on them. Most bulk actions come as
 * overload pairs, one taking explicit id lists or sets and one taking a SearchCriteria, so a
 * caller can act on a hand-picked selection or on whatever a filter matches. Paged listings take a
 * PaginationContext, with matching count methods for totals and getIndexFor methods that give one
 * entity's index.
 */
package oracle.iam.certification.api;

import oracle.iam.certification.exception.PrimaryReviewerDelegationException;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.RoleCertificationStats;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.InvalidPasswordException;
import oracle.iam.certification.exception.NotYetCompletedException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.CertificationStats;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

import oracle.iam.certification.exception.CertificationServiceException;

/**
 * CertificationService.
 */
public interface CertificationService {

    /**
     * The task lifecycle calls from here through taskRelease each name a certification by Long id
     * and one of its tasks by taskUid, return nothing and report failure through
     * CertificationServiceException.
     */
    void taskComplete(Long certificationId, String taskUid) throws CertificationServiceException;

    void taskReset(Long certificationId, String taskUid, String newReviewer) throws CertificationServiceException;

    /**
     * Takes both reviewer and originalReviewer plus a taskStatus string, unlike taskReassign,
     * which takes only the new reviewer.
     */
    void taskProxy(Long certificationId, String taskUid, String reviewer, String originalReviewer, String taskStatus) throws CertificationServiceException;

    void taskReassign(Long certificationId, String taskUid, String reviewer) throws CertificationServiceException;

    void taskExpire(Long certificationId, String taskUid) throws CertificationServiceException;

    /**
     * taskAcquire and taskRelease are counterparts, one naming who acquired the task and the other
     * who it is released to.
     */
    void taskAcquire(Long certificationId, String taskUid, String acquiredBy) throws CertificationServiceException;

    void taskRelease(Long certificationId, String taskUid, String releasedTo) throws CertificationServiceException;

    /**
     * Returns full CertificationInstance objects; countCertifications takes the same kind of
     * SearchCriteria and returns a long total without declaring a checked exception.
     */
    List<CertificationInstance> findCertifications(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams) throws CertificationServiceException;

    long countCertifications(SearchCriteria searchCriteria);

    /**
     * A char[] password, unlike a String, can be overwritten by the caller after the call. This
     * method returns the completed instance, while completeCertificationTask takes the same
     * arguments and returns nothing.
     */
    CertificationInstance completeCertification(Long certificationId, String taskUid, char[] cleartextPassword) throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException, CertificationIllegalStateException;

    void completeCertificationTask(Long certificationId, String taskUid, char[] cleartextPassword) throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException, CertificationIllegalStateException;

    /**
     * A boolean check on the same certificationId and taskUid pair that the completion methods
     * take.
     */
    boolean canBeCompleted(Long certificationId, String taskUid) throws CertificationServiceException;

    CertificationStats getCertificationStats(Long certId, String taskUid) throws CertificationServiceException;

    /**
     * Two overloads: one by certification id alone, one also naming the task.
     */
    CertificationInstance loadCertification(Long certificationId) throws CertificationServiceException;

    CertificationInstance loadCertification(Long certificationId, String taskUid) throws CertificationServiceException;

    /**
     * getCertificationConfiguration and getCertificationGlobalConfiguration both return an
     * IDCConfiguration for the same id pair and declare CertificationEngineException rather than
     * CertificationServiceException.
     */
    IDCConfiguration getCertificationConfiguration(Long certificationId, String taskUid) throws CertificationEngineException;

    IDCConfiguration getCertificationGlobalConfiguration(Long certificationId, String taskUid) throws CertificationEngineException;

    /**
     * Returns a map of String to Object and, like getTaskTitle, declares no checked exception.
     */
    Map<String, Object> getListOfUDFAttributes(Long certificationId, String taskUid);

    String getTaskTitle(Long certificationId, String taskUid);

    CertificationTaskInfo getTaskInfo(Long certificationId, String taskUid) throws CertificationServiceException;

    /**
     * Pages task information with a PaginationContext and filters it with a SearchCriteria; it
     * declares InvalidArgumentException and CertificationEngineException instead of
     * CertificationServiceException.
     */
    List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws InvalidArgumentException, CertificationEngineException;

    /**
     * Takes four separate Long id lists, one each for users, roles, application instances and
     * entitlement definitions, plus comments; the SearchCriteria overload further down selects the
     * items by filter instead.
     */
    void unDelegateItems(Long certificationId, String currentTaskUid, List<Long> userEntityIds, List<Long> roleEntityIds, List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException;

    /**
     * Phase 1 reassignment has two overloads, by SearchCriteria or by four id sets, and returns an
     * IdentityCertification, while reassignItemsPhase2 returns a String. Only the id-set overload
     * also declares SelfCertificationException.
     */
    IdentityCertification reassignItemsPhase1(Long certificationId, String taskId, Long recipientId, SearchCriteria criteria, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException;

    IdentityCertification reassignItemsPhase1(Long certificationId, String currentTaskUid, Long recipientId, Set<Long> userEntityIds, Set<Long> roleEntityIds, Set<Long> appInstEntityIds, Set<Long> entDefnEntityIds, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException, SelfCertificationException;

    /**
     * Phase 2 takes a processId where phase 1 takes a task id, and an assigneeID where phase 1
     * takes a recipientId.
     */
    String reassignItemsPhase2(Long certificationId, String processId, Long assigneeID, Set<Long> userGroupCertEntityIds, Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException;

    /**
     * Returns a Long count for one application instance under the given filter.
     */
    Long getFilteredAccountAttributeValueCountByCertification( Long certificationID, String processId, Long applicationInstanceID, SearchCriteria filter) throws CertificationServiceException;

    /**
     * Applies one Integer decision code with an end date and a comment, either to explicit account
     * and entitlement-assignment id sets or, in the next overload, to whatever a SearchCriteria
     * selects.
     */
    void certifyApplicationInstanceEntitlements(Long certificationId, String processId, Long appInstEntityId, Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, Integer code, Date endDate, String comment) throws CertificationServiceException;

    void certifyApplicationInstanceEntitlements(Long certificationId, String processId, Long appInstEntityId, SearchCriteria searchCriteria, Integer code, Date endDate, String comment) throws CertificationServiceException;

    /**
     * Comment-only counterparts of the two certifyApplicationInstanceEntitlements overloads, with
     * the same selection parameters and no decision code or date.
     */
    void updateApplicationInstanceEntitlementComments(Long certificationId, String processId, Long applicationInstEntityId, Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, String comment) throws CertificationServiceException;

    void updateApplicationInstanceEntitlementComments(Long certificationId, String processId, Long applicationInstEntityId, SearchCriteria searchCriteria, String comment) throws CertificationServiceException;

    /**
     * Long counts for one role under a filter, one for members and one for policy entitlements,
     * matching the lists from getRoleMembersByBatch and getRolePolicyEntitlementsByBatch.
     */
    Long getRoleMemberCount(Long certificationId, String processId, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getRolePolicyEntitlementCount(Long certificationId, String processId, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Filter-based comment update for a role's policies; the id-set status and comment updates
     * follow, and updateRolePolicyStatusWithFilter is declared last in the interface.
     */
    void updateRolePolicyCommentsWithFilter(Long certificationId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    void updateSelectedRolePolicyStatus(Long certificationId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void updateSelectedRolePolicyComments(Long certificationId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, String comments) throws CertificationServiceException;

    /**
     * Paged role listing: getIDCRolesByBatch returns one page, getIndexForIDCRole returns a long
     * index for one roleEntityId under the same paging and filter, and
     * getFilteredRoleCountByCertification gives the total.
     */
    List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    long getIndexForIDCRole(Long certificationId, String taskUid, long roleEntityId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Declares no checked exception, unlike the other two role listing methods.
     */
    Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria);

    /**
     * certifyRoles sets an Integer decision on roles picked by id list or by filter;
     * certifyRemainingRoleContent and updateRoleCertificationComments below follow the same
     * id-list or filter pattern with comments only.
     */
    void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments) throws CertificationServiceException;

    void certifyRoles(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, String comments) throws CertificationServiceException;

    void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException;

    void certifyRemainingRoleContent(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException;

    void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException;

    void updateRoleCertificationComments(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException;

    /**
     * Keyed by a role key string rather than a certification id, with a SearchCriteria to narrow
     * the history.
     */
    List<CertificationHistory> findCertificationHistoryForRole(String roleKey, SearchCriteria searchCriteria);

    /**
     * Returns a double for one line item whose entityType is passed as a String rather than as the
     * EntityType enum used elsewhere.
     */
    double getUserCertPhase2Progress(Long certId, String taskUid, String entityType, long lineItemId) throws CertificationServiceException;

    UserCertificationStats getUserCertificationStats(Long certId, String taskUid) throws CertificationServiceException;

    /**
     * Two overloads count one user's entitlements, one with a SearchCriteria and one with a Map of
     * filters; the two loadBatchUserEntitlements overloads take the same two forms.
     */
    Long getUserEntitlementCount(Long certificationId, String taskUid, Long userId, SearchCriteria searchCriteria);

    Long getUserEntitlementCount(Long certificationId, String taskUid, Long userId, Map<String, Object> filters);

    /**
     * Returns all entries in one list with no PaginationContext, unlike the paged loaders that
     * follow.
     */
    List<IDCUserAccountAttributeAndRoleWrapper> loadBatchUserEntitlementForXls(Long certificationId, String taskUid) throws CertificationServiceException;

    List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext context, Map<String, Object> params) throws CertificationServiceException;

    /**
     * The getUserCertPh2Pg1 list and count methods pair a paged CatalogItemWrapper list with its
     * Long total under the same SearchCriteria.
     */
    List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg1ItemCount(Long certificationId, String taskUid, SearchCriteria criteria) throws CertificationServiceException;

    /**
     * certifyUserCertPh2Pg1Items and certifyRemainingUserCertPh2Pg1ItemContent share one parameter
     * shape: three id sets for roles, application instances and entitlement definitions, or a
     * filter, then an Integer decision, a status end date and comments.
     */
    void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * Returns, for one user, a map from String keys to maps of Integer to Integer, and declares no
     * checked exception.
     */
    Map<String, Map<Integer, Integer>> getUserRiskSummary(Long certificationId, String taskUid, Long userId);

    /**
     * The three Ph2Pg2 list and count pairs each take one parent id (roleId, appInstanceId or
     * entDefinitionId) and return role users, accounts or end-point users in turn;
     * certifyUserCertPh2Pg2Items then names that parent by entityId and an EntityType.
     */
    List<IDCRoleUser> getUserCertPh2Pg2UserItemList(Long certificationId, String taskUid, Long roleId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria criteria) throws CertificationServiceException;

    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria criteria) throws CertificationServiceException;

    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId, SearchCriteria criteria) throws CertificationServiceException;

    void certifyUserCertPh2Pg2Items(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * User listing mirrors the role listing: getIndexForIDCUser locates one userId,
     * getIDCUsersByBatch returns a page and getFilteredUserCountByCertification gives the total.
     */
    long getIndexForIDCUser(Long certificationId, String taskUid, long userId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getFilteredUserCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * The user decision and comment methods come as id-list and SearchCriteria overloads, with the
     * list forms of certifyUsers and certifyRemainingUserContent declared before their filter
     * forms.
     */
    void certifyUsers(Long certificationId, String taskUid, List<Long> userEntityIds, Integer certified, String certificationComments) throws CertificationServiceException;

    void certifyRemainingUserContent(Long certificationId, String taskUid, List<Long> userEntityIds, String certificationComments) throws CertificationServiceException;

    void certifyUsers(Long certificationId, String taskUid, SearchCriteria sc, Integer certified, String comments) throws CertificationServiceException;

    void certifyRemainingUserContent(Long certificationId, String taskUid, SearchCriteria sc, String comments) throws CertificationServiceException;

    void updateUserCertificationComments(Long certificationId, String taskUid, List<Long> userEntityIds, String comments) throws CertificationServiceException;

    void updateUserCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * For one user, decisions apply either by filter or by three id sets for roles, accounts and
     * account attributes, each with an Integer decision, a status end date and comments.
     */
    void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * Approval takes no decision code or comments, only the selection and a status end date; its
     * filter overload names the target by entityId and EntityType rather than a user id.
     */
    void approveUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Date statusEndDate) throws CertificationServiceException;

    void approveUserEntitlements(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Date statusEndDate) throws CertificationServiceException;

    void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, String comments) throws CertificationServiceException;

    void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria, String comments) throws CertificationServiceException;

    /**
     * Entitlement certification methods: stats, a paged list, an index lookup for one
     * entDefnEntityId, and a count that declares no checked exception.
     */
    EntitlementCertificationStats getEntitlementCertificationStats(Long certId, String taskUid) throws CertificationServiceException;

    List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    long getIndexForIDCEntitlement(Long certificationId, String taskUid, long entDefnEntityId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getEntitlementCount(Long certificationId, String taskUid, SearchCriteria searchCriteria);

    /**
     * Passes an Integer belongsToMe in place of the decision code that the other certify methods
     * take, with the entity ids given as a Set or by a SearchCriteria.
     */
    void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, Set<Long> entityIds, String comments) throws CertificationServiceException;

    void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    void certifyRemainingEntitlementContent(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException;

    void certifyRemainingEntitlementContent(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    void updateEntitlementCertificationComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException;

    void updateEntitlementCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * Deprecated overload taking a Map of filters; the next overload takes a SearchCriteria, and
     * the count, certify and comment methods for entitlement users that follow also come in
     * Map-filter and SearchCriteria or id-set forms.
     */
    @Deprecated List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext paginationContext, Map<String, Object> filters) throws CertificationServiceException;

    List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters) throws CertificationServiceException;

    Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria) throws CertificationServiceException;

    void certifyEntitlementUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void updateEntitlementUserCommentsWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, String comments) throws CertificationServiceException;

    void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, String comments) throws CertificationServiceException;

    void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * Action history for a line item; the line item detail variant has a deprecated overload that
     * gives the detail type as an int and a current one that takes EntityType.
     */
    List<IDCActionHistory> getLineItemActionHistory(Long certificationId, String taskUid, Long lineItemEId);

    @Deprecated List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, int lineItemDetailType);

    List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, EntityType lineItemDetailType);

    /**
     * Delegation by filter returns a String and declares only CertificationServiceException; the
     * id-list overload below declares finer exceptions, among them SelfCertificationException and
     * PrimaryReviewerDelegationException.
     */
    String delegateItems(Long certificationId, String taskUid, Long recipientId, SearchCriteria criteria, String comments) throws CertificationServiceException;

    String delegateItems(Long certificationId, String currentTaskUid, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds, List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException, CertificationIllegalStateException, SelfCertificationException, PrimaryReviewerDelegationException, CertificationEngineException;

    /**
     * Filter forms of unDelegateItems and reassignItemsPhase2, declared apart from their id-list
     * overloads earlier in the interface.
     */
    void unDelegateItems(Long certificationId, String currentTaskUid, SearchCriteria criteria, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException;

    String reassignItemsPhase2(Long certificationId, String processId, Long assigneeID, SearchCriteria searchCriteria, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException;

    /**
     * Returns the Integer phase for a certification id and process id, with no checked exception.
     */
    Integer getPhase(Long idcId, String processId);

    /**
     * Takes an EntityType with a userID and an accountID to pick whose history to return.
     */
    List<CertificationHistory> getCertificationHistory(Long certificationID, String processId, EntityType entityType, Long userID, Long accountID) throws CertificationServiceException;

    /**
     * The application instance methods use processId where others say taskUid, and otherwise
     * follow the same stats, paged list, index, count, comment and certify pattern with id-set and
     * filter overloads.
     */
    AppInstCertificationStats getAppInstCertificationStats(Long certificationID, String processId) throws CertificationServiceException;

    List<IDCApplicationInstance> getIDCApplicationInstancesByBatch(Long certificationID, String processId, PaginationContext context, SearchCriteria filter) throws CertificationServiceException;

    long getIndexForIDCApplicationInstance(Long certificationID, String processId, long entityId, PaginationContext context, SearchCriteria filter) throws CertificationServiceException;

    /**
     * Pages the accounts of one applicationInstanceID under a filter.
     */
    List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationID, String processId, Long applicationInstanceID, PaginationContext context, SearchCriteria filter) throws CertificationServiceException;

    void updateApplicationInstanceCertificationComments(Long certificationID, String processId, Set<Long> applicationInstanceIds, String comments) throws CertificationServiceException;

    void updateApplicationInstanceCertificationComments(Long certificationID, String processId, SearchCriteria filter, String comments) throws CertificationServiceException;

    void certifyRemainingApplicationInstanceContent(Long certificationID, String processId, Set<Long> applicationInstanceIds, String comments) throws CertificationServiceException;

    void certifyRemainingApplicationInstanceContent(Long certificationID, String processId, SearchCriteria filter, String comments) throws CertificationServiceException;

    /**
     * Unlike most certify methods, the status comes before the selection here, in both the filter
     * and id-set overloads.
     */
    void certifyApplicationInstances(Long certificationID, String processId, Integer status, SearchCriteria filter, String comments) throws CertificationServiceException;

    void certifyApplicationInstances( Long certificationID, String processId, Integer status, Set<Long> applicationInstanceIds, String comments ) throws CertificationServiceException;

    Long getFilteredApplicationInstanceCountByCertification(Long certificationID, String processId, SearchCriteria filter) throws CertificationServiceException;

    /**
     * Role certification by processId: stats, paged role members and role policy entitlements for
     * one roleEntityID, then status and comment updates on members and policies by filter or by
     * selected id sets.
     */
    RoleCertificationStats getRoleCertificationStats(Long certificationID, String processId) throws CertificationServiceException;

    List<IDCRoleUser> getRoleMembersByBatch(Long certificationID, String processId, Long roleEntityID, PaginationContext context, SearchCriteria filter) throws CertificationServiceException;

    List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch( Long certificationID, String processId, Long roleEntityID, PaginationContext context, SearchCriteria filter ) throws CertificationServiceException;

    /**
     * Status updates here take a decisionDate where other methods take an endDate or
     * statusEndDate.
     */
    void updateRoleMemberStatusWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, Integer status, Date decisionDate, String comments) throws CertificationServiceException;

    void updateRoleMemberCommentsWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, String comments) throws CertificationServiceException;

    void updateSelectedRoleMemberStatus(Long certificationID, String processId, Long roleEntityID, Set<Long> userEntityIDs, Integer status, Date decisionDate, String comments) throws CertificationServiceException;

    void updateSelectedRoleMemberComments(Long certificationID, String processId, Long roleEntityID, Set<Long> userEntityIDs, String comments) throws CertificationServiceException;

    /**
     * Filter-based status update for a role's policies, the counterpart of
     * updateSelectedRolePolicyStatus and of the comment update updateRolePolicyCommentsWithFilter.
     */
    void updateRolePolicyStatusWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, Integer status, Date decisionDate, String comments) throws CertificationServiceException;
}

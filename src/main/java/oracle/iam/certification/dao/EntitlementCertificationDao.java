/*
 * Declares data access for entitlement certifications. It covers entitlement values
 * (IDCEndPointAttributeValue) and the endpoint users tied to them (IDCEndPointUser), read in
 * filtered, sorted pages by certification id and task uid. The interface also certifies values
 * singly or with all their users, copies them between certifications, and writes decisions,
 * actions and comments. Several read paths keep a deprecated overload driven by filter maps beside
 * a current one that takes a SearchCriteria sort column. The current count and entity id methods
 * take the same arguments as the current paged read, minus its PaginationContext.
 */
package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

public interface EntitlementCertificationDao {

    public void updateDecisionTablesWithTaskUid(Long certificationId, String taskUid, Long langKey);
    public void initializeEntitlementCertificationTask(Long certId);
    /**
     * Selects by filter maps alone, with no certification id or task uid. Its ignoreCertifiedItems
     * flag has no counterpart in the current overload below.
     */
    @Deprecated
    public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(
            PaginationContext paginationContext, Map<String, Object> filterMap
            , Map<String, Object> optimizedFilter, boolean ignoreCertifiedItems);
    /**
     * In the current overload the SearchCriteria sort column comes with a separate sortAscending
     * flag, and the PaginationContext comes last.
     */
    public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(
           Long certificationId, String taskUid
            , SearchCriteria sortColumn, boolean sortAscending, Map<String, Object> optimizedFilter
            , PaginationContext paginationContext);
    /**
     * Returns a primitive long, so no result can be null. It is the only method here taking a
     * userAccountTypeKey and a searchCondition map.
     */
    public long getIndexForIDCEntitlement(Long certificationId, String taskUid,
                                          long userAccountTypeKey, SearchCriteria searchCriteria,
                                          Map<String, Object> searchCondition, PaginationContext paginationContext);
    @Deprecated
    public Long getEntitlementCount(Map<String, Object> filterMap
            , Map<String, Object> optimizedFilter, boolean ignoreCertifiedItems);
    public Long getEntitlementCount(Long certificationId, String taskUid
            , SearchCriteria sortColumn, boolean sortAscending, Map<String, Object> optimizedFilter);

    /**
     * Takes exactly the five arguments of the current getEntitlementCount overload but returns a
     * list of Long ids instead of one count.
     */
    public List<Long> getEntitlementEntityIds(Long certificationId, String taskUid
            , SearchCriteria sortColumn, boolean sortAscending, Map<String, Object> optimizedFilter);
    public void certifyEntitlement(IDCEndPointAttributeValue obj);
    /**
     * The batchUpdate flag is the only argument beyond the attribute value; certifyEntitlement
     * takes the value alone.
     */
    public void certifyAllEntitlementUsers(IDCEndPointAttributeValue attributeValue, boolean batchUpdate);
    public IDCEndPointAttributeValue getIDCEndPointAttributeValueByEntityId(Long certificationId, Long entityId)
            throws DataAccessException;
    @Deprecated
    public List<IDCEndPointUser> getIDCEndPointUsersByParam(Long certificationInstanceId
                        , String endpointId, Long entityId, PaginationContext paginationContext
                        , Map<String, Object> optimizedFilter) throws DataAccessException;
    /**
     * Compared with the deprecated overload above, this one adds a SearchCriteria sort column and
     * moves the PaginationContext to the end. Migrating a call therefore means reordering its
     * arguments, since Java resolves the overload from their types.
     */
    public List<IDCEndPointUser> getIDCEndPointUsersByParam(Long certificationInstanceId
            , String endpointId, Long entityId, SearchCriteria sortColumn
            , Map<String, Object> optimizedFilter, PaginationContext paginationContext)
            throws DataAccessException ;

    public IDCEndPointUser getEndPointUserByEntityId(Long entityId) throws DataAccessException;
    public void certifyEndPointUserByEntityId(IDCEndPointUser idcEndPointUserObj) throws DataAccessException;

    /**
     * One of two lookups of the current entitlement: this one takes an entity id alone, and
     * getCurrentEntitlement also takes a task uid.
     */
    public IDCEndPointAttributeValue getCurrentEntitlementByEntityId(Long entityId);
    public IDCEndPointAttributeValue getCurrentEntitlement(Long entityId, String taskUid);
    /**
     * Shares its name with CertificationTaskDao.updateChildTaskActions, but takes a deleteAll flag
     * in place of a list of entity ids to exclude.
     */
    public void updateChildTaskActions(CertificationTaskAction taskAction, boolean deleteAll);
    /**
     * Takes one comment string for a whole set of entity ids. The method after it takes the same
     * arguments plus a task uid.
     */
    public void updateDeicisonTableComments(Set<Long> entityIds, String actionComments);
    public void updateEntitlementTaskCommentsByEntityIdsAndTaskId(Set<Long> entityIds, String taskUid, String actionComments);
    /**
     * Takes source and target certification ids and entity ids, plus a certStatus and
     * decisionState. copyIDCEndPointUsers takes the same four ids without the two states.
     */
    public void copyIDCEndPointAttributeValue(Long fromCertId, Long toCertId,
                                                        Long fromEntityId, Long toEntityId, Integer certStatus, Integer decisionState);
    public void copyIDCEndPointUsers(Long fromCertId, Long toCertId, Long fromEntityId, Long toEntityId);
    /**
     * This method and updateEntitlementUserActions share parameter types, but the status is named
     * actionStatus here and definitionActionStatus there.
     */
    public void updateEntitlementActions(Integer actionStatus, String actionReviewerLogin, Date actionDate,
                                         List<Long> entityIds);
    public void updateEntitlementUserActions(Integer definitionActionStatus, String actionReviewerLogin,
                                             Date actionDate, List<Long> entityIds);
    public void updateDecisionTables(
            Set<CertificationEntity> revocableEntitlements);
    public List<IDCEndPointAttributeValue> getEntitlementDefinitions(Set<Long> entityIds);
    public List<IDCEndPointUser> getEndPointUsersByEntityIds(List<Long> userEntityIds) throws DataAccessException;
}

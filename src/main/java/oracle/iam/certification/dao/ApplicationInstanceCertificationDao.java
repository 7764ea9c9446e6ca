package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

/**
 * Data access for application instance line items in a certification, including their accounts and
 * account attributes.
 */
public interface ApplicationInstanceCertificationDao {
  /**
   * Key under which catalog user-defined field data is carried in filter maps.
   */
  String CATALOG_UDF_KEY="_catalog_udf_map";

  /**
   * Fetch a list of IDC Application Instance records filtered by either access policy or application instance that match the filter criteria
   * within a certification id
   * criteria is processed by the upper n records based on the pagination context).
   * @Deprecated Please use getIDCApplicationInstancesByCertification(Long certificationId, String certificationFamily,
      PaginationContext paginationContext, SearchCriteria searchCriteria, Map<String, Object> extraFilters, boolean filterOnParticipant).
   *
   * @param certificationId An EntityManager generated unique identifier for a certification
   * @param certificationFamily An EntityManager generated unique identifier for a certification family. See class
   *     CertificationConstants
   * @param paginationContext A PaginationContext object that provides the attributes used to slice and dice a result set.
   *          The sort for a result set can be controlled.
   * @param extraFilters A Map that holds filter data associated with certification item.
   *          If not provided, all the results of certification application instances are returned.
   * @return List<IDCApplicationInstance> A list of IDC Application Instance records that satisfy the request. An empty list indicates <no-data>.
   */
  @Deprecated
  List<IDCApplicationInstance> getIDCApplicationInstancesByCertification(Long certificationId, String certificationFamily,
      PaginationContext paginationContext, Map<String, Object> extraFilters, boolean filterOnParticipant) throws DataAccessException;

  /**
   * Replaces the deprecated overload. Filtering comes from searchCriteria, with extraFilters as
   * additional filters.
   */
  List<IDCApplicationInstance> getIDCApplicationInstancesByCertification(Long certificationId, String certificationFamily,
      PaginationContext paginationContext, SearchCriteria searchCriteria, Map<String, Object> extraFilters, boolean filterOnParticipant) throws DataAccessException;

  /**
   * Get the index for a selected IDC Application Instance based on the pagination, sort and filter parameters.
   *
   * @param certificationId An EntityManager generated unique identifier for a certification
   * @param certificationFamily An EntityManager generated unique identifier for a certification family. See class CertificationConstants
   * @param entityId An EntityManager generated unique identifier for a certification. Application Instance Id.
   * @param paginationContext A PaginationContext object that provides the attributes used to slice and dice a result set.
   * @return The index of the selected Application Instance.
   */
  long getIndexForIDCApplicationInstance(Long certificationId, String certificationFamily, long entityId,
      PaginationContext paginationContext, SearchCriteria searchCriteria, Map<String, Object> extraFilters) throws DataAccessException;

  /**
   * Get the count of Application Instances in certification that degree level matches the filter and sorting information.
   * @Deprecated Please use getFilteredApplicationInstanceCountByCertification(Long certificationId, String certificationFamily,
      SearchCriteria searchCriteria, boolean filterOnParticipant)
   *
   * @param certificationId An EntityManager generated unique identifier for a certification
   * @param certificationFamily An EntityManager generated unique identifier for a certification family. See class CertificationConstants
   * @param extraFilters
   * @param filterOnParticipant whether to filter on the participant
   * @return The count of Application Instances in a certification that matches selection criteria.
   */
  @Deprecated
  Long getFilteredApplicationInstanceCountByCertification(Long certificationId, String certificationFamily,
      Map<String, Object> extraFilters, boolean filterOnParticipant) throws DataAccessException;

  /**
   * Replaces the deprecated extraFilters overload, taking its filter from searchCriteria.
   */
  Long getFilteredApplicationInstanceCountByCertification(Long certificationId, String certificationFamily,
      SearchCriteria searchCriteria, boolean filterOnParticipant) throws DataAccessException;

  /**
   * Returns the entity ids that the matching count method counts, using the same criteria.
   */
  List<Long> getFilteredApplicationInstanceEntityIdsByCertification(Long certificationId, String certificationFamily,
      SearchCriteria searchCriteria, boolean filterOnParticipant) throws DataAccessException;

   /**
    * Deprecated in favour of the overload that also takes a SearchCriteria.
    */
   @Deprecated
  List<IDCAccountAttributeWrapper> getIDCAccountAttributesFlatByCertificationAndEndPoint(Long certificationId, String certFamily, 
      Long entityId, Long endpointId, PaginationContext pageContext, Map<String, Object> filterInfo
      ) throws DataAccessException;

  /**
   * Returns account attribute rows flattened for one application instance and endpoint, paged by
   * pageContext.
   */
  List<IDCAccountAttributeWrapper> getIDCAccountAttributesFlatByCertificationAndEndPoint(Long certificationId, String certFamily,
      Long entityId, Long endpointId, PaginationContext pageContext, SearchCriteria searchCriteria, Map<String, Object> filterInfo
      ) throws DataAccessException;

  /**
   * Get the count of accounts attached to an Application Instance, subjected to the search criteria
   *
   * @param certificationId
   * @param certificationFamily
   * @param searchCriteria
   * @return The Application Instance-Account count based searchCriteria.
   * @throws DataAccessException
   */
  Long getApplicationInstanceAccountCount(Long certificationId, String certificationFamily, Long entityId, 
      Long endpointId, SearchCriteria searchCriteria) throws DataAccessException;

  /**
   * Returns the ids counted by getApplicationInstanceAccountCount for the same arguments.
   */
  List<Long> getApplicationInstanceAccountEntityIds(Long certificationId, String certificationFamily, Long entityId, Long endpointId,
      SearchCriteria searchCriteria) throws DataAccessException;

  /**
   * Get the account attribute count on an application instance, optionally subjected to the search criteria or only
   * for that account if endpointId is not null
   *
   * @param certificationId Certification Instance ID
   * @param certificationFamily Llabel indicating the context - user, entitlemen, role etc.
   * @param entityId Application Instance ID
   * @param searchCriteria Search Information. Can be null
   * @return Application Instance - Account Attribute count subjected to search criteria
   * @throws DataAccessException
   */
  Long getApplicationInstanceAccountAttributeValueCount(Long certificationId, String certificationFamily, Long entityId, Long endpointId,
      SearchCriteria searchCriteria) throws DataAccessException;

  /**
   * Returns the ids counted by getApplicationInstanceAccountAttributeValueCount for the same
   * arguments.
   */
  List<Long> getApplicationInstanceAccountAttributeValueEntityIds(Long certificationId, String certificationFamily, Long entityId, Long endpointId,
      SearchCriteria searchCriteria) throws DataAccessException;
  /**
   * Update comment information for Application Instance only. Also could be used for accounts, attributes as well since they are comprised of the
   * certifiable entities
   *
   * @param certificationId The certification in which this line-item belongs to
   * @param entityIds The set of entity-Ids for which decision has to be updated
   * @param comments User provided text input to the decision task
   */
  void updateApplicationInstanceCertificationComments(Long certificationId, Set<Long> entityIds, String comments) throws DataAccessException;

  /**
   * Looks up a certification application instance by certification and label.
   */
  IDCApplicationInstance getIDCertApplicationInstance(Long certificationId, String label) throws DataAccessException;

  /**
   * Certifying an Application Instance means certifying all accounts and account attribute, as well. Use this method ONLY if you want to get all of them in one call.
   * 
   * @param applicationInstance The object itself
   */
  void certifyApplicationInstance(IDCApplicationInstance applicationInstance) throws DataAccessException;

  /**
   * Certifies only the accounts that have not been acted on yet, unlike
   * certifyApplicationInstance.
   */
  void certifyRemainingApplicationInstanceAccounts(IDCApplicationInstance applicationInstance);

  /**
   * Certifies only the account attributes that have not been acted on yet.
   */
  void certifyRemainingApplicationInstanceAccountAttributes(IDCApplicationInstance applicationInstance);

  /**
   * Update the account status as a result of certify or reject
   * 
   * @param applicationInstance Application Instance obj
   * @param certify boolean indicating certify(true) or revoke(false) 
   */
  void updateApplicationInstanceAccountTaskAction(IDCApplicationInstance applicationInstance, boolean certify) throws DataAccessException;

  /**
   * Applies the certify or revoke result to account attributes, as the account method above does
   * for accounts.
   */
  void updateApplicationInstanceAccountAttributeTaskAction(IDCApplicationInstance applicationInstance, boolean certify) throws DataAccessException;

  /**
   * Get the list of Application Instances in a certification(certId), that matches the filter criteria. If no filter is supplied
   * the entire list of Application Instances is returned.
   *
   * @param certificationId
   * @param certificationFamily
   * @param filterInfo
   * @return
   */
  List<Long> getApplicationInstanceEntityIdsByFilter(Long certificationId, String certificationFamily, Map<String, Object> filterInfo);
  
  /**
   * Get entityIds of all the accounts attached to an Application Instance
   *
   * @param certificationId A certification
   * @param entityId The Entity ID of the line item
   * @return The whole set of entity-ids for this line item
   */
  Set<Long> getAccountEntityIdsByParent(Long certificationId, String certificationFamily, Long entityId);

  /**
   * Get entityIds of all the Application Instance account attributes attached to an Account or Application Instance
   *
   * @param certificationId A certification
   * @param entityId The Entity ID of the line item
   * @return The whole set of entity-ids for this line item
   */
  Set<Long> getAccountAttributeEntityIdsByParent(Long certificationId, String certificationFamily, Long entityId);

  /**
   * Retrieve the list of certifiable Application Instance information provided the list of Application Instance ids
   * 
   * @param entityIds The list of Application Instance entity Ids
   * @return List<IDCApplicationInstance> The list of Application Instance fetched from entity-mgr.
   * @throws DataAccessException
   */
  List<IDCApplicationInstance> getIDCApplicationInstances(List<String> entityIds) throws DataAccessException;

  /**
   * Inserts base application instance records through JDBC.
   */
  void insertIDCApplicationInstancesJDBC(List<IDCApplicationInstance> applicationinstanceList) throws DataAccessException;

  /**
   * Inserts the certification-specific application instance records through JDBC.
   */
  void insertIDCCertApplicationInstancesJDBC(List<IDCApplicationInstance> idcCertUserList) throws DataAccessException;

  /**
   * Update the certification information for the entity
   * 
   * @param certificationId
   * @param requestKey
   * @param entityId
   */
  void updateCertApplicationInstanceTaskInformation(Long certificationId, String requestKey, Long entityId) throws DataAccessException;

  /**
   * Initializes the application instance certification tasks
   * 
   * @param certificationId
   * @throws DataAccessException
   */
  void initializeApplicationInstanceCertTask(Long certificationId) throws DataAccessException;


  /**
   * Bulk update definition information against the certification id.
   * 
   * @param taskStatus
   * @param taskName
   * @param taskDate
   * @param entityIds
   * @throws DataAccessException
   */
  void updateApplicationInstanceTaskInfoForEntities(Integer taskStatus,String taskName,Date taskDate,List<Long> entityIds) throws DataAccessException;


  /**
   * Get the base entity information for the given entity id
   * 
   * @param entityId
   * @throws DataAccessException
   */
  IDCApplicationInstance getIDCCertApplicationInstanceByEntityId(Long entityId) throws DataAccessException;


  /**
   * Copies application instance(both cert and base ) from a source certification(certification id) to a target certification (target certification id).
   *
   * @param sourceCertificationId certification id of the source certification
   * @param targetCertificationId certification id of the target certification
   * @param sourceEntityId the applicationInstance id of the user in the source certification
   * @param targetEntityId the applicationInstance id of the user in the target certification or deleted certification
   * @param sourceType The certification status before beginning to copy
   * @param targetType The certification status before beginning to copy
   * @param participantId The record used to keep track of progress
   *
   * @throws DataAccessException
   */
  public void copyIDCApplicationInstance(Long sourceCertificationId, Long targetCertificationId, Long sourceEntityId, Long targetEntityId, 
      Integer sourceType, Integer targetType, Long participantId)
      throws DataAccessException ;


  /**
   * Copies application instance accounts from a source certification(certification id) to a target certification (target certification id).
   * 
   * @param sourceCertificationId certification id of the source certification
   * @param targetCertificationId certification id of the target certification
   * @param sourceEntityId the applicationInstance id of the user in the source certification
   * @param targetEntityId the applicationInstance id of the user in the target certification or deleted certification
   *
   * @throws DataAccessException
   */
  void copyIDCApplicationInstanceAccount(Long sourceCertificationId, Long targetCertificationId, Long sourceEntityId, Long targetEntityId)
      throws DataAccessException;

  /**
   * Copies application instance account attributes from a source certification(certification id) to a target certification (target certification id).
   * 
   * @param sourceCertificationId certification id of the source certification
   * @param targetCertificationId certification id of the target certification
   * @param sourceEntityId the applicationInstance id of the user in the source certification
   * @param targetEntityId the applicationInstance id of the user in the target certification or deleted certification
   *
   * @throws DataAccessException
   */
  void copyIDCApplicationInstanceAccountAttr(Long sourceCertificationId, Long targetCertificationId, Long sourceEntityId, Long targetEntityId)
      throws DataAccessException;

  /**
   * Update the decision tables on bulk approve
   * 
   * @param entities Set of entities which has been bulk approved/revoked
   *
   * @throws DataAccessException
   */
  void updateDecisionTables(Set<CertificationEntity> entities) throws DataAccessException;

  /**
   * Resolves the assigned account for an account id within an application instance.
   */
  Long getAssignedAccountByAcctId(Long accountId, Long applicationInstanceId) throws DataAccessException;
  
  /**
   * Resolves an application instance id from an endpoint within an application instance.
   */
  Long getAppInstIdByEndPointId(Long endpointId, Long applicationInstanceId) throws DataAccessException;
}

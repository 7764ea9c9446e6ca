/*
 * Declares the persistence operations for role certification campaigns. They page through roles,
 * role members, role policies and policy attributes, record decisions and comments on them, and
 * set task ids, status and end dates on decision rows. They also copy a role with its users,
 * policies and attribute values into another campaign. Many methods declare Spring's
 * DataAccessException, which is unchecked, so callers are not forced to catch it. Each deprecated
 * overload takes its filter as a plain Map, while its replacement takes a SearchCriteria.
 */
package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttribute;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

public interface RoleCertificationDao {

	void updateDecisionTablesWithTaskUid(Long decisionId, String taskUid, Long entityType);

	void initializeRoleCertificationTasks(Long certificationId);

	/**
	 * Returns one page of roles for a campaign and task, limited by the PaginationContext and
	 * filtered by both the SearchCriteria and the workflow map.
	 */
	List<IDCRole> getIDCRolesByBatch(Long roleCampaignKey, String taskUid, SearchCriteria searchCriteria, boolean isRolePolicySearch,
			Map<String, Object> workflowSearchMap, PaginationContext paginationContext) throws DataAccessException;

	/**
	 * Takes the same campaign, task, criteria, workflow map and pagination arguments as
	 * getIDCRolesByBatch. It returns a long position for currRoleId, so callers should pass values
	 * that match the listing they navigate.
	 */
	long getIndexForIDCRole(Long roleCampaignKey, String taskUid, long currRoleId, SearchCriteria roleCertificationSearchCriteria,
			Map<String, Object> workFlowSearchConstraints, PaginationContext paginationContext) throws DataAccessException;

	/**
	 * Replaced by the overload below, which takes the certification id, an outcome and a
	 * SearchCriteria instead of a single parameter map.
	 */
	@Deprecated
	Long getFilteredRoleCountByCertification(Map<String, Object> parameterMap, boolean isPolicyRoleSearch) throws DataAccessException;

	Long getFilteredRoleCountByCertification(Long identityCertificationId, String outcome, SearchCriteria searchCriteria, boolean isRolePolicySearch)
			throws DataAccessException;

	IDCRole getIDCertRoleByEntityId(Long roleId);

	IDCRole getIDCertRoleByEntityIdAndTaskId(Long entityId, String taskUid);

	/**
	 * These three methods share one signature: an IDCRole and a markAsReviewed flag. Choosing
	 * among them depends only on which kind of entity the action targets.
	 */
	void updateRoleUserTaskAction(IDCRole idcRole, boolean markAsReviewed);

	void updateRolePolicyTaskAction(IDCRole idcRole, boolean markAsReviewed);

	void updateRolePolicyAttributeTaskAction(IDCRole idcRole, boolean markAsReviewed);

	/**
	 * Replaced by the overload below, which takes a SearchCriteria plus a separate workflow
	 * constraint map.
	 */
	@Deprecated
	List<IDCRoleUser> getRoleMembers(Long roleKey, String taskUid, Long roleCertificationId, Map<String, Object> searchCriteria,
			PaginationContext paginationContext) throws DataAccessException;

	List<IDCRoleUser> getRoleMembers(Long roleKey, String taskUid, Long roleCertificationId, SearchCriteria roleMembersCriteria,
			PaginationContext paginationContext, Map<String, Object> workFlowSearchConstraints) throws DataAccessException;

	@Deprecated
	List<IDCPolicyAttributeWrapper> getPolicyAttributeWrappers(Long roleKey, String taskUid, Long roleCertificationId, Map<String, Object> criteria,
			PaginationContext paginationContext, Map<String, Object> decisionTableMap) throws DataAccessException;

	List<IDCPolicyAttributeWrapper> getPolicyAttributeWrappers(Long roleKey, String taskUid, Long roleCertificationId, SearchCriteria policyAttributesCriteria,
			PaginationContext paginationContext, Map<String, Object> workFlowSearchConstraints) throws DataAccessException;

	IDCRoleUser getRoleMemberByEntityId(Long entityId) throws DataAccessException;

	void certifyRoleMember(IDCRoleUser roleUser) throws DataAccessException;

	void updateRoleMemberComments(IDCRoleUser roleUser) throws DataAccessException;

	IDCPolicy getRolePolicyByEntityId(Long entityId) throws DataAccessException;

	void updateRolePolicyStatus(IDCPolicy idcPolicy) throws DataAccessException;

	void certifyPolicyAttributes(IDCPolicy idcPolicy) throws DataAccessException;

	void updatePolicyAttributeTaskAction(IDCPolicy idcPolicy) throws DataAccessException;

	IDCPolicyAttribute getRolePolicyAttributeByEntityId(Long entityId) throws DataAccessException;

	void updateRolePolicyAttributeStatus(IDCPolicyAttribute idcPolicyAttribute) throws DataAccessException;

	IDCPolicy getRolePolicyById(Long policyKey, Long entitlementId, Long roleCertificationId) throws DataAccessException;

	/**
	 * Writes the given status, task id and end date to the rows for the listed entity ids. The
	 * next method also takes an EntityType to select which kind of child rows it changes.
	 */
	void updateRoleTaskInfoForEntities(Integer taskStatus, String taskUid, Date taskEndDate, List<Long> entityIds) throws DataAccessException;

	void updateRoleTaskInfoForChildrenEntities(Integer taskStatus, String taskUid, Date taskEndDate, List<Long> entityIds, CertificationConstants.EntityType entityType)
			throws DataAccessException;

	/**
	 * Copies a role from originalCampaignKey into targetCampaignKey under copyIdcRoleKey. The
	 * following three copy methods take the same copy key, target campaign, role and target
	 * decision key.
	 */
	void copyIDCRole(Long copyIdcRoleKey, Long targetCampaignKey, Long roleKey, Long originalCampaignKey, Integer campaignEndDateFlag, Integer prevRoleOutcomeColumnValue, Long targetDecisionKey) throws DataAccessException;

	void copyIDCRoleUsers(Long copyIdcRoleKey, Long targetCampaignKey, Long roleKey, Long targetDecisionKey)  throws DataAccessException;

	void copyIDCRolePolicies(Long copyIdcRoleKey, Long targetCampaignKey, Long roleKey, Long targetDecisionKey)  throws DataAccessException;

	void copyIDCRolePolicyAttrVal(Long copyIdcRoleKey, Long targetCampaignKey, Long roleKey, Long targetDecisionKey)  throws DataAccessException;

    void updateCertRoleTaskInformation(Long certificationKey, String decisionTableTaskUID, Long roleKey) throws DataAccessException;

    /**
     * Sets the role certification task information for the roles of a role certification.
     * 
     * @param roleCertificationKey
     * @throws DataAccessException
     */
    void initializeRoleCertTask(Long roleCertificationKey) throws DataAccessException;

    List<Long> getRoleIdsByCertificationAndFilter(Map<String, Object> parameterMap);

    void updateRoleDecisionTable(List<Long> roleIds, String taskUid);

    void updateRoleTaskCommentsByEntityIdsAndTaskId(List<Long> entityIds, String taskUid, String comment);

    /**
     * Because the argument is a Set, entities that are equal under CertificationEntity's equality
     * appear only once in the update.
     */
    void updateDecisionTables(Set<CertificationEntity> entitiesToUpdate) throws DataAccessException;

    List<IDCPolicyAttributeWrapper> getRevokedPolicyAttributes(Long policyKey, Long roleCertificationKey) throws DataAccessException;
}

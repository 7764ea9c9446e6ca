package oracle.iam.certification.manager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Service contract for role certifications, covering roles, role members and role policy
 * entitlements, with batch paging, decisions and delegation.
 */
public interface RoleCertificationManager {

	/**
	 * Writes one batch of roles into the certification and returns an int count; previous
	 * certifications are passed in for use with the batch.
	 */
	public int persistRolesBatch(IdentityCertification ic, List<IDCRole> rolesFromImportCertFile, List<IdentityCertification> previousCerts);

	/**
	 * Map-based count; the SearchCriteria overload further down takes an entity type and key.
	 */
	public Long getRolePolicyEntitlementCount(Long certificationId,Long roleId,Map<String, Object> filterValues);

	public List<Long> getRoleIdsByCertification(Long certificationId,Map<String, Object> filterValues);

	/**
	 * Pages the members of one role in a certification; getRoleMemberCount counts the same set for
	 * the same arguments.
	 */
	public List<IDCRoleUser> getRoleMembersByBatch(
			Long certificationId, String entityType, Long entityKey, PaginationContext paginationContext,
			SearchCriteria searchCriteria);

	/**
	 * Pages the policy entitlements of one role; pair it with the SearchCriteria count for totals.
	 */
	public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(
			Long certificationId, String entityType, Long entityKey, PaginationContext paginationContext,
			SearchCriteria searchCriteria);

	public Long getRoleMemberCount(Long certificationId,String entityType, Long entityKey, SearchCriteria searchCriteria);
	public Long getRolePolicyEntitlementCount(Long certificationId,String entityType, Long entityKey, SearchCriteria searchCriteria);

	/**
	 * Returns only the member ids that match, for use with bulk updates.
	 */
	public List<Long> getRoleMemberIdsByFilter(Long certificationId,String entityType, Long roleId,SearchCriteria searchCriteria);

	/**
	 * Applies one status, revoke date and comment to every member in the list.
	 */
	public void updateSelectedRoleMemberStatus(Long certificationId, String entityType, Long roleId,List<Long> roleMemberIds, 
													Integer status, Date revokeDate, String comment);

	public void updateSelectedRoleMemberComments(Long certificationId, String entityType, Long roleId,List<Long> roleMemberIds, 
			String comment);

	/**
	 * Sets the decision on both role entitlements and policy attributes in one call, each listed
	 * by id.
	 */
	public void updateSelectedRolePolicyStatus(Long certificationId, String entityType, Long roleId, List<Long> roleEntitlementIds,
                                                                 List<Long> policyAttributeIds, Integer status, Date revokeDate, String comment);
	
	/**
	 * Changes only the comments on role entitlements and policy attributes, not their decisions.
	 */
	public void updateSelectedRolePolicyComments(Long certificationId, String entityType, Long roleId, List<Long> roleEntitlementIds,
														 List<Long> policyAttributeIds, String comment);
	
    /**
     * Narrows the selected items to those still active for the delegate reviewer, before
     * delegation.
     */
    public List<Long> activeLineItemFilterPhaseOne(Collection<Long> itemsSelected, String delegateReviewer);
    
    public List<Long> undelegationFilterPhaseOne(Collection<Long> itemsSelected, String delegateReviewer);
    
    /**
     * Delegates the listed items from the grantor to the reviewer and returns a String result.
     */
    public String delegateItems(IdentityCertification cert, String entityType, Long grantorId, Long reviewerId, List<Long> list, String comment);
    
    public void unDelegateItems(IdentityCertification cert, String entityType, Long grantorId, List<Long> list, String comment);
    
    /**
     * Copies the items marked for delegation into the target certification for the grantor; the
     * first argument is a certification object.
     */
    public String populateRoleCertificationWithItems(IdentityCertification certId,IdentityCertification targetCertification, final User grantor, Set<Long> lineItemsToBeDelegated);
    
    /**
     * Moves items from one reviewer to another and records the comment and date.
     */
    public void markItemsReassigned(String key, Set<Long> itemsToReassign, CertificationConstants.EntityType  reassignEntityType, Long reassignFromUserId, Long reassignToUserId, String comment,
			Date reassignDate);

 	/**
 	 * Fills in the details of the given policy object.
 	 */
 	public void loadPolicyDetails(IDCPolicy policy);
 	/**
 	 * An <code>IDCPolicy</code> represents a <code>Part</code> object from OIM API, and it enables Certification changes. 
 	 * @param roleKey of the Role whose entitlements are being found
 	 * @param certId determines the last state, if applicable.
 	 */
 	public List<IDCPolicy> getPolicies (Long roleKey, Long certId);
 	
 	/**
 	 * Initializes the role membership certification task.
 	 */
	public String initializeCertificationTask(IdentityCertification certification, AbstractEntity user); 
	
	/**
	 * Retrieves a number of records from the database. Results from the query will be exposed as an
	 * <tt>java.util.List<IDCRole></tt>. The <tt>SizeLimit</tt> attribute of the <tt>PaginationContext</tt>
	 * can be used to page a number of records that exceed the global size limit.</br>
	 * These records are fetched per batch. The batch size is determined by the <tt>SizeLimit</tt> attribute.
	 * @param certificationId the Certification Id of interest
	 * @param lookupCode type of entity reviewed within the specified Certification
	 * @param paginationContext information about offset and size limit
	 * @param searchCriteria optional filter to apply
	 * @param onlyCertified
	 * @return the list of records
	 */
	public List<IDCRole> getIDCRolesByBatch(Long certificationId, String lookupCode, PaginationContext paginationContext, SearchCriteria searchCriteria, boolean onlyCertified);
	
	/**
	 * Retrieves the index of an <tt>IDCRole</tt> within the set of certifiable entities defined through the optional
	 * list of filters.
	 * @param certId the Certification Id of interest
	 * @param lookupCode criteria for determining the type of entity reviewed within the specified Certification
	 * @param entityKey key of the role
	 * @param paginationContext
	 * @param searchCriteria optional filters to apply
	 * @return the index of the entity
	 */
	public long getIndexForIDCRole(Long certId, String lookupCode, long entityKey, PaginationContext paginationContext, SearchCriteria searchCriteria);
	
	/**
	 * Counts the number of roles that are part of the specified certification and optional filters.
	 * @param certificationId the Certification Id of interest
	 * @param entityType the lookupCode for the type of entity reviewable under the specified Certification
	 * @param searchCriteria optional filters to be applied
	 * @param includeDecision
	 */
	public Long getFilteredRoleCountByCertification(Long certificationId,
			String entityType, SearchCriteria searchCriteria, boolean includeDecision);

	/** 
	 * Certifies roles
	 * @param certificationId
	 * @param lookupCode
	 * @param selectedValues
	 * @param statusFlag
	 * @param comment
	 */
	public void certifyRoles(Long certificationId, String lookupCode,
			List<Long> selectedValues, Integer statusFlag, String comment);
			
	/** 
	 * Bulk certifies all uncertified <i>roles</i> within the specified certification. <br>
	 * Uses the comment specified as a parameter.<br>
	 * @param certificationId the certification
	 * @param lookupCode reviewable entity type
	 * @param selectedValues
	 * @param comment describes the reason(s) for certification.
	 */
	public void certifyRemainingRoleContent(Long certificationId, String lookupCode, List<Long> selectedValues, String comment);

	/**
	 * gets the roleDeKeys from certification assn table.
	 * 
	 */
	@Deprecated
	public List<Long> getRoleEntityIdsByCertification(Long key, String entityType, Map<String, Object> filterCriteria);
	/**
	 * gets the roleDeKeys from certification assn table.
	 */
	public List<Long> getRoleEntityIdsByCertification(Long key, String entityType, SearchCriteria filterCriteria);

	/**
	 * Changes only the comments on the selected roles, not their decisions.
	 */
	public void updateRoleCertificationComments(Long certificationId, String entityType, List<Long> selectedValues, String comment);

	
	/**
	 * Creates the phase one verification task of the certification.
	 */
	public String createP1VerificationTask(IdentityCertification certification, Date taskEndDate); 

	/**
	 * To insert certn appInst UDFs.
	 * @param endPoints
	 */
	public void insertRoleCertAppInstUDFs(List<IDCEndPoint> endPoints);

	/**
	 * To get list of revoked certification policy attributes. 
	 * @param roleId
	 * @param certusrRoleId
	 */
	public List<IDCPolicyAttributeWrapper> getRevokedPolicyAttributes(Long roleId, Long certusrRoleId);

	/**
	 * To populate org name and manager names in certification UDFs.
	 */
    public void populateOrgAndManagerInfoForRoleUsers(List<IDCRole> appInsts, Set<Long> writeBackUserKeys,
            Map<Long, String> orgNameCache, Set<Long> orgKeys, Map<Long, String> managerNameCache);
	
}

package oracle.iam.certification.manager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Service contract for entitlement certifications, where reviewers decide on entitlement values
 * and on the end-point users holding them, keyed by certification id and a review line item type.
 */
public interface EntitlementCertificationManager {

	/**
	 * Sets up the review task for the given certification and returns its task identifier as a
	 * String.
	 */
	public String initializeCertificationTask(IdentityCertification certification);

	/**
	 * Returns only the entity ids that match the criteria, so a caller can act on a filtered set
	 * without loading whole value objects.
	 */
	public List<Long> getEntitlementEntityIdsByFilter(Long certificationId, String entityType, SearchCriteria searchCriteria);

    /**
     * Gets the list of all entitlements that are part of the specified certification. The set of entitlements is filtered by optional search criteria.
     * @deprecated Use the <tt>SearchCriteria</tt> overload.
     * @param certificationId
     * @param entityType review line item type
     * @param paginationContext
     * @param searchParams map of search parameters
     * @param includeHistory
     */
	@Deprecated
    public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(long certificationId, String entityType,
			PaginationContext paginationContext, Map<String, Object> searchParams, boolean includeHistory);

	/**
	 * Gets the list of all entitlements that are part of the specified certification. The set of entitlements is filtered by optional search criteria.
	 * @param certificationId
	 * @param entityType
	 * @param paginationContext
	 * @param searchCriteria
	 * @param includeHistory
	 */
    public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(long certificationId, String entityType,
    		PaginationContext paginationContext, SearchCriteria searchCriteria, boolean includeHistory);
    
    /**
     * Gives the position of one entitlement within the list built from the same certification,
     * type, pagination and criteria; a caller must pass the same criteria as the batch call for
     * the index to line up with a page.
     */
    public long getIndexForIDCEntitlement(Long certId, String entityType, long entityId, PaginationContext paginationContext, SearchCriteria searchCriteria);

    /**
     * @deprecated Use the <tt>SearchCriteria</tt> overload.
     * @param certificationId
     * @param entityType
     * @param searchParams
     * @param includeHistory
     */
    @Deprecated
    public Long getEntitlementCount(long certificationId, String entityType, Map<String, Object> searchParams, boolean includeHistory);

    /** 
     * Gets a count of entitlements that are part of the specified reviewable owner within the specified certification.
     * @param certificationId
     * @param entityType reviewable owner type
     * @param searchCriteria 
     * @param includeHistory
     */
    public Long getEntitlementCount(long certificationId, String entityType, SearchCriteria searchCriteria, boolean includeHistory);
    
    /**
     * Applies one status flag and one comment to every selected entitlement; an empty set has
     * nothing to apply to.
     */
    public void certifyEntitlements(long certificationId, String entityType, Integer statusFlag,
            Set<Long> selectedValues, String comment);

	/**
	 * Copies the items in the set into the target certification on behalf of the grantor; the
	 * first argument is a certification object despite its name.
	 */
	public String populateEntitlementCertificationWithItems(IdentityCertification certId, IdentityCertification targetCertification,
            User grantor, Set<Long> newUserKeys);
    
	/**
	 * @deprecated Use the <tt>SearchCriteria</tt> overload.
	 * @param certificationId
	 * @param entityType
	 * @param entityId
	 * @param paginationContext
	 * @param searchParams
	 */
	@Deprecated
	public List<IDCEndPointUser> getAttributeValueUsersWithFilter(long certificationId, String entityType,
			Long entityId, PaginationContext paginationContext, Map<String, Object> searchParams);
	
	/**
	 * Lists the users holding one attribute value inside a certification, filtered and paged; this
	 * is the overload to use in place of the map-based one above.
	 */
	public List<IDCEndPointUser> getAttributeValueUsersWithFilter(long certificationId,String entityType, Long entityId, PaginationContext paginationContext, SearchCriteria searchCriteria);
	
	/**
	 * Records a decision for a single user on one attribute value; the revoke date applies when
	 * the status means revocation, and searchBy selects how the item is looked up.
	 */
	public void certifyEndPointUser(long certificationId, String searchBy, Long attrValId, Long userId, Integer status, Date revokeDate, String comment);
	
	/**
	 * Bulk form of certifyEndPointUser: the same status, revoke date and comment go to every user
	 * id in the set.
	 */
	public void certifyEndPointUsers(long certificationId, String searchBy, Long attrValId, Set<Long> selectedValues, Integer status, Date revokeDate, String comment);
	
    /**
     * Changes only the comment on a user's decision and leaves its status as it is.
     */
    public void updateEndPointUserComments(long certificationId, String searchBy, Long attrValId, Long userId, String comment);

	/**
	 * Moves the given items from one reviewer to another and records the comment and the date of
	 * the move; the entity type says which kind of item the ids refer to.
	 */
	public void markItemsReassigned(String key, Set<Long> itemsToReassign, CertificationConstants.EntityType reassignEntityType,
            Long reassignFromUserId, Long reassignToUserId, String comment, Date reassignDate);

	/**
	 * Certifies the remaining entitlement content of the certification with a single comment.
	 */
	public void certifyRemainingEntitlementContent(long certificationId, String entityType, Set<Long> selectedValues,
            String comment);
	
    /**
     * Changes only the comments on the selected entitlements, not their decisions.
     */
    public void updateEntitlementCertificationComments(long certificationId, String entityType, Set<Long> selectedValues,
            String comment);
    
    /**
     * Narrows the selected items to those still active for the named delegate reviewer, as a first
     * step before delegation.
     */
    public List<Long> activeLineItemFilterPhaseOne(Collection<Long> itemsSelected, String delegateReviewer);
    
    /**
     * Narrows the selected items to those the named reviewer can take back, as a first step before
     * undelegation.
     */
    public List<Long> undelegationFilterPhaseOne(Collection<Long> itemsSelected, String reviewerUserLogin);
    
    /**
     * Hands the selected items from the grantor to the reviewer and returns a String result from
     * that delegation.
     */
    public String delegateItems(IdentityCertification cert, String entityType, Long grantorId, Long reviewerId,
            List<Long> selectedItemKeys, String remark);
    
    /**
     * Returns delegated items to the grantor; this takes no reviewer id.
     */
    public void unDelegateItems(IdentityCertification cert, String entityType, Long grantorId, List<Long> selectedItemKeys,
            String remark);

	/**
	 * Creates the phase one verification task, due at the given end date; the misspelt name is the
	 * declared signature, so implementations and callers must match it exactly.
	 */
	public String createP1VerfificationTask(IdentityCertification certification, Date taskEndDate);

	/**
	 * Writes one batch of data-owner items for the certification and returns an int count;
	 * previous certifications are passed in for use with the batch.
	 */
	public int persistDataOwnersBatch(IdentityCertification certification, List<IDCEndPointAttributeValue> items,
            List<IdentityCertification> certs, CertificationCreationContext ctx);

	/**
	 * Fills the org and manager names for the users of the given items; the sets and maps are
	 * supplied by the caller so that lookups can be shared across batches.
	 */
	public void populateOrgAndManagerInfoForEntitlementUsers(List<IDCEndPointAttributeValue> items, Set<Long> userKeys,
            Map<Long, String> userOrgNames, Set<Long> managerKeys, Map<Long, String> userManagerNames);
	
}

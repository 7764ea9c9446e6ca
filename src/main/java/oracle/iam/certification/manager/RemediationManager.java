package oracle.iam.certification.manager;

import java.util.List;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;

/**
 * Starts revocations of accounts, entitlements, roles and policies, and records the resulting
 * request keys on certification items.
 */
public interface RemediationManager {

	/**
     * Revokes the specified account from the user.
     *   
     * @param idcUserId
     * @param accountId
     * @param entityTypeAsGroup
     * @param remarks
     * @param statusFlag status of the certification
     * @return requestId of the revocation request
     * @throws RemediationException
     */
	public String revokeAccount(Long idcUserId, Long accountId, String entityTypeAsGroup, String remarks, Long statusFlag) throws RemediationException;

    /**
     * Returns the request id; unlike revokeAccount it takes no remarks.
     */
    public String revokeEntitlement(Long resourceId, Long entitlementId, String entityTypeAsGroup, Long statusFlag) throws RemediationException;
    
    /**
     * Revokes the specified account.
     * @param idcAccount
     * @param statusFlag
     */
	public void revokeAccount(IDCAccount idcAccount, Long statusFlag) throws RemediationException;
	
	/**
	 * Revokes the specified role from the user.
	 * 
	 * @param targetUserId
	 * @param roleId
	 * @param entityType
	 * @param statusFlag
	 * @throws RemediationException
	 */
	public String revokeRole(Long targetUserId, Long roleId, String entityType, Long statusFlag) throws RemediationException;
	
	/** 
	 * This method removes policies from role.
	 * @param roleId
	 * @param policyIds
	 * @throws RemediationException
	 */
	public void removePoliciesFromRole(Long roleId, List<Long> policyIds) throws RemediationException;

	/** 
	 * Removes policy attributes from Role.
	 * @param roleId
	 * @param policyId
	 * @param attrName
	 * @param attrValue
	 * @throws RemediationException
	 */
	public void removePolicyAttributes(Long roleId, Long policyId, String attrName, String attrValue) throws RemediationException;

	/** 
	 * This method initiates revocation request.
	 * @param remediationRequestData
	 * @param client
	 * @throws RemediationException
	 */
	public String processRevokeRequest(RemediationRequestData remediationRequestData, OIMInternalClient client) throws RemediationException;
    
    /**
     * Sets the certification that later remediation requests will refer to.
     */
    public void setCertificationForRequestedRemediation(IdentityCertification certification);
    
	/**
	 * These update methods match the IDCManager signatures one for one, so both interfaces must
	 * change together.
	 */
	public void updateRemediatonRequestForCertUserRole(Long certUserRoleId, Long roleId, Long certId, String requestKey);
	
	public void updateRemediatonRequestForCertUserAccount(Long certUserRoleId, Long roleId, Long certId, String requestKey);
	
	public void updateRemediatonRequestForCertUserAcctAttr(Long certId, Long accountId, Long attributeId, Long userId, String remediationRequestId);

    /**
     * Key and id order here differs from the update methods above: the request key comes first.
     */
    public void updateEndPointUserRemediationRequest(String requestKey, Long endPointKey, Long attrValKey, Long userKey, Long certKey);

}

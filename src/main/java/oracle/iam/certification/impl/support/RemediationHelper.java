/*
 * Declares the revocation operations used to remediate certification decisions on accounts,
 * entitlements, roles, role policies and policy attributes. It also declares a generic request
 * path that takes an explicit internal client. Every revoke method that takes an action history id
 * returns a String and reports failure with RemediationException. The two legacy-auth methods are
 * declared as a begin and end pair, and only the begin call declares a failure.
 */
package oracle.iam.certification.impl.support;

import java.util.List;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;

public interface RemediationHelper
{
    public String revokeAccount(Long certId, Long accountId, String revokeComment, String itResourceName, Long actionHistoryId) throws RemediationException;
    
    /**
     * Batch form of revokeEntitlement below; it takes a list of entitlement ids but still returns
     * a single String.
     */
    public String revokeEntitlements(List<Long> entitIds, Long certId, String revokeComment, Long actionHistoryId) throws RemediationException;
    
    public String revokeEntitlement(Long entitId, Long certId, String revokeComment, Long actionHistoryIdLong) throws RemediationException;
    
    public String revokeRole(Long roleId, Long certId, String revokeComment, Long actionHistoryId) throws RemediationException;
  
    public void removePoliciesFromRole(Long roleId, List<Long> policyIdList) throws RemediationException;
    
    public void removePolicyAttributes(Long certId, Long policyId, String revokeComment, String itResourceName) throws RemediationException;
    
    /**
     * The caller supplies the OIMInternalClient to use, so this method does not need to obtain one
     * of its own.
     */
    public String processRevokeRequest(RemediationRequestData requestData, OIMInternalClient oimInternalClient) throws RemediationException;
    
    public void beginLegacyAuthForRemediation() throws RemediationException;
    
    /**
     * Declares no checked exception, so it can be called from a finally block without wrapping.
     */
    public void endLegacyAuthForRemediation();
}

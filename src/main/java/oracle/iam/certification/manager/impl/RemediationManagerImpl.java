package oracle.iam.certification.manager.impl;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.impl.support.RemediationHelper;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 *  Class Declaration for RemediationManager Implementation.
 * Place for hosting revoke access business logic
 *
 */
@SuppressWarnings("unchecked")
public class RemediationManagerImpl implements RemediationManager {

    /**
     * Collaborators are injected through setters; every delegating method below dereferences them
     * without a null check, so they must be set before use.
     */
    private RemediationHelper remediationHelper;
    private IDCManager idcManager;
    private Logger logger = SuperLogger.getLogger();



    /**
     * A null account does nothing. A certified flag of 0 revokes the whole account; any other
     * value, including null, keeps the account and revokes only attribute values whose own flag is
     * 0.
     */
    @Override
    public void revokeAccount(IDCAccount account, Long requestorKey) throws RemediationException {

        if (account != null) {
            if (account.getCertified() != null && account.getCertified() == 0) {

                // The account path passes a null user key, an empty comment and a null application
                // instance name, so the helper must work from the account id alone.
                remediationHelper.revokeAccount(account.getIamAccountId(), null, "", null, requestorKey);

            } else {
                // account kept: revoke only the attribute values that were not certified
                for (IDCAttribute idcAttribute : account.getIDCAttributes().getAll()) {
                    // Attributes with no revoked value are skipped without walking their values; a
                    // value is still revoked only when its own certified flag is exactly 0.
                    if (idcAttribute.hasAnyRevokedValue()) {
                        for (IDCAttributeValue idcAttributeValue : idcAttribute.getIDCAttributeValues()) {
                            if (idcAttributeValue.getCertified() != null && idcAttributeValue.getCertified() == 0) {
                                // Each uncertified value is revoked in its own call, so a failure
                                // partway leaves earlier revocations done and stops the rest by
                                // throwing.
                                remediationHelper.revokeEntitlement(idcAttributeValue.getIamAttributeValueId(),
                                                                    null, "", requestorKey);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the certification in requested remediation and also maintains the updated date in certification table.
     *
     * @param idc
     */
    @Override
    public void setCertificationForRequestedRemediation(IdentityCertification idc) {

        // A null certification is ignored without logging or updating anything.
        if (idc != null) {

            logger.fine("setting certification  ---> " + idc.getName() + " in requested remediation....");
            logger.fine("certification state before remediation update ---> " + idc.getState());

            // Status and update date are set on the passed object before it is persisted, so the
            // caller's instance reflects the change too.
            idc.setRemediationStatus(CertificationConstants.REMEDIATION_STATUS_REQUESTED);
            idc.setUpdateDate(new Date());
            idcManager.updateCertificationRemediationDetails(idc);

            logger.fine("certification state after remediation update ---> " + idc.getState());
        }
    }



    /**
     * Update remediation request for certification id, role id,
     * user id.
     *
     * @param certId the certification ID
     * @param roleId the role id
     * @param userId the ID user id
     * @param remediationRequestId the remediation request id
     */
    @Override
    public void updateRemediatonRequestForCertUserRole(Long certId, Long roleId, Long userId,
                                                       String remediationRequestId) {
        // Pure delegation; the remediation request id is stored against the certification, role
        // and user triple.
        idcManager.updateRemediatonRequestForCertUserRole(certId, roleId, userId, remediationRequestId);
    }


    /**
     * Update remediation request for certification id, account id,
     * user id.
     *
     * @param certId the certification ID
     * @param accountId the IDC account id
     * @param userId the ID user id
     * @param remediationRequestId the remediation request id
     */
    @Override
    public void updateRemediatonRequestForCertUserAccount(Long certId, Long accountId, Long userId,
                                                          String remediationRequestId) {
        // Pure delegation, keyed by certification, account and user.
        idcManager.updateRemediatonRequestForCertUserAccount(certId, accountId, userId, remediationRequestId);
    }

    /**
     * Update remediation request for certification id, account id, attribute id, user id.
     *
     * @param certId the certification ID
     * @param accountId the IDC account id
     * @param attributeId the IDC attribute id
     * @param userId the ID user id
     * @param remediationRequestId the remediation request id
     */
    @Override
    public void updateRemediatonRequestForCertUserAcctAttr(Long certId, Long accountId, Long attributeId,
                                                           Long userId, String remediationRequestId) {

        // Pure delegation, keyed by certification, account, attribute and user.
        idcManager.updateRemediatonRequestForCertUserAcctAttr(certId, accountId, attributeId, userId,
                                                              remediationRequestId);
    }

    /**
     * Update the remediation request of an end-point user attribute value.
     *
     * @param remediationRequestId
     * @param certId
     * @param attributeValueId
     * @param userId
     * @param accountId
     */
    @Override
    public void updateEndPointUserRemediationRequest(String remediationRequestId, Long certId,
                                                     Long attributeValueId, Long userId, Long accountId) {

        // Note the argument order differs from the sibling methods: request id comes first and
        // account id last.
        idcManager.updateEndPointUserRemediationRequest(remediationRequestId, certId, attributeValueId, userId,
                                                        accountId);

    }

    /**
     * Returns whatever request identifier the helper produces for the revocation.
     */
    @Override
    public String revokeEntitlement(Long EntitlementAssignKey, Long userKey, String comment,
                                    Long requestorKey) throws RemediationException {

        return remediationHelper.revokeEntitlement(EntitlementAssignKey, userKey, comment, requestorKey);
    }


    public void setRemediationHelper(RemediationHelper remediationHelper) {
        this.remediationHelper = remediationHelper;
    }

    public RemediationHelper getRemediationHelper() {
        return remediationHelper;
    }

    /**
     * Unlike the certification-driven overload, the caller supplies user, comment and application
     * instance.
     */
    @Override
    public String revokeAccount(Long accountKey, Long userKey, String comment, String appInstanceName,
                                Long requestorKey) throws RemediationException {
        return remediationHelper.revokeAccount(accountKey, userKey, comment, appInstanceName, requestorKey);
    }

    @Override
    public String revokeRole(Long roleKey, Long userKey, String comment,
                             Long requestorKey) throws RemediationException {
        return remediationHelper.revokeRole(roleKey, userKey, comment, requestorKey);
    }


    @Override
    public void removePoliciesFromRole(Long roleKey,
                                       List<Long> policyKeys) throws RemediationException {
        remediationHelper.removePoliciesFromRole(roleKey, policyKeys);
    }


    @Override
    public void removePolicyAttributes(Long policyKey, Long objectKey, String formFieldName,
                                       String formFieldValue) throws RemediationException {

        remediationHelper.removePolicyAttributes(policyKey, objectKey, formFieldName, formFieldValue);
    }


    /**
     * The caller's internal client is handed through unchanged to the helper.
     */
    @Override
    public String processRevokeRequest(RemediationRequestData remediationRequestData,
                                       OIMInternalClient oimClientLocal) throws RemediationException {

        return remediationHelper.processRevokeRequest(remediationRequestData, oimClientLocal);
    }

    public void setIdcManager(IDCManager idcManager) {
        this.idcManager = idcManager;
    }


}

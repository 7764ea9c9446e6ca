/*
 * Carries out certification remediation by revoking accounts and entitlements through the
 * provisioning service. Each revoke method makes one or two ProvisioningService calls and returns
 * an empty string when they finish. Provisioning checked exceptions are rethrown as
 * RemediationException with a short fixed message and the original as cause. The service is
 * fetched lazily from Platform on first use unless a setter has supplied one.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.List;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.impl.support.RemediationHelper;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.BulkProvisioningException;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.EntitlementInstance;

public class RemediationHelperImpl implements RemediationHelper {

    /**
     * Stays null until injected or until getProvisioningService looks it up, so code should read
     * it through that getter.
     */
    private ProvisioningService provisioningService;

    /**
     * Revokes the account given by accountIdentifierKey. Not-found, access-denied and generic
     * provisioning failures each map to their own RemediationException message.
     */
    public String revokeAccount(Long accountIdentifierKey, Long userKey, String comment, String appInstanceName,
                                Long requestorKey) throws RemediationException {
        try {
            getProvisioningService().revoke(accountIdentifierKey);
            return "";
        } catch (AccountNotFoundException anfe) {
            throw new RemediationException("Account Not found", anfe);
        } catch (AccessDeniedException ade) {
            throw new RemediationException("Access Denied", ade);
        } catch (GenericProvisioningException gpe) {
            throw new RemediationException("Generic Provisioning Error", gpe);
        }
    }

    public String revokeEntitlements(List<Long> entitlementIdentiferKeys, Long userKey, String comment,
                                     Long requestorKey) throws RemediationException {

        // The keys are copied into a primitive array for getEntitlementInstances. A null element
        // fails with NullPointerException when unboxed, and an empty list yields a zero-length
        // array.
        long[] entitlementInstanceKeys = new long[entitlementIdentiferKeys.size()];
        int i = 0;
        for (Long key : entitlementIdentiferKeys) {
            entitlementInstanceKeys[i++] = key;
        }

        try {
            List<EntitlementInstance> entitlementInstances =
                getProvisioningService().getEntitlementInstances(entitlementInstanceKeys);
            // Revocation is skipped when no instances come back, yet the method still returns an
            // empty string, so finding nothing is not reported as an error.
            if (entitlementInstances != null && entitlementInstances.size() > 0) {
                getProvisioningService().revokeEntitlements(entitlementInstances);
            }
            return "";
        } catch (GenericProvisioningException gpe) {
            throw new RemediationException("Generic Provisioning Error", gpe);
        } catch (BulkProvisioningException bpe) {
            throw new RemediationException("Bulk Provisioning Error", bpe);
        }
    }

    public String revokeEntitlement(Long entitlementIdentifierKey, Long userKey, String comment,
                                    Long requestorKey) throws RemediationException {

        try {
            EntitlementInstance entitlementInstance =
                getProvisioningService().getEntitlementInstance(entitlementIdentifierKey);
            // A null instance is handled the same way: nothing is revoked and an empty string is
            // returned. Each of the four caught exceptions becomes a RemediationException with a
            // matching message.
            if (entitlementInstance != null) {
                getProvisioningService().revokeEntitlement(entitlementInstance);
            }
            return "";
        } catch (GenericProvisioningException gpe) {
            throw new RemediationException("Generic Provisioning Error", gpe);
        } catch (EntitlementInstanceNotFoundException einfe) {
            throw new RemediationException("Entitlement Instance Not Found", einfe);
        } catch (EntitlementNotProvisionedException einfe) {
            throw new RemediationException("Entitlement Provisioning Error", einfe);
        } catch (AccountNotFoundException anfe) {
            throw new RemediationException("Account Not found", anfe);
        }
    }

    public void setProvisioningService(ProvisioningService provisioningService) {
        this.provisioningService = provisioningService;
    }

    /**
     * Looks the service up through Platform.getService on the first call and caches it in the
     * field, so later calls reuse that instance. A value set through setProvisioningService is
     * returned without any lookup.
     */
    public ProvisioningService getProvisioningService() {
        if (provisioningService == null) {
            provisioningService = Platform.getService(ProvisioningService.class);
        }
        return provisioningService;
    }

    public String revokeRole(Long roleKey, Long userKey, String comment, Long requestorKey) {
        return null;
    }

    public void removePoliciesFromRole(Long roleKey, List<Long> policyKeys) throws RemediationException {

    }

    public void removePolicyAttributes(Long policyKey, Long objectKey, String formFieldName,
                                       String formFieldValue) throws RemediationException {

    }

    public void beginLegacyAuthForRemediation() throws RemediationException {

    }

    public void endLegacyAuthForRemediation() {

    }

    public String processRevokeRequest(RemediationRequestData remediationRequestData,
                                       OIMInternalClient oimClientLocal) throws RemediationException {
        return null;
    }

}

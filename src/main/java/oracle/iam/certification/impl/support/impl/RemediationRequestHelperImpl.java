/*
 * Turns certification remediation decisions into revoke, remove-role or disable requests sent
 * through the internal request service. It also removes provisioning policies from roles, or
 * entitlement values from access policies, through the legacy group and access-policy APIs. The
 * account, entitlement and role revoke methods all go through one private builder, which submits
 * on behalf of the requestor using the shared oimClient field. That field is set by
 * beginLegacyAuthForRemediation and cleared by endLegacyAuthForRemediation, so those revokes must
 * run between the two. processRevokeRequest takes its own client instead, and the service
 * collaborators are injected by setters or looked up lazily from Platform.
 */
package oracle.iam.certification.impl.support.impl;

import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.Operations.tcGroupOperationsIntf;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.impl.support.RemediationHelper;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.internal.api.OIMInternalService;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestTemplateAttribute;
import oracle.iam.vo.OperationResult;

public class RemediationRequestHelperImpl implements RemediationHelper
{
    private Logger logger = SuperLogger.getLogger(); //$NON-NLS-1$

    /**
     * Entity type tags that pick the request entity shape in both request builders;
     * invokeRevokeRequest compares RemediationRequestData.getEntityType() against these strings
     * plus a literal "User".
     */
    private static final String TYPE_ACCOUNT = "Account"; //$NON-NLS-1$
    private static final String TYPE_ENTITLEMENT = "Entitlement"; //$NON-NLS-1$
    private static final String TYPE_ROLE = "Role"; //$NON-NLS-1$

    private RequestService requestService;
    private tcGroupOperationsIntf groupAPI;
    private tcAccessPolicyOperationsIntf policyAPI;
    /**
     * Client from legacy authentication, shared across calls on this instance; sendRevokeRequest
     * fails with RemediationException while it is null.
     */
    private OIMInternalClient oimClient;
    private ProvisioningService provisioningService;

    @Override
    public String revokeAccount(Long accountIdentifierKey, Long userKey, String comment, String appInstanceName, Long requestorKey) throws RemediationException
    {
        // Only the account path passes an application instance name, which becomes the entity
        // sub-type.
        return sendRevokeRequest(userKey, TYPE_ACCOUNT, accountIdentifierKey, comment, appInstanceName, requestorKey);
    }

    @Override
    public String revokeEntitlements(List<Long> entitlementIdentiferKeys, Long userKey, String comment, Long requestorKey)
    {
        return null;
    }

    @Override
    public String revokeEntitlement(Long entitlementIdentifierKey, Long userKey, String comment, Long requestorKey) throws RemediationException
    {
        return sendRevokeRequest(userKey, TYPE_ENTITLEMENT, entitlementIdentifierKey, comment, null, requestorKey);
    }

    @Override
    public String revokeRole(Long roleKey, Long userKey, String comment, Long requestorKey) throws RemediationException
    {
        return sendRevokeRequest(userKey, TYPE_ROLE, roleKey, comment, null, requestorKey);
    }

    @Override
    public void removePoliciesFromRole(Long roleKey, List<Long> policyKeys) throws RemediationException
    {
        // Unboxes the keys into the primitive array that removeProvisionPolicies takes; a null
        // element throws NullPointerException here, before the try, so it is not wrapped in
        // RemediationException.
        long[] policyKeysArray = new long[policyKeys.size()];
        int i = 0;
        for (Long policyKey : policyKeys)
        {
            policyKeysArray[i++] = policyKey;
        }
        try
        {
            // Any failure from the group API, checked or unchecked, is rethrown as
            // RemediationException with the original as its cause.
            getGroupAPI().removeProvisionPolicies(roleKey, policyKeysArray);
        }
        catch (Exception e)
        {
            throw new RemediationException(e);
        }
    }

    @Override
    public void removePolicyAttributes(Long policyKey, Long objectKey, String formFieldName, String formFieldValue) throws RemediationException
    {
        try
        {
            getPolicyAPI().removeEntitlementFromPolicy(policyKey, objectKey, formFieldName, formFieldValue);
        }
        catch (Exception e)
        {
            // Logged at INFO before wrapping, whereas removePoliciesFromRole wraps without
            // logging.
            logger.info("Error remediating policy attributes :" + e.getMessage());
            throw new RemediationException(e);
        }
    }

    @Override
    public String processRevokeRequest(RemediationRequestData remediationRequestData, OIMInternalClient oimClientLocal) throws RemediationException
    {
        // Uses the supplied client, not the oimClient field, so it does not depend on
        // beginLegacyAuthForRemediation having been called.
        return invokeRevokeRequest(remediationRequestData, oimClientLocal);
    }

    @Override
    public void beginLegacyAuthForRemediation() throws RemediationException {
        try {
            // Stores the client for later sendRevokeRequest calls; pair each call with
            // endLegacyAuthForRemediation.
            oimClient = CommonUtil.beginLegacyAuth();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error when getting OIM Internal Client - ", e);
            throw new RemediationException(e);
        }
    }

    @Override
    public void endLegacyAuthForRemediation() {
        try {
            // Ends the legacy session under the user currently held in the context.
            String loggedInUser = ContextManager.getOIMUser();
            CommonUtil.endLegacyAuth(oimClient, loggedInUser);
            oimClient = null;

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error when ending leagacy auth - ", e);
            // The field is cleared on failure too, so after any end call a new begin is needed
            // before the next revoke.
            oimClient = null;
        }
    }

    public void setRequestService(RequestService requestService)
    {
        this.requestService = requestService;
    }

    public RequestService getRequestService()
    {
        // Looked up from Platform only when nothing was injected through setRequestService.
        if (requestService == null)
        {
            // LOOKUP OIM REQUEST SERVICE
            requestService = Platform.getService(RequestService.class);
        }
        return requestService;
    }

    private String sendRevokeRequest(Long userKey, String entityType, Long entityKey, String comment, String appInstanceName, Long requestorKey) throws RemediationException
    {
        // CREATE REQUEST DATA
        RequestData requestData = new RequestData();
        // The comment is concatenated directly, so a null comment appears as the text "null" in
        // the justification.
        requestData.setJustification("Revoke Request from Certification " + comment); //$NON-NLS-1$

        // CREATE THE BENEFICIARY
        Beneficiary beneficiary = new Beneficiary();
        // Keys are converted with toString() outside the try, so a null userKey or entityKey
        // raises NullPointerException unwrapped.
        beneficiary.setBeneficiaryKey(userKey.toString());
        beneficiary.setBeneficiaryType("User"); //$NON-NLS-1$

        // CREATE THE REQUEST ENTITY
        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
        entity.setEntityKey(entityKey.toString());
        // Accounts use the application instance name as sub-type with REVOKE, entitlements use
        // their resolved entitlement key with REVOKE, and roles use the fixed sub-type Role with
        // REMOVEROLES; any other entityType leaves type, sub-type and operation unset.
        if (TYPE_ACCOUNT.equals(entityType))
        {
            entity.setRequestEntityType(OIMType.ApplicationInstance);
            entity.setEntitySubType(appInstanceName);
            entity.setOperation("REVOKE"); //$NON-NLS-1$
        }
        else if (TYPE_ENTITLEMENT.equals(entityType))
        {
            // The entity key stays the assignment key while the sub-type becomes the entitlement
            // key, e.g. assignment 501 granting entitlement 77 gives entity key "501" and sub-type
            // "77"; a failed lookup throws before any request is sent.
            Long entitlementKey = getEntitlementKey(entityKey);
            entity.setRequestEntityType(OIMType.Entitlement);
            entity.setEntityKey(entityKey.toString());
            entity.setEntitySubType(entitlementKey.toString());
            entity.setOperation("REVOKE"); //$NON-NLS-1$
        }
        else if (TYPE_ROLE.equals(entityType))
        {
            entity.setRequestEntityType(OIMType.Role);
            entity.setEntitySubType("Role"); //$NON-NLS-1$
            entity.setOperation("REMOVEROLES");
        }

        // The request carries exactly one beneficiary with exactly one target entity.
        List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
        entities.add(entity);
        beneficiary.setTargetEntities(entities);

        List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
        beneficiaries.add(beneficiary);
        requestData.setBeneficiaries(beneficiaries);

        // CALL API
        try
        {
            // Thrown inside the try, so the catch below wraps this RemediationException in another
            // one.
            if (oimClient == null)
            {
                throw new RemediationException("OIMClient is not initialized");
            }
            OIMInternalService oimInternalService = oimClient.getService(OIMInternalService.class);

            String requestorKeyStr = requestorKey.toString();
            OperationResult operationResult = null;
            if (requestorKeyStr != null)
            {
                // Submits as the requestor rather than as the client's own user; the returned
                // request ID is this method's result.
                operationResult = oimInternalService.doOperationOnBehalfOf(requestorKeyStr, requestData);
            }
            return operationResult.getRequestID();
        }
        catch (Exception e)
        {
            throw new RemediationException(e);
        }
    }

    private String invokeRevokeRequest(RemediationRequestData remediationRequestData, OIMInternalClient oimClientLocal) throws RemediationException
    {
        // CREATE REQUEST DATA
        RequestData requestData = new RequestData();
        // Justification is the optional comments followed by the certification name, e.g. "Left
        // team" and "Q1 Review" give "Left team  [ Certification : Q1 Review ] "; null comments
        // leave only the bracketed part.
        String justification = "";
        if (remediationRequestData.getComments() != null)
        {
            justification = remediationRequestData.getComments();
        }
        justification += "  [ Certification : " + remediationRequestData.getCertificationName() + " ] ";
        requestData.setJustification(justification);

        // CREATE THE BENEFICIARY
        Beneficiary beneficiary = new Beneficiary();
        beneficiary.setBeneficiaryKey(remediationRequestData.getUserId().toString());
        beneficiary.setBeneficiaryType("User"); //$NON-NLS-1$

        List<RequestTemplateAttribute> requestTemplateAttributes = new ArrayList<RequestTemplateAttribute>();

        // Every request is tagged with the certification ID as a string template attribute named
        // "certification id"; getCertificationId() must be non-null.
        RequestTemplateAttribute requestTemplateAttr = new RequestTemplateAttribute("certification id", RequestTemplateAttribute.TYPE.String, remediationRequestData.getCertificationId().toString());

        requestTemplateAttributes.add(requestTemplateAttr);
        requestData.setTemplateAttributes(requestTemplateAttributes);

        // CREATE THE REQUEST ENTITY
        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
        entity.setEntityKey(remediationRequestData.getEntityKey().toString());
        // Same mapping as sendRevokeRequest for Account, Entitlement and Role, plus a User case.
        if (TYPE_ACCOUNT.equals(remediationRequestData.getEntityType()))
        {
            entity.setRequestEntityType(OIMType.ApplicationInstance);
            entity.setEntitySubType(remediationRequestData.getAppInstanceName());
            entity.setOperation("REVOKE"); //$NON-NLS-1$
        }
        else if (TYPE_ENTITLEMENT.equals(remediationRequestData.getEntityType()))
        {
            Long entitlementKey = getEntitlementKey(remediationRequestData.getEntityKey());
            entity.setRequestEntityType(OIMType.Entitlement);
            entity.setEntityKey(remediationRequestData.getEntityKey().toString());
            entity.setEntitySubType(entitlementKey.toString());
            entity.setOperation("REVOKE"); //$NON-NLS-1$
        }
        else if (TYPE_ROLE.equals(remediationRequestData.getEntityType()))
        {
            entity.setRequestEntityType(OIMType.Role);
            entity.setEntitySubType("Role"); //$NON-NLS-1$
            entity.setOperation("REMOVEROLES");
        }
        else if ("User".equals(remediationRequestData.getEntityType()))
        {
            // A user is not a beneficiary target: the DISABLE operation on the user is set
            // directly as the request's own target entity.
            RequestEntity requestEntity = new RequestEntity();
            requestEntity.setEntityType(remediationRequestData.getEntityType());
            requestEntity.setOperation("DISABLE");
            requestEntity.setEntityKey(remediationRequestData.getEntityKey().toString());
            List<RequestEntity> targetEntities = new ArrayList<RequestEntity>();
            targetEntities.add(requestEntity);

            requestData.setTargetEntities(targetEntities);

        }

        // The beneficiary and its single entity are attached for every type except User; an
        // unrecognized type still sends an entity with only its key set.
        if (!"User".equals(remediationRequestData.getEntityType()))
        {
            List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
            entities.add(entity);
            beneficiary.setTargetEntities(entities);

            List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
            beneficiaries.add(beneficiary);
            requestData.setBeneficiaries(beneficiaries);
        }

        // CALL API
        try
        {
            // Any exception from the service lookup or the submission is logged at SEVERE and
            // rethrown as RemediationException.
            OIMInternalService oimInternalService = oimClientLocal.getService(OIMInternalService.class);

            // The requester key arrives already as a string, unlike sendRevokeRequest, which
            // converts a Long.
            String requestorKeyStr = remediationRequestData.getRequesterKey();
            OperationResult operationResult = null;
            if (requestorKeyStr != null)
            {
                operationResult = oimInternalService.doOperationOnBehalfOf(requestorKeyStr, requestData);
            }
            return operationResult.getRequestID();
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error when sending remediation request - ", e);
            throw new RemediationException(e);
        }
    }

    /**
     * Maps an entitlement assignment key to the key of the entitlement it grants, via the
     * provisioning service; a missing instance or entitlement throws RemediationException, which
     * the catch wraps again as the cause.
     */
    private Long getEntitlementKey(Long entitlementAssignKey) throws RemediationException
    {
        try
        {
            EntitlementInstance entitlementInstance = getProvisioningService().getEntitlementInstance(entitlementAssignKey.longValue());
            if (entitlementInstance == null || entitlementInstance.getEntitlement() == null)
            {
                throw new RemediationException("Entltment Instance is null for : " + entitlementAssignKey);
            }
            return entitlementInstance.getEntitlement().getEntitlementKey();
        }
        catch (Exception e)
        {
            throw new RemediationException(e);
        }

    }

    public tcGroupOperationsIntf getGroupAPI()
    {
        // Looked up from Platform only when not injected; getPolicyAPI and getProvisioningService
        // follow the same pattern.
        if (groupAPI == null)
        {
            groupAPI = Platform.getService(tcGroupOperationsIntf.class);
        }
        return groupAPI;
    }

    public void setGroupAPI(tcGroupOperationsIntf groupAPI)
    {
        this.groupAPI = groupAPI;
    }

    public tcAccessPolicyOperationsIntf getPolicyAPI()
    {
        if (policyAPI == null)
        {
            policyAPI = Platform.getService(tcAccessPolicyOperationsIntf.class);
        }
        return policyAPI;
    }

    public void setPolicyAPI(tcAccessPolicyOperationsIntf policyAPI)
    {
        this.policyAPI = policyAPI;
    }

    /**
     * Lets callers supply a client directly instead of calling beginLegacyAuthForRemediation;
     * sendRevokeRequest uses whatever is stored here.
     */
    public void setOimClient(OIMInternalClient oimClient) {
        this.oimClient = oimClient;
    }

    public OIMInternalClient getOimClient() {
        return oimClient;
    }

    public void setProvisioningService(ProvisioningService provisioningService) {
        this.provisioningService = provisioningService;
    }

    public ProvisioningService getProvisioningService() {
        if (provisioningService == null)
        {
            provisioningService = Platform.getService(ProvisioningService.class);
        }
        return provisioningService;
    }
}

/*
 * Provisions one application-instance account to a beneficiary as an orchestration action. execute
 * reads the instance key and beneficiary key from the orchestration parameters and loads the
 * instance. If a sibling child instance from the same parent request is present and the account
 * already exists, it stops there. Otherwise it copies selected request attributes into the
 * ParentData map and builds an Account from form data, the service-account flag, validity dates
 * and the request key. It hands that Account to the provisioning service and records the returned
 * account key as the orchestration target's entity id. The encrypted user key is put into context
 * at the start of execute and cleared in its finally block.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.CurrentProcess;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.Constants;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.requestactions.plugins.PluginUtil;

/**
 * Action handler that provisions an application instance account to the beneficiary.
 */
@SuppressWarnings("serial")
public class ProvisionAppInstanceActionHandler implements ActionHandler {
    

    public ProvisionAppInstanceActionHandler() {
        super();
    }

    /**
     * Returns a ContextAwareNumber holding the new account key, or an empty ContextAwareString
     * when provisioning is skipped. If the provisioning service throws error IAM-4065027, that is
     * only logged as a warning and the returned number is 0. Every other failure becomes an
     * EventFailedException, and EventFailedExceptions thrown by the inner steps pass through
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ContextAware execute(long processId, long eventId,
            Orchestration orchestration) {
        __.LOGGER.entering(this.getClass().getName(), "execute", new Object[] { processId, eventId,
                orchestration });

        String METHOD_NAME = "execute";
        boolean parentAppInstanceAvailable = false;
        Object[] params = null;
        String appInstanceId = "";
        String userId = "";
        Account objAccount;
        long oiuKey = 0L;
        String requestKey = "";
        String requestId = null;
        HashMap<String, String> requestDataFromContext = null;
        ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
        ApplicationInstance objAppInstance = null;
        List<String> childAppInstanceList = null;
        List<String> appInstancesFromParentRequestList = null;
        

        // Values read from this map are cast to String, so a value of another type throws
        // ClassCastException, which the enclosing catch blocks turn into an event failure.
        HashMap orchParameters = orchestration.getParameters();

        try {
            // Must precede the service calls below; the finally block clears the key on every
            // exit, including when this call itself throws.
            APIUtils.setEncryptedUserKeyInContext();

            try {
                appInstanceId = (String) orchParameters
                        .get("AppInstanceKey");
                // A missing or non-numeric AppInstanceKey makes parseLong throw, which is reported
                // under IAM-4060001 with the raw key string.
                long appInstanceKey = Long.parseLong(appInstanceId);
                __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "appInstanceKey: "
                        + appInstanceKey);
                objAppInstance = appInstanceService.findApplicationInstanceByKey(appInstanceKey);
                // The instance's IT resource key is added to the orchestration parameters as a
                // decimal string.
                orchestration.addParameter("ITResourceKey",
                        String.valueOf(objAppInstance.getItResourceKey()));
            } catch (Exception e) {
                params = new Object[] { this.getClass().getName(), appInstanceId,
                        e.getMessage() };
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060001",
                        params);
                throw ProvisioningUtil.createEventFailedException("IAM-4060001", null, this
                        .getClass().getName(), e, params);
            }

            try {
                // A missing BeneficiaryKey only leaves userId null; this catch is reached only
                // when the value is not a String.
                userId = (String) orchParameters.get("BeneficiaryKey");
                __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "userId: " + userId);
            } catch (Exception e) {
                params = new Object[] { this.getClass().getName(), userId, e.getMessage() };
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060000",
                        params);
                throw ProvisioningUtil.createEventFailedException("IAM-4060000", null, this
                        .getClass().getName(), e, params);
            }

            try {
                // The flag becomes true only when the parent request lists more than one
                // application instance for this beneficiary and at least one of them has this
                // instance as its parent. Example: the parent request holds instances 10 and 11
                // for the user, and instance 11's parent key is this instance, so the flag is
                // true.
                String parentRequestId = "";
                // An absent ParentRequestId stays an empty string, for which the helper returns an
                // empty list, so the flag stays false.
                if (orchParameters.get("ParentRequestId") != null) {
                    parentRequestId = (String) orchParameters
                            .get("ParentRequestId");
                }
                appInstancesFromParentRequestList = getAllAppInstanceFromParentRequestForBeneficiary(
                        parentRequestId, userId);
                childAppInstanceList = getChildAppInstanceList(appInstanceId, appInstanceService);
                if (appInstancesFromParentRequestList.size() > 1 && childAppInstanceList != null
                        && childAppInstanceList.size() > 0) {
                    for (String childAppInstanceKey : childAppInstanceList) {
                        if (appInstancesFromParentRequestList.contains(childAppInstanceKey)) {
                            parentAppInstanceAvailable = true;
                        }
                    }
                }
                __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                        "parentAppInstanceAvailable: " + parentAppInstanceAvailable);
            } catch (Exception e) {
                params = new Object[] { this.getClass().getName(), userId, e.getMessage() };
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060000",
                        params);
                throw ProvisioningUtil.createEventFailedException("IAM-4060000", null, this
                        .getClass().getName(), e, params);
            }

            // Only when the flag is set and the beneficiary already holds this instance does the
            // event end without provisioning, returning an empty string instead of an account key.
            if (parentAppInstanceAvailable) {
                boolean isAppInstanceProvisioned = provisioningService
                        .isApplicationInstanceProvisionedToUser(userId, objAppInstance);
                if (isAppInstanceProvisioned) {
                    params = new Object[] { this.getClass().getName(),
                            objAppInstance.getApplicationInstanceName(), appInstanceId, userId };
                    __.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME,
                            "IAM-40600018", params);
                    LRB.DEFAULT.getString("IAM-40600018", params);
                    return new ContextAwareString("");
                }
            }
            // Each ContextAware value in requestData is unwrapped and cast to String; a non-String
            // value throws and ends as an event failure.
            HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
                    .getValue("requestData");
            if (requestContext != null) {
                requestDataFromContext = new HashMap<String, String>();
                for (String name : requestContext.keySet()) {
                    requestDataFromContext.put(name, (String) requestContext.get(name).getObjectValue());
                }
            }
            // Request attributes are merged only when the context carries a requestKey.
            if (null != requestDataFromContext && requestDataFromContext.containsKey("requestKey")) {
                requestKey = requestDataFromContext
                        .get("requestKey");
                requestId = requestDataFromContext
                        .get("requestId");
                HashMap<String, Object> orchParentData = (HashMap<String, Object>) orchParameters
                        .get("ParentData");

                RequestService requestService = Platform.getService(RequestService.class);
                Request request = null;
                try {
                	// A requestId from the context is preferred over the requestKey for the
                	// lookup.
                	if(requestId != null) 	request = requestService.getBasicRequestData(requestId);
                	else request = requestService.getBasicRequestData(requestKey);
                } catch (RequestServiceException e) {
                } catch (NoRequestPermissionException e) {
                    params = new Object[] { requestKey };
                }

                // Only the first beneficiary's first target entity is examined.
                RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities()
                        .get(0);
                List<RequestBeneficiaryEntityAttribute> entityDataAttributes = entity.getEntityData();

                // The data set for the request model and entity subtype is used to map each
                // attribute name to its attribute reference.
                RequestDataSet requestDataSet = requestService.getRequestDataSet(
                        request.getRequestModelName(), entity.getEntitySubType());

                for (RequestBeneficiaryEntityAttribute entityDataAttribute : entityDataAttributes) {

                    AttributeReference attrRef = PluginUtil.getAttributeReference(entityDataAttribute
                            .getName(), requestDataSet);
                    String attrRefValue = null;
                    if (attrRef != null) {
                        attrRefValue = attrRef.getAttrRef();
                    }
                    // An attribute is copied into ParentData only when its reference is in
                    // Constants.sodFieldSet and it has no child attributes. It is keyed by the
                    // reference, not by the attribute name.
                    if (Constants.sodFieldSet.contains(attrRefValue)) {
                        if (!entityDataAttribute.hasChild()) {
                            orchParentData.put(attrRefValue, ProvisioningUtil
                                    .getEntityAttributeValue(entityDataAttribute.getValue()));
                        }
                    }
                }
                // orchParentData was changed in place, and the same map is stored back under
                // ParentData.
                orchestration.addParameter("ParentData",
                        orchParentData);
            }

            __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "requestKey: "
                    + requestKey);

            // Check if Service Account
            Boolean objServiceAccount = ProvisioningUtil.getServiceAccountFromOrchParameters(orchParameters);
            // A missing service-account flag counts as false.
            boolean serviceAccount = (null == objServiceAccount) ? false : objServiceAccount.booleanValue();

            // Runs after the ParentData merge above, so the copied request attributes are part of
            // the parent form data.
            AccountData objAccountData = getAccountDataFromOrchParameters(objAppInstance, orchParameters);
            objAccount = new Account(objAppInstance, objAccountData);

            // Set Service Account flag
            objAccount.setServiceAccount(serviceAccount);

            // Set Account From and To Date
            Date sunriseDate = CommonUtil.getDateParamFromOrchParameters(orchParameters,
                    "ParentData",
                    "startDate");
            // The ParentData startDate and endDate values are passed through CommonUtil's sunrise
            // and sunset checks before being set on the account.
            objAccount.setValidFromDate(CommonUtil.getValidSunriseDate(sunriseDate));
            Date sunsetDate = CommonUtil.getDateParamFromOrchParameters(orchParameters,
                    "ParentData",
                    "endDate");
            objAccount.setValidToDate(CommonUtil.getValidSunsetDate(sunsetDate));

            // Set RequestKey
            objAccount.setRequestKey(requestKey);
            objAccount.setAccountPasswordEncrypted(true);

            // Add Account Object to orchestration parameter
            orchestration.addParameter("Account", objAccount);
            // Remove ParentData from orchestration
            orchestration.addParameter("ParentData", null);

            __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                    "Calling provisioningService/provision for userId " + userId);
            CurrentProcess.save();
            // provision returns the new account's key, which execute returns at the end.
            oiuKey = provisioningService.provision(userId, objAccount);
            // After provisioning, the request-status parameters are updated and the account key
            // becomes the target's entity id as a string.
            APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration);
            orchestration.getTarget().setEntityId(String.valueOf(oiuKey));

        } catch (EventFailedException objEventFailedException) {
            throw objEventFailedException;
        } catch (GenericProvisioningException e) {
            // Error code IAM-4065027, compared ignoring case, is tolerated. It is only logged,
            // oiuKey keeps its initial 0, and execute returns that 0.
            if (!"IAM-4065027".equalsIgnoreCase(e.getErrorCode())) {
                params = new Object[] { this.getClass().getName(), appInstanceId, userId,
                        e.getMessage() };
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060004",
                        params);
                throw ProvisioningUtil.createEventFailedException("IAM-4060004", null, this
                        .getClass().getName(), e, params);
            }
            __.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, e.getMessage());

        } catch (Exception objException) {
            params = new Object[] { this.getClass().getName(), appInstanceId, userId,
                    objException.getMessage() };
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060004",
                    params);
            throw ProvisioningUtil.createEventFailedException("IAM-4060004", null, this.getClass()
                    .getName(), objException, params);
        } finally {
            // Runs on every exit, including the early return for an already provisioned instance
            // and every thrown exception.
            APIUtils.clearEncryptedUserKeyFromContext();
        }

        __.LOGGER.exiting(this.getClass().getName(), "execute", new Object[] { processId, eventId,
                orchestration });

        return new ContextAwareNumber(oiuKey);

    }

    /**
     * Empty, so this handler undoes nothing when the event is compensated.
     */
    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Bulk orchestration is not supported.
     */
    @Override
    public BulkResult execute(long id, long id1, BulkOrchestration bo) {
        return null;
    }

    /**
     * Nothing to set up; execute looks up its services on each call.
     */
    @Override
    public void initialize(HashMap<String, String> arg0) {
    }

    /**
     * Method to fetch Account Data from orchParameters.
     * 
     * @return Populated AccountData object
     */
    @SuppressWarnings("unchecked")
    private AccountData getAccountDataFromOrchParameters(ApplicationInstance objAppInstance,
            HashMap orchParameters) throws Exception {
        // The parent form data is converted from the orchestration parameters for this instance.
        // The account form key becomes the AccountData form key, and the second constructor
        // argument is passed as null.
        HashMap<String, Object> parentData = ProvisioningUtil.convertOrchDataToProcessParentData(
                objAppInstance, orchParameters);

        // A null account form would throw here; the long form key is turned into its decimal
        // string.
        AccountData objAccountData = new AccountData(new Long(objAppInstance.getAccountForm()
                .getFormKey()).toString(), null, parentData);

        // Add EntityMap Data now as ChildData
        HashMap<String, ArrayList<ChildTableRecord>> orchChildData = (HashMap<String, ArrayList<ChildTableRecord>>) orchParameters
                .get("ChildData");
        // ChildData from the orchestration is adjusted for this instance by ProvisioningUtil
        // before it becomes the account's child data.
        orchChildData = ProvisioningUtil.updateChildTableRecordDataMap(objAppInstance, orchChildData);
        objAccountData.setChildData(orchChildData);

        return objAccountData;
    }

    public static tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }
    /**
     * Finds the instances whose APP_INSTANCE_PARENT_KEY equals the given key and returns their
     * keys as strings. It never returns null: a null or empty search result gives an empty list.
     */
    private List<String> getChildAppInstanceList(String targetEntityKey,
            ApplicationInstanceService appInstanceService) throws GenericAppInstanceServiceException {
        List<ApplicationInstance> findChildAppInstanceList = null;
        List<String> childAppInstanceList = new ArrayList<String>();

        SearchCriteria searchCriteria = new SearchCriteria("APP_INSTANCE.APP_INSTANCE_PARENT_KEY",
                targetEntityKey, SearchCriteria.Operator.EQUAL);
        findChildAppInstanceList = appInstanceService.findApplicationInstance(searchCriteria, null);
        if (findChildAppInstanceList != null) {
            for (ApplicationInstance applicationInstance : findChildAppInstanceList) {
                String appInstanceKey = String.valueOf(applicationInstance.getApplicationInstanceKey());
                childAppInstanceList.add(appInstanceKey);
            }

        }

        return childAppInstanceList;
    }

    /**
     * Collects the entity keys of ApplicationInstance targets from child requests whose first
     * beneficiary matches beneficiaryKey, ignoring case. Child requests are scanned only when
     * there are at least two; with one or none, or with a blank parentRequestId, the list is
     * empty. Example: child requests for apps 10 and 11 for user 5 and app 12 for user 6 yield
     * [10, 11] for user 5.
     */
    private List<String> getAllAppInstanceFromParentRequestForBeneficiary(String parentRequestId,
            String beneficiaryKey) throws RequestServiceException, NoRequestPermissionException {
        ArrayList<String> childEntityKeyList = new ArrayList<String>();
        if (parentRequestId == null || parentRequestId.trim().equals(""))
            return childEntityKeyList;
        RequestService requestService = Platform.getService(RequestService.class);
        Request objParentRequest = requestService.getBasicRequestData(parentRequestId);
        List<Request> childRequestList = objParentRequest.getChildRequests();
        if (childRequestList != null && childRequestList.size() > 1) {
            for (Request childRequest : childRequestList) {
                // Only the first beneficiary and its first target entity of each child request are
                // checked.
                Beneficiary childBeneficiary = childRequest.getBeneficiaries().get(0);
                String childBeneficiaryKey = childBeneficiary.getBeneficiaryKey();
                if (childBeneficiaryKey != null && childBeneficiaryKey.equalsIgnoreCase(beneficiaryKey)) {
                    RequestBeneficiaryEntity childRequestBeneficiaryEntity = childBeneficiary
                            .getTargetEntities().get(0);
                    String childEntityType = childRequestBeneficiaryEntity.getEntityType();
                    if ("ApplicationInstance".equalsIgnoreCase(childEntityType))
                        childEntityKeyList.add(childRequestBeneficiaryEntity.getEntityKey());
                }
            }
        }
        return childEntityKeyList;

    }
    
}

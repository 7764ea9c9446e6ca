/*
 * Turns an account-provisioning request into an orchestration for its first beneficiary and that
 * beneficiary's first target entity, the application instance. createOrchestration looks up the
 * request model for the operation and adds the beneficiary details, then the keys of the
 * beneficiary, the instance and the parent request. It then calls updateOrchestrationParameters on
 * a fresh map to build the form data and copies that map's ParentData and ChildData entries
 * across. Both public methods report any other failure through failure, which logs it and returns
 * a RequestServiceException under code IAM-4064005.
 */
package oracle.iam.provisioning.plugins;

import static oracle.iam.provisioning.plugins.__.LOGGER;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ProvisioningPluginUtil;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.requestactions.plugins.PluginUtil;

/**
 * Builds the orchestration of a request that provisions an account on an application instance:
 * the beneficiary, the instance and the account form's data as parent and child maps, the
 * parameters that the application instance's provision handlers read.
 */
public class ProvisionAppInstancePlugin extends RequestOrchestration {

    public Orchestration createOrchestration(Request request) throws RequestServiceException {
        // Only the first beneficiary and its first target entity are used. These lookups run
        // before the try, so a request with no beneficiary or no target fails here without being
        // wrapped.
        Beneficiary beneficiary = request.getBeneficiaries().get(0);
        RequestBeneficiaryEntity targetEntity = (RequestBeneficiaryEntity) beneficiary.getTargetEntities().get(0);
        Orchestration orchestration = null;
        try {
            RequestModel model = PluginUtil.getRequestModel(Platform.getService(RequestService.class),
                    request.getRequestModelName());
            orchestration = new Orchestration(model.getOperation(), false,
                    new EntityOrchestration(targetEntity.getEntityType()), true, false);
            PluginUtil.updateOrchestrationWithBeneficiaryInfo(request, orchestration);
            orchestration.addParameter("BeneficiaryKey", beneficiary.getBeneficiaryKey());
            orchestration.addParameter("AppInstanceKey", targetEntity.getEntityKey());
            // A request without a parent request gets an empty string for this parameter.
            orchestration.addParameter("ParentRequestId",
                    request.getParentRequest() == null ? "" : request.getParentRequest().getRequestID());
            // Because the map starts empty, updateOrchestrationParameters creates both entries
            // itself, so the two get calls below find a map whenever it returns normally.
            HashMap<String, Serializable> params = new HashMap<String, Serializable>();
            updateOrchestrationParameters(request, params);
            orchestration.addParameter("ParentData", params.get("ParentData"));
            orchestration.addParameter("ChildData", params.get("ChildData"));
        } catch (RequestServiceException e) {
            throw e;
        } catch (Exception e) {
            throw failure(targetEntity.getEntityKey(), beneficiary.getBeneficiaryKey(), e);
        }
        return orchestration;
    }

    /**
     * Puts the account form's data of the request into the parent and child maps of the
     * parameters, making them when they are not there.
     */
    @SuppressWarnings("unchecked")
    public void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams)
            throws RequestServiceException {
        Beneficiary beneficiary = request.getBeneficiaries().get(0);
        RequestBeneficiaryEntity targetEntity = (RequestBeneficiaryEntity) beneficiary.getTargetEntities().get(0);
        try {
            RequestService requestService = Platform.getService(RequestService.class);
            HashMap<String, Object> parentData = (HashMap<String, Object>) orchParams.get("ParentData");
            HashMap<String, ArrayList<ChildTableRecord>> childData =
                    (HashMap<String, ArrayList<ChildTableRecord>>) orchParams.get("ChildData");
            // Maps already in the parameters are reused, so account data is added to what the
            // caller put there; missing maps are created and stored back so the caller sees them.
            if (parentData == null) {
                parentData = new HashMap<String, Object>();
                orchParams.put("ParentData", parentData);
            }
            if (childData == null) {
                childData = new HashMap<String, ArrayList<ChildTableRecord>>();
                orchParams.put("ChildData", childData);
            }
            // The request data set for the model name and the target entity's subtype goes to the
            // utility along with the entity data and both maps.
            ProvisioningPluginUtil.populateAccountDataInOrchastration(parentData, childData,
                    targetEntity.getEntityData(),
                    requestService.getRequestDataSet(request.getRequestModelName(), targetEntity.getEntitySubType()),
                    true);
        } catch (Exception e) {
            throw failure(targetEntity.getEntityKey(), beneficiary.getBeneficiaryKey(), e);
        }
    }

    private RequestServiceException failure(String appInstanceKey, String beneficiaryKey, Exception e) {
        // One array serves three uses: the log record's arguments, the message arguments looked up
        // in LRB.DEFAULT, and the exception's error data. The cause's message is its last entry.
        Serializable[] params = new Serializable[] { getClass().getName(), appInstanceKey, beneficiaryKey, e.getMessage() };
        // The log record names createOrchestration as its method, whichever of the two methods
        // called.
        LOGGER.logp(Level.SEVERE, getClass().getName(), "createOrchestration", "IAM-4064005", params);
        return new RequestServiceException("IAM-4064005", LRB.DEFAULT.getString("IAM-4064005", params), params, e);
    }
}

/*
 * Turns a modify-account request into an orchestration and can later refresh that orchestration's
 * account data. createOrchestration reads the first beneficiary and its first target entity,
 * targets the orchestration at that entity with the request model's operation, and adds
 * BeneficiaryKey, ParentRequestId, AccountKey, ParentData and ChildData parameters.
 * ProvisioningPluginUtil fills ParentData and ChildData from the entity's attributes and request
 * dataset. updateOrchestrationParameters refills the ParentData and ChildData maps already held in
 * a parameter map, creating them when absent. Both methods encrypt password fields in the parent
 * data after filling it, and wrap any failure in RequestServiceException under IAM-4064005.
 */
package oracle.iam.provisioning.plugins;

import static oracle.iam.provisioning.plugins.__.LOGGER;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ProvisioningPluginUtil;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.requestactions.plugins.PluginUtil;

public class ModifyAppInstanceAccountPlugin extends RequestOrchestration {

    /**
     * Only the first beneficiary and that beneficiary's first target entity are read; any further
     * ones are ignored.
     */
    public Orchestration createOrchestration(Request request)
	    throws RequestServiceException {
	String METHOD_NAME = "createOrchestration";
	LOGGER.entering(getClass().getName(), METHOD_NAME);

	RequestService requestService = null;
	ApplicationInstanceService appInstanceService = null;
	String modelName = null;
	RequestModel model = null;
	Beneficiary beneficiary = null;
	RequestBeneficiaryEntity targetEntity = null;
	String targetEntityKey = "";
	OrchestrationTarget target = null;
	Orchestration orchChange = null;
	String beneficiaryKey = "";
	
	// Created empty and passed to addParameter before populateAccountDataInOrchastration fills
	// them at the end of the try block.
	HashMap<String, Object> parentData = new HashMap<String, Object>();
	HashMap<String, ArrayList<ChildTableRecord>> childData = new HashMap<String, ArrayList<ChildTableRecord>>();

	Serializable[] params = null;

	try {
	    requestService = Platform.getService(RequestService.class);
	    appInstanceService = Platform.getService(ApplicationInstanceService.class);

	    modelName = request.getRequestModelName();
	    LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
		    "modelName: " + modelName);
	    // The model supplies both the orchestration operation and the name used for the dataset
	    // lookup below.
	    model = PluginUtil.getRequestModel(requestService, modelName);
	    beneficiary = (Beneficiary) request.getBeneficiaries().get(0);
	    targetEntity = (RequestBeneficiaryEntity) beneficiary
		    .getTargetEntities().get(0);
	    List<RequestBeneficiaryEntityAttribute> entityDataAttributes = targetEntity
		    .getEntityData();
	    // The dataset is chosen by model name and entity subtype, and is handed to
	    // populateAccountDataInOrchastration together with the entity's attributes.
	    RequestDataSet requestDataSet = requestService.getRequestDataSet(
		    model.getName(), targetEntity.getEntitySubType());
	    targetEntityKey = targetEntity.getEntityKey();
	    LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
		    "targetEntityKey: " + targetEntityKey);
	    // The orchestration targets the account entity itself, identified by its entity type and
	    // key.
	    target = new EntityOrchestration(targetEntity.getEntityType(),
		    targetEntityKey);
	    orchChange = new Orchestration(model.getOperation(), false,
		    target, true, false);
	    PluginUtil.updateOrchestrationWithBeneficiaryInfo(request,
		    orchChange);
	    beneficiaryKey = beneficiary.getBeneficiaryKey();
	    LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
		    "beneficiaryKey: " + beneficiaryKey);
	    orchChange.addParameter("BeneficiaryKey",
		    beneficiaryKey);
	    Request parentRequest = request.getParentRequest();
	    // Set to "" instead of null when there is no parent request, so ParentRequestId is always
	    // supplied.
	    String parentRequestId = "";
	    if (parentRequest != null)
		parentRequestId = parentRequest.getRequestID();
	    orchChange.addParameter("ParentRequestId",
		    parentRequestId);
	    orchChange.addParameter("AccountKey",
		    targetEntityKey);
	    orchChange.addParameter("ParentData",
		    parentData);
	    orchChange.addParameter("ChildData",
	    	     childData);
	    // Called with true here and with false from updateOrchestrationParameters, which refills
	    // existing maps.
	    ProvisioningPluginUtil.populateAccountDataInOrchastration(
		    parentData, childData, entityDataAttributes,
		    requestDataSet, true);
	    // Must run after population, since it works on the values just placed in parentData.
	    ProvisioningPluginUtil.encryptPasswordFields(true,
		    targetEntityKey, parentData);

	} catch (Exception exp) {
	    // Empty beneficiary or target lists, failed casts and lookup errors all land here. The key
	    // values are "" if the failure came before they were read.
	    params = new Serializable[] { this.getClass().getName(),
		    targetEntityKey, beneficiaryKey, exp.getMessage() };
	    LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
		    "IAM-4064005", params);
	    String errorMessage = LRB.DEFAULT.getString("IAM-4064005", params);
	    throw new RequestServiceException("IAM-4064005", errorMessage,
		    params, exp);
	}
	LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	return orchChange;
    }
    
    /**
     * Log entries from this method carry the method name createOrchestration, and no exiting entry
     * is written.
     */
    public void updateOrchestrationParameters(Request request, HashMap<String, Serializable> orchParams)
    	    throws RequestServiceException {
    	String METHOD_NAME = "createOrchestration";
    	LOGGER.entering(getClass().getName(), METHOD_NAME);

    	RequestService requestService = null;
    	ApplicationInstanceService appInstanceService = null;
    	String modelName = null;
    	RequestModel model = null;
    	Beneficiary beneficiary = null;
    	RequestBeneficiaryEntity targetEntity = null;
    	String targetEntityKey = "";
    	String beneficiaryKey = "";
    	
    	HashMap<String, Object> parentData = new HashMap<String, Object>();
    	HashMap<String, ArrayList<ChildTableRecord>> childData = new HashMap<String, ArrayList<ChildTableRecord>>();

    	Serializable[] params = null;

    	try {
    	    requestService = Platform.getService(RequestService.class);
    	    appInstanceService = Platform.getService(ApplicationInstanceService.class);

    	    modelName = request.getRequestModelName();
    	    LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
    		    "modelName: " + modelName);
    	    model = PluginUtil.getRequestModel(requestService, modelName);
    	    beneficiary = (Beneficiary) request.getBeneficiaries().get(0);
    	    // Read before the target entity is read, so the error parameters carry the beneficiary
    	    // key if a later step fails.
    	    beneficiaryKey = beneficiary.getBeneficiaryKey();
    	    targetEntity = (RequestBeneficiaryEntity) beneficiary
    		    .getTargetEntities().get(0);
    	    targetEntityKey = targetEntity.getEntityKey();
    	    List<RequestBeneficiaryEntityAttribute> entityDataAttributes = targetEntity
    		    .getEntityData();
    	    RequestDataSet requestDataSet = requestService.getRequestDataSet(
    		    model.getName(), targetEntity.getEntitySubType());
    	    // Unchecked casts: a stored value of another type throws ClassCastException, which is
    	    // reported as IAM-4064005.
    	    parentData = (HashMap<String, Object>) orchParams.get("ParentData");
    	    if(parentData == null)
    	    	parentData = new HashMap<String, Object>();
        	
    	    childData = (HashMap<String, ArrayList<ChildTableRecord>>)orchParams.get("ChildData");
    	   	if(childData == null)
    		childData = new HashMap<String, ArrayList<ChildTableRecord>>();
    	   	// Storing the maps back ensures orchParams holds the maps being filled, including ones
    	   	// newly created because none were present.
    	   	orchParams.put("ParentData", parentData);
    	   	orchParams.put("ChildData", childData);
    	    ProvisioningPluginUtil.populateAccountDataInOrchastration(
    		    parentData, childData, entityDataAttributes,
    		    requestDataSet, false);
    	    // Encrypts after the refill, with the same flag and account key as
    	    // createOrchestration.
    	    ProvisioningPluginUtil.encryptPasswordFields(true,
    		    targetEntityKey, parentData);

    	} catch (Exception exp) {
    	    // The same message key and parameter layout as createOrchestration.
    	    params = new Serializable[] { this.getClass().getName(),
    		    targetEntityKey, beneficiaryKey, exp.getMessage() };
    	    LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
    		    "IAM-4064005", params);
    	    String errorMessage = LRB.DEFAULT.getString("IAM-4064005", params);
    	    throw new RequestServiceException("IAM-4064005", errorMessage,
    		    params, exp);
    	}
    }


}

package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.CertificationContextResolver;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.DuplicateContextValueException;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.kernel.AsyncEventException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.DMSUtil;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.history.jaxb.StatusChange;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.StatusChangeEvent;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestNotificationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;

public class RequestEngine {

    /*
     * Update the parameters map which is used in orchestration
     */
    public void updateRequestOrchestrationParameters(Request request,
	    RequestModel model, boolean isBulk,
	    HashMap<String, Serializable> orchParams)
	    throws RequestServiceException {
	// Only the first target entity is read; target entities take precedence over beneficiaries,
	// and a bulk request adds nothing.
	if ((!isBulk) && request.getTargetEntities() != null
		&& request.getTargetEntities().size() > 0) {
	    RequestEntity reqEntity = request.getTargetEntities().get(0);
	    RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
	    List<RequestEntityAttribute> attributes = reqEntity.getEntityData();
	    for (RequestEntityAttribute attribute : attributes) {
		AttributeReference attrRef = getAttributeReference(
			attribute.getName(), requestDataSet);
		// Only leaf attributes with a non-null value and a matching dataset reference are copied;
		// a later attribute with the same reference overwrites an earlier one.
		if (attrRef != null && (!attribute.hasChild())
			&& attribute.getValue() != null) {
		    orchParams.put(attrRef.getAttrRef(), attribute.getValue());
		}
	    }
	} else if ((!isBulk) && request.getBeneficiaries() != null
		&& request.getBeneficiaries().size() > 0
		&& request.getBeneficiaries().get(0).getTargetEntities() != null
		&& request.getBeneficiaries().get(0).getTargetEntities().size() > 0) {
	    // Falls back to the first target entity of the first beneficiary only when the request has
	    // no target entities of its own.
	    RequestBeneficiaryEntity reqEntity = request.getBeneficiaries()
		    .get(0).getTargetEntities().get(0);
	    RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
	    List<RequestBeneficiaryEntityAttribute> attributes = reqEntity
		    .getEntityData();
	    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
		AttributeReference attrRef = getAttributeReference(
			attribute.getName(), requestDataSet);
		if (attrRef != null && (!attribute.hasChild())
			&& attribute.getValue() != null) {
		    orchParams.put(attrRef.getAttrRef(), attribute.getValue());
		}
	    }
	}

    }

    /*
     * Request Orchestration
     */
    private void initiateOrchestration(Request request, RequestModel model,
	    boolean isBulk) throws RequestServiceException {
	// The context must be pushed first: addRequestDataToContext stores into the current context
	// and fails with NoContextException if there is none.
	ContextManager.pushContext(String.valueOf(request.getRequestKey()),
		ContextManager.ContextTypes.REQUEST, request
		.getRequestModelName());

	addRequestDataToContext(request);
	Orchestration orchestration = null;
	// Bulk requests always use the default bulk orchestration; plugins are consulted only for
	// single requests, and a null from the plugin falls back to the default.
	if (isBulk) {
	    orchestration = prepareDefaultBulkRequestOrchestration(request);
	} else {
	    orchestration = getOrchestrationFromPlugin(request, model);
	    if (orchestration == null) {
		orchestration = prepareDefaultOrchestration(request, model,
			isBulk);
	    }
	}
	OrchestrationEngine orchestrationEngine = Platform
		.getService(OrchestrationEngine.class);
	try {
	    OrchestrationResult result = orchestrationEngine
		    .orchestrate(orchestration);
	    if (request != null) {
		// The orchestration process ID is stored on every outcome, success or failure, so the
		// request can be tied to its process.
		RequestRepository.getInstance().updateRequestOrchID(
			request.getRequestKey(), result.getProcessId());
	    }
	    handleOrchResult(result, orchestrationEngine, true, request);
	} catch (ValidationFailedException e) {
	    RequestRepository.getInstance().updateRequestOrchID(
		    request.getRequestKey(), e.getProcessID());
	    // Every failure path marks the request "Request Failed" and then throws, so callers never
	    // see a failed orchestration as a normal return.
	    updateRequestStageAndStatus(request.getRequestKey(),
		    "Request Failed");
	    Serializable[] params = new Serializable[3];
	    params[0] = e.getProcessID();
	    params[1] = request.getRequestID();
	    params[2] = e.getMessage();
	    RequestLogger.LOGGER.log(Level.SEVERE,
		    LRB.DEFAULT.getString("IAM-2050221", params), e);
	    throw new RequestServiceException(e);
	} catch (AsyncEventException e) {
	    RequestRepository.getInstance().updateRequestOrchID(
		    request.getRequestKey(), e.getProcessId());
	    updateRequestStageAndStatus(request.getRequestKey(),
		    "Request Failed");
	    Serializable[] params = new Serializable[3];
	    params[0] = e.getProcessId();
	    params[1] = request.getRequestID();
	    params[2] = e.getMessage();
	    RequestLogger.LOGGER.log(Level.SEVERE,
		    LRB.DEFAULT.getString("IAM-2050221", params), e);
	    // The logged message uses getMessage while the thrown exception carries
	    // getLocalizedMessage, hence the second params array.
	    params = new Serializable[3];
	    params[0] = e.getProcessId();
	    params[1] = request.getRequestID();
	    params[2] = e.getLocalizedMessage();
	    RequestServiceException requestServiceException = new RequestServiceException(
		    "IAM-2050221",
		    LRB.DEFAULT.getString("IAM-2050221", params), params, e);
	    throw requestServiceException;
	} catch (OrchestrationException e) {
	    // This handler always throws, so the code after the try block runs only on success.
	    handleOrchestrationExceptionForRequest(request, e);
	}
	ContextManager.popContext();
    }

    /**
     * Always ends by throwing a RequestServiceException after recording the process ID and marking
     * the request failed.
     */
    private void handleOrchestrationExceptionForRequest(Request request,
	    OrchestrationException e) throws RequestServiceException {
	/*
	 * A process ID of 0 is reported with a message that carries no
	 * process ID; any other ID is included in the message.
	 */
	long orchId = e.getProcessID();
	RequestRepository.getInstance().updateRequestOrchID(request.getRequestKey(), orchId);
	updateRequestStageAndStatus(request.getRequestKey(),
		"Request Failed");
	Serializable[] params = new Serializable[3];

	params[0] = e.getProcessID();
	params[1] = request.getRequestID();
	params[2] = e.getMessage();
	// With ID 0 the three-element array built above is discarded and replaced by two-element
	// arrays without the ID, matching IAM-2050220.
	if (orchId == 0) {
	    params = new Serializable[2];
	    params[0] = request.getRequestID();
	    params[1] = e.getMessage();
	    RequestLogger.LOGGER.log(Level.SEVERE,
		    LRB.DEFAULT.getString("IAM-2050220", params), e);
	    params = new Serializable[2];
	    params[0] = request.getRequestID();
	    params[1] = e.getLocalizedMessage();
	    RequestServiceException reqSrvcException = new RequestServiceException(
		    "IAM-2050220",
		    LRB.DEFAULT.getString("IAM-2050220", params), params, e);
	    reqSrvcException.setErrorMessage(LRB.DEFAULT.getString("IAM-2050220", params));
	    throw reqSrvcException;
	} else {
	    RequestLogger.LOGGER.log(Level.SEVERE,
		    LRB.DEFAULT.getString("IAM-2050221", params), e);
	    params = new Serializable[3];
	    params[0] = e.getProcessID();
	    params[1] = request.getRequestID();
	    params[2] = e.getLocalizedMessage();
	    RequestServiceException reqSrvcException = new RequestServiceException(
		    "IAM-2050221",
		    LRB.DEFAULT.getString("IAM-2050221", params), params, e);
	    reqSrvcException.setErrorMessage(LRB.DEFAULT.getString("IAM-2050221", params));

	    throw reqSrvcException;
	}
    }

    /**
     * Builds the orchestration for a child request without running it; children are always treated
     * as non-bulk. The context is popped before returning.
     */
    private Orchestration prepareChildRequestOrchestration(Request request,
	    RequestModel model) throws RequestServiceException {
	ContextManager.pushContext(String.valueOf(request.getRequestKey()),
		ContextManager.ContextTypes.REQUEST, request
		.getRequestModelName());
	addRequestDataToContext(request);
	Orchestration orchestration = null;

	orchestration = getOrchestrationFromPlugin(request, model);
	if (orchestration == null) {
	    orchestration = prepareDefaultOrchestration(request, model, false);
	}

	ContextManager.popContext();
	return orchestration;
    }

    /*
     * Function that takes an attribute name and returns attribute reference
     * object from RequestDataSet. It looks for the reference in the top level
     * objects and their children. If it doesn't find anything it return NULL.
     */
    public AttributeReference
	    getAttributeReference(String attrname, RequestDataSet requestDataSet) {
	AttributeReference attributeReference = null;
	List<AttributeReference> attrRefs = requestDataSet
		.getAttributeReference();
	// A top-level name match ends the search at once, but a match among children does not stop the
	// outer loop, so a later top-level entry with the same name still replaces it. Only two levels
	// are searched; grandchildren are never examined.
	for (AttributeReference attrRef : attrRefs) {
	    if (attrRef.getName().equals(attrname)) {
		attributeReference = attrRef;
		break;
	    } else if (attributeReference == null) {
		List<AttributeReference> childAttrRefs = attrRef
			.getAttributeReference();
		if (childAttrRefs != null && childAttrRefs.size() > 0) {
		    for (AttributeReference childAttrRef : childAttrRefs) {
			if (childAttrRef.getName().equals(attrname)) {
			    attributeReference = childAttrRef;
			    break;
			}
		    }
		}
	    }
	}
	return attributeReference;
    }

    /*
     * Function that takes an attribute name and returns attribute object from
     * RequestDataSet. It looks for the reference in the top level objects and
     * their children. If it doesn't find the attribute it returns NULL.
     */
    public Attribute getDataSetAttribute(String attrname,
	    RequestDataSet requestDataSet) {
	Attribute datasetAttribute = null;
	List<Attribute> attrs = requestDataSet.getAttribute();
	// Same precedence as getAttributeReference: a top-level name beats a child name anywhere in
	// the list, and among children the first match wins.
	for (Attribute attr : attrs) {
	    if (attr.getName().equals(attrname)) {
		datasetAttribute = attr;
		break;
	    } else if (datasetAttribute == null) {
		List<Attribute> childAttrs = attr.getAttribute();
		if (childAttrs != null && childAttrs.size() > 0) {
		    for (Attribute childAttr : childAttrs) {
			if (childAttr.getName().equals(attrname)) {
			    datasetAttribute = childAttr;
			    break;
			}
		    }
		}
	    }
	}
	return datasetAttribute;
    }

    /*
     * Function that removes all the prepopulate entitie's data from the request
     * so that the user doesn't see it in his request
     */
    private void removePrePopulateEntityData(
	    PrePopulatedRequestData prePopulatedRequestData)
	    throws RequestServiceException {

	// The container and attributes lists are parallel: entry i of the container list holds entry i
	// of the delete list. The loop bound comes from the container list, so the delete list must be
	// at least as long.
	List<Object> beneficiaryContainerList = prePopulatedRequestData
		.getBeneficiaryContainerList();
	List<RequestBeneficiaryEntityAttribute> beneficiaryAttributesToDelete = prePopulatedRequestData
		.getBeneficiaryAttributesToDelete();
	int size = beneficiaryContainerList.size();
	for (int i = 0; i < size; i++) {
	    RequestBeneficiaryEntityAttribute attribute = beneficiaryAttributesToDelete
		    .get(i);
	    Object container = beneficiaryContainerList.get(i);
	    // A container is either the parent attribute or the raw attribute list; any other type is
	    // silently skipped and its attribute stays in the request.
	    if (container instanceof RequestBeneficiaryEntityAttribute) {
		RequestBeneficiaryEntityAttribute parentAttribute = (RequestBeneficiaryEntityAttribute) container;
		parentAttribute.removeEntityAttribute(attribute);
	    } else if (container instanceof List) {
		List attributeList = (List) container;
		attributeList.remove(attribute);
	    }
	}

	List<Object> targetEntityContainerList = prePopulatedRequestData
		.getTargetEntityContainerList();
	List<RequestEntityAttribute> targetEntityAttributesToDelete = prePopulatedRequestData
		.getTargetEntityAttributesToDelete();
	size = targetEntityContainerList.size();
	for (int i = 0; i < size; i++) {
	    RequestEntityAttribute attribute = targetEntityAttributesToDelete
		    .get(i);
	    Object container = targetEntityContainerList.get(i);
	    if (container instanceof RequestEntityAttribute) {
		RequestEntityAttribute parentAttribute = (RequestEntityAttribute) container;
		parentAttribute.removeEntityAttribute(attribute);
	    } else if (container instanceof List) {
		List attributeList = (List) container;
		attributeList.remove(attribute);
	    }
	}
    }

    private void addRequestDataToContext(Request request)
	    throws RequestServiceException {
	String modelName = request.getRequestModelName();
	long reqKey = request.getRequestKey();
	String reqId = request.getRequestID();
	String isParent = request.isParent();
	// Four entries are stored together under "requestData"; setting it twice in one context raises
	// DuplicateContextValueException, so each call needs its own pushed context.
	HashMap<String, ContextAware> requestData = new HashMap<String, ContextAware>();
	requestData.put(
		"requestKey",
		new ContextAwareString(String.valueOf(reqKey)));
	requestData.put("requestId",
		new ContextAwareString(reqId));
	requestData.put(
		"isParent",
		new ContextAwareString(isParent));
	requestData.put(
		"modelName",
		new ContextAwareString(modelName));
	ContextAwareHashMap requestContext = new ContextAwareHashMap(
		requestData);
	long contextId = 0;
	try {
	    ContextManager.setValue(
		    "requestData",
		    requestContext);
	} catch (NoContextException e) {
	    Serializable[] params = new Serializable[2];
	    params[0] = String.valueOf(reqKey);
	    params[1] = e.getMessage();
	    RequestLogger.LOGGER.log(Level.SEVERE,
		    LRB.DEFAULT.getString("IAM-2050004", params), e);
	    params = new Serializable[2];
	    params[0] = String.valueOf(reqKey);
	    params[1] = e.getLocalizedMessage();
	    RequestServiceException requestServiceException = new RequestServiceException(
		    "IAM-2050004",
		    LRB.DEFAULT.getString("IAM-2050004", params), params, e);
	    throw requestServiceException;
	} catch (DuplicateContextValueException e) {
	    Serializable[] params = new Serializable[2];
	    params[0] = String.valueOf(reqKey);
	    params[1] = e.getMessage();
	    RequestLogger.LOGGER.log(Level.SEVERE,
		    LRB.DEFAULT.getString("IAM-2050004", params), e);
	    params = new Serializable[2];
	    params[0] = String.valueOf(reqKey);
	    params[1] = e.getLocalizedMessage();
	    RequestServiceException requestServiceException = new RequestServiceException(
		    "IAM-2050004",
		    LRB.DEFAULT.getString("IAM-2050004", params), params, e);
	    throw requestServiceException;
	}
    }

    /*
     * Function that updates the request stage and status
     */
    public static void updateRequestStageAndStatus(long reqKey, String stage)
	    throws RequestServiceException {
	// The stage text is also used as the status, e.g. "Request Failed" sets both.
	updateRequestStageAndStatus(reqKey, stage, stage);
    }

    /*
     * Function that updates the request stage and status. A request that is
     * already withdrawn is left unchanged.
     */
    public static void updateRequestStageAndStatus(long reqKey, String stage,
	    String status) throws RequestServiceException {
	RequestRepository reqRepos = RequestRepository.getInstance();
	String oldSatge = reqRepos.getRequestStageByKey(reqKey);
	// A withdrawn request is final here: neither stage, status, history, notifications nor plugins
	// are touched.
	if ("Request Withdrawn"
		.equals(oldSatge)) {
	    RequestLogger.LOGGER
	    .fine("Request with ID " + reqKey
		    + " is already withdrawn");
	    return;
	}
	// Old status and stage are read before the repository update so the history record and
	// notification carry the prior values.
	Request reqDetails = reqRepos.getRequest(reqKey);
	RequestHistoryType reqH = new RequestHistoryType();
	StatusChange statusChange = new StatusChange();
	String oldStatus = reqDetails.getRequestStatus();
	statusChange.setOldStatus(oldStatus);
	statusChange.setOldStage(oldSatge);
	reqRepos.updateRequestStageAndStatus(reqKey, stage, status);
	// Direct operations get the stored stage and status change only; no notification, history
	// entry, plugin call or self-registration counter follows.
	if (reqDetails.isDirectOperation()) {
	    return;
	}
	RequestNotificationUtil.sendStatusChangeNotification(status,
		reqDetails, oldStatus);
	statusChange.setNewStatus(status);
	statusChange.setNewStage(stage);
	reqH.setStatusChange(statusChange);
	reqRepos.storeRequestHistory(reqKey, reqH,
		RequestHistory.STATUS_MODIFICATION_TYPE);
	invokeStatusChangePlugins(reqDetails.getRequestID(), status);
	if(reqDetails.getRequestModelName().equals("Self-Register User")) {
	    // Counters fire only when the status actually changes, so repeating the same status does
	    // not count twice.
	    if(status != null && ((oldStatus == null) || (oldStatus != null && !status.equals(oldStatus)))) {
		if(status.equals("Request Completed")) {
		    DMSUtil.eventOccured("Total Self-Registration Requests Completed", "Self_Registration");
		}
		if(status.equals("Request Failed")) {
		    DMSUtil.eventOccured("Total Self-Registration Requests Failed", "Self_Registration");
		}
	    }
	}
    }

    /**
     * Invokes the status change plugins whose "status" metadata matches the
     * given status.
     */
    private static void invokeStatusChangePlugins(String reqId, String status)
	    throws RequestServiceException {
	try {
	    PluginRegistry pluginRegistry = PluginFramework
		    .getPluginRegistry();
	    List<Plugin> plugins = pluginRegistry
		    .getPlugins(StatusChangeEvent.class.getName());
	    // Any failure, including one thrown by a plugin's followUpActions or a null status, ends
	    // the loop, so later matching plugins are not run, and it surfaces as IAM-2050024.
	    for (Plugin plugin : plugins) {
		Map pluginMetaData = plugin.getMetadata();
		if (status.equals(pluginMetaData
			.get("status"))) {
		    StatusChangeEvent statusPlugin = (StatusChangeEvent) plugin
			    .getInstance();
		    statusPlugin.followUpActions(reqId);
		}
	    }
	} catch (Exception e) {
	    Serializable[] params = new Serializable[2];
	    params[0] = status;
	    params[1] = reqId;
	    RequestLogger.LOGGER.log(Level.SEVERE,
		    LRB.DEFAULT.getString("IAM-2050024", params), e);
	    RequestServiceException requestServiceException = new RequestServiceException(
		    "IAM-2050024",
		    LRB.DEFAULT.getString("IAM-2050024", params), params, e);
	    throw requestServiceException;
	}
    }

    /*
     * Function that updates the request status
     */
    public void updateRequestStatus(String requestID, String status)
	    throws RequestServiceException {
	// "updateRequestStatus" should be available only for req administrator
	if (!isUserRequestAdmin()) {
	    Serializable[] params = new Serializable[1];
	    params[0] = requestID;
	    throw new AccessDeniedException(
		    "IAM-2050136",
		    LRB.DEFAULT.getString("IAM-2050136", params), params);
	}

	updateRequestStatusInternal(requestID, status);
    }

    public void updateRequestStatusInternal(String requestID, String status)
	    throws RequestServiceException {
	// Unlike updateRequestStageAndStatus, this skips the withdrawn check and the direct-operation
	// shortcut, and checks no permissions; updateRequestStatus is the admin-guarded entry point.
	RequestRepository reqRepos = RequestRepository.getInstance();
	Request reqDetails = reqRepos.getRequest(requestID);
	String oldStage = reqRepos.getRequestStageById(requestID);
	String oldStatus = reqDetails.getRequestStatus();
	reqRepos.updateRequestStatus(reqDetails.getRequestKey(), status);
	RequestNotificationUtil.sendStatusChangeNotification(status,
		reqDetails, oldStatus);
	RequestHistoryType reqH = new RequestHistoryType();
	StatusChange statusChange = new StatusChange();
	statusChange.setOldStatus(oldStatus);
	statusChange.setOldStage(oldStage);
	statusChange.setNewStatus(status);
	// The stage is left unchanged, so the history entry records the old stage as the new one.
	statusChange.setNewStage(oldStage);
	reqH.setStatusChange(statusChange);
	reqRepos.storeRequestHistory(reqDetails.getRequestKey(), reqH,
		RequestHistory.STATUS_MODIFICATION_TYPE);
	invokeStatusChangePlugins(requestID, status);
    }

    /**
     * This method returns the list of model names
     */
    public List<String> getModelNames() throws RequestServiceException {
	RequestRepository reqRepos = RequestRepository.getInstance();
	return reqRepos.getModelNames();
    }

    /**
     * This method returns the list of all model names
     */
    public List<String> getAllModelNames() throws RequestServiceException {
	RequestRepository reqRepos = RequestRepository.getInstance();
	return reqRepos.getAllModelNames();
    }

    public List<String> getModelNames(String searchStr)
	    throws RequestServiceException {
	RequestRepository reqRepos = RequestRepository.getInstance();
	return reqRepos.getModelNames(searchStr);
    }

    /**
     * This method returns the RequestModel object
     */

    public RequestModel getRequestModel(String modelName)
	    throws RequestServiceException {
	RequestRepository reqRepos = RequestRepository.getInstance();
	return reqRepos.getRequestModel(modelName);
    }

    public List<String> getTemplateNames(boolean isSelf)
	    throws RequestServiceException {
	List<String> tempMockObj = new ArrayList<String>(1);
	return tempMockObj;
    }

    /**
     * This method returns the RequestedDataSet details of the model with given
     * entity type
     */

    public RequestDataSet getRequestDataSet(String requestModel,
	    String entityType) throws RequestServiceException {
	RequestRepository reqRepos = RequestRepository.getInstance();
	return reqRepos.getRequestDataSet(requestModel, entityType, null);
    }

    /**
     * This method is used to get the resource specific common dataset request
     * model.
     */
    public RequestDataSet getResourceCommonDataSet(String requestModel)
	    throws RequestServiceException {
	RequestRepository reqRepos = RequestRepository.getInstance();
	return reqRepos.getResourceCommonDataSet(requestModel);
    }

 

    /**
     * This method returns the basic details of the request, filtered by the
     * permissions of the logged in user.
     */
    public Request getBasicRequestDetails(String reqID)
	    throws RequestServiceException, NoRequestPermissionException {

	String loginUserKey = (String) ContextManager
		.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	RequestRepository requestRepository = RequestRepository.getInstance();
	Request reqObj = requestRepository.getRequestCloneWithTxn(reqID);
	// Check if the user has permission to view the request
	String permissionType = loginUserPermissionsOnRequest(reqObj);
	// A null permission type means no access and ends in NoRequestPermissionException; any other
	// type filters the request to what that user may see.
	if (permissionType != null) {
	    // A beneficiary sees only the beneficiary entries whose key equals the logged-in user key;
	    // all others are removed from the returned request.
	    if (permissionType.equals("RequestBeneficiary")) {
		List<Beneficiary> beneficiaries = reqObj.getBeneficiaries();
		if (beneficiaries != null) {
		    Iterator<Beneficiary> iterator = beneficiaries.iterator();
		    while (iterator.hasNext()) {
			String beneficiaryKey = iterator.next()
				.getBeneficiaryKey();
			if (!loginUserKey.equals(beneficiaryKey)) {
			    iterator.remove();
			}
		    }
		}
	    } else if (permissionType.equals("TargetEntity")) {
		// A target entity user keeps only the entities whose key equals the logged-in user key.
		List<RequestEntity> entities = reqObj.getTargetEntities();
		if (entities != null) {
		    Iterator<RequestEntity> reqIterator = entities.iterator();
		    while (reqIterator.hasNext()) {
			String entityKey = reqIterator.next().getEntityKey();
			if (!loginUserKey.equals(entityKey)) {
			    reqIterator.remove();
			}
		    }
		}
	    } else if (permissionType
		    .equals("DelegatedAdmin")) {
		filterBeneficiaries(loginUserKey, reqObj);
	    }
	    reqObj.getTemplateAttributes().size();
	    populateRequestDetails(reqObj);

	    RequestUtil.filterChildRequestByLoggedInUser(reqObj,
		    permissionType, loginUserKey);
	    // Populate request context
	    OperationContext opContext = generateRequestContext(reqID,
		    loginUserKey, permissionType);
	    reqObj.setRequestContext(opContext);
	} else {
	    String displayName = RequestUtil.getInstance().getUserDisplayName(
		    loginUserKey);
	    Serializable[] params = { displayName, reqID };
	    RequestLogger.LOGGER.log(Level.WARNING,
		    "IAM-2050075",
		    params);
	    throw new NoRequestPermissionException("IAM-2050075",
		    LRB.DEFAULT.getString("IAM-2050075", params), params);
	}
	return reqObj;
    }

    /**
     * Utility method to get the Instance of Certification Context Resolver
     * Plugin
     *
     * @return The plugin or a null in case of no plugin or exception when
     *         loading
     */
    public CertificationContextResolver getCertificationContextResolver() {
	// Returns null when the plugin is absent or fails to load; the failure is logged at WARNING
	// and not rethrown, so callers must handle null.
	CertificationContextResolver certResolver = null;
	try {
	    certResolver = (CertificationContextResolver) PluginFramework
		    .getPluginRegistry()
		    .getPluginInstance(
			    CertificationContextResolver.class.getName(),
			    "oracle.iam.certification.plugins.CertificationContextResolverImpl");
	} catch (Exception e) {
	    RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString(
		    "IAM-2050248", new Object[] { e.getMessage() }), e);
	}
	return certResolver;
    }

}

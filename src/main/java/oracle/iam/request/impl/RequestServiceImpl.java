package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.repository.RequestTemplateManager;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestComment;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestError;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestSearchCriteria;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.request.vo.RequestTemplate;
import oracle.iam.request.vo.RequestTemplateAttribute;
import oracle.iam.request.vo.RequestTemplateSearchCriteria;

public class RequestServiceImpl implements RequestService {
	
	/**
	 * This class is the implementation class for the RequestService.
	 */
	private static final String THIS_CLASS_NAME = RequestServiceImpl.class.getName();
	/**
	 * Key prefix for cached Request objects; the request ID is appended, so a request "123" is
	 * stored under "RequestCacheEntry123".
	 */
	private static final String REQUEST_CACHE_ENTRY = "RequestCacheEntry";

	/*
	 * This method submits a request to the IAM. The object "requestData" has the
	 * information about the request to be submitted.
	 * 
	 * @param requestData information about the request
	 * 
	 * @return request ID
	 * 
	 * @throws InvalidRequestException
	 * 
	 * @throws InvalidRequestDataException
	 * 
	 * @throws RequestServiceException
	 * 
	 * @throws BulkBeneficiariesAddException
	 * 
	 * @throws BulkEntitiesAddException
	 * 
	 * @see oracle.iam.request.api.RequestService#submitRequest(oracle.iam.request
	 * .vo.RequestData)
	 */

	@Override
	public String submitRequest(RequestData requestData) throws InvalidRequestException, InvalidRequestDataException,
			RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException {
		// All submission work, including validation and any bulk beneficiary or entity handling,
		// happens in the engine; this method adds nothing and returns the engine's ID unchanged.
		RequestEngine engine = RequestEngine.getfeatureEngine();
		String reqId = engine.submitRequest(requestData);
		return reqId;
	}

	/**
	 * Validates the given request data.
	 */
	@Override
	public void validateRequestData(RequestData requestData) throws InvalidRequestDataException, RequestServiceException {

		// Delegates entirely to the engine. The method returns normally only when validation
		// raises no exception.
		RequestEngine engine = RequestEngine.getfeatureEngine();
		engine.validateRequestData(requestData);
		return;
	}

	/**
	 * Retrieves the names of catalogs in the request catalog category.
	 * 
	 * @return list containing names of catalogs in the request catalog category.
	 * @throws RequestServiceException
	 */

	@Override
	public List<String> getTemplateNames() throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		// Passing false selects the request catalog category; getTemplateNamesForSelf passes true
		// for the self-request category.
		return engine.getTemplateNames(false);

	}

	/*
	 * This method returns a new, empty request template.
	 * 
	 * @param name name of the request template
	 * 
	 * @return a request template
	 * 
	 * @throws RequestServiceException
	 * 
	 * @see oracle.iam.request.api.RequestService#getTemplate(java.lang.String)
	 */

	@Override
	public RequestTemplate getTemplate(String name) throws RequestServiceException {
		// The name is not used; every call returns a new, empty template, whatever name is given.
		return new RequestTemplate();
	}

	/*
	 * This method provides a request dataset with the information related to the
	 * fields that are a part of this dataset
	 * 
	 * @param requestModel request model
	 * 
	 * @param entityType type of the entity
	 * 
	 * @return RequestDataSet containing the datasets
	 * 
	 * @see
	 * oracle.iam.request.api.RequestService#getRequestDataSet(java.lang.String,
	 * java.lang.String)
	 */

	@Override
	public RequestDataSet getRequestDataSet(String requestModel, String entityType) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		// Builds the dataset from a model name and an entity type. The unauthenticated service
		// calls this with the entity type "User".
		return engine.getRequestDataSet(requestModel, entityType);
	}

	@Override
	public RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getRequestDataSet(entity);
	}

	@Override
	public RequestDataSet getRequestDataSet(RequestBeneficiaryEntity entity) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getRequestDataSet(entity);
	}

	/**
	 * @see oracle.iam.request.api.RequestService#getRequestDataSetName(oracle.iam.request.vo.RequestEntity)
	 */
	@Override
	public String getRequestDataSetName(RequestEntity entity) throws RequestServiceException {
		// Name lookups go straight to the repository, not the engine.
		return RequestRepository.getInstance().getRequestDataSetName(entity);
	}

	/**
	 * @see oracle.iam.request.api.RequestService#getRequestDataSetName(oracle.iam.request.vo.RequestBeneficiaryEntity)
	 */
	@Override
	public String getRequestDataSetName(RequestBeneficiaryEntity entity) throws RequestServiceException {
		return RequestRepository.getInstance().getRequestDataSetName(entity);
	}

	/**
	 * @see oracle.iam.request.api.RequestService#getRequestDataSetName(java.lang.String, java.lang.String)
	 */
	@Override
	public String getRequestDataSetName(String requestType, String entitySubType) throws RequestServiceException {
		// The third repository argument is always null on this path; only the request type and
		// entity subtype are supplied.
		return RequestRepository.getInstance().getRequestDataSetName(requestType, entitySubType, null);
	}

	/*
	 * This method returns basic request details. The information is contained in
	 * the object of type "Request".
	 * 
	 * @param reqID request ID of the submitted request
	 * 
	 * @return an object of type "Request" containing the request information
	 * 
	 * @throws RequestServiceException
	 * 
	 * @throws NoRequestPermissionException
	 * 
	 * @see oracle.iam.request.api.RequestService#getBasicRequestData(java.lang.
	 * String)
	 */
	@Override
	public Request getBasicRequestData(String reqID) throws RequestServiceException, NoRequestPermissionException {
		// Whatever the cache holds is replaced below by the engine's result, so a cached entry
		// never decides the returned value.
		Request req;
		Cache requestCache = Cache.getInstance();
		
		/*
		 * Get the request details from the cache
		 */
		req = (Request) requestCache.getFromCache(REQUEST_CACHE_ENTRY + reqID);

		/*
		 * The details are always loaded from the engine, even if a cached entry
		 * was found.
		 */

		RequestEngine engine = RequestEngine.getfeatureEngine();
		// The engine is always consulted, so a cache hit still costs a full load.
		req = engine.getBasicRequestDetails(reqID);

		/*
		 * Following call removes the data of fields that may have been masked in
		 * the request model.
		 */
		RequestEngine.getfeatureEngine().removeMaskedRequestData(req);

		/*
		 * Following call sets the request in the cache
		 */
		requestCache.putInCache(REQUEST_CACHE_ENTRY + reqID, req, "Catalog", 5);
		// Masked fields are removed before the request is cached, so the cached copy holds no
		// masked data. The group name "Catalog" and the value 5 are passed to the cache as they
		// stand.
		return req;
	}

	/**
	 * This method searches for requests as request admin. The object "srchCrit"
	 * has the search criteria.
	 * 
	 * @param srchCrit search criteria containing the fields to be searched
	 * @param retAttrs set of attributes to be retrieved
	 * @param configParams optional search parameters.
	 * @return List of all matching requests
	 * @throws RequestServiceException
	 */
	@Override
	public List<Request> search(RequestSearchCriteria srchCrit, Set<String> retAttrs,
			HashMap<String, Object> configParams) throws RequestServiceException {
		// Runs the search in the "RequestAdmin" role; the role string must match what the
		// repository expects.
		RequestRepository requestRepository = RequestRepository.getInstance();
		List<Request> requests = requestRepository.search(srchCrit, retAttrs, configParams, "RequestAdmin");
		// Masked data only needs removing when beneficiaries or target entities are returned

		if (requests != null) {
			// Masking is skipped only when a non-empty set of attributes is asked for and it names
			// neither "beneficiaries" nor "targetEntities". A null or empty retAttrs means masking
			// runs on every result.
			if ((retAttrs != null) && (retAttrs.size() > 0)
					&& !(retAttrs.contains("beneficiaries") || retAttrs.contains("targetEntities"))) {
				return requests;
			}
			// A null result from the repository is returned unchanged, without masking.
			for (Request request : requests) {
				RequestEngine.getfeatureEngine().removeMaskedRequestData(request);
			}
		}

		return requests;

	}

	/**
	 * This method returns a request model to be used for submitting a request for
	 * the specified catalog item.
	 * 
	 * @param modelName name of the model to be returned
	 * @return instance of the model
	 * @throws RequestServiceException
	 */
	@Override
	public RequestModel getModel(String modelName) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getRequestModel(modelName);
	}

	/**
	 * @see oracle.iam.request.api.RequestService#getRequestModel(java.lang.String, java.lang.String)
	 */
	@Override
	public RequestModel getRequestModel(String entityType, String operation)
			throws RequestServiceException {
		// Maps the entity type and operation to a request type, then loads the model of that name
		// through getModel.
		String modelName = RequestUtil.getInstance().getRequestType(entityType, operation);
		return getModel(modelName);
	}

	/**
	 * This method returns the request model of a template granted to the user's roles; any other
	 * name fails with IAM-2050701.
	 * 
	 * @param templateName name of the catalog item
	 * @return instance of RequestModel
	 * @throws RequestServiceException
	 */
	@Override
	public RequestModel getModelForTemplate(String templateName) throws RequestServiceException {
		RequestTemplate template = RequestTemplateManager.getInstance().getTemplateForRequestCreation(templateName);
		return template == null ? null : RequestEngine.getfeatureEngine().getRequestModel(template.getModelName());
	}

	/**
	 * This method gets the restricted fields that can be modified, based on the
	 * name of the catalog item and the entity type.
	 * 
	 * @param templateName name of the catalog item
	 * @param entityType type of the entity
	 * @return RequestDataSet containing the fields that can be modified.
	 * @throws RequestServiceException
	 */
	@Override
	public RequestDataSet getRestrictedDataSet(String templateName, String entityType) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getRestrictedDataSet(templateName, entityType);
	}

	/**
	 * This method returns the history of the specified request.
	 * 
	 * @param reqId request ID of the request
	 * @return a list of all the activities in the request
	 * @throws RequestServiceException
	 */
	@Override
	public List<RequestHistory> getRequestHistory(String reqId) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getHistory(reqId);
	}

	/**
	 * This method returns the possible values for the attribute. The object
	 * "dataset" is a dataset containing all the attributes which are part of the
	 * catalog item.
	 * 
	 * @param attribute name of the attribute
	 * @param dataset set of all attributes associated with the catalog item
	 * @param data data about the fields associated with the catalog item
	 *            "requestData"
	 * @return List of values associated with the attribute as an Object.
	 * @throws RequestServiceException
	 */

	@Override
	public Serializable prePopulate(String attribute, RequestDataSet dataset, RequestData data)
			throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		// Same as the four-argument overload with no parent value, so no child filtering takes
		// place.
		return engine.prePopulate(attribute, null, dataset, data);
	}
	
	/*
	 * This method returns the possible values for the attribute. Optionally, if the
	 * value returned has a parent-child relationship, the value of this parent can
	 * be passed to return the values of all its immediate children. The object
	 * "dataset" is a dataset containing all the attributes which are part of the
	 * catalog item.
	 * 
	 * @param attribute name of the attribute
	 * @param parentAttribute value of the parent's attribute to filter children list
	 * @param dataset set of all attributes associated with the catalog item
	 * @param data data about the fields associated with the catalog item "requestData"
	 * @return List of values associated with the attribute as an Object.
	 * @throws RequestServiceException
	 */

	@Override
	public Serializable prePopulate(String attribute, String parentAttribute, RequestDataSet dataset, RequestData data) throws RequestServiceException{
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.prePopulate(attribute, parentAttribute, dataset,data);
	}

	/**
	 * Retrieves the names of the request models.
	 * 
	 * @return list containing the names of the request models
	 * @throws RequestServiceException
	 */

	@Override
	public List<String> getModelNames() throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getModelNames();
	}


	/**
	 * Delegates to the engine's separate getAllModelNames, not to getModelNames.
	 */
	@Override
   	public List<String> getAllModelNames() throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getAllModelNames();
	}


	/**
	 * @see oracle.iam.request.api.RequestService#getModelNames(java.lang.String)
	 */
	@Override
	public List<String> getModelNames(String searchStr) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getModelNames(searchStr);
	}

	/**
	 * This method gets the number of requests raised by the user represented by
	 * userKey. Limits the search using constraints specified using the object
	 * "srchCrit"
	 * 
	 * @param userKey user key
	 * @param srchCrit search criteria
	 * @return number of requests raised by "userKey"
	 * @throws RequestServiceException
	 */
	@Override
	public long getNumberOfRequestsCreatedByUser(long userKey, RequestSearchCriteria srchCrit)
			throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		return requestRepository.getNumberOfRequestsCreatedByUser(userKey, srchCrit);
	}

	/**
	 * This method gets the number of requests raised for the user represented by
	 * userKey. Limits the search using constraints specified using the object
	 * "srchCrit".
	 * 
	 * @param userKey user key
	 * @param srchCrit search criteria
	 * @return number of requests raised for "userKey"
	 * @throws RequestServiceException
	 */
	@Override
	public long getNumberOfRequestsCreatedForUser(long userKey, RequestSearchCriteria srchCrit)
			throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		return requestRepository.getNumberOfRequestsCreatedForUser(userKey, srchCrit);
	}

	/**
	 * This method gets all the child requests of the request identified by reqId.
	 * 
	 * @param reqId request ID
	 * @return List of requests corresponding to the child requests.
	 * @throws RequestServiceException
	 * @throws NoRequestPermissionException
	 */
	@Override
	public List<Request> getChildRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {
		// Each child request goes through removeMaskedRequestData before it is returned. Unlike
		// the search methods, there is no null check on the list here.
		RequestEngine engine = RequestEngine.getfeatureEngine();
		List<Request> requests = engine.getChildRequests(reqId);

		/*
		 * Following call removes the data of fields that may have been masked in
		 * the request model.
		 */
		for (Request request : requests) {
			RequestEngine.getfeatureEngine().removeMaskedRequestData(request);
		}
		return requests;
	}

	/**
	 * This method gets the statuses of the various tasks associated with this
	 * request. Each task is represented by an instance of "RequestStatusSummary"
	 * placed into an array.
	 * 
	 * @param reqId request ID
	 * @return array of messages containing the status of all the tasks
	 * @throws RequestServiceException
	 */
	@Override
	public RequestStatusSummary[] getRequestStatusSummary(String reqId) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		return engine.getRequestStatusSummary(reqId);
	}

	/**
	 * This method returns the count of all requests that match the search criteria
	 * 
	 * @param srchCrit search criteria
	 * @return count
	 * @throws RequestServiceException
	 */

	@Override
	public long getSearchResultCount(RequestSearchCriteria srchCrit) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		// Counts in the "RequestAdmin" role, the same role search uses, so the count and the
		// search results describe the same scope.
		return requestRepository.getSearchResultCount(srchCrit,"RequestAdmin");
	}

	/**
	 * This method adds a comment to the request.
	 * 
	 * @param reqId request ID
	 * @param reqCmnt request comments
	 * @throws RequestServiceException
	 */
	@Override
	public void addRequestComment(String reqId, RequestComment reqCmnt) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		requestRepository.addRequestComment(reqId, reqCmnt);
		return;
	}

	/**
	 * This method retrieves all the comments added to this request.
	 * 
	 * @param reqId request ID
	 * @return list of comments added to the request
	 * @throws RequestServiceException
	 */

	@Override
	public List<RequestComment> getRequestComments(String reqId) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		List<RequestComment> reqComments = requestRepository.getRequestComments(reqId);
		return reqComments;
	}

	/**
	 * This method retrieves all the comments added to this request. The comments
	 * added to this request is identified by the type of comment. The type of the
	 * comment is identified by "type"
	 * 
	 * @param reqId request ID
	 * @param type type of the comment
	 * @return list of comments added to the request
	 * @throws RequestServiceException
	 */

	@Override
	public List<RequestComment> getRequestComments(String reqId, RequestComment.TYPE type) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		List<RequestComment> reqComments = requestRepository.getRequestComments(reqId, type);
		return reqComments;
	}

	/**
	 * This method retrieves all the comments added to this request. The comments
	 * added to this request is identified by the type of comment. The type of the
	 * comment is identified by "type" The comments are only those with the
	 * specified task ID
	 * 
	 * @param reqId request ID
	 * @param taskId task ID
	 * @param type type of the comment
	 * @return list of comments added to the request
	 * @throws RequestServiceException
	 */

	@Override
	public List<RequestComment> getRequestComments(String reqId, String taskId, RequestComment.TYPE type)
			throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		List<RequestComment> reqComments = requestRepository.getRequestComments(reqId, taskId, type);
		return reqComments;
	}

	/**
	 * This method withdraws the request.
	 * 
	 * @param reqId request ID
	 * @throws RequestServiceException
	 * @throws AccessDeniedException
	 */
	@Override
	public void withdrawRequest(String reqId) throws RequestServiceException, AccessDeniedException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		engine.withdrawRequest(reqId);
		return;
	}

	/**
	 * This method closes a pending request.
	 * 
	 * @param reqId request ID
	 * @throws RequestServiceException
	 * @throws AccessDeniedException
	 */

	@Override
	public void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		engine.closeRequest(reqId);
		return;
	}

	/**
	 * This method gets the list of all requests raised by this user. The list is
	 * fetched by searching the request table.
	 * 
	 * @param srchCrit search criteria used to limit the requests fetched
	 * @param retAttrs Set of attributes to be retrieved
	 * @param configParams optional search parameters.
	 * @return List of requests that match the specified criteria and raised by this
	 * user.
	 * @throws RequestServiceException
	 */

	@Override
	public List<Request> getRequestsRaisedByMe(RequestSearchCriteria srchCrit, Set<String> retAttrs,
			HashMap<String, Object> configParams) throws RequestServiceException {

		RequestRepository requestRepository = RequestRepository.getInstance();
		// Search in the "RequestCreator" role; results are limited to requests the caller created.
		List<Request> requests = requestRepository.search(srchCrit,retAttrs, configParams,"RequestCreator");
		if (requests != null) {
			// Same rule as search: masking and context setting are skipped only for a non-empty
			// attribute set that names neither "beneficiaries" nor "targetEntities".
			if ((retAttrs != null) && (retAttrs.size() > 0)
					&& !(retAttrs.contains("beneficiaries") || retAttrs.contains("targetEntities"))) {
				return requests;
			}
			for (Request request : requests) {
				// Masked data is removed first, and then the request is tagged with the
				// "RequestCreator" context.
				RequestEngine engine = RequestEngine.getfeatureEngine();
				engine.removeMaskedRequestData(request);
				engine.setRequestContext(request, "RequestCreator");
			}

		}
		return requests;
	}

	/**
	 * This method gets the list of all requests raised for this user. The list is
	 * fetched by searching the request table.
	 * 
	 * @param srchCrit search criteria used to limit the requests fetched
	 * @param retAttrs Set of attributes to be retrieved
	 * @param configParams optional search parameters.
	 * @return List of requests that match the specified criteria and raised for this
	 * user.
	 * @throws RequestServiceException
	 */

	@Override
	public List<Request> getRequestsRaisedForMe(RequestSearchCriteria srchCrit, Set<String> retAttrs,
			HashMap<String, Object> configParams) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		// Search in the "RequestBeneficiary" role; results are limited to requests raised for the
		// caller.
		List<Request> requests = requestRepository.search(srchCrit, retAttrs, configParams, "RequestBeneficiary");
		if (requests != null) {
			if ((retAttrs != null) && (retAttrs.size() > 0)
					&& !(retAttrs.contains("beneficiaries") || retAttrs.contains("targetEntities"))) {
				return requests;
			}
			for (Request request : requests) {
				RequestEngine engine = RequestEngine.getfeatureEngine();
				engine.removeMaskedRequestData(request);
				engine.setRequestContext(request, "RequestBeneficiary");

			}
		}

		return requests;

	}

	/**
	 * @see oracle.iam.request.api.RequestService#getRequestsForReportees(oracle.iam.request.vo.
	 *      RequestSearchCriteria, Set<String>, HashMap<String, Object>)
	 */
	@Override
	public List<Request> getRequestsForReportees(RequestSearchCriteria srchCrit, Set<String> retAttrs,
			HashMap<String, Object> configParams) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		// Search in the "Reportees" role. The context set on each result below is still
		// "RequestBeneficiary", not "Reportees".
		List<Request> requests = requestRepository.search(srchCrit, retAttrs, configParams, "Reportees");
		if (requests != null) {
			if ((retAttrs != null) && (retAttrs.size() > 0)
					&& !(retAttrs.contains("beneficiaries") || retAttrs.contains("targetEntities"))) {
				return requests;
			}
			for (Request request : requests) {
				RequestEngine engine = RequestEngine.getfeatureEngine();
				engine.removeMaskedRequestData(request);
				engine.setRequestContext(request, "RequestBeneficiary");

			}
		}

		return requests;
	}

	/**
	 * This method gets the number of requests raised by this user. Limits the
	 * search using constraints specified using the object "srchCrit"
	 * 
	 * @param srchCrit search criteria
	 * @return number of requests raised by the user
	 * @throws RequestServiceException
	 */
	@Override
	public long getNumberOfRequestsRaisedByMe(RequestSearchCriteria srchCrit) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		// Counts in the same "RequestCreator" role as getRequestsRaisedByMe.
		return requestRepository.getSearchResultCount(srchCrit, "RequestCreator");
	}

	/**
	 * This method returns the number of requests raised for this user. Limits the
	 * search using constraints specified using the object "srchCrit"
	 * 
	 * @param srchCrit search criteria
	 * @return number of requests raised for this user
	 * @throws RequestServiceException
	 */
	@Override
	public long getNumberOfRequestsRaisedForMe(RequestSearchCriteria srchCrit) throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		// Counts in the same "RequestBeneficiary" role as getRequestsRaisedForMe.
		return requestRepository.getSearchResultCount(srchCrit, "RequestBeneficiary");
	}

	/**
	 * This method gets the request stage names.
	 * 
	 * @return List of request stage names
	 * @throws RequestServiceException
	 */
	@Override
	public List<String> getRequestStageNames() throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		return requestRepository.getRequestStageNames();
	}

	/**
	 * This method gets the request stages, which has detailed information.
	 * 
	 * @return List of request stages
	 * @throws RequestServiceException
	 */

	@Override
	public List<RequestStage> getRequestStages() throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		return requestRepository.getRequestStages();
	}

	/**
	 * This method gets the error details for this request, if any.
	 * 
	 * @param reqId request ID
	 * @return RequestError object containing the error information
	 * @throws RequestServiceException
	 */
	@Override
	public RequestError getRequestError(String reqId) throws RequestServiceException {

		RequestRepository requestRepository = RequestRepository.getInstance();
		return requestRepository.getRequestError(reqId);
	}

	/**
	 * This method gets the list of requests for the selected user. The list is
	 * fetched by searching the request table. The search limits its results using
	 * "srchCrit"
	 * 
	 * @param userKey user key
	 * @param srchCrit search criteria
	 * @param configParams optional search parameters.
	 * @return List of requests that match the specified criteria.
	 * @throws RequestServiceException
	 */

	@Override
	public List<Request> getRequestsForUser(String userKey, RequestSearchCriteria srchCrit, HashMap<String, Object> configParams) throws RequestServiceException {
		/*
		 * Here throw an exception if the user key is empty.
		 */

		if (userKey != null && !(userKey.equals(""))) {
			// Reached only for a non-null, non-empty key. A blank key such as " " passes this
			// check.
			RequestRepository requestRepository = RequestRepository.getInstance();
			// Attributes are passed as null, so every result always goes through masking. The
			// "DelegatedAdmin" role takes the extra userKey argument.
			List<Request> requests = requestRepository.search(srchCrit, null, configParams, "DelegatedAdmin", userKey);
			if (requests != null) {
				for (Request request : requests) {
					RequestEngine engine = RequestEngine.getfeatureEngine();
					engine.removeMaskedRequestData(request);
					engine.setRequestContext(request, "DelegatedAdmin");

				}
			}

			return requests;
		}
		else {
			// A null or empty user key is logged at SEVERE and then rejected with IAM-2050952.
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050952"));
			throw new RequestServiceException("IAM-2050952",LRB.DEFAULT.getString("IAM-2050952"), null);
		}
	}

	/**
	 * Updating approver-only data is not supported; this method always logs an
	 * error and throws.
	 * 
	 * @param reqId request ID
	 * @param benEntities list of beneficiary entities
	 * @param reqEntities list of target entities
	 * @throws RequestServiceException always
	 */
	@Override
	public void updateApproverOnlyData(String reqId, List<RequestBeneficiaryEntity> benEntities,
			List<RequestEntity> reqEntities) throws RequestServiceException {
		// This call is not supported and never succeeds. It always logs and throws IAM-2050553,
		// whatever the arguments.
		RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050553"));
		throw new RequestServiceException("IAM-2050553",
				LRB.DEFAULT.getString("IAM-2050553"), null);
	}

	/**
	 * This method updates the request data of the given request.
	 * 
	 * @param reqId request ID
	 * @param beneficiaryEntities list of beneficiary entities
	 * @param entities list of target entities
	 * @throws RequestServiceException
	 * @throws InvalidRequestDataException
	 */
	@Override
	public void updateRequestData(String reqId,
			List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities) throws RequestServiceException, InvalidRequestDataException {
		// Passes null for the additional attributes, with the flag set to true. The four-argument
		// overload passes both through unchanged.
		RequestEngine.getfeatureEngine().updateRequestData(reqId,
				beneficiaryEntities, entities, null, true);
	}

	/**
	 * This method retrieves the names of catalogs in the self-request catalog
	 * category.
	 * 
	 * @return list containing the names of all catalogs in the self-request
	 * catalog category.
	 * @throws RequestServiceException
	 */
	@Override
	public List<String> getTemplateNamesForSelf() throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		// Passing true selects the self-request catalog category.
		return engine.getTemplateNames(true);
	}


	@Override
	public void updateRequestStatus(String requestID, String status) throws RequestServiceException {
		// The status string goes to the engine as given; no value is checked here.
		RequestEngine.getfeatureEngine().updateRequestStatus(requestID, status);
	}


	@Override
	public List<RequestTemplate> getRequestTemplates(RequestTemplateSearchCriteria searchCriteria, Set<String> returnAttrs, Map<String, Object> configParams)
			throws RequestServiceException {
		// the templates that the search gives among those granted to the user's roles
		return RequestTemplateManager.getInstance().getRequestTemplates(searchCriteria, returnAttrs, configParams);
	}

	
    /**
     * @see oracle.iam.request.api.RequestService#prePopulate(oracle.iam.request.vo.RequestEntity, oracle.iam.request.dataset.vo.RequestDataSet, oracle.iam.request.vo.RequestData)
     */
    @Override
    public RequestEntity prePopulate(RequestEntity rEntity, RequestDataSet dataset, RequestData data) throws RequestServiceException{
	   // Fills the entity from the dataset and request data in the engine and returns the engine's
	   // entity.
	   return RequestEngine.getfeatureEngine().prePopulate(rEntity, dataset, data);  
	}
    
    
    /**
     * @see oracle.iam.request.api.RequestService#prePopulate(oracle.iam.request.vo.RequestBeneficiaryEntity, oracle.iam.request.dataset.vo.RequestDataSet, oracle.iam.request.vo.RequestData)
     */
    @Override
   	public RequestBeneficiaryEntity prePopulate(RequestBeneficiaryEntity rBEntity, RequestDataSet dataset, RequestData data) throws RequestServiceException{
   	   return RequestEngine.getfeatureEngine().prePopulate(rBEntity, dataset, data);
   	}

	@Override
	public List<Request> getCertificationRequests(String certificationId,
			RequestSearchCriteria srchCrit, HashMap<String, Object> configParams)
			throws RequestServiceException {
		RequestRepository requestRepository = RequestRepository.getInstance();
		// Certification requests come from a separate repository query, not from the role-based
		// search.
		List<Request> requests = requestRepository.getCertificationRequests(certificationId, srchCrit, configParams);

		// Setting the request context as the search is done for Certification Viewer
		// and setting it as its own context
		// so that the logic for removeMaskedRequestData can run as per the context.
		if (requests != null) {
			// Masking and the context tag are applied to every result, with no attribute-based
			// skip.
			for (Request request : requests) {
				RequestEngine engine = RequestEngine.getfeatureEngine();
				engine.removeMaskedRequestData(request);
				// The context string "CertificatinoViewer" is used exactly as written; any code
				// that compares against it must use the same spelling.
				engine.setRequestContext(request, "CertificatinoViewer");

			}
		}
		return requests;
	}
	
	
	@Override
	public void updateDraftRequest(String requestId, RequestData requestData) throws RequestServiceException {
		String methodName = "updateDraftRequest";
		// Entry is logged before the work starts; the exit log sits in finally, so it is written
		// even when the engine throws.
		RequestLogger.LOGGER.entering(THIS_CLASS_NAME, methodName);
		try {
			RequestEngine engine = RequestEngine.getfeatureEngine();
			// Passes Boolean.FALSE as the engine's third argument on this public path.
			engine.updateDraftRequest(requestId, requestData,Boolean.FALSE);
		} finally {
			RequestLogger.LOGGER.exiting(THIS_CLASS_NAME, methodName);
		}
	}

	@Override
	public void deleteDraftRequest(String requestId) throws RequestServiceException {
		String methodName = "deleteDraftRequest";
		RequestLogger.LOGGER.entering(THIS_CLASS_NAME, methodName);
		// Same entering/exiting bracket as the other draft methods; any exception from the engine
		// still propagates after the exit is logged.
		try {
			RequestEngine engine = RequestEngine.getfeatureEngine();
			engine.deleteDraftRequest(requestId);
		} finally {
			RequestLogger.LOGGER.exiting(THIS_CLASS_NAME, methodName);
		}

	}

	@Override
	public String saveDraftRequest(RequestData requestData) throws RequestServiceException {
		String methodName = "saveDraftRequest";
		RequestLogger.LOGGER.entering(THIS_CLASS_NAME, methodName);
		try {
			RequestEngine engine = RequestEngine.getfeatureEngine();
			// The engine's draft ID is returned from inside the try; the finally block logs the
			// exit before the value reaches the caller.
			return engine.saveDraftRequest(requestData);
		} finally {
			RequestLogger.LOGGER.exiting(THIS_CLASS_NAME, methodName);
		}

	}

	@Override
	public void submitDraftRequest(String requestId, RequestData requestData)
			throws InvalidRequestException, InvalidRequestDataException, RequestServiceException,
			BulkBeneficiariesAddException, BulkEntitiesAddException {
		String methodName = "submitDraftRequest";
		RequestLogger.LOGGER.entering(THIS_CLASS_NAME, methodName);
		try {
			RequestEngine engine = RequestEngine.getfeatureEngine();
			// Submitting a draft can throw the same exceptions as submitRequest. The exit is
			// logged either way.
			engine.submitDraftRequest(requestId, requestData);
		}finally {
			RequestLogger.LOGGER.exiting(THIS_CLASS_NAME, methodName);
		}
	}

	@Override
	public List<Request> getDependentRequests(String requestId) throws RequestServiceException, NoRequestPermissionException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		// Every dependent request goes through removeMaskedRequestData. As with child requests,
		// there is no null check on the list.
		List<Request> requests = engine.getDependentRequests(requestId);
        /*
         * Following call removes the data of fields that may have been 
         * masked in the request model.
         */
				for (Request request:requests){
					RequestEngine.getfeatureEngine().removeMaskedRequestData(request);
				}
		return requests;
	}

	@Override
	public void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities,
								  List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes) throws RequestServiceException, InvalidRequestDataException {
		// Same as the three-list overload, but the caller supplies the additional attributes.
		RequestEngine.getfeatureEngine().updateRequestData(reqId, beneficiaryEntities, entities, additionalAttributes, true);

	}
}

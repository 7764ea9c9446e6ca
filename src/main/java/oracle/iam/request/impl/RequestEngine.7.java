package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants.OperationContextAppRoles;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.api.PolicyConstants.UserActions;
import oracle.iam.platform.authopss.spi.CertificationContextResolver;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.PrePopAdapter;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.PrePopulationAdapter;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.PluginUtils;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestContext;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Resolves which role the login user holds on a request, and uses that role to trim what a fetched
 * request exposes, to build the encrypted request context and to run pre-population adapters.
 */
public class RequestEngine {

	/*
	 * filter request beneficiaries if the login user don't have permission to
	 * view beneficiary details
	 */
	private void filterBeneficiaries(String loginUserKey, Request reqObj) {

		List<Beneficiary> benUserList = reqObj.getBeneficiaries();
		List<RequestEntity> tarEntities = reqObj.getTargetEntities();
		AuthorizationService authzService = (AuthorizationService) Platform
				.getService(AuthorizationService.class);
		String requesterKey = reqObj.getRequesterKey();
		AuthorizationResult authzResult = authzService
				.hasAccess(loginUserKey, Resources.USER, requesterKey,
						UserActions.VIEW_REQUESTS);

		if (authzResult != null && !authzResult.isAllowed()) {
			if (benUserList != null && !benUserList.isEmpty()) {
				Iterator<Beneficiary> benUserIterator = benUserList.iterator();
				while (benUserIterator.hasNext()) {
					Beneficiary bUser = benUserIterator.next();
					authzResult = authzService.hasAccess(loginUserKey,
							Resources.USER, bUser.getBeneficiaryKey(),
							UserActions.VIEW_REQUESTS);
					if (authzResult == null || !authzResult.isAllowed()) {
						benUserIterator.remove();
					}
				}
			} else if (tarEntities != null && !tarEntities.isEmpty()) {
				Iterator<RequestEntity> targEntitiesIterator = tarEntities
						.iterator();
				RequestEntity rEntity = null;
				while (targEntitiesIterator.hasNext()) {
					rEntity = targEntitiesIterator.next();
					if (rEntity.getRequestEntityType() == OIMType.User) {
						authzResult = authzService
								.hasAccess(loginUserKey, Resources.USER,
										rEntity.getEntityKey(),
										UserActions.VIEW_REQUESTS);
						if (authzResult == null || !authzResult.isAllowed()) {
							targEntitiesIterator.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Generate request context with the role according to permission type and
	 * set it in Request object.
	 * 
	 * @param request
	 * @param permissionType
	 */
	public void setRequestContext(Request request, String permissionType) {
		// Any failure while building the context, including a null permission type, is only
		// logged, and the request keeps whatever context it had before.
		String loginUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		try{
			OperationContext opContext = generateRequestContext(
					request.getRequestID(), loginUserKey, permissionType);
			request.setRequestContext(opContext);
		}
		catch(Exception ex){
			RequestLogger.LOGGER.log(Level.WARNING, "Error while generating RequestContext: ", ex);
		}
	}

	/**
	 * Generates a RequestContext.
	 * 
	 * @param reqID
	 * @param loginUserKey
	 * @param permissionType
	 * @return
	 * @throws RequestServiceException
	 */
	private OperationContext generateRequestContext(String reqID,
			String loginUserKey, String permissionType)
			throws RequestServiceException {

		// A permission type not listed below, such as "RequestAdmin", leaves the role at
		// NO_ACCESS. The strings must match the values returned by loginUserPermissionsOnRequest
		// exactly, including "CertificatinoViewer".
		OperationContextAppRoles contextRole = OperationContextAppRoles.NO_ACCESS;

		if (permissionType.equals("RequestApprover"))
			contextRole = OperationContextAppRoles.REQUEST_APPROVER;
		else if (permissionType.equals("DelegatedAdmin"))
			contextRole = OperationContextAppRoles.DELEGATED_ADMIN;
		else if (permissionType.equals("RequestCreator"))
			contextRole = OperationContextAppRoles.REQUEST_REQUESTOR;
		else if (permissionType.equals("RequestBeneficiary"))
			contextRole = OperationContextAppRoles.REQUEST_BENEFICIARY;
		else if (permissionType.equals("TargetEntity"))
			contextRole = OperationContextAppRoles.REQUEST_TARGETENTITY;
		else if (permissionType.equals("CertificatinoViewer"))
			contextRole = OperationContextAppRoles.REQUEST_CERTIFICATION_VIEWER;

		RequestContext context = new RequestContext();
		context.setLoginUserId(loginUserKey);
		context.setLoginUserRole(contextRole.toString());
		context.setRequestId(reqID);

		// The context is encrypted in place before it is returned.
		RequestUtil.getInstance().encryptRequestContext(context);

		return context;
	}

	/**
	 * Return Request object with cloned object references.
	 * 
	 * @param reqID
	 * @return
	 * @throws oracle.iam.request.exception.RequestServiceException,
	 *             NoRequestPermissionException
	 */
	public Request getRequestClone(String reqID)
            throws RequestServiceException, NoRequestPermissionException {
		
		Request reqObj = null;
		String loginUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		RequestRepository requestRepository = RequestRepository.getInstance();
        reqObj = requestRepository.getRequestCloneWithTxn(reqID);
                                                               
		// A request that is not found yields null rather than an exception, and no permission
		// check runs.
		if (reqObj == null)
			return null;
		String permissionType = this.loginUserPermissionsOnRequest(reqObj);

		/* throw exception if user has no permissions to view request */
		if (permissionType == null) {
			String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
			Serializable[] params = { displayName, reqID };
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params);
			throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT
					.getString("IAM-2050075", params), params);
		}
		// A beneficiary keeps only their own beneficiary entry, and a target user keeps only their
		// own target entity. The lists of the returned object are trimmed in place; for other
		// permission types they stay whole.
		if (permissionType.equals("RequestBeneficiary")) {
			List<Beneficiary> beneficiaries = reqObj.getBeneficiaries();
			if (beneficiaries != null) {
				Iterator<Beneficiary> iterator = beneficiaries.iterator();
				while (iterator.hasNext()) {
					Beneficiary beneficiary = iterator.next();
					String beneficiaryKey = beneficiary.getBeneficiaryKey();
					if (!loginUserKey.equals(beneficiaryKey))
						iterator.remove();
				}
			}

		} else if (permissionType.equals("TargetEntity")) {
			List<RequestEntity> entities = reqObj.getTargetEntities();
			if (entities != null) {
				Iterator<RequestEntity> reqIterator = entities.iterator();
				while (reqIterator.hasNext()) {
					RequestEntity reqEntity = reqIterator.next();
					String entityKey = reqEntity.getEntityKey();
					if (!loginUserKey.equals(entityKey))
						reqIterator.remove();
				}
			}
		}

		// initialize template attributes which are used to populate template
		reqObj.getTemplateAttributes().size();

		// This runs on the lists as already trimmed above.
		populateRequestDetails(reqObj);
		
		Request parentReqObj = reqObj.getParentRequest();
		
		if(reqObj.isParent().equals("true")){
			List<Request> childrens = reqObj.getChildRequests();
			// Only beneficiaries get child requests filtered. A child is dropped when any of its
			// beneficiaries is someone other than the login user; for example, a child for users A
			// and B is removed when A views it.
			if (permissionType.equals("RequestBeneficiary")) {
				List<Request> childreqList = reqObj.getChildRequests();
				List<Request> removeChildReqList = new ArrayList<>();
				for(Request request:childreqList){
					List<Beneficiary> beneficiaries = request.getBeneficiaries();
					for(Beneficiary beneficiary:beneficiaries){
						if (!beneficiary.getBeneficiaryKey().equals(loginUserKey))
							removeChildReqList.add(request);
					}
				}
				// Removal is deferred until after the loop so the child list is not changed while
				// it is being iterated.
				childreqList.removeAll(removeChildReqList);
				}
			}
		return reqObj;
	}

	/**
	 * get restricted dataset
	 */
	public RequestDataSet getRestrictedDataSet(String templateName,
			String entityType) throws RequestServiceException {
		RequestDataSet ds = new RequestDataSet();
		return ds;
	}

	/**
	 * To get request history
	 * 
	 * @param reqId
	 * @return
	 * @throws RequestServiceException
	 */
	public List<RequestHistory> getHistory(String reqId)
			throws RequestServiceException {
		Session session = Platform.getToplinkSession();
		ExpressionBuilder request = new ExpressionBuilder();

		RequestRepository requestRepository = RequestRepository.getInstance();
		Request req = requestRepository.getRequest(reqId);
		// History rows are matched on the request's requestKey, so the request is loaded first to
		// get that key from the request ID.
		Expression where = request.get("requestKey").equal(req.getRequestKey());
		ReadAllQuery requestsHistQuery = new ReadAllQuery(RequestHistory.class);
		requestsHistQuery.setSelectionCriteria(where);

		@SuppressWarnings("unchecked")
		List<RequestHistory> reqHist = (List<RequestHistory>) session
				.executeQuery(requestsHistQuery);

		return reqHist;
	}

	/**
	 * invoke pre pop adapter to get the value for the attribute
	 */
	private Serializable getPrepoluatedValue(AttributeReference ref,
			RequestDataSet dataset, RequestData data)
			throws RequestServiceException {

		// Returns null when no adapter plugin is resolved for the reference.
		PrePopAdapter prePopAdapter = ref.getPrePopulationAdapter();
		PluginUtils pUtils = PluginUtils.getInstance();

		PrePopulationAdapter pluginAdapter = pUtils
				.getPrePopulateAdapterPlugin(prePopAdapter, dataset,
						ref.getName());
		Serializable value = null;

		if (pluginAdapter != null)
			value = invokePrePopulateAdapterPlugin(pluginAdapter, data);

		return value;
	}

	/**
	 * perform pre population for the request entity.
	 * 
	 * @param rEntity
	 * @param dataset
	 * @param data
	 * @return request entity.
	 * @throws RequestServiceException
	 */
	public RequestEntity prePopulate(RequestEntity rEntity,
			RequestDataSet dataset, RequestData data)
			throws RequestServiceException {

		// Each attribute reference whose adapter yields a non-null value becomes one attribute.
		// References whose adapter yields null are skipped.
		List<AttributeReference> attrRefs = dataset.getAttributeReference();
		Serializable value = null;
		String name = null;
		String type = null;
		int length = 0;

		RequestEntityAttribute.TYPE attrType = null;

		List<RequestEntityAttribute> attributes = new ArrayList<RequestEntityAttribute>();

		for (AttributeReference attrRef : attrRefs) {

			value = this.getPrepoluatedValue(attrRef, dataset, data);

			if (value != null) {
				type = attrRef.getType();
				length = attrRef.getLength();
				name = attrRef.getName();
				// The type must be the exact name of a TYPE constant; Enum.valueOf throws
				// IllegalArgumentException otherwise.
				attrType = RequestEntityAttribute.TYPE.valueOf(type);
				RequestEntityAttribute attribute = new RequestEntityAttribute(
						name, value, attrType);
				// Validation throws on the first bad value. The collected attributes are attached
				// only after the loop, so a failure leaves the entity's data untouched.
				this.isValidValue(attribute, length);
				attributes.add(attribute);
			}
		}

		// New attributes are appended to any existing entity data rather than replacing it, and
		// duplicate names are not checked.
		List<RequestEntityAttribute> exList = rEntity.getEntityData();

		if (exList == null) 
			rEntity.setEntityData(attributes);
		else 
			exList.addAll(attributes);
		
		return rEntity;
	}

	/**
	 * perform pre population for the request beneficiary entity.
	 * 
	 * @param rBEntity
	 * @param dataset
	 * @param data
	 * @return request beneficiary entity.
	 * @throws RequestServiceException
	 */
	public RequestBeneficiaryEntity prePopulate(
			RequestBeneficiaryEntity rBEntity, RequestDataSet dataset,
			RequestData data) throws RequestServiceException {

		// Follows the same rules as the RequestEntity overload: null values are skipped,
		// validation happens before anything is attached, and results are appended.
		List<AttributeReference> attrRefs = dataset.getAttributeReference();
		Serializable value = null;
		String name = null;
		String type = null;
		int length = 0;

		RequestBeneficiaryEntityAttribute.TYPE attrType = null;

		List<RequestBeneficiaryEntityAttribute> attributes = new ArrayList<RequestBeneficiaryEntityAttribute>();

		for (AttributeReference attrRef : attrRefs) {
			value = this.getPrepoluatedValue(attrRef, dataset, data);

			if (value != null) {
				type = attrRef.getType();
				length = attrRef.getLength();
				name = attrRef.getName();
				attrType = RequestBeneficiaryEntityAttribute.TYPE
						.valueOf(type);
				RequestBeneficiaryEntityAttribute attribute = new RequestBeneficiaryEntityAttribute(
						name, value, attrType);
				this.isValidValue(attribute, length);
				attributes.add(attribute);
			}
		}

		List<RequestBeneficiaryEntityAttribute> exList = rBEntity
				.getEntityData();

		if (exList == null) 
			rBEntity.setEntityData(attributes);
		else  
			exList.addAll(attributes);
		
		return rBEntity;
	}

	/**
	 * validates the object for its value.
	 * 
	 * @param entityAttr
	 * @throws RequestServiceException
	 */
	private boolean isValidValue(RequestEntityAttribute entityAttr, int length)
			throws RequestServiceException {
		// The value check runs before the length check, so a value that fails both reports only
		// IAM-2050062. The method returns true whenever it returns at all; failures surface only
		// as exceptions.
		String attribute = entityAttr.getName();
		if (!entityAttr.isValueValid()) {
			Serializable[] params = { attribute, entityAttr.getType() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050062", params);
			throw new RequestServiceException("IAM-2050062", LRB.DEFAULT
					.getString("IAM-2050062", params), params);
		}

		if (!entityAttr.isLengthValid(length)) {
			Serializable[] params = { attribute, length };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050099", params);
			throw new RequestServiceException("IAM-2050099", LRB.DEFAULT
					.getString("IAM-2050099", params), params);
		}

		return true;
	}

	/**
	 * validates the object for its value.
	 * 
	 * @param entityAttr
	 * @throws RequestServiceException
	 */
	private boolean isValidValue(RequestBeneficiaryEntityAttribute entityAttr,
			int length) throws RequestServiceException {
		String attribute = entityAttr.getName();
		if (!entityAttr.isValueValid()) {
			Serializable[] params = { attribute, entityAttr.getType() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050062", params);
			throw new RequestServiceException("IAM-2050062", LRB.DEFAULT
					.getString("IAM-2050062", params), params);
		}

		if (!entityAttr.isLengthValid(length)) {
			Serializable[] params = { attribute, "" + length };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050099", params);
			throw new RequestServiceException("IAM-2050099", LRB.DEFAULT
					.getString("IAM-2050099", params), params);
		}
		return true;
	}

	/**
	 * Resolves the adapter for a single attribute, which may be nested under parentAttribute, then
	 * runs it and validates the result without storing it anywhere.
	 */
	@SuppressWarnings("unchecked")
	public Serializable prePopulate(String attribute, String parentAttribute,
			RequestDataSet dataset, RequestData data)
			throws RequestServiceException {

		List<AttributeReference> attrRefs = dataset.getAttributeReference();
		PrePopAdapter prePopAdapter = null;
		String type = null;
		int length = 0;

		// Attribute references are searched first. Reaching the parent reference ends the search
		// even when none of its children match, so later top-level references are not examined.
		outer: for (AttributeReference attrRef : attrRefs) {

			if (attribute.equals(attrRef.getName())) {
				prePopAdapter = attrRef.getPrePopulationAdapter();
				type = attrRef.getType();
				length = attrRef.getLength();
				break outer;
			} else if (parentAttribute != null
					&& parentAttribute.equals(attrRef.getName())) {
				List<AttributeReference> childAttrs = attrRef
						.getAttributeReference();
				for (AttributeReference childAttr : childAttrs) {
					if (attribute.equals(childAttr.getName())) {
						prePopAdapter = childAttr.getPrePopulationAdapter();
						type = childAttr.getType();
						length = childAttr.getLength();
						break outer;
					}
				}
				break outer;
			}
		}

		// The label makes break outer leave this if block. Dataset attributes are searched, with
		// the same parent rule, whenever no adapter was found, including when a reference matched
		// but had no adapter.
		outer: if (prePopAdapter == null) {
			List<Attribute> attrs = dataset.getAttribute();
			for (Attribute attr : attrs) {
				if (attribute.equals(attr.getName())) {
					prePopAdapter = attr.getPrePopulationAdapter();
					type = attr.getType();
					length = attr.getLength();
					break outer;
				} else if (parentAttribute != null
						&& parentAttribute.equals(attr.getName())) {
					List<Attribute> childAttrs = attr.getAttribute();
					for (Attribute childAttr : childAttrs) {
						if (attribute.equals(childAttr.getName())) {
							prePopAdapter = childAttr.getPrePopulationAdapter();
							type = childAttr.getType();
							length = childAttr.getLength();
							break outer;
						}
					}
					break outer;
				}
			}
		}

		PluginUtils pUtils = PluginUtils.getInstance();

		// A null prePopAdapter is passed on unchanged.
		PrePopulationAdapter pluginAdapter = pUtils
				.getPrePopulateAdapterPlugin(prePopAdapter, dataset, attribute);
		Serializable value = null;

		// When no plugin is resolved, the value stays null and only a FINEST log records it.
		if (pluginAdapter != null) {
			value = this.invokePrePopulateAdapterPlugin(pluginAdapter, data);
		} else
			RequestLogger.LOGGER.log(Level.FINEST, "IAM-2050026", attribute);


		// The value is checked as a RequestEntityAttribute, and an invalid value throws instead of
		// being returned.
		if (value != null) {
			RequestEntityAttribute.TYPE attrType = RequestEntityAttribute.TYPE
					.valueOf(type);
			RequestEntityAttribute rEntAttribute = new RequestEntityAttribute(
					attribute, value, attrType);
			this.isValidValue(rEntAttribute, length);
		}
		return value;
	}

	/**
	 * This method will invoke pre-populate adapter plugin method.
	 * 
	 * @param adapter
	 * @param data
	 * @return
	 * @throws RequestServiceException
	 */
	private Serializable invokePrePopulateAdapterPlugin(
			PrePopulationAdapter adapter, RequestData data)
			throws RequestServiceException {

		Serializable value = null;

		// A null adapter yields null.
		if (adapter != null)
			value = adapter.prepopulate(data);

		return value;
	}

	/*
	 * Returns the permission type specific to the login User. Returns null if the user has no permissions to view request.
	 */
	
	public String loginUserPermissionsOnRequest(Request reqObj)
            throws RequestServiceException {
        // With no traversal context, both the depends-on request and the dependent requests are
        // checked.
        return loginUserPermissionsOnRequest(reqObj, null);
    }
    
     /**
      * Records which direction a recursive permission lookup came from, so the lookup does not
      * turn back.
      */
     private enum PermissionContext{
        DEPENDENT_REQUEST,
        DEPENDS_ON_REQUEST
    }

    public String loginUserPermissionsOnRequest(Request reqObj, PermissionContext permissionContext)
            throws RequestServiceException {

            // Checks run in a fixed order and the first match wins. For example, a requester who
            // is also an approver gets "RequestCreator". The certification resolver is consulted
            // before everything else.
            String reqID = reqObj.getRequestID();
            if(ContextManager.getContextType() == ContextManager.ContextTypes.CERTIFICATION){
                    // In a certification context, grant view access when the resolver allows it for this request
                    CertificationContextResolver certificationResolver = getCertificationContextResolver();
                    if(certificationResolver != null && certificationResolver.hasProvisionedByRequestViewAccess(reqID)){
                            return "CertificatinoViewer";
                    }
            }
		
		String permissionType = null;
		String loginUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		String requesterKey = reqObj.getRequesterKey();
		RequestModel model;
		if (requesterKey != null && loginUserKey.equals(requesterKey)) {
			permissionType = "RequestCreator";
			return permissionType;
		}
		// Target entities count only when the model's entity type is "User", compared
		// case-insensitively.
		model = getRequestModel(reqObj.getRequestModelName());
		if (model.getEntityType().equalsIgnoreCase("User")) {
			List<RequestEntity> entities = reqObj.getTargetEntities();
			if(entities != null){
				for (RequestEntity entity : entities) {
					if (entity.getEntityKey() != null
							&& entity.getEntityKey().equals(loginUserKey)) {
						permissionType = "TargetEntity";
						return permissionType;
					}
				}
			}
		}
		// Request admins are answered before any per-user authorization check is made.
		if(isUserRequestAdmin()){
			permissionType ="RequestAdmin";
			return  permissionType;
		}
	
		try {
			List<Beneficiary> beneficiaries = reqObj.getBeneficiaries();
			// Delegated-admin checks run only when the request has a requester. They test the
			// requester, then each User beneficiary, then each target entity when the model is for
			// users.
			if (requesterKey != null) {
				AuthorizationService authzService = (AuthorizationService) Platform
						.getService(AuthorizationService.class);
				AuthorizationResult authzResult = authzService.hasAccess(
						loginUserKey, Resources.USER, requesterKey,
						UserActions.VIEW_REQUESTS);
				if (authzResult.isAllowed()) {
					permissionType = "DelegatedAdmin";
					return permissionType;
				} else {
					for (Beneficiary ben : beneficiaries) {
						if (ben.getBeneficiaryType().equals("User")) {
							authzResult = authzService.hasAccess(loginUserKey,
									Resources.USER, ben.getBeneficiaryKey(),
									UserActions.VIEW_REQUESTS);
							if (authzResult.isAllowed()) {
								permissionType = "DelegatedAdmin";
								return permissionType;
							}
						}
					}
					if (model.getEntityType().equalsIgnoreCase("User")) {
						List<RequestEntity> entities = reqObj.getTargetEntities();
						if(entities != null){
							for (RequestEntity entity : entities) {
								authzResult = authzService.hasAccess(loginUserKey,
										Resources.USER, entity.getEntityKey(),
										UserActions.VIEW_REQUESTS);
								if (authzResult.isAllowed()) {
									permissionType = "DelegatedAdmin";
									return permissionType;
								}
							}
						}
					}
				}				
			}
			// The approver check comes after the delegated-admin checks, and the beneficiary check
			// comes after the approver check.
			if (hasApproverPermission(reqID, false)) {
				permissionType = "RequestApprover";
				return permissionType;
			}
			for (Beneficiary ben : beneficiaries) {
				if (ben.getBeneficiaryType().equals("User")
						&& ben.getBeneficiaryKey().equals(loginUserKey)) {
					permissionType = "RequestBeneficiary";
					return permissionType;

				}
			}
                        
                        RequestRepository requestRepository = RequestRepository.getInstance();
                        //This check is needed to avoid recursion.
                        if (!PermissionContext.DEPENDS_ON_REQUEST.equals(permissionContext)) {
                            String dependsOnRequestID = reqObj.getDependsOnRequestId();
                            if (dependsOnRequestID != null) {
                                Request dependsOnRequest = requestRepository.getRequest(dependsOnRequestID);
                                String permissionOnDependsOnRequest = loginUserPermissionsOnRequest(dependsOnRequest, PermissionContext.DEPENDENT_REQUEST);
                                if (permissionOnDependsOnRequest != null) {
                                    return permissionOnDependsOnRequest;
                                }
                            }
                        }
                        //This check is needed to avoid recursion.
                        if (!PermissionContext.DEPENDENT_REQUEST.equals(permissionContext)) {
                            List<Request> dependentRequests = requestRepository.getDependentRequests(reqObj.getRequestID());
                            if (dependentRequests != null && dependentRequests.size() > 0) {
                                for (Request dependentRequest : dependentRequests) {
                                    String permissionOnDedpendentRequest = loginUserPermissionsOnRequest(dependentRequest, PermissionContext.DEPENDS_ON_REQUEST);
                                    if (permissionOnDedpendentRequest != null) {
                                        return permissionOnDedpendentRequest;
                                    }
                                }
                            }
                        }


		} catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
			// An access-denied error is logged and treated as no permission. permissionType is
			// still null at this point, because every assignment above returns at once.
			RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}

		// Null means the login user may not view the request.
		return permissionType;
	}


}

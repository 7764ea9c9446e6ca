package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.AsyncEventException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestAuthorizationUtil;
import oracle.iam.request.util.RequestNotificationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.vo.OperationResult;

public class RequestEngine {

	/**
	 * DIRECT_ALLOWED runs the operation at once, REQUEST_ALLOWED routes it through a request, and
	 * NO_ACCESS denies it.
	 */
	public enum AuthzResult {
		DIRECT_ALLOWED, REQUEST_ALLOWED, NO_ACCESS
	}

	
	/**
	 * Runs a model operation either as a request (asynchronous, PENDING) or directly (synchronous,
	 * SUCCESSFUL with the entity ID). A plugin may switch a direct operation to a request after
	 * validation.
	 */
	private OperationResult triggerOperation(boolean isRequest,
			RequestModel model, Request request, RequestData requestData)
			throws RequestServiceException, InvalidRequestException,
			BulkEntitiesAddException, BulkBeneficiariesAddException,
			InvalidRequestDataException, OIMServiceException {

		String requestId = null;
		boolean isAdditionalDataPresent = RequestUtil.isAdditionalDataPresent(requestData);
		// A direct operation (not a request) still gets a request record when it carries
		// additional data or a non-empty justification. It skips the creation notification and is
		// marked completed once the synchronous orchestration returns.
		boolean isDirectOperationRequest = 
				!isRequest && 
				( isAdditionalDataPresent 
						|| 
						( requestData.getJustification() != null && !"".equals(requestData.getJustification()) )
				);
		
		OperationResult operationResult = new OperationResult();
		String modelName = request.getRequestModelName();
		try {
			// Bulk submissions return PENDING at once and never reach validation or orchestration
			// here. Only models flagged as bulk may take this path.
			if (requestData.isBulkRequest()) {
				if (!model.isBulk()) {
					RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043",
							model.getName());
					InvalidRequestException iRE = new InvalidRequestException(
							"IAM-2050043",
							LRB.DEFAULT.getString("IAM-2050043",
									new Object[] { model.getName() }),
							new Serializable[] { model.getName() });
					iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043",
							new Object[] { model.getName() }));
					throw iRE;
				}
				// Heterogeneous bulk requests must pass entitlement application-instance
				// validation before submission.
				if ("Heterogeneous Request".equals(model.getName())) {
					validateHeterogeneousRequest(request);
				}
				requestId = submitBulkRequest(request, modelName);

				operationResult
						.setOperationStatus(OperationResult.OperationStatus.PENDING);
				operationResult.setRequestID(requestId);
				return operationResult;
			}
			Orchestration orchestration = createOrchestration(request, model,
					requestData.isBulkRequest());

			OrchestrationEngine orchestrationEngine = Platform
					.getService(OrchestrationEngine.class);
			if (isRequest) {
				ContextManager.pushContext(
						String.valueOf(request.getRequestKey()),
						ContextManager.ContextTypes.REQUEST,
						request.getRequestModelName());
			}
			try {
				orchestrationEngine.validate(orchestration);
			} catch (ValidationFailedException e) {
				Serializable[] params = { e.getMessage() };
				RequestLogger.LOGGER.log(Level.SEVERE,
						LRB.DEFAULT.getString("IAM-2050150", params), e);
				throw new RequestServiceException(e);
			}

			// check if the operation to be performed has be overridden -
			// request/direct
			if (!isRequest) {
				RequestOrchestration plugin = this.getOrchestrationPlugin(
						request, model);
				boolean override = false;
				if (plugin != null) {
					override = plugin.overrideDirectIntent(request,
							orchestration.getParameters());
				}
				// When a plugin turns a direct operation into a request, the request context is
				// pushed here so that the pop in startOrchestrationFromPreProcess has a matching
				// entry.
				if (override) {
					isRequest = true;
					ContextManager.pushContext(
							String.valueOf(request.getRequestKey()),
							ContextManager.ContextTypes.REQUEST,
							request.getRequestModelName());
				} else if (isDirectOperationRequest)
					request.setIsDirectOperation(true);// Set direct operation
														// request flag to true
			}
			// Only direct operations run synchronously. Requests are orchestrated asynchronously
			// and return PENDING without waiting for a result.
			orchestration.setSync(!isRequest);

			if ((isRequest || isDirectOperationRequest)) {
				// A request that already has a key is treated as a draft and updated for
				// submission instead of being created again.
				if (request.getRequestKey() == null) {
					request = createRequest(request, modelName);
				} else {
					request = updateDraftRequestForSubmissionFlow(
							request.getRequestID(), request);
				}
				long reqKey = request.getRequestKey();
				if (!isDirectOperationRequest) {
					RequestNotificationUtil
							.sendNotificationsForRequestCreation(request);
					updateRequestStageAndStatus(reqKey, "Request Created");
				}
				// When the request has no request ID, the key's string form is returned as the ID.
				requestId = request.getRequestID() != null ? request
						.getRequestID() : String.valueOf(reqKey);
			}
			OrchestrationResult orchResult = startOrchestrationFromPreProcess(
					orchestration, request, isRequest);

			// On the request path the orchestration result is not inspected; the caller only gets
			// PENDING and the ID.
			if (isRequest && requestId != null) {
				operationResult
						.setOperationStatus(OperationResult.OperationStatus.PENDING);
				operationResult.setRequestID(requestId);
				return operationResult;
			}
			if (!isRequest && orchResult != null) {
				operationResult
						.setOperationStatus(OperationResult.OperationStatus.SUCCESSFUL);
				operationResult
						.setEntityId(orchResult.getResult() != null ? orchResult
								.getResult().toString() : null);
				operationResult.setOrchestrationResult(orchResult);
			}

			if (request.isDirectOperation()) {
				RequestEngine.updateRequestStageAndStatus(request.getRequestKey(),
						"Request Completed");
			}
			return operationResult;
		} catch (RequestServiceException e) {
			removeEclipseLinkUpdations(requestData);
			RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch (InvalidRequestException e) {
			removeEclipseLinkUpdations(requestData);
			RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch (BulkEntitiesAddException e) {
			removeEclipseLinkUpdations(requestData);
			RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch (BulkBeneficiariesAddException e) {
			removeEclipseLinkUpdations(requestData);
			RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch (InvalidRequestDataException e) {
			removeEclipseLinkUpdations(requestData);
			RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} 
	}

	/**
	 * This method is called when a user submits a heterogeneous request.
	 * <p>
	 * It validates the entitlement application instances of the request.
	 * 
	 * @param request
	 * @throws RequestServiceException
	 */
	private void validateHeterogeneousRequest(Request request)
			throws RequestServiceException {
		RequestProvHelper provHelper = RequestUtil.getProvHelper();
		provHelper.validateEntitlementAppInstances(request);
	}

	/**
	 * Creates orchestration object. First it tries to get the orchestration
	 * from the plug-in, else calls prepareDefaultOrchestration() for default
	 * orchestration creation.
	 * 
	 * @param request
	 * @param model
	 * @param isBulk
	 */
	private Orchestration createOrchestration(Request request,
			RequestModel model, boolean isBulk) throws RequestServiceException {
		Orchestration orchestration = null;
		orchestration = getOrchestrationFromPlugin(request, model);
		if (orchestration == null) {
			orchestration = prepareDefaultOrchestration(request, model, isBulk);
		}
		return orchestration;
	}

	private OrchestrationResult startOrchestrationFromPreProcess(
			Orchestration orchestration, Request request, boolean isRequest)
			throws RequestServiceException {

		// get orchestration engine and invoke orchestrate async/sync based on
		// the isRequest flag
		OrchestrationResult result = null;

		if (isRequest) {

			// Undoes the context pushed before validation (in triggerOperation, either up front or
			// after a plugin override) and pushes it again with the request as it is now.
			// createRequest may have just assigned the key, so the earlier push could carry a null
			// key. Every isRequest caller must have pushed first, or this pop removes someone
			// else's context.
			ContextManager.popContext();
			ContextManager.pushContext(String.valueOf(request.getRequestKey()),
					ContextManager.ContextTypes.REQUEST,
					request.getRequestModelName());
			addRequestDataToContext(request);
		}

		OrchestrationEngine orchestrationEngine = Platform
				.getService(OrchestrationEngine.class);
		try {
			result = orchestrationEngine.orchestrate(orchestration,
					Stage.PREPROCESS, isRequest);
			if (isRequest) {
				// The orchestration ID is stored both in the repository and on the in-memory
				// request, so later steps can use either.
				RequestRepository.getInstance().updateRequestOrchID(
						request.getRequestKey(), result.getProcessId());
				request.setOrchID(result.getProcessId());
			}

			handleOrchResult(result, orchestrationEngine, isRequest, request);
		} catch (AsyncEventException e) {
			// A direct operation surfaces the failure as is. A request also records the process ID
			// and moves to "Request Failed" before throwing IAM-2050221.
			if (!isRequest) {
				RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw new RequestServiceException(e);
			} else {
				RequestRepository.getInstance().updateRequestOrchID(
						request.getRequestKey(), e.getProcessId());
				RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Request Failed");
				Serializable[] params = { e.getProcessId(),
						request.getRequestID(), e.getMessage() };
				RequestLogger.LOGGER.log(Level.SEVERE,
						LRB.DEFAULT.getString("IAM-2050221", params), e);// Severe
																			// failure
				params = new Serializable[] { e.getProcessId(),
						request.getRequestID(), e.getLocalizedMessage() };
				RequestServiceException reqSrvcException = new RequestServiceException(
						"IAM-2050221",
						LRB.DEFAULT.getString("IAM-2050221", params), params, e);
				reqSrvcException.setErrorMessage(LRB.DEFAULT.getString(
						"IAM-2050221", params));
				throw reqSrvcException;
			}
		} catch (OrchestrationException e) {
			if (!isRequest) {
				RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw new RequestServiceException(e);
			} else {
				handleOrchestrationExceptionForRequest(request, e);
			}
		}
		// The pop is reached only when no exception escapes above. That includes when
		// handleOrchestrationExceptionForRequest returns normally, in which case result is still
		// null.
		if (isRequest) {
			ContextManager.popContext();
		}
		return result;
	}

	private void handleOrchResult(OrchestrationResult result,
			OrchestrationEngine orchestrationEngine, boolean isRequest,
			Request request) throws RequestServiceException {
		// A FAILED process always throws. The failure reason is unwrapped one level, so its cause
		// becomes the exception's cause when present.
		if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
			String errorCode = "IAM-2050243";
			Throwable e = orchestrationEngine.getFailureReason(result
					.getProcessId());
			String[] params = { String.valueOf(result.getProcessId()),
					e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, errorCode, params);// Severe
																		// failure
			params = new String[] { String.valueOf(result.getProcessId()),
					e.getLocalizedMessage() };
			RequestServiceException exception = new RequestServiceException(
					errorCode, LRB.DEFAULT.getString(errorCode, params),
					params, e.getCause() == null ? e : e.getCause());
			throw exception;
		} else if (!isRequest
				&& null != request.getTargetEntities()
				&& !request.getTargetEntities().isEmpty()
				&& request.getTargetEntities().get(0).getEntityType()
						.equalsIgnoreCase("USER")
				&& OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {

			Throwable err = orchestrationEngine.getFailureReason(result
					.getProcessId());
			if (err != null) {// Proceed only incase of failure even if the
								// process status is COMPENSATED
				String errorCode = "IAM-2050243";
				String[] params = { String.valueOf(result.getProcessId()),
						err.getMessage() };
				RequestLogger.LOGGER.log(Level.SEVERE, errorCode, params);// Severe
																			// failure
				params = new String[] { String.valueOf(result.getProcessId()),
						err.getLocalizedMessage() };
				RequestServiceException exception = new RequestServiceException(
						errorCode, LRB.DEFAULT.getString(errorCode, params),
						params, err.getCause() == null ? err : err.getCause());
				throw exception;
			}
		}
	}

	private AuthzResult performAuthzChecksForRequester(
			RequestData requestData, String requesterKey, RequestModel model)
			throws OIMServiceException {
		// Defaults to a pre-approval check.
		return performAuthzChecksForRequester(requestData, requesterKey, model,
				false);
	}

	/**
	 * Method to perform Authorization checks for a requester based on the
	 * request data and request type.
	 * <p>
	 * For single request, if the requester has access to the beneficiary-entity
	 * combination, he can request for it.
	 * <p>
	 * For bulk requests, the access checks are done for all beneficiaries and
	 * target entities.
	 * 
	 * @param requestData
	 *            - request data
	 * @param requesterKey
	 *            - requester key
	 * @param model
	 *            - request model
	 * @param isPostRequestApprovalCheck
	 *            - whether the check is done after request approval
	 * @return AuthzResult enum (see above)
	 * @throws OIMServiceException
	 */
	public AuthzResult performAuthzChecksForRequester(RequestData requestData,
			String requesterKey, RequestModel model,
			boolean isPostRequestApprovalCheck) throws OIMServiceException {

		List<Beneficiary> beneficiaries = requestData.getBeneficiaries();
		List<RequestEntity> targetEntities = requestData.getTargetEntities();
		RequestUtil util = RequestUtil.getInstance();
		PolicyConstants.Resources authzResourceType = util
				.getAuthzResourceTypeForEntitytype(model.getEntityType());
		PolicyConstants.Actions authzAction = util.getAuthzAction(model
				.getOperation() + " " + model.getEntityType());

		// Resource models are never checked here; they are always treated as requests.
		if (OIMType.Resource.getValue().equals(model.getEntityType())) {
			return AuthzResult.REQUEST_ALLOWED;
		}

		AuthzResult authzResult = null;
		boolean isRequest = false;
		// Without a requester key no authorization is attempted, and the outcome is a request.
		if (requesterKey == null) {
			return AuthzResult.REQUEST_ALLOWED;
		}
		AuthorizationService authzService = Platform
				.getService(AuthorizationService.class);

		try {
			if ((model.getEntityType().equals(OIMType.User.getValue()))
					&& (model.getOperation().equals("MODIFY")
							|| model.getOperation().equals("CREATE") || model
							.getOperation().equals("SELFMODIFY"))) {

				// This branch assumes at least one target entity.
				RequestDataSet requestDataSet = RequestUtil
						.getRequestDataSet(targetEntities.get(0));
				Serializable managerId = getManagerId(targetEntities,
						requestDataSet);
				List<Serializable> organizationIds = getOrganization(
						targetEntities, requestDataSet);
				Map<String, Object> attrMap = new HashMap<>();

				// check manager based access
				if (managerId != null) {
					// The manager must be viewable by the requester before anything else is
					// checked. The manager and organizations are then passed as context attributes
					// to the main access check.
					attrMap.put(
							PolicyConstants.ResourceSecurityAttributes.USER_MANAGEMENT_CHAIN
									.getId(), managerId);
					AuthorizationResult authorizationResult = authzService
							.hasAccess(
									requesterKey,
									authzResourceType,
									managerId.toString(),
									PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY);
					if (authorizationResult == null
							|| !authorizationResult.isAllowed()) {
						// Access denied
						return AuthzResult.NO_ACCESS;
					}
				}

				// check org based access
				if (organizationIds != null && organizationIds.size() > 0) {
					attrMap.put(
							PolicyConstants.ResourceSecurityAttributes.RESOURCE_USER_ORGANIZATIONS
									.getId(), organizationIds);
				}

				AuthorizationResult authorizationResult = null;
				if (!requestData.isBulkRequest()) {

					String userKey = targetEntities.get(0).getEntityKey();
					authorizationResult = authzService.hasAccess(requesterKey,
							authzResourceType, userKey, authzAction, attrMap);
				} else {
					List<String> userIds = new ArrayList<>();
					for (RequestEntity entity : targetEntities) {
						userIds.add(entity.getEntityKey());
					}
					authorizationResult = authzService.bulkHasAccess(
							requesterKey, PolicyConstants.Resources.USER,
							userIds, authzAction, attrMap);
				}
				if (authorizationResult != null
						&& authorizationResult.isAllowed()) {
					AttributeObligation attributeObligation = (AttributeObligation) authorizationResult
							.getObligation(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION
									.getId());
					isRequest = isApprovalRequired(authorizationResult);

					// check attribute based access
					if (attributeObligation != null) {
						// go through target attributes and find out if all are
						// allowed; if not, deny access
						List<String> attributes = new ArrayList<String>();
						Map<String, String> attrRefNameMap = new HashMap<String, String>();
						// Attributes are always read from the first target entity, even for a bulk
						// request over several users.
						for (RequestEntityAttribute attr : targetEntities
								.get(0).getEntityData()) {
							AttributeReference attrRef = getAttributeReference(
									attr.getName(), requestDataSet);
							if (attrRef != null) {
								attributes.add(attrRef.getAttrRef());
								attrRefNameMap.put(attrRef.getAttrRef(),
										attrRef.getName());
							}
						}
						List<String> allowedAttributes = attributeObligation
								.getAllowedAttributes(null, attributes);

						// do proper alowed operations check
						if (attributes != null
								&& allowedAttributes != null
								&& !allowedAttributes.containsAll(attributes)) {

							List<String> deniedAttrNames = new ArrayList<String>();
							for (String attrName : attributes) {
								if (!allowedAttributes.contains(attrName)) {
									deniedAttrNames.add(attrRefNameMap
											.get(attrName));
								}
							}
							String displayName = RequestUtil.getInstance()
									.getUserDisplayName(requesterKey);
							Object[] params = { displayName, deniedAttrNames };
							if (model.isCreateRequest()) {
								RequestLogger.LOGGER.log(Level.SEVERE,
										"IAM-2050240", params);
							} else {
								RequestLogger.LOGGER.log(Level.SEVERE,
										"IAM-2050237", params);
							}
							return AuthzResult.NO_ACCESS;
						}
						List<String> allowedAttributesDirect = attributeObligation
								.getAllowedAttributes(null, attributes, false);
						List<String> allowedAttributesRequest = attributeObligation
								.getAllowedAttributes(null, attributes, true);

						// if check is passed, find out if there are
						// direct/request or only request operations allowed.
						if (!isRequest
								&& allowedAttributesDirect
										.containsAll(attributes)
								&& attributes
										.containsAll(allowedAttributesDirect)) {
							// direct operations are allowed
							return AuthzResult.DIRECT_ALLOWED;
						} else if (allowedAttributesRequest
								.containsAll(attributes)
								&& attributes
										.containsAll(allowedAttributesRequest)) {
							// only request operations are allowed
							return AuthzResult.REQUEST_ALLOWED;
						}
					}
					if (isRequest) {
						// approval required - should be request
						return AuthzResult.REQUEST_ALLOWED;
					}
					// no approval required - direct
					return AuthzResult.DIRECT_ALLOWED;
				} else {
					return AuthzResult.NO_ACCESS;
				}
			} else {

				if (!requestData.isBulkRequest()) {// Handle normal request
													// scenario

					AuthorizationResult authorizationResult = null;
					// In the single case only the first beneficiary and its first target entity
					// are authorized.
					if (beneficiaries != null && beneficiaries.size() > 0) {
						String benefKey = beneficiaries.get(0)
								.getBeneficiaryKey();
						RequestBeneficiaryEntity entity = (RequestBeneficiaryEntity) beneficiaries
								.get(0).getTargetEntities().get(0);
						String entityKey = entity.getEntityKey();
						String beneficiaryEntityType = entity.getEntityType();

						String authorizationEntityKey = null;
						// After approval, entitlement REVOKE and MODIFY are authorized against the
						// entity subtype rather than a freshly computed key.
						if (isPostRequestApprovalCheck
								&& entity
										.getRequestEntityType()
										.equals(OIMType.Entitlement)
								&& (entity.getOperation().equals("REVOKE") || entity
										.getOperation().equals("MODIFY"))) {
							authorizationEntityKey = entity.getEntitySubType();
						} else {
							authorizationEntityKey = util
									.getAuthorizationEntityKey(
											entityKey,
											entity.getRequestEntityType(),
											entity.getOperation());
						}

						authorizationResult = authzService
								.hasAccessRelationship(
										requesterKey,
										PolicyConstants.Resources.USER,
										benefKey,
										authzResourceType,
										authorizationEntityKey,
										authzAction);

						// Denial reasons are checked only before approval.
						if (!isPostRequestApprovalCheck) {
							RequestAuthorizationUtil
									.checkAuthorizationResultDenialReason(
											authorizationResult, requesterKey,
											benefKey, entityKey,
											beneficiaryEntityType);
						}
						if (authorizationResult == null
								|| !authorizationResult.isAllowed()) {
							return AuthzResult.NO_ACCESS;
						}

						if (!isPostRequestApprovalCheck) {
							// This runs only before approval. The post-approval check for
							// entitlement REVOKE or MODIFY takes its key from getEntitySubType
							// instead of recomputing it through getAuthorizationEntityKey.
							updateEntitySubType(entity, authorizationEntityKey);
						}
						isRequest = isApprovalRequired(authorizationResult);

					} else if (targetEntities != null
							&& targetEntities.size() > 0) {
						String entityKey = targetEntities.get(0)
								.getEntityKey();
						RequestEntity entity = targetEntities.get(0);
						// With no entity key, access is checked on the resource type and action
						// alone, and the subtype is left untouched.
						if (entityKey == null) {
							authorizationResult = authzService.hasAccess(
									requesterKey, authzResourceType,
									authzAction);
						} else {
							authorizationResult = authzService.hasAccess(
									requesterKey, authzResourceType, entityKey,
									authzAction);
							updateEntitySubType(entity, entityKey);
						}
						if (authorizationResult == null
								|| !authorizationResult.isAllowed()) {
							return AuthzResult.NO_ACCESS;
						}

						doAuthzCheckforRoleOrg(targetEntities,
								authorizationResult, entity);
						isRequest = isApprovalRequired(authorizationResult);
					}
				} else {// Handle bulk entity and beneficiary additon scenarios

					// Bulk checks cover beneficiaries first, then target entities. Either one
					// denying ends the check at once.
					if (beneficiaries != null && beneficiaries.size() > 0) {

						authzResult = performBulkHasAccessRelationChecks(
								beneficiaries, requesterKey);

						if (authzResult.equals(AuthzResult.NO_ACCESS))
							return authzResult;
					}

					if (targetEntities != null && targetEntities.size() > 0) {

						authzResult = performBulkHasAccessChecks(
								targetEntities, requesterKey, authzAction);

						if (authzResult.equals(AuthzResult.NO_ACCESS))
							return authzResult;
					}
				}
			}
		} catch (oracle.iam.platform.authopss.exception.AccessDeniedException e) {
			// The log names the requester by key, while the thrown exception carries the display
			// name.
			String displayName = RequestUtil.getInstance().getUserDisplayName(
					requesterKey);
			RequestLogger.LOGGER.log(Level.SEVERE,
					LRB.DEFAULT.getString("IAM-2050141", new Object[] { requesterKey }), e);
			OIMServiceException oimSrvcException = new OIMServiceException(
					"IAM-2050141", LRB.DEFAULT.getString("IAM-2050141",
							new Object[] { displayName }), new Serializable[] { displayName }, e);
			throw oimSrvcException;
		}
		if (isRequest) {
			return AuthzResult.REQUEST_ALLOWED;
		}
		return AuthzResult.DIRECT_ALLOWED;

	}

}

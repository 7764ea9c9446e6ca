package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestID;
import oracle.iam.request.plugins.handlers.PluginsRegisterNotificationHandler;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestNotificationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.vo.OperationResult;

import org.apache.commons.lang.StringUtils;

public class RequestEngine {
    static {
        PluginsRegisterNotificationHandler.getInstance();
    }

    private static final String WITHDRAW = "withdraw";

    private static final String CLOSE = "close";

    private static final int ATTR_MAX_LENGTH = 255;

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    public static final String ENTITY_NAME = "${entity-name}";

    public static final String BULK_REQUEST = "BulkRequest";

    private static final String HISTORY_JAXB_PACKAGE = "oracle.iam.request.history.jaxb";


    private static final String BENEFICIARY_KEY = "$BeneficiaryKey$";

    private static final String BENEFICIARY_TYPE = "$BeneficiaryType$";

    private static final String RESOURCE_NAME = "$ResourceName$";

    private static final String CREATE = "CREATE";


    private static final String REQUEST_DATA = "requestData";

    private static final String REQUEST_KEY = "requestKey";

    private static final String REQ_ID = "requestId";


    private static final String IS_PARENT = "isParent";

    private static final String REQ_MODEL_NAME = "modelName";

    private static final String EMPTY_STRING = "";

    private static final String ADMIN_CREATE_ROLE_MODEL = "Create Role";

    private static final String ADMIN_MODIFY_ROLE_MODEL = "Modify Role";

    private static final String ADMIN_DELETE_ROLE_MODEL = "Delete Role";

    private static final String ADMIN_REMOVE_ROLE_MODEL_OPERATION = "RemoveRoles";

    private static final String SELF_REMOVE_ROLE_MODEL_OPERATION = "SelfRemoveRoles";

    private static final String ADMIN_ASSIGN_ROLE_MODEL_OPERATION = "AssignRoles";

    private static final String SELF_ASSIGN_ROLE_MODEL_OPERATION = "SelfAssignRoles";

    private static final String CERTIFICATION_CONTEXT_RESOLVER_IMPL = "oracle.iam.certification.plugins.CertificationContextResolverImpl";

    private static List<RequestStage> requestStages;

    private static Map<String, Long> requestStagesMap;

    /**
     * Created eagerly at class load and shared by every caller of getfeatureEngine.
     */
    private static RequestEngine obj = new RequestEngine();


    // Metrics for Self Registration

    private static final String SELF_REG_REQ = "Self_Registration";

    private static final String SELF_REG_REQ_COMPLETED = "Total Self-Registration Requests Completed";

    private static final String SELF_REG_REQ_FAILED = "Total Self-Registration Requests Failed";


    public enum AuthzResult {
        DIRECT_ALLOWED,
        REQUEST_ALLOWED,
        NO_ACCESS
    }

    public static RequestEngine getfeatureEngine() {
        return obj;
    }

    /**
     * Maps two update error codes to submission-specific ones: IAM-2050253 becomes IAM-2050256 and
     * IAM-2050255 becomes IAM-2050257. Both carry the request ID as their message parameter. Any
     * other RequestServiceException is rethrown unchanged. The original exception is logged but
     * not attached to the new one.
     */
    private Request updateDraftRequestForSubmissionFlow(String requestId, Request request)
            throws RequestServiceException {
        RequestLogger.LOGGER.log(Level.FINE, "Updating draft request with id " + requestId);
        Request updatedRequest = null;
        try {
            RequestData requestData = new RequestData(request);
            updatedRequest = updateDraftRequest(request.getRequestID(), requestData, Boolean.TRUE);
        } catch (RequestServiceException e) {
            if ("IAM-2050253".equals(e.getErrorCode())) {
                RequestLogger.LOGGER.log(Level.SEVERE,
                        LRB.DEFAULT.getString("IAM-2050256", new Object[]{requestId}), e);
                throw new RequestServiceException("IAM-2050256",
                        LRB.DEFAULT.getString("IAM-2050256", new Object[]{requestId}), new Serializable[]{requestId});
            } else if ("IAM-2050255".equals(e.getErrorCode())) {
                RequestLogger.LOGGER.log(Level.SEVERE,
                        LRB.DEFAULT.getString("IAM-2050257", new Object[]{requestId}), e);
                throw new RequestServiceException("IAM-2050257",
                        LRB.DEFAULT.getString("IAM-2050257", new Object[]{requestId}), new Serializable[]{requestId});
            } else {
                throw e;
            }
        }
        RequestLogger.LOGGER.log(Level.FINE,
                "Updation of draft request with id " + requestId + " successfull" + " - method = " + "updateDraftRequestForSubmissionFlow");
        return updatedRequest;
    }

    /**
     * Creates a new bulk request, or saves it as a draft update when it already
     * has a request key, and then initiates its orchestration.
     *
     * @param request     Bulk request vo
     * @param requestType Request Type(can be null)
     * @return requestID of parent request.
     * @throws InvalidRequestException        whenever there are invalid values in requestdata
     * @throws RequestServiceException        whenever there is any error in submitting the requests
     * @throws BulkBeneficiariesAddException  if too many beneficiaries are added
     * @throws BulkEntitiesAddException       if too many targets are added
     * @throws InvalidRequestDataException    when there are no beneficiaries
     *                                        and no target entities in the request .
     */
    private String submitBulkRequest(Request request, String requestType)
            throws InvalidRequestException, RequestServiceException, BulkBeneficiariesAddException,
            BulkEntitiesAddException, InvalidRequestDataException {
        String parentReqId = "";

        if (requestType == null) {
            request.setRequestModelName(requestType);
        }

        // The parent flag and entity update are set before create or update, so the stored request
        // already carries them.
        request.setIsParent("true");
        request.updateEntities();

        // A request with no key yet is created new. One that already has a key is treated as a
        // draft and updated through the submission-specific error mapping.
        if (request.getRequestKey() == null) {
            request = createRequest(request, requestType);
            RequestLogger.LOGGER.info("Bulk " + requestType + " Request submitted successfully. RequestID : "
                    + request.getRequestID());
        } else {
            request = updateDraftRequestForSubmissionFlow(request.getRequestID(), request);
            RequestLogger.LOGGER.info("Bulk " + requestType + " Draft Request saved successfully. RequestID : "
                    + request.getRequestID());
        }

        parentReqId = request.getRequestID();
        long parentReqKey = request.getRequestKey();

        updateRequestHistoryBeneficiariesAndEntities(request);

        RequestNotificationUtil.sendNotificationsForRequestCreation(request);

        // The order matters here: history, notifications and the "Request Created" stage are all
        // recorded before orchestration starts on the parent.
        updateRequestStageAndStatus(parentReqKey, "Request Created");

        initiateOrchestration(request, null, true);


        // Falls back to the numeric request key as text when no request ID was assigned.
        if (parentReqId != null) {

            return parentReqId;
        } else {

            return String.valueOf(parentReqKey);
        }
    }

    /**
     * Builds one child request and orchestration per beneficiary/entity pair, then one per direct
     * target entity. Each child copies the parent's justification, execution date, requester and
     * additional attributes. Children are marked non-parent.
     */
    public List<Orchestration> getChildRequestOrchestrations(long reqKey)
            throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException,
            BulkBeneficiariesAddException, InvalidRequestDataException {


        List<Orchestration> childRequestOrchs = new ArrayList<>();
        RequestRepository reqRepos = RequestRepository.getInstance();
        Request request = reqRepos.getRequest(reqKey);
        // Children are built only when the parent is in one of these four approved statuses. For
        // any other status the list comes back empty, but the session is still refreshed.
        if (request.getRequestStatus().equals("Request Approval Approved") ||
                request.getRequestStatus().equals("Request Approval Auto Approved") ||
                request.getRequestStatus().equals("Request Auto Approved") ||
                request.getRequestStatus().equals("Request Approved")) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            List<RequestEntity> targetEntities = request.getTargetEntities();
            if (beneficiaries != null && beneficiaries.size() > 0) {

                for (Beneficiary beneficiary : beneficiaries) {

                    List<RequestBeneficiaryEntity> targetBeneficiaryEntities = beneficiary.getTargetEntities();
                    if (targetBeneficiaryEntities != null && targetBeneficiaryEntities.size() > 0) {
                        Map<String, String> entityRequestMap = new HashMap<String, String>();
                        Request childRequestClone;
                        String requestType;
                        for (RequestBeneficiaryEntity beneficiaryEntity : targetBeneficiaryEntities) {


                            requestType = RequestUtil.getInstance().getRequestType(beneficiaryEntity.getEntityType(),
                                    beneficiaryEntity.getOperation());
                            Request childRequest = new BasicRequest();
                            childRequest.setRequestModelName(requestType);
                            childRequest.setJustification(request.getJustification());
                            childRequest.setExecutionDate(request.getExecutionDate());
                            childRequest.setRequesterKey(request.getRequesterKey());
                            childRequest.populateRequestBeneficiaries(beneficiary, beneficiaryEntity);
                            childRequest.populateAdditionalAttributes(request.getAdditionalAttributes());
                            childRequest.setParentRequest(request);
                            childRequest.setIsParent("false");

                            childRequestClone = createChildRequest(childRequest);
                            Orchestration childReq = createChildRequestOrchestration(childRequestClone);
                            childRequestOrchs.add(childReq);

                            // Keys are entity type followed by entity key, so type "Role" with key
                            // "12" gives "Role12". The map is rebuilt for each beneficiary, so
                            // dependencies resolve only within one beneficiary. If the same entity
                            // appears twice, the later child's ID replaces the earlier one.
                            entityRequestMap.put((beneficiaryEntity.getEntityType() + beneficiaryEntity.getEntityKey()),
                                    childRequestClone.getRequestID());

                        }

                        // Dependencies are linked only after every child for this beneficiary
                        // exists, because an entity may depend on one listed after it. If the
                        // depended-on entity is not among this beneficiary's entities, the map
                        // lookup gives null and null is passed to the repository.
                        for (RequestBeneficiaryEntity beneficiaryEntity : targetBeneficiaryEntities) {


                            RequestBeneficiaryEntity dependsOnEntity = beneficiaryEntity.getDependsOnEntity();
                            if (dependsOnEntity != null) {
                                String requestID = entityRequestMap.get(beneficiaryEntity.getEntityType() + beneficiaryEntity.getEntityKey());
                                String dependsOnRequestID = entityRequestMap.get(dependsOnEntity.getEntityType() + dependsOnEntity.getEntityKey());


                                reqRepos.updateDependsOnRequest(requestID,
                                        dependsOnRequestID);
                            }

                        }

                        // Relinks requests that already depend on the parent to the new child that
                        // matches their entity. Only the first beneficiary and the first target
                        // entity of each dependent request are inspected. A match requires the
                        // same beneficiary key as the current loop.
                        List<Request> dependentRequests = reqRepos.getDependentRequests(request.getRequestID());
                        if (dependentRequests != null && dependentRequests.size() > 0) {
                            for (Request dependentRequest : dependentRequests) {
                                Beneficiary dependentBeneficiary =
                                        (Beneficiary) dependentRequest.getBeneficiaries().get(0);

                                if (dependentBeneficiary.getBeneficiaryKey().equals(beneficiary.getBeneficiaryKey())) {
                                    RequestBeneficiaryEntity dependentEntity =
                                            (RequestBeneficiaryEntity) dependentBeneficiary.getTargetEntities().get(0);

                                    RequestBeneficiaryEntity dependsOnEntity =
                                            RequestUtil.getInstance().getDependsOnEntity(dependentEntity);

                                    String dependsOnRequestID =
                                        entityRequestMap.get(dependsOnEntity.getEntityType() + dependsOnEntity.getEntityKey());

                                    reqRepos.updateDependsOnRequest(dependentRequest.getRequestID(),
                                                                    dependsOnRequestID);

                                }
                            }
                        }
                    }
                }
            }


            // Children for direct target entities get no depends-on linking, unlike beneficiary
            // children.
            if (targetEntities != null && targetEntities.size() > 0) {

                for (RequestEntity requestEntity : targetEntities) {
                    Request childRequest = new BasicRequest();
                    String requestType = RequestUtil.getInstance().getRequestType(requestEntity.getEntityType(),
                            requestEntity.getOperation());
                    childRequest.setRequestModelName(requestType);
                    childRequest.setJustification(request.getJustification());

                    childRequest.setExecutionDate(request.getExecutionDate());
                    childRequest.setRequesterKey(request.getRequesterKey());
                    childRequest.populateTargetEntities(requestEntity);
                    childRequest.setParentRequest(request);
                    childRequest.populateAdditionalAttributes(request.getAdditionalAttributes());
                    childRequest.setIsParent(FALSE);
                    Request childRequestClone = createChildRequest(childRequest);
                    Orchestration childReq = createChildRequestOrchestration(childRequestClone);

                    childRequestOrchs.add(childReq);
                }
            }
        }
        RequestRepository.getInstance().refreshSession(request);
        return childRequestOrchs;
    }

    private String generateRequestID(RequestData reqData) throws RequestServiceException {
        String id = null;
        // Generate unique request ID
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();

            List<Plugin> plugins = pluginRegistry.getPlugins(RequestID.class.getName());
            // Exactly one RequestID plugin must be registered. With none, or with more than one
            // (which also logs a warning), this returns null and no ID is generated.
            if (plugins.size() > 1) {
                RequestLogger.LOGGER.log(Level.WARNING,
                        LRB.DEFAULT.getString("IAM-2050051"));
                return null;
            } else if (plugins.size() == 0) {
                return null;
            }

            RequestID requestIDPlugin = (RequestID) plugins.get(0).getInstance();
            id = requestIDPlugin.generateRequestID(reqData);

            // StringUtils.isAlphanumeric returns false for null, so a plugin that returns null
            // fails here too. An ID with punctuation, such as "REQ-1", is also rejected.
            if (!StringUtils.isAlphanumeric(id)) {
                RequestServiceException requestServiceException =
                    new RequestServiceException("IAM-2050260",
                                                LRB.DEFAULT.getString("IAM-2050260", new Object[]{ id }),
                                                new Serializable[]{ id });
                RequestLogger.LOGGER.log(Level.SEVERE,
                                         LRB.DEFAULT.getString("IAM-2050260", new Object[]{ id }),
                                         requestServiceException);
                // This exception is thrown inside the try, so the RequestServiceException catch
                // below catches it. The caller therefore sees IAM-2050041, with IAM-2050260 as its
                // cause.
                throw requestServiceException;
            }

            return id;
        } catch (PluginException pe) {

            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050041");
            Serializable[] params = { pe };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);

            RequestServiceException requestServiceException =
                new RequestServiceException("IAM-2050041", LRB.DEFAULT.getString("IAM-2050041"), null, pe);
            throw requestServiceException;

        } catch (RequestServiceException rex) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050041");
            Serializable[] params = { rex };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            RequestServiceException requestServiceException =
                new RequestServiceException("IAM-2050041", LRB.DEFAULT.getString("IAM-2050041"), null, rex);
            throw requestServiceException;
        }
    }

    /**
     * Performs the request related activities
     *
     * @param requestData data of the request to submit
     * @return Request ID of created request.
     * @throws InvalidRequestException     Thrown if the input request is not valid
     * @throws RequestServiceException     Thrown if there is some error while submitting the request
     * @throws BulkEntitiesAddException       if too many targets are added
     * @throws BulkBeneficiariesAddException  if too many beneficiaries are added
     * @throws InvalidRequestDataException    When there are no beneficiaries and
     *                                        no target entities in the request .
     */

    public String submitRequest(RequestData requestData)
            throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException,
            BulkBeneficiariesAddException, InvalidRequestDataException {
        OperationResult result = null;
        OIMService.Intent intent = OIMService.Intent.REQUEST;
        try {
            result = doOperation(requestData, intent);
            RequestLogger.LOGGER.info("Request submitted successfully. RequestID : " + result.getRequestID());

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
        } catch (OIMServiceException ex) {
            RequestLogger.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RequestServiceException(ex);
        } catch (Exception ex) {
            String[] params = { ex.getMessage() };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050149", params), ex);
            // The log message uses getMessage, while the thrown exception's parameters use
            // getLocalizedMessage.
            params = new String[]{ ex.getLocalizedMessage() };
            throw new RequestServiceException("IAM-2050149", LRB.DEFAULT.getString("IAM-2050149", params), params,
                    ex);
        }
        return result.getRequestID();
    }

    /**
     * Performs the direct provisioning of entities
     *
     * @param requestData data of the request to perform
     * @return Entity id of the entity provisioned.
     * @throws InvalidRequestException     Thrown if the input request is not valid
     * @throws RequestServiceException     Thrown if there is some error while performing the operation
     * @throws BulkEntitiesAddException       if too many targets are added
     * @throws BulkBeneficiariesAddException  if too many beneficiaries are added
     * @throws InvalidRequestDataException    When there are no beneficiaries and
     *                                        no target entities in the request .
     */

    public String submit(RequestData requestData)
            throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException,
            BulkBeneficiariesAddException, InvalidRequestDataException {
        OperationResult result = null;
        OIMService.Intent intent = OIMService.Intent.DIRECT;
        try {
            result = doOperation(requestData, intent);
        } catch (RequestServiceException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (InvalidRequestException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (BulkEntitiesAddException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (BulkBeneficiariesAddException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (InvalidRequestDataException e) {
            removeEclipseLinkUpdations(requestData);
            throw e;
        } catch (OIMServiceException ex) {
            throw new RequestServiceException(ex);
        } catch (Exception ex) {
            String[] params = { ex.getMessage() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050149", params);
            params = new String[]{ ex.getLocalizedMessage() };
            throw new RequestServiceException("IAM-2050149", LRB.DEFAULT.getString("IAM-2050149", params), params,
                    ex);
        }
        return result.getEntityId();
    }

    /**
     * Stamps the model's operation and entity type onto every entity, in both the Request and the
     * RequestData, so the two agree. Each beneficiary must have a non-null target entity list,
     * since it is iterated without a check.
     */
    private void updateRequestWithOperations(Request request, RequestData requestData, RequestModel model) {

        String operation = model.getOperation();
        List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> entities = request.getTargetEntities();

        if (beneficiaries != null && beneficiaries.size() > 0) {

            for (Beneficiary beneficiary : beneficiaries) {

                List<RequestBeneficiaryEntity> beneficiaryEntities = beneficiary.getTargetEntities();

                for (RequestBeneficiaryEntity entity : beneficiaryEntities) {
                    entity.setOperation(operation);
                    entity.setEntityType(model.getEntityType());
                }
            }
        }

        if (entities != null && entities.size() > 0) {
            for (RequestEntity entity : entities) {
                entity.setOperation(operation);
                entity.setEntityType(model.getEntityType());
            }
        }

        beneficiaries = requestData.getBeneficiaries();
        entities = requestData.getTargetEntities();

        if (beneficiaries != null && beneficiaries.size() > 0) {

            for (Beneficiary beneficiary : beneficiaries) {

                List<RequestBeneficiaryEntity> beneficiaryEntities = beneficiary.getTargetEntities();

                for (RequestBeneficiaryEntity entity : beneficiaryEntities) {
                    entity.setOperation(operation);
                    entity.setEntityType(model.getEntityType());
                }
            }
        }

        if (entities != null && entities.size() > 0) {
            for (RequestEntity entity : entities) {
                entity.setOperation(operation);
                entity.setEntityType(model.getEntityType());
            }
        }

    }

    /**
     * A request counts as bulk when any of these holds: more than one beneficiary; any beneficiary
     * with more than one entity; more than one direct target entity; or at least one beneficiary
     * together with any direct target entity. For example, one beneficiary with one entity is not
     * bulk. One beneficiary with no entities plus one direct target entity is bulk.
     */
    boolean isBulkRequest(Request request) {

        boolean beneficiaryExists = false;
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {


            List<Beneficiary> beneficiaries = request.getBeneficiaries();

            if (beneficiaries.size() > 1)
                return true;

            List<RequestBeneficiaryEntity> entities = null;
            for (Beneficiary beneficiary : beneficiaries) {

                entities = beneficiary.getTargetEntities();

                // Each beneficiary must have a non-null target entity list. A beneficiary with an
                // empty list still sets beneficiaryExists.
                if (entities.size() > 1)
                    return true;

                beneficiaryExists = true;
            }

        }

        if(request.getTargetEntities()!=null && request.getTargetEntities().size()>0){

            List<RequestEntity> entities = request.getTargetEntities();
            if(entities.size()>1||beneficiaryExists)
                return true;
        }

        return false;
    }

}

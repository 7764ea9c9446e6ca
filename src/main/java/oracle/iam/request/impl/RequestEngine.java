package oracle.iam.request.impl;

import java.io.Serializable;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.iam.api.OIMService;
import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.exception.OIMError;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.exception.UnSupportedOperationException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.ApprovalObligation;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants.OperationContextAppRoles;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.api.PolicyConstants.UserActions;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.spi.CertificationContextResolver;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.DuplicateContextValueException;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.kernel.AsyncEventException;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.ProcessState;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.DMSUtil;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.plugins.SODCheckObligation;
import oracle.iam.request.approval.evaluation.impl.WorkflowEvaluationContext;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.PrePopAdapter;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.BeneficiaryChange;
import oracle.iam.request.history.jaxb.EntityChange;
import oracle.iam.request.history.jaxb.EntityModified;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.history.jaxb.StatusChange;
import oracle.iam.request.model.vo.DataActionHandler;
import oracle.iam.request.model.vo.PostSubmission;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.PrePopulationAdapter;
import oracle.iam.request.plugins.RequestDataActionHandler;
import oracle.iam.request.plugins.RequestDataValidator;
import oracle.iam.request.plugins.RequestID;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.plugins.StatusChangeEvent;
import oracle.iam.request.plugins.handlers.PluginsRegisterNotificationHandler;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.repository.RequestTemplateManager;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.PluginUtils;
import oracle.iam.request.util.RequestAuthorizationUtil;
import oracle.iam.request.util.RequestNotificationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestContext;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;
import oracle.iam.request.vo.RequestStage;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.request.vo.RequestTemplateAttribute;
import oracle.iam.vo.OperationResult;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Checks request and beneficiary attribute data against dataset definitions. Most findings are
 * collected in a RequestDataValidationResult. Exceptions are thrown only for attributes unknown to
 * the dataset and for beneficiary problems.
 * <p>
 * Turns a request into history records and orchestrations, and prepares orchestration parameters
 * from its first entity.
 * <p>
 * Resolves which role the login user holds on a request, and uses that role to trim what a fetched
 * request exposes, to build the encrypted request context and to run pre-population adapters.
 * <p>
 * Carries out request operations for the logged-in user: reading child and dependent requests,
 * status history and target entities, and withdrawing or closing requests together with their
 * children and dependents.
 */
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

    /**
     * Loaded from the repository on first use and then kept for the life of the class, shared by
     * every instance. Stage changes made after that are not picked up.
     */
    private static List<RequestStage> requestStages;

    /**
     * Built from requestStages on first use and maps each stage name to its stage key. If two stages
     * share a name, the one later in the list wins.
     */
    private static Map<String, Long> requestStagesMap;

    /**
     * Created eagerly at class load and shared by every caller of getfeatureEngine.
     */
    private static RequestEngine obj = new RequestEngine();


    // Metrics for Self Registration

    private static final String SELF_REG_REQ = "Self_Registration";

    private static final String SELF_REG_REQ_COMPLETED = "Total Self-Registration Requests Completed";

    private static final String SELF_REG_REQ_FAILED = "Total Self-Registration Requests Failed";


    /**
     * Outcome of the requester authorization check. NO_ACCESS is rejected, REQUEST_ALLOWED means the
     * operation must go through a request, and DIRECT_ALLOWED means it may run at once.
     */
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
                                        dependentRequest.getBeneficiaries().get(0);

                                if (dependentBeneficiary.getBeneficiaryKey().equals(beneficiary.getBeneficiaryKey())) {
                                    RequestBeneficiaryEntity dependentEntity =
                                            dependentBeneficiary.getTargetEntities().get(0);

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
    /**
     * Clears the back-references and keys of the beneficiaries, target entities, their attributes and the template
     * attributes of the given request data.
     * 
     * @param requestData
     *            the request data to clear
     */
    private void removeEclipseLinkUpdations(RequestData requestData)
    {
        if (requestData.getBeneficiaries() != null && requestData.getBeneficiaries().size() > 0)
        {
            List<Beneficiary> beneficiaries = requestData.getBeneficiaries();

            List<RequestBeneficiaryEntity> entities = null;

            // Each beneficiary, its entities and their attributes lose both the link to their
            // parent and their own key.
            for (Beneficiary beneficiary : beneficiaries)
            {
                beneficiary.setRequest(null);

                entities = beneficiary.getTargetEntities();

                if (entities != null && entities.size() > 0)
                {
                    for (RequestBeneficiaryEntity entity : entities)
                    {
                        entity.setBeneficiary(null);
                        entity.setKey(null);

                        List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
                        List<RequestBeneficiaryEntityAttribute> addnlAttributes = entity.getAdditionalEntityData();

                        if (attributes != null && attributes.size() > 0)
                        {
                            for (RequestBeneficiaryEntityAttribute attribute : attributes)
                            {
                                attribute.setEntity(null);
                                attribute.setDataKey(null);

                                // Only one level of child attributes is cleared; children of
                                // children keep their parent links and data keys.
                                if (attribute.hasChild())
                                {
                                    List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();

                                    for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes)
                                    {
                                        childAttribute.setParentAttribute(null);
                                        childAttribute.setDataKey(null);
                                    }
                                }
                            }
                        }

                        for (RequestBeneficiaryEntityAttribute attribute : addnlAttributes)
                        {
                            attribute.setEntity(null);
                            attribute.setDataKey(null);
                        }
                    }
                }
            }
        }
        else if (requestData.getTargetEntities() != null && requestData.getTargetEntities().size() > 0)
        {
            List<RequestEntity> entities = requestData.getTargetEntities();

            if (entities != null && entities.size() > 0)
            {
                for (RequestEntity entity : entities)
                {
                    entity.setRequest(null);
                    entity.setKey(null);

                    List<RequestEntityAttribute> attributes = entity.getEntityData();
                    List<RequestEntityAttribute> addnlAttributes = entity.getAdditionalEntityData();

                    if (attributes != null && attributes.size() > 0)
                    {
                        for (RequestEntityAttribute attribute : attributes)
                        {
                            attribute.setEntity(null);
                            attribute.setDataKey(null);

                            if (attribute.hasChild())
                            {
                                List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();

                                for (RequestEntityAttribute childAttribute : childAttributes)
                                {
                                    childAttribute.setParentAttribute(null);
                                    childAttribute.setDataKey(null);
                                }
                            }
                        }
                    }

                    for (RequestEntityAttribute attribute : addnlAttributes)
                    {
                        attribute.setEntity(null);
                        attribute.setDataKey(null);
                    }
                }
            }
        }

        // Template attributes are cleared whether or not the request has beneficiaries or target
        // entities; a null list is skipped.
        List<RequestTemplateAttribute> templateAttributes = requestData.getTemplateAttributes();

        if (templateAttributes != null)
        {
            for (RequestTemplateAttribute templateAttribute : templateAttributes)
            {
                templateAttribute.setRequest(null);
                templateAttribute.setKey(null);
            }
        }
    }

    /**
     * Validates the request execution date: it must not lie on a day before the current date.
     * 
     * @param executionDate
     * @throws InvalidRequestDataException
     *             if execution date is earlier<br>
     */
    private void validateRequestExecutionDate(Date executionDate) throws InvalidRequestDataException
    {
        // A missing execution date is accepted as is.
        if (executionDate == null)
        {
            return;
        }

        Calendar currentDate = Calendar.getInstance();

        Calendar dateToBeExecuted = Calendar.getInstance();

        dateToBeExecuted.setTime(executionDate);

        // A moment earlier today still passes, because only a different calendar day is rejected.
        // If it is 15:00 now, 09:00 today is accepted and 23:00 yesterday is not. Both calendars
        // use the default time zone.
        if (dateToBeExecuted.before(currentDate))
        {
            // if it is not current date
            if (dateToBeExecuted.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || dateToBeExecuted.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH)
                    || dateToBeExecuted.get(Calendar.DAY_OF_MONTH) != currentDate.get(Calendar.DAY_OF_MONTH))
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050223");
                throw new InvalidRequestDataException("IAM-2050223",
                        LRB.DEFAULT.getString("IAM-2050223"),
                        null);

            }
        }
    }

    /**
     * Validates the request entity end date
     * 
     * @param endingDate
     * @throws InvalidRequestDataException
     *             if end date is earlier or equals to current date
     */

    private void validateRequestEntityEndDate(Date endingDate) throws InvalidRequestDataException
    {
        if (endingDate == null)
        {
            return;
        }

        // Compares calendar days only, with the end date converted in the system default zone.
        // Period.between gives the same sign to every unit, so isNegative reflects the whole span.
        Period between = Period.between(LocalDate.now(), endingDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());

        // Zero means the end date is today, so the earliest accepted end date is tomorrow. If
        // today is the 10th, the 10th gives P0D and is rejected, and the 11th gives P1D and is
        // accepted.
        if (between.isNegative() || between.isZero())
        {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050602");
            throw new InvalidRequestDataException("IAM-2050602", LRB.DEFAULT.getString("IAM-2050602"), null);
        }
    }

    /**
     * Prepares the child request orchestration, sends the request creation notifications and marks the request as
     * created.
     * 
     * @param requestClone
     *            Request
     * @return Orchestration
     * @throws InvalidRequestDataException
     * @throws BulkBeneficiariesAddException
     * @throws BulkEntitiesAddException
     * @throws InvalidRequestException
     * @throws RequestServiceException
     */
    private Orchestration createChildRequestOrchestration(final Request requestClone) throws InvalidRequestException,
            RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException
    {
        // The orchestration is prepared before the notification is sent and the stage is updated.
        // If preparation throws, no notification goes out and the status stays unchanged.
        final RequestModel model = getRequestModel(requestClone.getRequestModelName());
        final Orchestration orch = prepareChildRequestOrchestration(requestClone, model);
        final long reqKey = requestClone.getRequestKey();
        RequestNotificationUtil.sendNotificationsForRequestCreation(requestClone);
        updateRequestStageAndStatus(reqKey, "Request Created");
        return orch;
    }

    /**
     * Creates a child request from the given request using its request model name.
     * 
     * @param request
     *            <code>oracle.iam.request.vo.Request</code>
     * @return <code>oracle.iam.request.vo.Request</code>
     * @throws InvalidRequestDataException
     * @throws BulkBeneficiariesAddException
     * @throws BulkEntitiesAddException
     * @throws InvalidRequestException
     * @throws RequestServiceException
     */
    private Request createChildRequest(final Request request) throws BulkBeneficiariesAddException, InvalidRequestDataException,
            InvalidRequestException, BulkEntitiesAddException, RequestServiceException
    {
        Request requestClone = null;
        final String modelName = request.getRequestModelName();

        // The child request uses the model name of the request it is built from.
        requestClone = createRequest(request, modelName);

        return requestClone;

    }

    /**
     * Method that's used to validate the Request information against the data-set<br>
     * 1. Validates the request execution date<br>
     * 2. Validates the special scenarios for Self Requests. (only 1 order per self request)<br>
     * 3. Updates the request with the operations and validates the request data against the data set<br>
     * 4. Validates the request.
     * 
     * @param requestData
     *            Request data with all the details
     * @throws RequestServiceException
     * @throws InvalidRequestDataException
     */
    public void validateRequestData(RequestData requestData) throws InvalidRequestDataException, RequestServiceException
    {
        // create request object for further validations & processing
        final Request request = new BasicRequest(requestData);

        // The requester key stays unset when there is no OIM user. It is set to null for the
        // anonymous user, and validateSelfRequestData then skips its requester checks.
        if (ContextManager.getOIMUser() != null)
        {
            final String requesterID = ContextManager.getOIMUser().toString();
            String requesterKey = null;

            if (!requesterID.equals(ContextManager.ANONYMOUSUSER))
            {
                requesterKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            }

            request.setRequesterKey(requesterKey);
        }

        // first step is to validate the execution date
        validateRequestExecutionDate(requestData.getExecutionDate());

        // validate the special scenarios for Self Requests
        // like 1 order per self request
        // beneficiary should be the only requester for self request
        validateSelfRequestData(request);

        // get the request model name for further processing
        final String requestType = RequestUtil.getInstance().getRequestType(request);

        final RequestModel model = getRequestModel(requestType);

        // update the request with operations
        updateRequestWithOperations(request, requestData, model);

        // validate request information against dataset
        validateAgainstDataSet(requestData, requestType);

        // validate the request once again
        validateRequest(request, requestType);
    }

    /**
     * Validates the special scenario for self request. <br>
     * 1. If there are more than 1 entity or beneficiary, throws the exception<br>
     * 2. If the user order for self, the requester should be the beneficiary<br>
     * 3. If the entity order for self, the requester should be the entity<br>
     * 
     * 
     * @param request
     * @throws InvalidRequestDataException
     * @throws RequestServiceException
     */
    private void validateSelfRequestData(Request request) throws RequestServiceException, InvalidRequestDataException
    {
        final String requestType = RequestUtil.getInstance().getRequestType(request);
        final RequestModel model = getRequestModel(requestType);
        final List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        final String requesterKey = request.getRequesterKey();

        // A null self-request flag is treated as false, so no self-request checks run.
        if (model.isSelfRequest() != null && model.isSelfRequest())
        {
            // check beneficiary for user self request
            if (beneficiaries != null && beneficiaries.size() > 0)
            {
                if (beneficiaries.size() > 1)
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050127");
                    throw new InvalidRequestDataException("IAM-2050127",
                            LRB.DEFAULT.getString("IAM-2050127"),
                            null);

                }
                else if (requesterKey != null && !requesterKey.equals(beneficiaries.get(0).getBeneficiaryKey()))
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050128");
                    throw new InvalidRequestDataException("IAM-2050128",
                            LRB.DEFAULT.getString("IAM-2050128"),
                            null);
                }
            }
            else if (targetEntities != null && targetEntities.size() > 0) // check target entities for entity self request
            {
                if (targetEntities.size() > 1)
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050129");
                    throw new InvalidRequestDataException("IAM-2050129",
                            LRB.DEFAULT.getString("IAM-2050129"),
                            null);

                }
                else if (requesterKey != null && !requesterKey.equals(targetEntities.get(0).getEntityKey()))
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050130");
                    throw new InvalidRequestDataException("IAM-2050130",
                            LRB.DEFAULT.getString("IAM-2050130"),
                            null);
                }
            }
        }
    }

    /**
     * Validates the request data against the request data-sets.<br>
     * 1. Validates the beneficiaries, their target entities and the entity attributes.<br>
     * 2. Validates the target entities and their attributes.<br>
     * 3. Collects the missing, system type and non-bulk attributes as errors and throws the first error.<br>
     * 
     * @param requestData
     * @param modelName
     * @throws RequestServiceException
     * @throws InvalidRequestDataException
     */
    private void validateAgainstDataSet(final RequestData requestData, final String modelName) throws RequestServiceException,
            InvalidRequestDataException
    {
        final List<Beneficiary> beneficiaries = requestData.getBeneficiaries();
        final RequestModel model = getRequestModel(modelName);
        final RequestDataValidationResult result = new RequestDataValidationResult();
        final RequestUtil requestUtil = RequestUtil.getInstance();

        // validate the beneficiaries & corresponding target entities
        if (requestData.getBeneficiaries() != null && requestData.getBeneficiaries().size() > 0)
        {
            // check if beneficiaries is empty
            if (beneficiaries == null || beneficiaries.size() == 0)
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050054");
                throw new InvalidRequestDataException("IAM-2050054",
                        LRB.DEFAULT.getString("IAM-2050054"), null);
            }

            // A bulk request is one with more than one beneficiary; a single beneficiary is never
            // bulk, whatever the model allows.
            final boolean isBulkRequest = beneficiaries.size() > 1;

            // throw error if bulk disabled & beneficiaries are more than 1
            if (isBulkRequest && !model.isBulk())
            {
                Serializable[] params = { modelName };
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", modelName);

                throw new InvalidRequestDataException("IAM-2050043", LRB
                        .DEFAULT.getString("IAM-2050043", new Object[] { modelName }), params);

            }

            for (final Beneficiary beneficiary : beneficiaries)
            {
                final List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();

                // check to see if atleast one target entity exists
                if (entities == null || entities.size() == 0)
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050064");

                    throw new InvalidRequestDataException("IAM-2050064", LRB
                            .DEFAULT.getString("IAM-2050064"), null);
                }

                // Collects the distinct entity subtypes of this beneficiary only. Entities of
                // different beneficiaries are not compared with each other.
                final List<String> entitySubTypeList = new ArrayList<String>();

                for (final RequestBeneficiaryEntity entity : entities)
                {
                    // Both values are checked together first so that the error names both missing
                    // values instead of reporting only one of them.
                    if (entity.getEntitySubType() == null && entity.getEntityKey() == null) // if both entity subtype & key are not present
                    {
                        String userKey = beneficiary.getBeneficiaryKey();
                        String beneficiaryDisplayName = requestUtil.getUserDisplayName(userKey);
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050133", beneficiaryDisplayName);
                        throw new InvalidRequestDataException("IAM-2050133", LRB
                                .DEFAULT.getString("IAM-2050133", new Object[] { beneficiaryDisplayName }),
                                new Serializable[] { beneficiaryDisplayName });

                    }
                    else if (entity.getEntitySubType() == null) // check if entity sub type is null
                    {
                        String userKey = beneficiary.getBeneficiaryKey();
                        String beneficiaryDisplayName = requestUtil.getUserDisplayName(userKey);
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050132", beneficiaryDisplayName);
                        throw new InvalidRequestDataException("IAM-2050132", LRB
                                .DEFAULT.getString("IAM-2050132", new Object[] { beneficiaryDisplayName }),
                                new Serializable[] { beneficiaryDisplayName });

                    }
                    else if (entity.getEntityKey() == null) // check for the entity key
                    {
                        String userKey = beneficiary.getBeneficiaryKey();
                        String beneficiaryDisplayName = requestUtil.getUserDisplayName(userKey);
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050131", beneficiaryDisplayName);
                        throw new InvalidRequestDataException("IAM-2050131", LRB
                                .DEFAULT.getString("IAM-2050131", new Object[] { beneficiaryDisplayName }),
                                new Serializable[] { beneficiaryDisplayName });

                    }

                    if (!entitySubTypeList.contains(entity.getEntitySubType()))
                    {
                        entitySubTypeList.add(entity.getEntitySubType());
                    }
                }

                // A null flag means no restriction, so mixed subtypes are rejected only when the
                // model explicitly sets the flag to false. For example, two entities of subtypes A
                // and B fail here, and two of subtype A pass.
                if (model.isEntitytypeInBulk() != null && !model.isEntitytypeInBulk())
                {
                    if (entitySubTypeList.size() > 1)
                    {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050102", modelName);

                        throw new InvalidRequestDataException("IAM-2050102", LRB
                                .DEFAULT.getString("IAM-2050102", new Object[] { modelName }),
                                new Serializable[] { modelName });
                    }
                }

                for (final RequestBeneficiaryEntity entity : entities)
                {
                    final RequestDataSet dataSet = getRequestDataSet(entity);

                    // Without a data set, an entity is skipped only if it carries no entity data;
                    // data that has nothing to be checked against is rejected.
                    if (dataSet == null)
                    {
                        if (entity.getEntityData() != null)
                        {
                            Serializable[] params = { model.getName(), entity.getEntitySubType() };
                            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050055", params);

                            throw new InvalidRequestDataException("IAM-2050055", LRB
                                    .DEFAULT.getString("IAM-2050055", params), params);

                        }

                        continue;
                    }

                    final List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();

                    // Modify requests must name at least one attribute to change.
                    if (model.getOperation().equals("MODIFY") && (attributes == null || attributes.isEmpty()))
                    {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050247");
                        throw new InvalidRequestDataException("IAM-2050247", LRB
                                .DEFAULT.getString("IAM-2050247"), null);
                    }

                    for (final RequestBeneficiaryEntityAttribute attribute : attributes)
                    {
                        validateBeneficiaryEntityAttribute(attribute, dataSet, result, isBulkRequest);
                    }

                    // check for the missing attributes
                    final String requestType = requestUtil.getRequestType(entity.getEntityType(), entity.getOperation());
                    final RequestModel requestModel = getRequestModel(requestType);

                    if (requestModel.isCreateRequest())
                    {
                        checkForMissingAttributes(dataSet, result);
                    }
                }
            }
        }

        // validate the target entities for entity modify request
        if (requestData.getTargetEntities() != null && requestData.getTargetEntities().size() > 0)
        {
            final List<RequestEntity> targetEntities = requestData.getTargetEntities();

            // check if valid request for non user requests & beneficiary exists
            if (!model.isBeneficiaryExists() && beneficiaries != null && beneficiaries.size() > 0)
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050058", modelName);
                throw new InvalidRequestDataException("IAM-2050058",
                        LRB.DEFAULT.getString("IAM-2050058", new Object[] { modelName }), new Serializable[] { modelName });
            }

            // Counted over target entities only, independent of the beneficiary count above.
            final boolean isBulkRequest = targetEntities.size() > 1;

            // throw error if bulk disabled & target entities are more than 1
            if (isBulkRequest && !model.isBulk())
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050067", modelName);
                throw new InvalidRequestDataException("IAM-2050067",
                        LRB.DEFAULT.getString("IAM-2050067", new Object[] { modelName }), new Serializable[] { modelName });
            }

            // validate the attributes of the target entities for user modify
            validateAttrsForUserModify(model, targetEntities, isBulkRequest);

            for (final RequestEntity entity : targetEntities)
            {
                // Same rule as for beneficiary entities: with no data set, only an entity without
                // entity data is allowed.
                final RequestDataSet dataSet = getRequestDataSet(entity);

                if (dataSet == null)
                {
                    if (entity.getEntityData() != null)
                    {
                        Serializable[] params = { model.getName(), entity.getEntitySubType() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050055", params);
                        throw new InvalidRequestDataException("IAM-2050055", LRB
                                .DEFAULT.getString("IAM-2050055", params), params);

                    }

                    continue;
                }

                final List<RequestEntityAttribute> attributes = entity.getEntityData();

                for (final RequestEntityAttribute attribute : attributes)
                {
                    validateRequestEntityAttribute(attribute, dataSet, result, isBulkRequest);
                }

                // check for the missing attributes
                final String requestType = requestUtil.getRequestType(entity.getEntityType(), entity.getOperation());
                final RequestModel requestModel = getRequestModel(requestType);

                if (requestModel.isCreateRequest())
                {
                    checkForMissingAttributes(dataSet, result);
                }
            }
        }

        // add errors for the missing, system type & non-bulk attributes and throw the first error
        RequestServiceException ex = null;

        if (result.getMissingAttributes().size() > 0)
        {
            // Drops the first and last characters of the collection's string form. For a standard
            // list this removes the brackets, so [givenName, mail] becomes "givenName, mail".
            String mattrs = result.getMissingAttributes().toString()
                    .substring(1, result.getMissingAttributes().toString().length() - 1);

            result.addError(new OIMError("IAM-2050098",
                    LRB.DEFAULT.getString("IAM-2050098", new Object[] { mattrs }), new Serializable[] { mattrs }));
        }

        if (result.getSystemTypeAttributes().size() > 0)
        {
            String sattrs = result.getSystemTypeAttributes().toString()
                    .substring(1, result.getSystemTypeAttributes().toString().length() - 1);

            result.addError(new OIMError("IAM-2050117",
                    LRB.DEFAULT.getString("IAM-2050117", new Object[] { sattrs }), new Serializable[] { sattrs }));
        }

        if (result.getNonBulkAttributes().size() > 0)
        {
            String nattrs = result.getNonBulkAttributes().toString()
                    .substring(1, result.getNonBulkAttributes().toString().length() - 1);

            result.addError(new OIMError("IAM-2050057",
                    LRB.DEFAULT.getString("IAM-2050057", new Object[] { nattrs }), new Serializable[] { nattrs }));

        }

        // The exception takes its code, message and data from the first error in the list and also
        // carries the full list, so callers can show every problem.
        if (result.getErrors().size() > 0)
        {
            String errorCode = result.getErrors().get(0).getErrorCode();
            Serializable[] errorData = result.getErrors().get(0).getErrorData();
            String errorMessage = result.getErrors().get(0).getErrorMessage();


            RequestLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);

            RequestServiceException e = new RequestServiceException(errorCode, errorMessage, errorData);
            e.setErrors(result.getErrors());

            throw e;
        }

    }

    /**
     * Returns null if either argument is null. An empty first message yields the second one alone;
     * otherwise they are joined by a newline, so "a" and "b" give "a\nb".
     */
    private String concatenateMessage(final String exceptionMessage, final String message)
    {
        if (exceptionMessage != null && message != null)
        {
            if (exceptionMessage.length() > 0)
            {
                return exceptionMessage.concat("\n").concat(message);
            }
            else
            {
                return message;
            }
        }

        return null;
    }

    /**
     * An attribute counts as missing when it is required and absent from the result's
     * required-attribute list. A name already listed as missing is not added again, so an
     * attribute missing on several entities appears once.
     */
    private void checkForMissingAttributes(final RequestDataSet dataSet, final RequestDataValidationResult result)
    {
        final List<AttributeReference> attrReferences = dataSet.getAttributeReference();

        // Attribute references and plain attributes are both checked and share the same name list,
        // so a name found in both is reported once.
        for (final AttributeReference attrReference : attrReferences)
        {
            boolean isRequired = isRequiredAttributeReference(attrReference);
            final String attrName = attrReference.getName();

            if (isRequired && !result.getRequiredAttributes().contains(attrName) &&
                    !result.getMissingAttributes().contains(attrName))
            {
                result.getMissingAttributes().add(attrName);
            }
        }

        final List<Attribute> attrs = dataSet.getAttribute();

        for (final Attribute attr : attrs)
        {
            boolean isRequired = isRequiredAttribute(attr);
            final String attrName = attr.getName();

            if (isRequired && !result.getRequiredAttributes().contains(attrName) &&
                    !result.getMissingAttributes().contains(attrName))
            {
                result.getMissingAttributes().add(attrName);
            }
        }

    }

    /**
     * A null required or system-type flag counts as false. System-type attributes are never
     * treated as required, even when they are marked required.
     */
    private boolean isRequiredAttributeReference(final AttributeReference attrReference)
    {
        final boolean isAttrRequired = attrReference.isRequired() != null ? attrReference.isRequired() : false;

        final boolean isSystemType = attrReference.isSystemType() != null ? attrReference.isSystemType() : false;

        if (isAttrRequired && !isSystemType)
        {
            return true;
        }

        return false;
    }

    /**
     * Unlike attribute references, plain attributes have no system-type exclusion; only a null
     * required flag counts as not required.
     */
    private boolean isRequiredAttribute(final Attribute attr)
    {
        final boolean isAttrRequired = attr.isRequired() != null ? attr.isRequired() : false;

        return isAttrRequired;
    }

	/*
	 * Validates a request entity attribute against the dataset.
	 * Looks it up as an attribute reference first, then as a dataset attribute,
	 * and recurses into child attributes of parent attributes.
	 */
	public void validateRequestEntityAttribute(
			RequestEntityAttribute attribute, RequestDataSet dataSet,RequestDataValidationResult result,
			boolean isBulkRequest) throws RequestServiceException {
	String	attributeName	= attribute.getName();

		
	boolean isAttrRequired = false;
	
	// An attribute reference takes precedence over a plain dataset attribute of the same name. The
	// dataset attribute is consulted only when no reference matches.
	AttributeReference attrReference = getAttributeReference(attributeName,dataSet);
	if (attrReference != null) 
	{
		// isSystemType is a Boolean, so it is null-checked before unboxing. A null flag counts as
		// not a system type.
		if (attrReference.isSystemType() != null && attrReference.isSystemType()) 
		{
			result.getSystemTypeAttributes().add(attrReference.getName());
		}
		if (isBulkRequest && !attrReference.isAvailableInBulk()) 
		{
			result.getNonBulkAttributes().add(attrReference.getName());
		}
		isAttrRequired = isRequiredAttributeReference(attrReference);
		
		List<AttributeReference>	daSets = attrReference.getAttributeReference();
		// A non-empty child list marks a parent node. A null or empty list makes the attribute a
		// leaf that gets value validation.
		boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

		if (isNotAttributeNode) 
		{
			// A non-required parent sent without children is accepted and records nothing here.
			if (isAttrRequired && !attribute.hasChild()) 
			{
				result.getMissingAttributes().add(attribute.getName());
			} 
			else 
				if (attribute.hasChild()) 
				{
					List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
					// The required-child check looks only at direct children. The recursion then
					// validates each child by looking its name up in the whole dataset, not just
					// under this parent.
					checkForRequiredChildAttrRef(daSets, childAttributes, null,	result);
					for (RequestEntityAttribute childAttribute : childAttributes)
					{
						validateRequestEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
		} 
		else 
		{
			try 
			{
				// Leaf errors are collected, not thrown, so validation goes on over sibling
				// attributes. Only the first OIMError of the exception is kept.
				validateEntityAttribute(attribute, attrReference);
			} 
			catch (RequestServiceException rse) 
			{
				result.addError((OIMError) rse.getErrors().get(0));
			}
			
			
		}
	} 
	else 
	{
		Attribute attr = getDataSetAttribute(attributeName, dataSet);
		if (attr == null) 
		{
			Serializable[] params = { attribute.getName(),
					dataSet.getName() };
			// Unlike leaf errors, an attribute unknown to the dataset aborts the whole validation,
			// including when it appears as a nested child.
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050033", params);
			throw new RequestServiceException(
							"IAM-2050033",
							LRB.DEFAULT.getString("IAM-2050033", params), params);
		} 
		else 
		{
			if (isBulkRequest && !attr.isAvailableInBulk()) {
				result.getNonBulkAttributes().add(attr.getName());
			}
			isAttrRequired = isRequiredAttribute(attr);
			
			List<Attribute>	daSets = attr.getAttribute();
			boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

			if (isNotAttributeNode) {
				if (isAttrRequired && !attribute.hasChild()) {
					result.getMissingAttributes().add(attribute.getName());
				} else if (attribute.hasChild()) {
					List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
					checkForRequiredChildAttr(daSets, childAttributes, null, result);
					for (RequestEntityAttribute childAttribute : childAttributes) {
						validateRequestEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
			} else 
			{
				
					try 
					{
						validateEntityAttribute(attribute, attr);
					} catch (RequestServiceException rse) 
					{
						result.addError((OIMError) rse.getErrors().get(0));
					}
					
	
			}
		}
	}

	// Required names are recorded even when the attribute produced an error or was reported
	// missing.
	if (isAttrRequired) {
		result.getRequiredAttributes().add(attribute.getName());
	}
	
		
	}

	/*
	 * Checks if the child attributes provided in request
	 * contain all mandatory child attributes
	 */
	private void checkForRequiredChildAttr(
			List<Attribute> datasetChildAttrs,
			List<RequestEntityAttribute> requestEntityAttributes,
			List<RequestBeneficiaryEntityAttribute> beneficiaryEntityAttributes,
			RequestDataValidationResult result) {
		// Only required dataset children are checked. Each one missing by exact, case-sensitive
		// name is added to the missing list once.
		for (Attribute datasetChildAttr : datasetChildAttrs) {
			if (datasetChildAttr.isRequired()) {
				boolean isChildAttributePresent = false;
				search: {
					// If the request list is non-null, the beneficiary list is ignored. Callers
					// pass exactly one of them and null for the other.
					if (requestEntityAttributes != null) {
						for (RequestEntityAttribute childAttribute : requestEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttr.getName())) {
								isChildAttributePresent = true;
								// The labeled break leaves both the inner loop and the if/else at
								// the first match.
								break search;
							}
						}
					} else if (beneficiaryEntityAttributes != null) {
						for (RequestBeneficiaryEntityAttribute childAttribute : beneficiaryEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttr.getName())) {
								isChildAttributePresent = true;
								break search;
							}
						}
					}

				}
				if (!isChildAttributePresent) {
					result.getMissingAttributes().add(
							datasetChildAttr.getName());
				}
			}
		}
	}

	/*
	 * Checks if the child attributes provided in request
	 * contain all mandatory child attributes
	 */	
	private void checkForRequiredChildAttrRef(
			List<AttributeReference> datasetChildAttrRefs,			
			List<RequestEntityAttribute> requestEntityAttributes,
			List<RequestBeneficiaryEntityAttribute> beneficiaryEntityAttributes,
			RequestDataValidationResult result) {
		
		for (AttributeReference datasetChildAttrRef : datasetChildAttrRefs) {
			// Unlike checkForRequiredChildAttr, this goes through isRequiredAttributeReference
			// rather than reading the required flag directly.
			if (isRequiredAttributeReference(datasetChildAttrRef)) {
				boolean isChildAttributePresent = false;
				search: {
					if (requestEntityAttributes != null) {
						for (RequestEntityAttribute childAttribute : requestEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttrRef.getName())) {
								isChildAttributePresent = true;
								break search;
							}
						}
					} else if (beneficiaryEntityAttributes != null) {
						for (RequestBeneficiaryEntityAttribute childAttribute : beneficiaryEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttrRef.getName())) {
								isChildAttributePresent = true;
								break search;
							}
						}
					}

				}
				if (!isChildAttributePresent) {
					result.getMissingAttributes().add(
							datasetChildAttrRef.getName());
				}
			}
		}
	}

	/*
	 * Validates a beneficiary entity attribute against the dataset.
	 * Looks it up as an attribute reference first, then as a dataset attribute,
	 * and recurses into child attributes of parent attributes.
	 */
	public void validateBeneficiaryEntityAttribute(
			RequestBeneficiaryEntityAttribute attribute, RequestDataSet dataSet,RequestDataValidationResult result,
			boolean isBulkRequest) throws RequestServiceException {
	// Mirrors validateRequestEntityAttribute for beneficiary data, with the same lookup order,
	// collection rules and abort on unknown attributes.
	String	attributeName	= attribute.getName();

	boolean isAttrRequired = false;
	
	AttributeReference attrReference = getAttributeReference(attributeName,dataSet);
	if (attrReference != null) 
	{
		if (attrReference.isSystemType() != null && attrReference.isSystemType()) 
		{
			result.getSystemTypeAttributes().add(attrReference.getName());
		}
		if (isBulkRequest && !attrReference.isAvailableInBulk()) 
		{
			result.getNonBulkAttributes().add(attrReference.getName());
		}
		isAttrRequired = isRequiredAttributeReference(attrReference);
		
		List<AttributeReference>	daSets = attrReference.getAttributeReference();
		boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

		if (isNotAttributeNode) 
		{
			if (isAttrRequired && !attribute.hasChild()) 
			{
				result.getMissingAttributes().add(attribute.getName());
			} 
			else 
				if (attribute.hasChild()) 
				{
					List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
					checkForRequiredChildAttrRef(daSets, null, childAttributes,	result);
					for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes)
					{
						validateBeneficiaryEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
		} 
		else 
		{
			try 
			{
				validateBeneficiaryEntityAttribute(attribute, attrReference);
			} 
			catch (RequestServiceException rse) 
			{
				result.addError((OIMError) rse.getErrors().get(0));
			}
		}
	} 
	else 
	{
		Attribute attr = getDataSetAttribute(attributeName, dataSet);
		if (attr == null) 
		{
			Serializable[] params = { attribute.getName(),
					dataSet.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050033", params);
			throw new RequestServiceException(
							"IAM-2050033",
							LRB.DEFAULT.getString("IAM-2050033", params), params);
		} 
		else 
		{
			if (isBulkRequest && !attr.isAvailableInBulk()) {
				result.getNonBulkAttributes().add(attr.getName());
			}
			isAttrRequired = isRequiredAttribute(attr);
			
			List<Attribute>	daSets = attr.getAttribute();
			boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

			if (isNotAttributeNode) {
				if (isAttrRequired && !attribute.hasChild()) {
					result.getMissingAttributes().add(attribute.getName());
				} else if (attribute.hasChild()) {
					List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
					checkForRequiredChildAttr(daSets, null, childAttributes, result);
					for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
						validateBeneficiaryEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
			} else 
			{
					try 
					{
						validateBeneficiaryEntityAttribute(attribute, attr);
					} catch (RequestServiceException rse) 
					{
						result.addError((OIMError) rse.getErrors().get(0));
					}
			}
		}
	}

	if (isAttrRequired) {
		result.getRequiredAttributes().add(attribute.getName());
	}
	}
	
	public void validateEntityAttribute(RequestEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException 
	{
		// Defaults apply when the definition leaves these unset. With no length, values are
		// validated against 255; required and masked default to false.
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		boolean isMultiValued = attrRef.isMultiValued();
		
		// The MLS flag on the request attribute is overwritten only when the reference defines
		// one. Otherwise the caller's setting stays.
		if (attrRef.isMls()!=null)
		{
			attribute.setMLS(attrRef.isMls());
		}
		
		validateEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked,isMultiValued);
	}
 	
	public void validateEntityAttribute(RequestEntityAttribute attribute, Attribute attrRef) throws RequestServiceException 
	{
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		
		// dataset attributes are always treated as single valued
		validateEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked,false);
	}
	
	public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException 
	{
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		
		if (attrRef.isMls()!=null)
		{
			attribute.setMLS(attrRef.isMls());
		}
		
		validateBeneficiaryEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked);
	}
	
	public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, Attribute attrRef) throws RequestServiceException 
	{
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		
		validateBeneficiaryEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked);
	}

	
	/**
	 * Checks run in a fixed order: missing type, type mismatch, masked sync, value shape, then
	 * value content. The first failure throws.
	 */
	private void validateEntityAttribute(RequestEntityAttribute attribute, String attrType, boolean isAttrRequired, int length, boolean masked, boolean isMultiValued)
			throws RequestServiceException {
		if (attribute.getType() == null) {
			Serializable[] params = { attribute.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050060", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050060",
					LRB.DEFAULT.getString("IAM-2050060", new Object[] { attribute.getName() }), params);
		}
		
		// attrType must be the exact name of a TYPE constant. Enum.valueOf throws
		// IllegalArgumentException for any other string and NullPointerException for null.
		RequestEntityAttribute.TYPE rf = RequestEntityAttribute.TYPE
				.valueOf(attrType);
		
		if (!(rf.equals(attribute.getType()))) {
			Serializable[] params = { attribute.getName(),
					attribute.getType().toString(),
					attrType };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050061",params);
			throw new RequestServiceException(
					"IAM-2050061",
					LRB.DEFAULT.getString("IAM-2050061", params), params);
		}
		// The dataset's masked setting overrides whatever the caller sent. validateRequest later
		// encrypts exactly the attributes flagged masked.
		if (attribute.isMasked() != masked) {
			attribute.setMasked(masked);
		}
		// a single valued attribute must not carry a list of values
		if (!isMultiValued && (attribute.getValues()!=null && attribute.getValues().size()>0))
		{
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050233", attribute.getName());
            Serializable[] params = {attribute.getName()};
			throw new RequestServiceException("IAM-2050233",
					LRB.DEFAULT.getString("IAM-2050233", new Object[] { attribute.getName() }),params);

		}
		
		
		// a multi valued attribute must not carry a single value
		if(isMultiValued && attribute.getValue()!=null)
		{
            Serializable[] params = {attribute.getName()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050232", attribute.getName());
			throw new RequestServiceException("IAM-2050232",
					LRB.DEFAULT.getString("IAM-2050232", new Object[] { attribute.getName() }),params);
		}
		
		
		// Content is validated only when a value is present. For a single-valued attribute, the
		// values list was already rejected above, so only getValue counts.
		if (attribute.getValue() != null || ((isMultiValued) && (attribute.getValues()!=null && attribute.getValues().size()>0))) 
		{
			
			isValidValue(attribute, length);
			// The String type test comes before the cast in the && chain, so non-String values are
			// never cast. For example, a required String value of "   " trims to "" and is
			// rejected as IAM-2050246.
			if (attribute.getValue() != null && isAttrRequired && (rf == RequestEntityAttribute.TYPE.String
					&& ((String) attribute.getValue()).trim().equalsIgnoreCase(
							""))) {
				Serializable[] params = { attribute.getName() };
				RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050246", attribute.getName());
				throw new RequestServiceException(
						"IAM-2050246",
						LRB.DEFAULT.getString("IAM-2050246", new Object[] { attribute.getName() }), params);
			}
		} else if (isAttrRequired) {
			Serializable[] params = { attribute.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050063", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050063",
					LRB.DEFAULT.getString("IAM-2050063", new Object[] { attribute.getName() }), params);
		}
	}
	
	/**
	 * Beneficiary attributes have no multi-valued handling. Only getValue is considered, so a
	 * values list alone counts as no value.
	 */
	private void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, String attrType, boolean isAttrRequired, int length, boolean masked)
			throws RequestServiceException {
		if (attribute.getType() == null) {
			Serializable[] params = { attribute.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050060", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050060",
					LRB.DEFAULT.getString("IAM-2050060", new Object[] { attribute.getName() }), params);
		}
		
		RequestBeneficiaryEntityAttribute.TYPE rf = RequestBeneficiaryEntityAttribute.TYPE
				.valueOf(attrType);
		
		if (!(rf.equals(attribute.getType()))) {
			Serializable[] params = { attribute.getName(),
					attribute.getType().toString(),
					attrType };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050061",params);
			throw new RequestServiceException(
					"IAM-2050061",
					LRB.DEFAULT.getString("IAM-2050061", params), params);
		}
		if (attribute.isMasked() != masked) {
			attribute.setMasked(masked);
		}
		if (attribute.getValue() != null) 
		{
			isValidValue(attribute, length);
			if (attribute.getValue() != null && isAttrRequired && (rf == RequestBeneficiaryEntityAttribute.TYPE.String
					&& ((String) attribute.getValue()).trim().equalsIgnoreCase(
							""))) {
				Serializable[] params = { attribute.getName() };
				RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050246", attribute.getName());
				throw new RequestServiceException(
						"IAM-2050246",
						LRB.DEFAULT.getString("IAM-2050246", new Object[] { attribute.getName() }), params);
			}
		} else if (isAttrRequired) {
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050063", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050063",
					LRB.DEFAULT.getString("IAM-2050063", new Object[] { attribute.getName() }),
					new Serializable[] { attribute.getName() });
		}
	}

	/*
	 * Validates the beneficiaries of a top level request: checks the beneficiary
	 * type, verifies user beneficiaries exist, and runs the request data validator
	 * plugin with masked attributes encrypted, decrypting them afterwards.
	 * Without beneficiaries, the plugin runs on the target entities.
	 */
	public void validateRequest(Request request, String modelName) throws RequestServiceException,
			InvalidRequestDataException {

		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		List<RequestEntity> targetEntities = request.getTargetEntities();

		RequestUtil.getInstance();

		// Only top-level requests are validated here. A request with a parent skips all of these
		// checks and the plugin.
		if (request.getParentRequest() == null) {
			// Beneficiaries take precedence. Target entities are passed to the plugin only when
			// the beneficiary list is null or empty.
			if (beneficiaries != null && beneficiaries.size() > 0) {
				for (Beneficiary beneficiary : beneficiaries) {
					List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();

					// A null or empty beneficiary type is rejected before any lookup. The error
					// reports the beneficiary's display name.
					if (beneficiary.getBeneficiaryType() == null
							|| beneficiary.getBeneficiaryType().equals("")) {
						String beneficiaryDisplayName = RequestUtil.getInstance()
								.getUserDisplayName(beneficiary.getBeneficiaryKey());
						Serializable[] ss = {beneficiaryDisplayName};
						throw new InvalidRequestDataException(
								"IAM-2050230",
								LRB.DEFAULT.getString("IAM-2050230", ss),
								ss);
					}

					// The type comparison ignores case, so "user" and "USER" are treated the same
					// as "User".
					if (beneficiary.getBeneficiaryType().equalsIgnoreCase("User")) {
						// Validate User Key in UserStore
						UserManagerInternal userManager = Platform.getService(UserManagerInternal.class);
						String userKey = beneficiary.getBeneficiaryKey();
						Set<String> retAttrs = new HashSet<String>();
						// Only the login attribute is requested, because the call serves solely as
						// an existence check on the user key.
						retAttrs.add("User Login");

						try 
						{
							// getting basic information will do
							userManager.getDetails(userKey, retAttrs, false);
						} 
						catch (NoSuchUserException nex) 
						{
							Serializable[] params1 = { userKey };
							RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050114", params1), nex);
							InvalidRequestDataException invalidRequestDataException = new InvalidRequestDataException("IAM-2050114",
									LRB.DEFAULT.getString("IAM-2050114", params1), params1, nex);
							throw invalidRequestDataException;
						} 
						catch (Exception ex) 
						{
							Serializable[] params1 = { userKey };
							RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050115", params1), ex);
							RequestServiceException requestServiceException = new RequestServiceException("IAM-2050115",
									LRB.DEFAULT.getString("IAM-2050115", params1), params1, ex);
							throw requestServiceException;
						}

						// encrypt masked beneficiary attributes before the plugin runs
						for (RequestBeneficiaryEntity requestBeneficiaryEntity : entities) {
							List<RequestBeneficiaryEntityAttribute> requestBeneficiaryEntityAttributeList = requestBeneficiaryEntity
									.getEntityData();
							for (RequestBeneficiaryEntityAttribute requestBeneficiaryEntityAttribute : requestBeneficiaryEntityAttributeList) {
								if (requestBeneficiaryEntityAttribute.isMasked()) {
									RequestUtil.getInstance().encryptAttribute(
											requestBeneficiaryEntityAttribute);
								}
							}
						}
					}
					// The plugin runs for every beneficiary, whatever its type, after the User
					// checks and encryption.
					invokeRequestDataValidatorPlugin(request, beneficiary);

					// decrypt back if user beneficiary
					if (beneficiary.getBeneficiaryType().equalsIgnoreCase("User")) {
						for (RequestBeneficiaryEntity re : entities) {
							List<RequestBeneficiaryEntityAttribute> requestBeneficiaryEntityAttributeList = re
									.getEntityData();
							for (RequestBeneficiaryEntityAttribute requestBeneficiaryEntityAttribute : requestBeneficiaryEntityAttributeList) {
								if (requestBeneficiaryEntityAttribute.isMasked()) {
									RequestUtil.getInstance().decryptAttribute(
											requestBeneficiaryEntityAttribute);
									// The attribute is flagged masked again after decryption, so
									// it stays marked masked whatever decryptAttribute leaves in
									// the flag.
									requestBeneficiaryEntityAttribute.setMasked(true);
								}
							}
						}
					}
				}
			} else if (targetEntities != null && targetEntities.size() > 0) {
				invokeRequestDataValidatorPlugin(request);
			}
		}
	}

    /**
     * Validates each target entity in turn. The first InvalidRequestDataException stops the loop,
     * so later entities are not validated. getTargetEntities() must not be null here.
     */
    private void invokeRequestDataValidatorPlugin(Request request) throws InvalidRequestDataException,
            RequestServiceException {	
    	List<RequestEntity> targetEntities = request.getTargetEntities();
    	for(RequestEntity entity: targetEntities){
    		invokeRequestDataValidatorPlugin(request, entity);
    	}
    }
    
    /**
     * Validates one entity in isolation. The wrapper carries only this entity and no
     * beneficiaries, so each validator sees one entity per call, along with the request's template
     * name, justification, execution date and template attributes.
     */
    private void invokeRequestDataValidatorPlugin(Request request, RequestEntity entity) throws InvalidRequestDataException, RequestServiceException {
    	RequestUtil.getInstance();
        List<RequestEntity> reqEntityList = new ArrayList<RequestEntity>();
        reqEntityList.add(entity);
        RequestData requestData = new RequestData(request.getRequestTemplateName(), request.getJustification(),
                request.getExecutionDate(), null,
                reqEntityList);
        requestData.setTemplateAttributes(request.getTemplateAttributes());
        try {
            RequestDataSet dataset = getRequestDataSet(entity);
            PluginUtils pUtils = PluginUtils.getInstance();

            List<RequestDataValidator> validationPlugins =
                    pUtils.getDataValidatorPlugins(dataset);
            for (RequestDataValidator validationPlugin : validationPlugins) {
                validationPlugin.validate(requestData);
            }

        } catch (InvalidRequestDataException ie) {
            // Both messages are logged and the same exception is rethrown unchanged. A
            // RequestServiceException from dataset lookup or from a plugin passes through without
            // this logging.
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050044");
            Serializable[] params = { ie };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            throw ie;
        }
    }

    /**
     * A null or empty entity list means nothing is validated and no exception is thrown.
     */
    private void invokeRequestDataValidatorPlugin(Request request, Beneficiary beneficiary) throws InvalidRequestDataException, RequestServiceException {
    	List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
        if (entities != null && entities.size() > 0) {
        	 for(RequestBeneficiaryEntity entity: entities){
        		 invokeRequestDataValidatorPlugin(request,beneficiary,entity);
        	 }         
        }
    }
    
    /**
     * Validates one beneficiary entity. The validator sees one beneficiary that holds only this
     * entity, with target entities null.
     */
    private void invokeRequestDataValidatorPlugin(Request request, Beneficiary beneficiary, RequestBeneficiaryEntity entity) throws InvalidRequestDataException, RequestServiceException {    	
        RequestDataSet dataset = getRequestDataSet(entity);
        PluginUtils pUtils = PluginUtils.getInstance();
        
        List<RequestDataValidator> validationPlugins =
                pUtils.getDataValidatorPlugins(dataset);
        // With no plugins registered for the dataset, the method logs at FINEST and returns before
        // any request data is built.
        if(validationPlugins.isEmpty()){
        	Serializable[] params = { dataset.getName() };
        	RequestLogger.LOGGER.log(Level.FINEST, "IAM-2053010", params);
        	return;
        }
        List<Beneficiary> benList = new ArrayList<Beneficiary>();
        List<RequestBeneficiaryEntity> benEntityList = new ArrayList<RequestBeneficiaryEntity>();
        benEntityList.add(entity);
        // A fresh Beneficiary is built here so the one passed in keeps its full entity list. Only
        // the key and type are carried over.
        Beneficiary ben = new Beneficiary();
        ben.setBeneficiaryKey(beneficiary.getBeneficiaryKey());
        ben.setBeneficiaryType(beneficiary.getBeneficiaryType());
        ben.setTargetEntities(benEntityList);
        benList.add(ben);
        RequestData requestData = new RequestData(request.getRequestTemplateName(), request.getJustification(),
                request.getExecutionDate(),benList,null);
        requestData.setTemplateAttributes(request.getTemplateAttributes());
        try {
            for (RequestDataValidator validationPlugin : validationPlugins) {
                validationPlugin.validate(requestData);
            } 
        } catch (InvalidRequestDataException ie) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050044");
            Serializable[] params = { ie };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            throw ie;
        }
    }
    /**
     * Entry point for a new request. The basic request first derives its beneficiaries, entities
     * and template attributes from the data, then takes the requester key, and only then is it
     * persisted.
     */
    public Request createRequest(String requesterKey, RequestData reqData)
            throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        BasicRequest basicRequest = new BasicRequest(reqData);
        basicRequest.updateBeneficiaries();
        basicRequest.updateEntities();
        basicRequest.updateTemplateAttributes();
        basicRequest.setRequesterKey(requesterKey);
        RequestUtil reqUtil = RequestUtil.getInstance();
        Request request = createRequest(basicRequest, reqUtil.getRequestType(reqData));
        //Send Notification
        RequestNotificationUtil.sendNotificationsForRequestCreation(request);

        // The key is read from the object returned by persistence, because the repository fills it
        // in.
        long reqKey = request.getRequestKey();
        updateRequestStageAndStatus(reqKey,
                "Request Created");
        return request;
    }

    /**
     * Persists a request and returns the repository's clone with MLS values restored and masked
     * data decrypted. The passed-in request stays modified: its masked values are left encrypted,
     * and its ID, model name and beneficiary type are overwritten.
     */
    private Request createRequest(Request request, String requestType)
            throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        RequestData requestData =
            new RequestData(null, request.getJustification(),
                            request.getExecutionDate(),
                            request.getBeneficiaries(),
                            request.getTargetEntities());
        // The ID is generated from a copy that has no template name. A null result keeps whatever
        // ID the request already has.
        String reqId = generateRequestID(requestData);
        if (reqId != null) {
            request.setRequestID(reqId);
        }
        request.setRequestModelName(requestType);
        // The beneficiary type is always set to "User", whatever the caller supplied.
        request.setBeneficiaryType("User");

        // Encryption runs only for requests without a parent request. Child requests go to the
        // repository with their data as given.
        if (request.getParentRequest() == null) {
            encryptRequestData(request);
        }
        // MLS defaults must be filled in before the repository stores the request.
        copyDefaultMLSValues(request);
        RequestRepository reqRepos = RequestRepository.getInstance();
        reqRepos.setInitialRequestStage(request);
        Request requestClone = reqRepos.createRequest(request);
        // Restore and decrypt run on the clone only, so the stored copy keeps encrypted values and
        // the caller gets readable ones.
        restoreMLSValues(requestClone);
        decryptRequestData(requestClone);
        // The log line reads the ID from the input request, which holds the ID set above.
        RequestLogger.LOGGER.info(requestType + " Request created. RequestID : " +
                                  request.getRequestID());
        updateRequestHistoryBeneficiariesAndEntities(requestClone);

        return requestClone;
    }
    
    /**
     * Clears the values of masked attributes, in place, on both beneficiary entities and target
     * entities. Only one level of child attributes is visited. Entity lists and entity data lists
     * must be non-null once their parent list is non-empty.
     */
    public void removeMaskedRequestData(Request request) throws RequestServiceException {
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            // Iterate over the beneficiaries;
            if (beneficiaries != null && beneficiaries.size() > 0) {
                for (Beneficiary beneficiary : beneficiaries) {
                        List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                        for (RequestBeneficiaryEntity entity : entities) {
                            List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
                                for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                                    if(attribute.isMasked()){
                                    	attribute.setValue(null);
                                    }
                                    if (attribute.hasChild()) {
                                        List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
                                        for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                            if(childAttribute.isMasked()){
                                            	childAttribute.setValue(null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
        	List<RequestEntity> targetEntities = request.getTargetEntities();
            // Iterate over the entities.
            if (targetEntities != null && targetEntities.size() > 0) {
                for (RequestEntity entity : targetEntities) {
                   List<RequestEntityAttribute> attributes = entity.getEntityData();
                    for (RequestEntityAttribute attribute : attributes) {
                        if(attribute.isMasked()){
                        	attribute.setValue(null);
                        }
                        if (attribute.hasChild()) {
                            List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
                            for (RequestEntityAttribute childAttribute : childAttributes) {
                                if(childAttribute.isMasked()){
                                	childAttribute.setValue(null);
                                }
                            }
                        }
                    }
                   }
                }
        }
    }

    /**
     * Encrypts masked values in place. Whether a value is masked comes from the entity's dataset:
     * first from the attribute reference with that name, and otherwise from the dataset attribute.
     * If neither exists, the attribute and its children are left as they are.
     */
    public void encryptRequestData(Request request)
        throws RequestServiceException {
        RequestUtil reqUtil = RequestUtil.getInstance();
        reqUtil =  RequestUtil.getInstance();
        if (request.getBeneficiaries() != null &&
            request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries =
                request.getBeneficiaries();
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : entities) {
                    RequestDataSet dataSet = getRequestDataSet(entity);
                    List<RequestBeneficiaryEntityAttribute> attributes =
                        entity.getEntityData();
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                        String attributeName = attribute.getName();
                        AttributeReference attrReference =
                            getAttributeReference(attributeName, dataSet);
                        if (attrReference != null) {
                            // isMasked() returns a Boolean. The null check keeps a null flag from
                            // being unboxed and counts it as not masked.
                            if (attrReference.isMasked() != null &&
                                attrReference.isMasked()) {
                                reqUtil.encryptAttribute(attribute);
                            }
                            if (attribute.hasChild()) {
                                List<RequestBeneficiaryEntityAttribute> childAttributes =
                                    attribute.getChildAttributes();
                                // Children are looked up by their own name in the same dataset.
                                // Every child name must resolve to a reference here, because the
                                // result is dereferenced without a null check.
                                for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                    String childAttributeName =
                                        childAttribute.getName();
                                    AttributeReference childAttrReference =
                                        getAttributeReference(childAttributeName,
                                                              dataSet);
                                    if (childAttrReference.isMasked() != null &&
                                        childAttrReference.isMasked()) {
                                        reqUtil.encryptAttribute(childAttribute);
                                    }
                                }
                            }
                        } else {
                            Attribute attr =
                                getDataSetAttribute(attributeName, dataSet);
                            if (attr != null) {
                                if (attr.isMasked() != null &&
                                    attr.isMasked()) {
                                    reqUtil.encryptAttribute(attribute);
                                }
                                if (attribute.hasChild()) {
                                    List<RequestBeneficiaryEntityAttribute> childAttributes =
                                        attribute.getChildAttributes();
                                    // Every child name must resolve to a dataset attribute here,
                                    // because the result is dereferenced without a null check.
                                    for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                        String childAttributeName =
                                            childAttribute.getName();
                                        Attribute childAttr =
                                            getDataSetAttribute(childAttributeName,
                                                                dataSet);
                                        if (childAttr.isMasked() != null &&
                                            childAttr.isMasked()) {
                                            reqUtil.encryptAttribute(childAttribute);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }


            }
        }
        if (request.getTargetEntities() != null &&
            request.getTargetEntities().size() > 0) {
            List<RequestEntity> targetEntities =
                request.getTargetEntities();
            for (RequestEntity entity : targetEntities) {
                RequestDataSet dataSet = getRequestDataSet(entity);
                List<RequestEntityAttribute> attributes = entity.getEntityData();
                for (RequestEntityAttribute attribute : attributes) {
                    String attributeName = attribute.getName();
                    AttributeReference attrReference =
                        getAttributeReference(attributeName, dataSet);
                    if (attrReference != null) {
                        if (attrReference.isMasked() != null &&
                            attrReference.isMasked()) {
                        	// Only target-entity attributes with a reference check the
                        	// multi-valued flag. Beneficiary attributes, children and attributes
                        	// found through the dataset fallback always use single-value
                        	// encryption.
                        	if(attrReference.isMultiValued())
								reqUtil.encryptMultiValuedAttribute(attribute);
							else
								reqUtil.encryptAttribute(attribute);
                       }
                        if (attribute.hasChild()) {
                            List<RequestEntityAttribute> childAttributes =
                            		attribute.getChildAttributes();
                            for (RequestEntityAttribute childAttribute : childAttributes) {
                                String childAttributeName =
                                    childAttribute.getName();
                                AttributeReference childAttrReference =
                                    getAttributeReference(childAttributeName,
                                                          dataSet);
                                if (childAttrReference.isMasked() != null &&
                                    childAttrReference.isMasked()) {
                                    reqUtil.encryptAttribute(childAttribute);
                                }
                            }
                        }
                    } else {
                        Attribute attr =
                            getDataSetAttribute(attributeName, dataSet);
                        if (attr != null) {
                            if (attr.isMasked() != null &&
                                attr.isMasked()) {
                                reqUtil.encryptAttribute(attribute);
                            }
                            if (attribute.hasChild()) {
                                List<RequestEntityAttribute> childAttributes =
                                	 attribute.getChildAttributes();
                                for (RequestEntityAttribute childAttribute : childAttributes) {
                                    String childAttributeName =
                                        childAttribute.getName();
                                    Attribute childAttr =
                                        getDataSetAttribute(childAttributeName,
                                                            dataSet);
                                    if (childAttr.isMasked() != null &&
                                        childAttr.isMasked()) {
                                        reqUtil.encryptAttribute(childAttribute);
                                    }
                                }
                            }
                        }
                    }

                }


            }
        }
    }

    /**
     * Decrypts in place. It goes by each attribute's own masked flag, not by the dataset, and
     * skips null values. The multi-valued and single-value choice must match encryptRequestData,
     * or values will not round-trip.
     */
    public void decryptRequestData(Request request) throws RequestServiceException {
        RequestUtil reqUtil = RequestUtil.getInstance();
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : entities) {                   
                    List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                    	// Null entries in the entity data are skipped.
                    	if(attribute!=null){
	                    	if (attribute.isMasked() && attribute.getValue()!=null) {	
	                            reqUtil.decryptAttribute(attribute);
	                        }
	                        if (attribute.hasChild()) {
	                            List<RequestBeneficiaryEntityAttribute> childAttributes =
	                                    attribute.getChildAttributes();
	                            for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
	                                if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
	                                    reqUtil.decryptAttribute(childAttribute);
	                                }
	                            }
	                        }
                    	}
                    	else if (attribute!=null){
    	                	if (attribute.isMasked() && attribute.getValue()!=null) {	
    	                        reqUtil.decryptAttribute(attribute);
    	                    }
    	                    if (attribute.hasChild()) {
    	                        List<RequestBeneficiaryEntityAttribute> childAttributes =
    	                                attribute.getChildAttributes();
    	                        for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
    	                            if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
    	                                reqUtil.decryptAttribute(childAttribute);
    	                            }
    	                        }
    	                    }
                    	}
                    }
                }
            }
        }
        if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
        	List<RequestEntity> targetEntities = request.getTargetEntities();
            for (RequestEntity entity : targetEntities) {
                List<RequestEntityAttribute> attributes = entity.getEntityData();
                for (RequestEntityAttribute attribute : attributes) {
                	if(attribute!=null){
	                    if (attribute.isMasked() && attribute.getValue()!=null) {
							// The multi-valued path is chosen by the attribute's own flag here,
							// while encryption chose it by the dataset reference. The two flags
							// must agree.
							if(attribute.isMultiValued())
								reqUtil.decryptMultiValuedAttribute(attribute);
							else
								reqUtil.decryptAttribute(attribute);
	                    }
	                    if (attribute.hasChild()) {
	                        List<RequestEntityAttribute> childAttributes =
	                               attribute.getChildAttributes();
	                        for (RequestEntityAttribute childAttribute : childAttributes) {
	                            if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
	                                reqUtil.decryptAttribute(childAttribute);
	                            }
	                        }
	                    }
                	}
                	else if (attribute!=null){
                		if (attribute.isMasked() && attribute.getValue()!=null) {  
                            reqUtil.decryptAttribute(attribute);
	                    }
	                    if (attribute.hasChild()) {
	                        List<RequestEntityAttribute> childAttributes =
	                               attribute.getChildAttributes();
	                        for (RequestEntityAttribute childAttribute : childAttributes) {
	                            if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
	                                reqUtil.decryptAttribute(childAttribute);
	                            }
	                        }
	                    }
                	}
                }

            }
        }
    }
	
    /**
     * Fills in default MLS values before persistence. Only attributes whose dataset reference is
     * marked MLS are handled, and there is no fallback to dataset attributes. The value must be a
     * String-typed attribute holding a Map.
     */
    private void copyDefaultMLSValues(Request request)
            throws RequestServiceException {
        RequestUtil.getInstance();
        if (request.getBeneficiaries() != null &&
            request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> entities =
                    beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : entities) {
                    RequestDataSet dataSet = getRequestDataSet(entity);
                    List<RequestBeneficiaryEntityAttribute> attributes =
                        entity.getEntityData();
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                        String attributeName = attribute.getName();
                        AttributeReference attrReference =
                            getAttributeReference(attributeName, dataSet);
                        if (attrReference != null) {
                            if (attrReference.isMls() != null &&
                                attrReference.isMls()) {
                                // Values that are not Maps, including values that are already
                                // plain strings, are left untouched.
                                if (attribute.getType().equals(
                                    RequestBeneficiaryEntityAttribute.TYPE.String) &&
                                    attribute.getValue() != null &&
                                    attribute.getValue() instanceof Map) {
                                    // The default is taken from the language map by RequestUtil.
                                    // The map itself is passed to setMlsMap as the same object the
                                    // value holds.
                                    String defaultValue =
                                        RequestUtil.getDefaultMLSValue((Map<String, String>) attribute.getValue());
                                    attribute.setDefaultMLSValue(defaultValue);
                                    attribute.setMlsMap((Map<String, String>) attribute.getValue());
                                }

                            }
                            // Children are only examined when the parent has an attribute
                            // reference.
                            if (attribute.hasChild()) {
                                List<RequestBeneficiaryEntityAttribute> childAttributes =
                                    attribute.getChildAttributes();
                                for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                    String childAttributeName =
                                        childAttribute.getName();
                                    AttributeReference childAttrReference =
                                        getAttributeReference(childAttributeName,
                                                              dataSet);
                                    // Unlike encryption, a child whose name has no reference is
                                    // skipped here instead of failing.
                                    if (childAttrReference != null &&
                                        childAttrReference.isMls() != null &&
                                        childAttrReference.isMls()) {
                                        if (childAttribute.getType().equals(
                                            RequestBeneficiaryEntityAttribute.TYPE.String) &&
                                            childAttribute.getValue() != null &&
                                            childAttribute.getValue() instanceof Map) {
                                            String defaultValue =
                                                RequestUtil.getDefaultMLSValue((Map<String, String>) childAttribute.getValue());
                                            childAttribute.setDefaultMLSValue(defaultValue);
                                            childAttribute.setMlsMap((Map<String, String>) childAttribute.getValue());
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

            }
        }
        if (request.getTargetEntities() != null &&
            request.getTargetEntities().size() > 0) {
            // Target entities follow the same MLS rules as beneficiary entities above, using
            // RequestEntityAttribute types.
            List<RequestEntity> targetEntities =
            		request.getTargetEntities();
            for (RequestEntity entity : targetEntities) {
                RequestDataSet dataSet = getRequestDataSet(entity);
                List<RequestEntityAttribute> attributes = entity.getEntityData();
                for (RequestEntityAttribute attribute : attributes) {
                    String attributeName = attribute.getName();
                    AttributeReference attrReference =
                        getAttributeReference(attributeName, dataSet);
                    if (attrReference != null) {
                        if (attrReference.isMls() != null &&
                            attrReference.isMls()) {
                            if (attribute.getType().equals(
                                RequestEntityAttribute.TYPE.String) &&
                                attribute.getValue() != null &&
                                attribute.getValue() instanceof Map) {
                                String defaultValue =
                                    RequestUtil.getDefaultMLSValue((Map<String, String>) attribute.getValue());
                                attribute.setDefaultMLSValue(defaultValue);
                                attribute.setMlsMap((Map<String, String>) attribute.getValue());
                            }

                        }
                        if (attribute.hasChild()) {
                            List<RequestEntityAttribute> childAttributes =
                                attribute.getChildAttributes();
                            for (RequestEntityAttribute childAttribute : childAttributes) {
                                String childAttributeName =
                                    childAttribute.getName();
                                AttributeReference childAttrReference =
                                    getAttributeReference(childAttributeName,
                                                          dataSet);
                                if (childAttrReference != null &&
                                    childAttrReference.isMls() != null &&
                                    childAttrReference.isMls()) {
                                    if (childAttribute.getType().equals(
                                        RequestEntityAttribute.TYPE.String) &&
                                        childAttribute.getValue() != null &&
                                        childAttribute.getValue() instanceof Map) {
                                        String defaultValue =
                                            RequestUtil.getDefaultMLSValue((Map<String, String>) childAttribute.getValue());
                                        childAttribute.setDefaultMLSValue(defaultValue);
                                        childAttribute.setMlsMap((Map<String, String>) childAttribute.getValue());
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

	/**
	 * For each attribute of every beneficiary entity and request target entity whose data set
	 * reference is marked MLS, replaces the value with its MLS map.
	 */
	private void restoreMLSValues(Request request) throws RequestServiceException{
		RequestUtil.getInstance();
		if(request.getBeneficiaries()!=null && request.getBeneficiaries().size()>0){
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			for(Beneficiary beneficiary:beneficiaries){
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				for(RequestBeneficiaryEntity entity:entities){
					RequestDataSet dataSet = getRequestDataSet(entity);
					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for(RequestBeneficiaryEntityAttribute attribute:attributes){
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if(attrReference !=null){
							// isMls() is a Boolean that may be null, and null counts as not MLS.
							// Only String attributes with a non-null MLS map take the map as their
							// value; all others keep theirs.
							if(attrReference.isMls()!=null && attrReference.isMls()){
								if(attribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String) && attribute.getMlsMap()!=null)
								{
									attribute.setValue((HashMap)attribute.getMlsMap());
								}
							}
							// Children are looked up in the parent's data set. They are skipped
							// along with the parent when the parent has no attribute reference.
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
								for(RequestBeneficiaryEntityAttribute childAttribute:childAttributes){
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName, dataSet);
									if(childAttrReference!=null && childAttrReference.isMls()!=null && childAttrReference.isMls()){
										if(childAttribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String) && childAttribute.getMlsMap()!=null){
											childAttribute.setValue((HashMap)childAttribute.getMlsMap());
										}
									}
								}	
							}							
						}
					}
				}
			}
		}

		if(request.getTargetEntities()!=null && request.getTargetEntities().size()>0){
			List<RequestEntity> targetEntities = request.getTargetEntities();
			for(RequestEntity entity: targetEntities){
				RequestDataSet dataSet = getRequestDataSet(entity);
				List<RequestEntityAttribute> attributes = entity.getEntityData();
				for(RequestEntityAttribute attribute:attributes){
					String attributeName = attribute.getName();
					AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
					if(attrReference !=null){
						if(attrReference.isMls()!=null && attrReference.isMls()){
							if(attribute.getType().equals(RequestEntityAttribute.TYPE.String) && attribute.getMlsMap()!=null)
							{
								attribute.setValue((HashMap)attribute.getMlsMap());
							}
						}
						if(attribute.hasChild()){
							List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
							for(RequestEntityAttribute childAttribute:childAttributes){
								String childAttributeName = childAttribute.getName();
								AttributeReference childAttrReference = getAttributeReference(childAttributeName, dataSet);
								if(childAttrReference!=null && childAttrReference.isMls()!=null && childAttrReference.isMls()){
									if(childAttribute.getType().equals(RequestEntityAttribute.TYPE.String) && childAttribute.getMlsMap()!=null){
										childAttribute.setValue((HashMap)childAttribute.getMlsMap());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void updateRequestHistoryBeneficiariesAndEntities(Request request) throws RequestServiceException{
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		RequestHistoryType reqH = new RequestHistoryType();
		RequestRepository requestRepository = RequestRepository.getInstance();
		List<String> benList=new ArrayList<String>();
		
		if(beneficiaries!=null && beneficiaries.size()>0){
			for(Beneficiary beneficiary:beneficiaries){
				BeneficiaryChange benChange = new BeneficiaryChange();
				benChange.setChangeType("Add");
				benChange.setBenficiaryKey(beneficiary.getBeneficiaryKey());
				reqH.getBeneficiaryChange().add(benChange);	
				benList.add(beneficiary.getBeneficiaryKey());
			}
			if(benList!=null && benList.size()>0){
				if(request.getRequestID()!=null){
					RequestLogger.LOGGER.log(Level.INFO,"Request ID : "+request.getRequestID() + " , Beneficiary Keys :"+benList.toString());
				}
				
			}
			// History is stored only when there is at least one beneficiary.
			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH, RequestHistory.BENEFICIARY_ADDITION_TYPE);
		}		
		if(request.getRequesterKey()!= null && request.getRequestID()!=null){
			RequestLogger.LOGGER.log(Level.INFO,"Request ID : "+request.getRequestID()+ " , Requestor Key :"+request.getRequesterKey());
		}


		List<RequestEntity> entities = request.getTargetEntities();
		// A fresh history object keeps the beneficiary changes out of the entity record. The two
		// are stored as separate history entries of different types.
		reqH = new RequestHistoryType();	
		if(entities!=null && entities.size()>0){
			for(RequestEntity entity:entities){
				EntityChange entityHist = new EntityChange();
				entityHist.setChangeType("Add");
				entityHist.setEntityName(entity.getEntityType());
				List<RequestEntityAttribute> attributes = entity.getEntityData();
				if(attributes!=null && attributes.size()>0){
					EntityModified entityHistData = new EntityModified();
					for(RequestEntityAttribute attribute:attributes){
						oracle.iam.request.history.jaxb.Attribute histAttr = new oracle.iam.request.history.jaxb.Attribute();
						histAttr.setName(attribute.getName());

						// Clob values are held as char arrays and are turned into a String for the
						// history; other values use toString().
						if(attribute.getTypeHolder().equalsIgnoreCase("Clob")){
							
							if(attribute.getValue()!=null){
								histAttr.setNewValue(new String((char[])attribute.getValue()));
							}		
							else{
								histAttr.setNewValue(null);
							}
						}
						else{
							histAttr.setNewValue(attribute.getValue()==null?null:attribute.getValue().toString());
						}
						entityHistData.getAttribute().add(histAttr);
					}
					// Entities without attributes still get a change entry, with no modified data.
					entityHist.setEntityModified(entityHistData);
				}
				reqH.getEntityChange().add(entityHist);
			}
			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH, RequestHistory.ENTITY_ADDITION_TYPE);
		}	
	}

	private Orchestration getOrchestrationFromPlugin(Request request, RequestModel model)throws RequestServiceException{
		Orchestration orchestration = null;
		// Returns null when the model defines no orchestration. Any failure, including one from
		// the plugin lookup, is rethrown as IAM-2050208 with the cause attached.
		if(model.getOrchestration()!=null){
			try{
				RequestOrchestration orchPlugin = getOrchestrationPlugin(request, model);
				orchestration = orchPlugin.createOrchestration(request);
			} catch(Exception e){
				Serializable[] params = new Serializable[]{model.getName(), String.valueOf(request.getRequestKey())};
				RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050208",params),e);
				RequestServiceException requestServiceException = new RequestServiceException("IAM-2050208",LRB.DEFAULT.getString("IAM-2050208",params),params,e);
				throw requestServiceException;
			}
		}
		return orchestration;
	}

	private RequestOrchestration getOrchestrationPlugin(Request request, RequestModel model)throws RequestServiceException{
		RequestOrchestration orchPlugin = null;
		if(model.getOrchestration()!=null){
			try{
				PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry(); 
				orchPlugin = (RequestOrchestration) pluginRegistry.getPluginInstance(RequestOrchestration.class.getName(),model.getOrchestration().getPluginClassName());
				if(orchPlugin==null){
					Serializable[] params = new Serializable[]{String.valueOf(request.getRequestKey())};
					RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050210",params);
					// This exception is raised inside the try, so the catch below replaces it with
					// IAM-2050208, built from the model name and request key. Callers never
					// receive IAM-2050210 from this method.
					throw new RequestServiceException("IAM-2050210",LRB.DEFAULT.getString("IAM-2050210",params),params);
				}
			} catch(Exception e){
				Serializable[] params = new Serializable[]{model.getName(), String.valueOf(request.getRequestKey())};
				RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050208",params),e);
				throw new RequestServiceException("IAM-2050208",LRB.DEFAULT.getString("IAM-2050208",params),params);
			}
		}
		return orchPlugin;
	}

	private Orchestration prepareDefaultOrchestration(Request request, RequestModel model, boolean isBulk)throws RequestServiceException{
		OrchestrationTarget target = null;
		Orchestration orchestration = null;
		if(model.isCreateRequest())
		{
			target = new EntityOrchestration(model.getEntityType());

		} else {
			String targetEntityKey = null;
			// Non-create requests take the key from the first target entity, or else from the
			// first entity of the first beneficiary. Create requests target the entity type
			// without a key.
			if(request.getTargetEntities()!=null && request.getTargetEntities().size()>0){
				targetEntityKey = String.valueOf(request.getTargetEntities().get(0).getEntityKey());
			} else{
				if(request.getBeneficiaries()!=null && request.getBeneficiaries().size()>0 && 
						request.getBeneficiaries().get(0).getTargetEntities()!=null &&
						request.getBeneficiaries().get(0).getTargetEntities().size()>0){
					targetEntityKey = String.valueOf(request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityKey());
				}
			}
			target = new EntityOrchestration(model.getEntityType(),targetEntityKey);

		}
		// a create request creates the entity (a self-registration too: its user is created by the handlers of CREATE)
		orchestration = new Orchestration(model.isCreateRequest() ? "CREATE" : model.getOperation(),false,target);
		HashMap<String,Serializable> orchParams= prepareRequestOrchestrationParameters(request, model);
		// An empty parameter map is not set on the orchestration.
		if(orchParams!=null && orchParams.size()>0){
			orchestration.setParameter(orchParams);
		}
		return orchestration;
	}


	private Orchestration prepareDefaultBulkRequestOrchestration(Request request)
	{
		OrchestrationTarget target = null;
		Orchestration orchestration = null;
		// Bulk requests always use a CREATE orchestration on "BulkRequest".
		target = new EntityOrchestration("BulkRequest");
		orchestration = new Orchestration("CREATE", false, target);
		List<String> targetUserIds = new ArrayList();
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		// User ids come first from beneficiaries of type "User", then from user target entities
		// that have a key. Duplicates are kept, and the array is empty when nothing matches.
		if ((beneficiaries != null) && (beneficiaries.size() > 0)) {
			for (Beneficiary beneficiary : beneficiaries) {
				if ("User".equals(beneficiary.getBeneficiaryType())) {
					targetUserIds.add(beneficiary.getBeneficiaryKey());
				}
			}
		}
		List<RequestEntity> entities = request.getTargetEntities();
		if ((entities != null) && (entities.size() > 0)) {
			for (RequestEntity entity : entities) {
				if ((OIMType.User.equals(entity.getRequestEntityType())) && (null != entity.getEntityKey())) {
					targetUserIds.add(entity.getEntityKey());
				}
			}
		}
		orchestration.setTargetUserIds(targetUserIds.toArray(new String[targetUserIds.size()]));
		return orchestration;
	}

	public HashMap<String, Serializable> prepareRequestOrchestrationParameters(Request request, RequestModel model)throws RequestServiceException{
		HashMap<String,Serializable> orchParams = new HashMap<String,Serializable>();

		// Only the first target entity is read, or failing that the first entity of the first
		// beneficiary. Further entities and beneficiaries add no parameters, and with neither the
		// map comes back empty.
		if(request.getTargetEntities()!=null && request.getTargetEntities().size()>0){
			RequestEntity reqEntity = request.getTargetEntities().get(0);
			RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
			List<RequestEntityAttribute> attributes = reqEntity.getEntityData();
			List<String> childAttrNames = new ArrayList<String>();
			for(RequestEntityAttribute attribute:attributes){
				AttributeReference attrRef = getAttributeReference(attribute.getName(),requestDataSet);
				// Attributes with children are only collected here, by name and without
				// duplicates. They are turned into child table records in the second pass.
				if(attribute.hasChild()){
					if(!childAttrNames.contains(attribute.getName())){
						childAttrNames.add(attribute.getName());
					}
				} else{
					if(attrRef!=null){
						// Multi-valued values are copied into an ArrayList because the map's
						// values must be Serializable.
						if(attrRef.isMultiValued() && attribute.getValues()!=null){
							ArrayList<Serializable> values = new ArrayList<Serializable>();
							values.addAll(attribute.getValues());
							// Map keys are the data set's attribute reference, not the request
							// attribute name. Two attributes with the same reference overwrite
							// each other, and the last one wins.
							orchParams.put(attrRef.getAttrRef(),values);
						} else{
							orchParams.put(attrRef.getAttrRef(),attribute.getValue());
						}
					}
				}
			}
			if(childAttrNames.size()>0){
				for(String childAttrName: childAttrNames){
					ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
					AttributeReference attrRef = null;
					for(RequestEntityAttribute attribute:attributes){
						if(attribute.getName().equals(childAttrName)){
							attrRef = getAttributeReference(attribute.getName(),requestDataSet);
							if(attrRef!=null){
								ChildTableRecord childTableRecord = new ChildTableRecord();
								if(attribute.getAction()!=null){
									// The action is mapped by constant name. valueOf throws
									// IllegalArgumentException if ChildTableRecord.ACTION has no
									// constant of that name.
									childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction().toString()));
								}
								childTableRecord.setRowKey(attribute.getRowKey());
								HashMap<String,Object> childData = new HashMap<String,Object>();
								List<RequestEntityAttribute> childAttrs = attribute.getChildAttributes();
								for(RequestEntityAttribute childAttr:childAttrs){
									AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),requestDataSet);
									if(childAttrRef!=null){
										childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
									}
								}
								childTableRecord.setChildData(childData);
								childTableRecords.add(childTableRecord);
							}
						}
					}
					// One list holds a record for every attribute sharing this name; for example,
					// three rows of one child table give a list of three records. If the name has
					// no attribute reference, nothing is stored for it.
					if(attrRef!=null){
						orchParams.put(attrRef.getAttrRef(), childTableRecords);
					}
				}
			}
		}
		else if(request.getBeneficiaries()!=null && request.getBeneficiaries().size()>0 &&
				request.getBeneficiaries().get(0).getTargetEntities()!=null &&
				request.getBeneficiaries().get(0).getTargetEntities().size()>0){
			RequestBeneficiaryEntity reqEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
			RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
			// Beneficiary requests also carry the beneficiary key, its type and the entity sub
			// type under these fixed keys.
			orchParams.put("$BeneficiaryKey$",request.getBeneficiaries().get(0).getBeneficiaryKey());
			orchParams.put("$BeneficiaryType$", request.getBeneficiaries().get(0).getBeneficiaryType());
			orchParams.put("$ResourceName$",request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntitySubType());
			List<RequestBeneficiaryEntityAttribute> attributes = reqEntity.getEntityData();
			List<String> childAttrNames = new ArrayList<String>();
			for(RequestBeneficiaryEntityAttribute attribute:attributes){
				AttributeReference attrRef = getAttributeReference(attribute.getName(),requestDataSet);
				if(attribute.hasChild()){
					if(!childAttrNames.contains(attribute.getName())){
						childAttrNames.add(attribute.getName());
					}
				} else{
					if(attrRef!=null){
						// Unlike the target entity branch, multi-valued attributes are not
						// expanded here; only the single value is stored.
						orchParams.put(attrRef.getAttrRef(),attribute.getValue());
					}
				}
			}

			if(childAttrNames.size()>0){
				for(String childAttrName: childAttrNames){
					ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
					AttributeReference attrRef = null;
					for(RequestBeneficiaryEntityAttribute attribute:attributes){
						if(attribute.getName().equals(childAttrName)){
							attrRef = getAttributeReference(attribute.getName(),requestDataSet);
							if(attrRef!=null){
								ChildTableRecord childTableRecord = new ChildTableRecord();
								if(attribute.getAction()!=null){
									childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction().toString()));
								}
								childTableRecord.setRowKey(attribute.getRowKey());
								HashMap<String,Object> childData = new HashMap<String,Object>();
								List<RequestBeneficiaryEntityAttribute> childAttrs = attribute.getChildAttributes();
								for(RequestBeneficiaryEntityAttribute childAttr:childAttrs){
									AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),requestDataSet);
									if(childAttrRef!=null){
										childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
									}
								}
								childTableRecord.setChildData(childData);
								childTableRecords.add(childTableRecord);
							}
						}
					}
					if(attrRef!=null){
						orchParams.put(attrRef.getAttrRef(), childTableRecords);
					}
				}
			}
		}
		return orchParams;
	}

	private void updateOrchestrationParameters(Request request,HashMap<String,Serializable> orchParams,
			List<RequestBeneficiaryEntity> beneficiaryEntities) throws RequestServiceException
			{
		// The entity swap applies only when an application instance entity is present and there is
		// exactly one beneficiary. With zero or several beneficiaries the request is passed on
		// unchanged.
		if (isEntityTypeAppInstance(request) && (request.getBeneficiaries() != null) && (request.getBeneficiaries().size()==1)) {
			// Temporarily use the given entities for the single beneficiary, then restore the original ones
			List<RequestBeneficiaryEntity> origBeneficiaryEntities = request.getBeneficiaries()
					.get(0).getTargetEntities();
			request.getBeneficiaries().get(0).setTargetEntities(beneficiaryEntities);
			updateOrchestrationParameters(request, orchParams);
			request.getBeneficiaries().get(0).setTargetEntities(origBeneficiaryEntities);
		} else {
			updateOrchestrationParameters(request, orchParams);
		}
			}

	/**
	 * This method updates request orchestration parameters, through the orchestration plugin of the request model
	 * if one is configured, otherwise through the default handling.
	 * @param request Request object with all the details provided by requestor.
	 * @param orchParams Current map of orchestration parameters.
	 * @throws RequestServiceException
	 */
	public void updateOrchestrationParameters(Request request,HashMap<String,Serializable> orchParams) throws RequestServiceException{
		RequestModel model = getRequestModel(request.getRequestModelName());
		boolean isBulk = false;
		// isParent() is compared as a string, so only exactly "true" marks the request as bulk.
		// The flag reaches only the default path, never a plugin.
		if(request.isParent().equals("true")){
			isBulk = true;
		}
		String orchstrationClass = null;
		oracle.iam.request.model.vo.Orchestration modelOrchestration = model.getOrchestration();
		if(modelOrchestration !=null){
			orchstrationClass = modelOrchestration.getPluginClassName();
		}
		RequestOrchestration orchPlugin = null;
		// getOrchestrationPlugin either returns a plugin or throws, so the default handling below
		// runs only when the model names no plugin class.
		if(orchstrationClass != null)
			orchPlugin = getOrchestrationPlugin(request, model) ;
		if(orchPlugin!=null){
			orchPlugin.updateOrchestrationParameters(request, orchParams);
		} else{
			updateRequestOrchestrationParameters(request, model, isBulk, orchParams);
		}

	}
	
	
	/**
	 * This method checks if any target entity of the beneficiaries is of type application instance.
	 */
	public boolean isEntityTypeAppInstance(Request request){
		if(null != request && null != request.getBeneficiaries() && request.getBeneficiaries().size()>0){
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		for (int i = 0; i < beneficiaries.size(); i++) {
			Beneficiary beneficiary = beneficiaries.get(i);
			List<RequestBeneficiaryEntity> bTargetEntities = beneficiary.getTargetEntities();
			if(null != bTargetEntities && bTargetEntities.size() > 0){
				for(int j =0; j<bTargetEntities.size(); j++){
					RequestBeneficiaryEntity bTargetEntity = bTargetEntities.get(j);
					// Returns on the first matching entity. A null request, null lists and null
					// entities all give false.
					if(null != bTargetEntity && null != bTargetEntity.getRequestEntityType() && "ApplicationInstance".equals(bTargetEntity.getRequestEntityType().getValue())){
						return true;
					}				
				}
			}
		}
		}
		return false;
	}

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
	return RequestTemplateManager.getInstance().getTemplateNames(isSelf);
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

	/*
	 * filter request beneficiaries if the login user don't have permission to
	 * view beneficiary details
	 */
	private void filterBeneficiaries(String loginUserKey, Request reqObj) {

		List<Beneficiary> benUserList = reqObj.getBeneficiaries();
		List<RequestEntity> tarEntities = reqObj.getTargetEntities();
		AuthorizationService authzService = Platform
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
				AuthorizationService authzService = Platform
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

    /**
     * This method checks whether the current logged in user is the Approver for the specified request
     *
     * @param reqID request ID of request to be checked
     * @param onlyPendingTask flag to decide whether to check the current assignees
     *
     * @return true if user is an approver, false otherwise
     *
     * @throws RequestServiceException
     */
    public boolean hasApproverPermission(String reqID, boolean onlyPendingTask) throws RequestServiceException {
        WorkflowService wkflwsrvc = Platform.getService(WorkflowService.class);
        try {
            // onlyPendingTask is passed straight to the workflow service. Any workflow failure is
            // wrapped in a RequestServiceException coded IAM-2050073.
            return wkflwsrvc.isApprovalTaskAssigned(reqID, onlyPendingTask);
        } catch (IAMWorkflowException e) {
            Serializable[] params = new Serializable[]{reqID, e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050073", params), e);
            // The parameters are rebuilt so the thrown exception carries the localized message,
            // while the log entry keeps the plain one.
            params = new Serializable[]{reqID, e.getLocalizedMessage()};
            RequestServiceException requestServiceException = new RequestServiceException("IAM-2050073",
                    LRB.DEFAULT.getString("IAM-2050073", params), params, e);
            throw requestServiceException;
        }
    }

    /**
     * This method gets the child requests for parent request specified by reqID
     *
     * @param reqId parent request's ID whose child requests are to be retrieved
     *
     * @return List of child requests
     *
     * @throws RequestServiceException exception
     * @throws NoRequestPermissionException exception
     */
    public List<Request> getChildRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request reqObj = requestRepository.getRequestCloneWithTxn(reqId);
        // The permission lookup runs before the null check, so it receives reqObj even when no
        // request was found for the ID.
        String permissionType = loginUserPermissionsOnRequest(reqObj);
        if (permissionType != null) {
            if (reqObj != null) {
                populateRequestDetails(reqObj);
                // This narrows the child list held by reqObj for the logged-in user, using the
                // permission type just found. The list returned below is that narrowed list.
                RequestUtil.filterChildRequestByLoggedInUser(reqObj, permissionType, (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                List<Request> childRequests = reqObj.getChildRequests();
                for (Request childRequest : childRequests) {
                    childRequest.getParentRequest();
                    List<Beneficiary> childBeneficiaries = childRequest.getBeneficiaries();
                    if (childBeneficiaries != null) {
                        for (Beneficiary childBen : childBeneficiaries) {
                            // Each child beneficiary's attributes are replaced by the user-details
                            // map, which is empty when the lookup failed.
                            childBen.setAttributes(getUserDetails(childBen.getBeneficiaryKey()));
                        }
                    }
                }
                return childRequests;
            } else {
                Serializable[] params = new Serializable[]{reqId};
                RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050072", params);
                throw new RequestServiceException("IAM-2050072", LRB.DEFAULT.getString("IAM-2050072", params), params);
            }
        } else {
            String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
            String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
            Serializable[] params = new Serializable[]{displayName, reqId};
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params); //log warning
            throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params), params); //throw exception
        }
    }

    /**
     * This method retrieves the requests that depend on the specified request
     *
     * @param reqId the request ID whose dependent requests are to be
     * retrieved
     *
     * @return a List of dependent requests
     *
     * @throws RequestServiceException
     * @throws NoRequestPermissionException exception
     */

    public List<Request> getDependentRequests(String reqId) throws RequestServiceException, NoRequestPermissionException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request reqObj = requestRepository.getRequestCloneWithTxn(reqId);
        String permissionType = loginUserPermissionsOnRequest(reqObj);
        if (permissionType != null) {
            if (reqObj != null) {
                // reqObj serves only for the permission and existence checks. The dependents are
                // read from the repository by ID.
                return requestRepository.getDependentRequests(reqId);
            } else {
                Serializable[] params = new Serializable[]{reqId};
                RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050072", params);
                throw new RequestServiceException("IAM-2050072", LRB.DEFAULT.getString("IAM-2050072", params), params);
            }
        } else {
            String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
            String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
            Serializable[] params = new Serializable[]{displayName, reqId};
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050075", params); //log warning
            throw new NoRequestPermissionException("IAM-2050075", LRB.DEFAULT.getString("IAM-2050075", params), params); //throw exception
        }
    }

    /**
     * This method retrieves user attributes
     *
     * @param userKey user key of the user whose details are to be retrieved
     * @return the details in a hash map
     */

    private HashMap<String, Object> getUserDetails(String userKey) {
        HashMap<String, Object> details = new HashMap<String, Object>();
        try {
            Set<String> returnAttrs = new HashSet<String>();
            returnAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.LASTNAME.getId());
            returnAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            // This attribute is requested by its literal name, not through a UserManagerConstants
            // ID.
            returnAttrs.add("Organization Name");
            UserManagerInternal userManagerInternal = Platform.getService(UserManagerInternal.class);
            User userVO = userManagerInternal.getDetails(userKey, returnAttrs, false);
            details.putAll(userVO.getAttributes());
            // The display name can come back as a map of variants. Only its "base" entry is kept,
            // so {"base": "X", ...} becomes "X".
            if (details.get(UserManagerConstants.AttributeName.DISPLAYNAME.getId()) instanceof Map) {
                details.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(), ((Map) details.get(UserManagerConstants.AttributeName.DISPLAYNAME.getId())).get("base"));
            }
        } catch (Exception e) {
            /*
             * This catch block prevents ANY exception type to cause trouble.
            */
        }
        return details;
    }

    /**
     * This method retrieves the catalog item of the given entity, if there is one
     */
    private HashMap<String, Object> getCatalogDetails(OIMType entityType, String entityKey, Long id,
            OperationContext opContext) {


        // The map is empty when there is no catalog item or the lookup fails. Otherwise it holds
        // exactly one entry, under "catalog".
        HashMap<String, Object> catalogDetails = new HashMap<String, Object>();
        try {
            CatalogService catalog = Platform.getService(CatalogService.class);
            Catalog c = catalog.getCatalogItemDetails(null, entityKey, entityType, opContext);
            if (c != null) {
                catalogDetails.put("catalog", c);
            }
        } catch (Exception e) {
            /*
             * This catch block prevents ANY exception type to cause trouble.
            */
        }

        return catalogDetails;
    }
    /**
     * This method populates the requester and beneficiary user details and loads
     * the entity data of the request
     *
     * @param reqObj request object whose details are to be retrieved
     */

    private void populateRequestDetails(Request reqObj) {
        ((BasicRequest) reqObj).setAttributes(getUserDetails(reqObj.getRequesterKey()));
        List<ApprovalData> approvalDataList = reqObj.getApprovalData();
        reqObj.getApprovalData().size();
        if (approvalDataList != null) {
            for (ApprovalData data : approvalDataList) {
            }
        }
        // Each beneficiary's attributes are replaced with user details. The walk then visits every
        // target entity and attribute, including one level of child attributes. The bare getter
        // calls keep no result and are made only for their access.
        List<Beneficiary> beneficiaries = reqObj.getBeneficiaries();
        if (beneficiaries != null) {
            for (Beneficiary beneficiary : beneficiaries) {
                beneficiary.getRequest();
                beneficiary.setAttributes(getUserDetails(beneficiary.getBeneficiaryKey()));
                List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                if (entities != null) {
                    for (RequestBeneficiaryEntity entity : entities) {
                        List<RequestBeneficiaryEntityAttribute> attrs = entity.getEntityData();
                        if (attrs != null) {
                            for (RequestBeneficiaryEntityAttribute attr : attrs) {
                                if (attr.hasChild()) {
                                    List<RequestBeneficiaryEntityAttribute> childAttrs = attr.getChildAttributes();
                                    for (RequestBeneficiaryEntityAttribute childAttr : childAttrs) {
                                        childAttr.getEntity();
                                        childAttr.getParentAttribute();
                                    }
                                }
                                attr.getParentAttribute();
                                attr.getEntity();
                            }
                        }
                    }
                }
            }
        }
        reqObj.getChildRequests();
        List<RequestEntity> entities = reqObj.getTargetEntities();
        if (entities != null) {
            for (RequestEntity entity : entities) {
                entity.getRequest();
                List<RequestEntityAttribute> attrs = entity.getEntityData();
                if (attrs != null) {
                    for (RequestEntityAttribute attr : attrs) {
                        if (attr.hasChild()) {
                            List<RequestEntityAttribute> childAttrs = attr.getChildAttributes();
                            for (RequestEntityAttribute childAttr : childAttrs) {
                                childAttr.getEntity();
                                childAttr.getParentAttribute();
                            }
                        }
                        attr.getParentAttribute();
                        attr.getEntity();
                        // Values are read only for multi-valued attributes.
                        if (attr.isMultiValued()) {
                            attr.getValues();
                        }
                    }
                }
            }
        }
    }

    /**
     * This method retrieves request status summary of a specified request
     *
     * @param reqId request ID of the request whose status summary has to be
     * retrieved
     *
     * @return request status summary of the request in the form of an array
     *
     * @throws RequestServiceException
     */

    public RequestStatusSummary[] getRequestStatusSummary(String reqId) throws RequestServiceException {
        Session session = Platform.getToplinkSession();
        ExpressionBuilder request = new ExpressionBuilder();
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request req = requestRepository.getRequest(reqId);

        // The history is matched on the internal request key, not the request ID string, and only
        // status-type modifications are selected.
        Expression where = request.get("requestKey").equal(req.getRequestKey());
        Expression newExpr = new ExpressionBuilder().get("modificationType").equal(RequestHistory.STATUS_MODIFICATION_TYPE);
        where = where.and(newExpr);

        ReadAllQuery requestsHistQuery = new ReadAllQuery(RequestHistory.class);
        requestsHistQuery.setSelectionCriteria(where);
        // The newest change comes first, so the returned array runs from latest to earliest.
        requestsHistQuery.addDescendingOrdering("modifiedOn");

        List<RequestHistory> reqHistList = (List) session.executeQuery(requestsHistQuery);

        List<RequestStatusSummary> statusSummary = new ArrayList();
        for (RequestHistory reqH : reqHistList) {
            RequestHistoryType histVo = reqH.getModificationsVo();
            // History rows without a status change are dropped, so the array can be shorter than
            // the rows read. It is empty, never null, when none qualify.
            if (histVo.getStatusChange() != null) {
                StatusChange statusChnage = histVo.getStatusChange();
                RequestStatusSummary summary = new RequestStatusSummary();
                summary.setStatus(statusChnage.getNewStatus());
                // Every summary gets the same submitted-on value, the request's creation date.
                // Only modified-on, status and stage differ per row.
                summary.setSubmittedOn(req.getCreationDate());
                summary.setModifiedOn(reqH.getModifiedOn());
                summary.setStage(statusChnage.getNewStage());
                statusSummary.add(summary);
            }
        }
        return statusSummary.toArray(new RequestStatusSummary[statusSummary.size()]);
    }

    /**
     * This method retrieves the target entities for the specified request
     *
     * @param reqID request ID of the request whose target entities are to be
     * retrieved
     *
     * @return List of request entities that are associated with request
     *
     * @throws RequestServiceException
     */

    public List<RequestEntity> getRequestEntities(String reqID) throws RequestServiceException {
        Session session = Platform.getToplinkSession();
        ExpressionBuilder request = new ExpressionBuilder();
        Expression where = request.get("reqID").equal(reqID);
        Request reqObj = (Request) session.readObject(BasicRequest.class, where);
        // Request data is decrypted before the target entities are handed out.
        decryptRequestData(reqObj);
        List<RequestEntity> entities = reqObj.getTargetEntities();
        for (int i = 0; i < entities.size(); i++) {
            RequestEntity ent = entities.get(i);
            List<RequestEntityAttribute> entAttr = ent.getEntityData();
            for (int j = 0; j < entAttr.size(); j++) {
                RequestEntityAttribute attribute = entAttr.get(j);
            }
        }
        return entities;
    }

    /**
     * Parses request history XML into its JAXB value object
     */
    private RequestHistoryType getHistoryVo(String histXML) throws RequestServiceException {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance("oracle.iam.request.history.jaxb");
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // DTDs and external entities are not resolved
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new StringReader(histXML));
            // Unmarshalling against a declared type binds the root element to RequestHistoryType
            // whatever its element name is.
            JAXBElement jxbEleme = unmarshaller.unmarshal(xmlStreamReader,
                    RequestHistoryType.class);
            RequestHistoryType history = (RequestHistoryType) jxbEleme.getValue();
            return history;
        } catch (JAXBException | XMLStreamException e) {
            // The thrown exception carries the localized message, while the log line above uses
            // getMessage.
            Serializable[] params = new Serializable[]{
                e.getLocalizedMessage()
            };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050071", new Object[]{e.getMessage()}),
                    e);


            throw new RequestServiceException("IAM-2050071",
                    LRB.DEFAULT.getString("IAM-2050071", params),
                    params, e);
        }
    }

    /**
     * This method is used for withdrawing a request
     * If the request is a parent then the child requests
     * are withdrawn as well recursively
     *
     * @param reqId request ID of the request that has to be withdrawn
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */

    public void withdrawRequest(String reqId) throws RequestServiceException, AccessDeniedException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);
        Long requestCurrentStage = getRequestStagesMap().get("Request Withdrawn");

        // The withdrawn stage ID comes from the stage map. A request already at that stage returns
        // at once with no permission check and no exception. Repeated calls are therefore
        // harmless, and a request reached again through a child or dependent chain is not
        // processed twice.
        if (!requestCurrentStage.equals(request.getRequestStage())) {
            try {
                checkIfOperationIsAllowed("withdraw", request);

                if (request.isParent().equalsIgnoreCase("true")) {
                    List<Request> childRequests = null;
                    try {
                        // Children come from getChildRequests. That method runs the permission
                        // check again and passes the list through RequestUtil for the logged-in
                        // user, so only what that call returns is withdrawn.
                        childRequests = getChildRequests(reqId);
                    } catch (NoRequestPermissionException NRPE) {
                        RequestLogger.LOGGER.log(Level.SEVERE, NRPE.getMessage(), NRPE);
                        throw new AccessDeniedException(NRPE.getLocalizedMessage(), NRPE);
                    }
                    for (Request childRequest : childRequests) {
                        try {
                            // This recursion withdraws each child, with its own children and
                            // dependents. The first failure stops the loop and is reported under
                            // IAM-2050224 with the parent ID, child ID and child status. The
                            // original RequestServiceException is logged but not attached as the
                            // cause.
                            withdrawRequest(childRequest.getRequestID());
                        } catch (RequestServiceException RSE) {
                            String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                            String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                            Serializable[] params = new Serializable[]{loginUserDisplayName, "withdraw", reqId, childRequest.getRequestID(), childRequest.getRequestStatus()};
                            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                            throw new RequestServiceException("IAM-2050224", LRB.DEFAULT.getString("IAM-2050224", params), params);
                        }
                    }
                }
                // Order matters. Children go first, then dependents, then the running processes
                // are stopped. The stage and status are written last, so the request is only
                // marked withdrawn once everything below it went through. A failure part-way
                // leaves this request unmarked, but any children or dependents already withdrawn
                // stay withdrawn.
                withdrawDependentRequests(reqId);
                stopRequestProcesses(request, "withdraw");
                updateRequestStageAndStatus(request.getRequestKey(), "Request Withdrawn");

            } catch (AccessDeniedException ADE) {
                RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage(), ADE);
                throw ADE;
            } catch (RequestServiceException RSE) {
                RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
                throw RSE;
            }
        }

    }

    /**
     * This method withdraws all the requests that are dependent
     * on the specified request
     *
     *@param reqId request ID of the request whose
     * dependent requests are to be withdrawn
     *
     * @throws RequestServiceException
     */

    private void withdrawDependentRequests(String reqId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        List<Request> dependentRequests = requestRepository.getDependentRequests(reqId);
        // Each dependent goes through withdrawRequest. Dependents already at the withdrawn stage
        // therefore return without effect, and the rest take their own children and dependents
        // with them.
        if (dependentRequests.size() > 0) {
            for (Request dependentRequest : dependentRequests) {
                try {
                    withdrawRequest(dependentRequest.getRequestID());
                } catch (RequestServiceException RSE) {
                    String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                    String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                    Serializable[] params = new Serializable[]{loginUserDisplayName, "withdraw", reqId, dependentRequest.getRequestID(), dependentRequest.getRequestStatus()};
                    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                    throw new RequestServiceException("IAM-2050600", LRB.DEFAULT.getString("IAM-2050224", params), params);
                }
            }
        }
    }

    /**
     * This method is used for checking for withdrawing a request
     *
     * @param request request on whom operation has to be checked
     *
     * @return true if the request is withdrawable, false
     * otherwise.
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */

    public boolean canUserWithdrawRequest(Request request) throws RequestServiceException, AccessDeniedException {
        try {
            checkIfOperationIsAllowed("withdraw", request);
            return true;
        } catch (RequestServiceException RSE) {
            RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
            return false;
        }

    }

    /**
     * This method is used for closing a request
     * If the request is a parent then the child requests
     * are closed as well recursively
     *
     * @param reqId request ID of the request that has to be closed
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */

    public void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException {

        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequest(reqId);
        try {
            // Unlike withdrawRequest, there is no early return for a request that is already
            // closed. The allowed-operation check is the only gate.
            checkIfOperationIsAllowed("close", request);
            if (request.isParent().equalsIgnoreCase("true")) {
                List<Request> childRequests = null;
                try {
                    childRequests = getChildRequests(reqId);
                } catch (NoRequestPermissionException NRPE) {
                    RequestLogger.LOGGER.log(Level.SEVERE, NRPE.getMessage(), NRPE);
                    throw new AccessDeniedException(NRPE.getLocalizedMessage(), NRPE);
                }
                for (Request childRequest : childRequests) {
                    try {
                        closeRequest(childRequest.getRequestID());
                    } catch (RequestServiceException RSE) {
                        String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                        // The message parameters here carry the raw login user key, while the
                        // other close and withdraw messages carry the display name.
                        Serializable[] params =
                                new Serializable[] {loginUserKey, "close", request.getRequestID(), childRequest.getRequestID(),
                                                    childRequest.getRequestStatus()}; //parameters to be inserted into log and exception text
                        RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                        throw new RequestServiceException("IAM-2050224", LRB.DEFAULT.getString("IAM-2050224", params),
                                                          params);
                    }

                }
            }
            // As in withdrawRequest, the order is children, dependents, process stop, then the
            // status update. The FINE log entry is written only after the update succeeded.
            closeDependentRequests(reqId);
            stopRequestProcesses(request, "close");
            updateRequestStageAndStatus(request.getRequestKey(), "Request Closed");
            Serializable[] params = new Serializable[]{request.getRequestKey()};
            RequestLogger.LOGGER.log(Level.FINE, "IAM-2050147", params); //log event

        } catch (AccessDeniedException ADE) {
            RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage(), ADE);
            throw ADE;
        } catch (RequestServiceException RSE) {
            RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
            throw RSE;
        }
    }

    /**
     * This method closes all the requests that are dependent
     * on the specified request and not closed yet
     *
     * @param reqId request ID of the request whose
     * dependent requests are to be closed
     *
     * @throws RequestServiceException
     */
    private void closeDependentRequests(String reqId) throws RequestServiceException {
        RequestRepository requestRepository = RequestRepository.getInstance();
        List<Request> dependentRequests = requestRepository.getDependentRequests(reqId);
        if (dependentRequests.size() > 0) {
            for (Request dependentRequest : dependentRequests) {
                try {
                    // A dependent whose status is already "Request Closed" only produces a warning
                    // and is skipped, so closing never runs twice on it. Other dependents are
                    // closed recursively, along with their own children and dependents.
                    if ("Request Closed".equals(dependentRequest.getRequestStatus())) {
                        String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                        String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                        Serializable[] params =
                                new Serializable[] {loginUserDisplayName, "close", reqId, dependentRequest.getRequestID(), dependentRequest.getRequestStatus()};
                        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050600", params));
                    } else {
                        closeRequest(dependentRequest.getRequestID());
                    }
                } catch (RequestServiceException RSE) {
                    String loginUserKey = ((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
                    String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
                    Serializable[] params =
                        new Serializable[] {loginUserDisplayName, "close", reqId, dependentRequest.getRequestID(),
                                            dependentRequest.getRequestStatus()}; //parameters to be inserted into log and exception text
                    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
                    // Any failure closing a dependent stops the loop. It is rethrown under
                    // IAM-2050600 with the IAM-2050224 text and without the original exception as
                    // its cause.
                    throw new RequestServiceException("IAM-2050600",
                                                      LRB.DEFAULT.getString("IAM-2050224", params), params);
                }
            }
        }
    }

    /**
     * This method checks whether the logged in user can close a request
     *
     * @param request request on whom operation has to be checked
     *
     * @return true if the request is closeable, false otherwise
     *
     * @throws RequestServiceException
     * @throws AccessDeniedException
     */
    public boolean canUserCloseRequest(Request request) throws RequestServiceException, AccessDeniedException {
        try {
            checkIfOperationIsAllowed("close", request);
            return true;
        } catch (RequestServiceException RSE) {
            RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
            return false;
        }
    }

  /**
   * checkIfOperationIsAllowed
   * @param opName
   * @param request
   * @throws AccessDeniedException
   * @throws RequestServiceException
   */
  private void checkIfOperationIsAllowed(String opName, Request request)
      throws AccessDeniedException, RequestServiceException {
    String loginUserKey =
      (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

    // Any opName other than "close" (case ignored) is checked as a withdraw, so only the request's
    // own requester passes. Close needs the system administrator role instead.
    boolean hasPermissions = false;
    /* Allow RequestAdmins and chief Administrators to close requests, if opName is close */
    if (opName.equalsIgnoreCase("close")) {
      if (isUserRequestAdmin()) {
        hasPermissions = true;
      }
    } else {
    /* Allow only Requesters to withdraw requests, if opName is withdraw */
      if (loginUserKey.equals(request.getRequesterKey())) {
        hasPermissions = true;
      }
    }
    if (!hasPermissions) {
      String displayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
      Serializable[] params = new Serializable[] { displayName, request.getRequestID() };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050075", params));
      throw new AccessDeniedException("IAM-2050075",
                                      LRB.DEFAULT.getString("IAM-2050075", params),
                                      params);
    }
    /* Check if the Request stage allows it to be withdrawn/closed */
    String reqStatus = request.getRequestStatus();
    // The same stage test applies to both close and withdraw.
    if (!request.isRequestWithdrawAllowed(getRequestStages())) {
      String loginUserDisplayName = RequestUtil.getInstance().getUserDisplayName(loginUserKey);
      Serializable[] params =
        new Serializable[] { loginUserDisplayName, opName, request.getRequestID(), reqStatus };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050084", params));
      throw new RequestServiceException("IAM-2050084",
                                        LRB.DEFAULT.getString("IAM-2050084", params),
                                        params);
    } else {
      /*
         If the request being operated upon is a parent request, check the status of all its
         child requests before allowing the operation. If opName is close, perform close
         operation, if opName is withdraw perform withdraw operation
       */
      if (request.isParent().equalsIgnoreCase("true")) {
        List<Request> childRequests = null;
        try {
          childRequests = getChildRequests(request.getRequestID());
        } catch (NoRequestPermissionException NRPE) {
          RequestLogger.LOGGER.log(Level.SEVERE, NRPE.getMessage(), NRPE);
          // A permission failure while reading the child requests surfaces as
          // AccessDeniedException, keeping the message and the cause.
          throw new AccessDeniedException(NRPE.getLocalizedMessage(), NRPE);
        }
        // Iterate through each child request and perform withdraw/close
        for (Request childRequest : childRequests) {
          /*
             Skip processing a child requests that are either closed or withdrawn already.
           */
          if ((opName.equalsIgnoreCase("close") &&
               childRequest.getRequestStatus().equals("Request Closed")) ||
              (opName.equalsIgnoreCase("withdraw") &&
               childRequest.getRequestStatus().equals("Request Withdrawn"))) {
            continue;
          }
          // Each remaining child goes through the same permission and stage checks, recursing
          // again if it is itself a parent. The first RequestServiceException aborts the whole
          // check, re-raised as IAM-2050224 naming that child. This method only checks and stops
          // nothing.
          try {
            if (opName.equalsIgnoreCase("close")) {
              checkIfOperationIsAllowed("close", childRequest);
            } else {
              checkIfOperationIsAllowed("withdraw", childRequest);
            }
          } catch (RequestServiceException RSE) {
            String loginUserDisplayName =
              RequestUtil.getInstance().getUserDisplayName(loginUserKey);
            Serializable[] params =
              new Serializable[] { loginUserDisplayName, request.getRequestID(), opName,
                                   childRequest.getRequestID(), childRequest.getRequestStatus() };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050224", params), RSE);
            throw new RequestServiceException("IAM-2050224",
                                              LRB.DEFAULT.getString("IAM-2050224", params),
                                              params);
          }
        }
      }
    }
  }

  /**
   * The repository is read only while the shared static list is still null.
   */
  private List<RequestStage> getRequestStages() throws RequestServiceException {
    if (null == requestStages) {
      requestStages = RequestRepository.getInstance().getRequestStages();
    }
    return requestStages;
  }


  private Map<String, Long> getRequestStagesMap() throws RequestServiceException {
    if (null == requestStagesMap) {
      requestStagesMap = new HashMap<String, Long>();
      List<RequestStage> requestStages = getRequestStages();
      for (RequestStage requestStage : requestStages) {
        requestStagesMap.put(requestStage.getStageName(), requestStage.getStageKey());
      }
    }
    return requestStagesMap;
  }

  /**
   * isUserRequestAdmin() - Check if the logged in user has the system
   * administrator role needed to close a request.
   * @return true - if the logged in user has the system administrator role
   * @throws RequestServiceException
   */
  private boolean isUserRequestAdmin() throws RequestServiceException {
    boolean reqAdmin = false;
    String loginUserKey =
      (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    try {
      // Only the system administrator role counts here. A failed lookup is raised as IAM-2050074,
      // not treated as false.
      reqAdmin = AuthorizationServiceUtil.subjectHasSysAdminRole(loginUserKey);
      return reqAdmin;
    } catch (Exception e) {
      Serializable[] params = new Serializable[] { loginUserKey, e.getMessage() };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050074", params), e);
      params = new Serializable[] { loginUserKey, e.getLocalizedMessage() };
      RequestServiceException requestServiceException =
        new RequestServiceException("IAM-2050074", LRB.DEFAULT.getString("IAM-2050074", params), params,
                                    e);
      throw requestServiceException;
    }

  }


  /**
   * Stops the workflow and orchestration processes of Oracle Identity Manager.
   * @param request
   * @param opName
   * @throws RequestServiceException
   */
  private void stopRequestProcesses(Request request, String opName)
      throws RequestServiceException {
    try {
      RequestRepository requestRepository = RequestRepository.getInstance();

      // The request context is pushed first so the workflow and orchestration calls below run
      // under this request. The finally block pops it on every exit.
      ContextManager.pushContext(String.valueOf(request.getRequestKey()),
                                 ContextManager.ContextTypes.REQUEST,
                                 request.getRequestModelName());
      addRequestDataToContext(request);

      // With workflows disabled, pending workflow instances are only logged, never withdrawn or
      // closed.
      if (RequestUtil.getInstance().isWorkflowsDisabled()) {
        /*
         * Workflows are turned off.  If there are pending workflow instances,
         * log a warning.
         */
        List<String> wfInstances =
          requestRepository.getPendingRequestWorkflowInstances(request.getRequestID());
        if (wfInstances.size() > 0) {
          RequestLogger.LOGGER.log(Level.WARNING,
                                   LRB.DEFAULT.getString("IAM-2050153",
                                                         new Object[] { request.getRequestID() }),
                                   request.getRequestID());
        }
      } else {
        WorkflowService wkflwService = Platform.getService(WorkflowService.class);
        // This is an exact, case-sensitive match, so any other opName, including "Withdraw",
        // closes the workflow.
        if (opName.equals("withdraw")) {
          wkflwService.withdraw(request.getRequestID());
        } else {
          wkflwService.close(request.getRequestID());
        }
      }
      long orchId = request.getOrchID();
      OrchestrationEngine orchEng = Platform.getService(OrchestrationEngine.class);
      // Only an ACTIVE or RESTARTED orchestration is cancelled. A cleaned-up process, or one in
      // any other state, is left as it is.
      if (!orchEng.isProcessCleanedUp(orchId)) {
        ProcessState processState = orchEng.getProcessState(orchId);
        OrchestrationEngine.ProcessStatus processStatus = processState.getProcessStatus();
        if (processStatus.equals(OrchestrationEngine.ProcessStatus.ACTIVE) ||
            processStatus.equals(OrchestrationEngine.ProcessStatus.RESTARTED)) {
          orchEng.cancel(orchId, true, false);
        }
      }
    } catch (Exception e) {
      // The cause is logged here because the thrown exception carries only its message, not the
      // exception itself.
      Serializable[] params = new Serializable[] { request.getRequestID(), e.getMessage() };
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050085", params), e);
      params = new Serializable[] { request.getRequestID(), e.getLocalizedMessage() };
      throw new RequestServiceException("IAM-2050085", LRB.DEFAULT.getString("IAM-2050085", params), params);
    } finally {
      ContextManager.popContext();
    }
  }


  /**
   * This method will update the entitlements specified in the attributes list
   * and for each entitlement will update the attributes specified as a part of these attributes
   * only the SoD data check attributes are updatable.
   *
   * @param reqKey
   * @param attributes
   * @throws RequestServiceException
   */
  public void updateRequestBeneficiaryData(long reqKey,
                                           List<RequestBeneficiaryEntityAttribute> attributes)
      throws RequestServiceException {
    /*
       Only SoD data check attributes can be set
     */
    if (attributes == null || attributes.size() == 0) {

      // Null or empty input is a no-op, and the repository is not called.
      RequestLogger.LOGGER.log(Level.INFO, "IAM-2050216");
      return;
    }

    Set<String> sodAttributes = new HashSet<String>();
    sodAttributes.add("SoDCheckStatus");
    sodAttributes.add("SoDCheckTrackingID");
    sodAttributes.add("SoDCheckResult");
    sodAttributes.add("SoDCheckTimestamp");
    sodAttributes.add("SoDCheckEntitlementViolation");

    Iterator<RequestBeneficiaryEntityAttribute> attributeIterator = attributes.iterator();

    while (attributeIterator.hasNext()) {
      RequestBeneficiaryEntityAttribute benfattribute = attributeIterator.next();

      if (!sodAttributes.contains(benfattribute.getName())) {

        // Attributes outside the SoD set are removed from the caller's own list. The list must
        // therefore support Iterator.remove, and the caller sees it shortened.
        attributeIterator.remove();

        Serializable[] params = new Serializable[] { benfattribute.getName() };

        RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050215", params);
      }
    }

    // If every attribute was filtered out, nothing is written.
    if (attributes == null || attributes.size() == 0) {
      RequestLogger.LOGGER.log(Level.INFO, "IAM-2050216");
      return;
    } else {
      RequestRepository.getInstance().updateRequestBeneficiaryData(reqKey, attributes);
    }
  }
  
  public OperationResult doOperationInternal(RequestData requestData) throws OIMServiceException {
    // With no requester key the call is a direct operation and the authorization check is skipped.
    return doOperationInternal(null, requestData, true);
  }

  public OperationResult doOperationInternal(String requesterKey, RequestData requestData, boolean skipAuthzCheck)
    throws OIMServiceException {

    OIMService.Intent intent = OIMService.Intent.DIRECT;
    boolean isRequest = false;
    // Here the requester key alone decides request versus direct. The authorization result below
    // never changes it.
    if (requesterKey != null) {
      intent = OIMService.Intent.REQUEST;
      isRequest = true;
    }

    Request request = new BasicRequest(requestData);
    RequestUtil.fillRequesterAndModelName(requesterKey, request);

    RequestModel model = this.getRequestModel(request.getRequestModelName());

    // Validation comes before the internal-API check and authorization, so an invalid request
    // fails before any permission is looked at.
    performValidations(requestData, request, model);

    performValidationsInternalAPI(requestData, intent);

    // Only NO_ACCESS stops the call here. The allowed result is otherwise ignored.
    if (!skipAuthzCheck) {
      performAuthorizationChecks(requestData, request, model);
    }
    return triggerOperation(isRequest, model, request, requestData);
    
  }
  


  public OperationResult doOperation(RequestData requestData, OIMService.Intent intent)
    throws OIMServiceException {

    Request request = new BasicRequest(requestData);
    RequestUtil.fillRequesterAndModelName(request);

    RequestModel model = this.getRequestModel(request.getRequestModelName());

    performValidations(requestData, request, model);

    RequestValidationUtil.validateAdditionalRequestData(requestData);

    boolean isRequest = performAuthzAndRequestOverrideChecks(requestData, intent, request, model);
    
    // A caller asking for DIRECT is refused when authorization, an override or a workflow policy
    // requires a request.
    if (isRequest && intent.equals(OIMService.Intent.DIRECT)) {
      throw new UnSupportedOperationException("IAM-2050140",
                                              LRB.DEFAULT.getString("IAM-2050140"), null);
    }

    OperationResult operationResult =
      triggerOperation(isRequest, model, request, requestData);
    if (intent.equals(OIMService.Intent.REQUEST)) {
      RequestLogger.LOGGER.log(Level.INFO,
                               "Request ID : " + request.getRequestID() + " , Request Type : " +
                               request.getRequestModelName());
    }
    return operationResult;
  }

  private boolean
  performAuthzAndRequestOverrideChecks(RequestData requestData, OIMService.Intent intent,
                                       Request request, RequestModel model)
    throws OIMServiceException {
    boolean isRequest = false;
    // With workflows disabled, the authorization check only tests for some access, and the
    // overrides alone decide whether a request is raised.
    if (RequestUtil.getInstance().isWorkflowsDisabled()) {
      RequestLogger.LOGGER.log(Level.FINE,
                               "SOA Server is turned OFF. " +
                               "SOA Approval workflows would NOT be initiated.");
      isOperationAllowed(requestData, request, model);
      isRequest = performRequestOverrideChecks(requestData, intent);
    } else if (RequestUtil.getInstance().isWorkflowPolicyEnabled()) {
      RequestLogger.LOGGER.log(Level.FINE,
                               "Workflow policies are enabled. " +
                               "Evaluting them to determine if " +
                               "operation requires approvals.");
      isOperationAllowed(requestData, request, model);
      isRequest = performRequestOverrideChecks(requestData, intent);
      if (!isRequest &&
          !OIMService.Intent.DIRECT.equals(intent))
        isRequest = evaluateWorkflowPolicies(request);
    } else {
      RequestLogger.LOGGER.log(Level.FINE,
                               "Workflow policies are disabled. " +
                               " Relying on OES Authorization check " +
                               "to determine if operation requires " +
                               "approvals.");
      // Without policies, a REQUEST_ALLOWED result makes this a request. Otherwise the overrides
      // still may.
      isRequest =
          performAuthorizationChecks(requestData, request, model);
      if (!isRequest)
        isRequest = performRequestOverrideChecks(requestData, intent);
    }
    return isRequest;
  }

  private boolean evaluateWorkflowPolicies(Request request)
    throws OIMServiceException {
    WorkflowEvaluationContext ctx =
      new WorkflowEvaluationContext(request, null, false);
    boolean approvalRequired = false;
    try {
      String workflowId = ctx.evaluateWorkflowId();
      // Any result other than the exact string "NO_WORKFLOW", including null, counts as requiring
      // approval.
      if (!"NO_WORKFLOW".equals(workflowId))
        approvalRequired = true;
    } catch (Exception e) {
      Serializable[] params =
        new Serializable[] { request.getRequestModelName(), e.getMessage() };
      RequestLogger.LOGGER.log(Level.SEVERE,
                               LRB.DEFAULT.getString("IAM-2053011", params), e);
      params =
          new Serializable[] { request.getRequestModelName(),
                               e.getLocalizedMessage() };
      // A failed evaluation aborts the operation rather than being treated as needing no approval.
      throw new OIMServiceException(LRB.DEFAULT.getString("IAM-2053011", params), e);
    }
    return approvalRequired;
  }

  /* Checks applicable only in case of Internal API */
  private void performValidationsInternalAPI(RequestData requestData, OIMService.Intent intent)
    throws RequestServiceException, OIMServiceException, UnSupportedOperationException {
    /*
        1) Internal API does not support Bulk Request for direct operations.
    */

    if (intent == OIMService.Intent.DIRECT && requestData.isBulkRequest()) {
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050241");
      RequestServiceException e =
        new RequestServiceException("IAM-2050241", LRB.DEFAULT.getString("IAM-2050241"), null);
      e.setErrorMessage(LRB.DEFAULT.getString("IAM-2050241"));
      throw e;
    }
  }

  private void performValidations(RequestData requestData, Request request, RequestModel model)
    throws InvalidRequestDataException, InvalidRequestException, RequestServiceException {
    List<Beneficiary> beneficiaries = request.getBeneficiaries();
    List<RequestEntity> targetEntities = request.getTargetEntities();
    // With no model the name is empty, and the deprecation and login checks below are all skipped.
    String modelName = (model != null) ? model.getName() : "";

    String requesterID = ContextManager.getOIMUser().toString();


    if ((model != null) && model.isDeprecated()) {

      /*
         If the Request model referenced by the request data is deprecated,
         this operation will not be allowed
      */

      String[] params = new String[] { modelName };
      String errorCode = "IAM-2050244";
      RequestLogger.LOGGER.log(Level.SEVERE, errorCode, modelName);
      throw new RequestServiceException(errorCode, LRB.DEFAULT.getString(errorCode, params), params);

    }


    /*
      Check if Login is required for the model get exception message accordingly.
      A logged in requester is rejected for a model without login, and an anonymous
      requester is rejected for a model that requires login.
    */
    if (((model != null) && (!model.isLoginRequired())) && requesterID != null &&
        !requesterID.equals(ContextManager.ANONYMOUSUSER)) {

      // A model that needs no login rejects any logged-in, non-anonymous requester. The next
      // branch rejects the anonymous one for a model that needs login.
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050065", modelName);

      throw new RequestServiceException("IAM-2050065", LRB.DEFAULT.getString("IAM-2050065",
                                                                     new Object[] {
                                                                     modelName }),
                                        new Serializable[] { modelName });

    } else if (((model != null) && ((model.isLoginRequired()))) &&
               ((requesterID == null) || requesterID.equals(ContextManager.ANONYMOUSUSER))) {

      Serializable[] params = new Serializable[] { modelName };

      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050070", params);
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050069", params);

      RequestServiceException e =
        new RequestServiceException("IAM-2050069", LRB.DEFAULT.getString("IAM-2050069", params), params);
      throw e;
    }
    /*
       If both TargetEntities and Beneficiaries are null, or the first Beneficiary
       has no target entities, throw InvalidRequestException.
    */
    if ((targetEntities == null && beneficiaries == null) ||
        (beneficiaries != null && beneficiaries.get(0) != null &&
         beneficiaries.get(0).getTargetEntities() == null)) {
      RequestLogger.LOGGER.log(Level.SEVERE,  "IAM-2050042");
      InvalidRequestException e =
        new InvalidRequestException("IAM-2050042", LRB.DEFAULT.getString("IAM-2050042"), null);
      throw e;
    }
    // Only InvalidRequestDataException and RequestServiceException thrown in this block lead to
    // removeEclipseLinkUpdations before being rethrown. Other exception types skip that cleanup.
    try {
      /*
         If the TargetEntities differ in operation or entity type it will throw InvalidRequestDataException.
      */
      if (targetEntities != null && targetEntities.size() > 0) {
        // Every target entity must share the first entity's operation and entity type. Entity
        // types are compared by reference, not with equals.
        String operation = null;
        OIMType requestType = null;
        for (RequestEntity entity : targetEntities) {

          if (operation == null) {
            operation = entity.getOperation();
            requestType = entity.getRequestEntityType();
          } else {
            // Some how if operation or requestType changes the request data is invalid.
            if (!operation.equals(entity.getOperation()) ||
                !(requestType == entity.getRequestEntityType()))
              {
              InvalidRequestDataException ex =
                new InvalidRequestDataException("IAM-2050245", LRB.DEFAULT.getString("IAM-2050245"),
                                                null);
              throw ex;
            }
          }
        }
      }
      //Validate the Execution date and Ending Date.
      validateRequestExecutionDate(requestData.getExecutionDate());
      validateRequestEntityEndDate(requestData.getEndingDate());

      //Validate request against dataset
      validateAgainstDataSet(requestData, modelName);

      validateRequest(request, modelName);
      // These updates run only once every check above has passed.
      request.updateBeneficiaries();
      request.updateEntities();
      request.updateTemplateAttributes();

    } catch (InvalidRequestDataException irde) {
      /*
         In case of catching an exception, clear all updations done by EclipseLink
         during validation.
       */
      removeEclipseLinkUpdations(requestData);
      RequestLogger.LOGGER.log(Level.SEVERE, irde.getMessage(), irde);
      throw irde;
    } catch (RequestServiceException rse) {
      /*
         In case of catching an exception, clear all updations done by EclipseLink
         during validation.
       */
      removeEclipseLinkUpdations(requestData);
      RequestLogger.LOGGER.log(Level.SEVERE, rse.getMessage(), rse);
      throw rse;
    }
  }

  private boolean isOperationAllowed(RequestData requestData, Request request,
                                     RequestModel model)
    throws OIMServiceException, UnSupportedOperationException {
    /*
        Check if the requester has any access to perform this operation,
        otherwise throw an exception.
    */
    AuthzResult authzResult = performAuthzChecksForRequester(requestData, request.getRequesterKey(),
                                                             model);

    // Only NO_ACCESS is rejected. DIRECT_ALLOWED and REQUEST_ALLOWED both pass, and the method
    // returns true whenever it returns.
    if (authzResult.equals(AuthzResult.NO_ACCESS)) {
      String displayName =
        RequestUtil.getInstance().getUserDisplayName(request.getRequesterKey());
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050141", displayName);

      OIMServiceException oimSrvcException =
        new OIMServiceException("IAM-2050141",
                                LRB.DEFAULT.getString("IAM-2050141", new Object[] { displayName }),
                                new Serializable[] { displayName });
      throw oimSrvcException;
    }
    return true;
  }

  private boolean performAuthorizationChecks(RequestData requestData, Request request,
                                             RequestModel model)
    throws OIMServiceException, UnSupportedOperationException {
    request.getBeneficiaries();

    // Set the default authorization result as directAllowed
    AuthzResult authzResult = AuthzResult.DIRECT_ALLOWED;

    /*
        Check if the requester has direct or request access to perform this operation.
    */
    authzResult = performAuthzChecksForRequester(requestData, request.getRequesterKey(), model);

    boolean isRequest = false;
    // DIRECT_ALLOWED gives false, REQUEST_ALLOWED gives true, and NO_ACCESS throws IAM-2050141.
    if (authzResult.equals(AuthzResult.REQUEST_ALLOWED)) {
      isRequest = true;
    } else if (authzResult.equals(AuthzResult.NO_ACCESS)) {
      String displayName = RequestUtil.getInstance().getUserDisplayName(request.getRequesterKey());
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050141", displayName);

      OIMServiceException oimSrvcException =
        new OIMServiceException("IAM-2050141",
                                LRB.DEFAULT.getString("IAM-2050141", new Object[] { displayName }),
                                new Serializable[] { displayName });
      throw oimSrvcException;
    }
    return isRequest;
  }
  
  private boolean performRequestOverrideChecks(RequestData requestData,
                                                        OIMService.Intent intent)
    throws OIMServiceException {
    boolean isRequest = false;
    // REQUEST intent is always a request. For any other intent, any one of the overrides below
    // makes it one.
    if(!intent.equals(OIMService.Intent.REQUEST)) {
      // An execution date strictly after now forces a request: a date one day ahead does, while
      // one equal to now or in the past does not. Bulk data or a required SoD check also forces
      // one.
      if(!isRequest) {
        // Check for Execution date override
        if(requestData.getExecutionDate() != null && requestData.getExecutionDate().after(new Date())) {
          isRequest = true;
        }
        // Check for Bulk Request override
        if(requestData.isBulkRequest()) {
          isRequest = true;
        }
        if(isSODCheckRequired(requestData)) {
          isRequest = true;
        }
      }
    } else {
      isRequest = true;
    }
    return isRequest;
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
						RequestBeneficiaryEntity entity = beneficiaries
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

    /**
     * Applies only to role CREATE and MODIFY. Without an organization scope obligation there is
     * nothing to compare, so the check passes.
     */
    private void doAuthzCheckforRoleOrg(List<RequestEntity> targetEntities,
                                        AuthorizationResult authorizationResult,
                                        RequestEntity entity) throws OIMServiceException {

        OIMServiceException hierarchyErrorException = null;
        OIMServiceException nameErrorException = null;

        if (entity.getRequestEntityType().equals(OIMType.Role) &&
            (entity.getOperation().equals("CREATE") ||
             entity.getOperation().equals("MODIFY"))) {
            OrganizationScopeObligation roleOrgObligation =
                (OrganizationScopeObligation)authorizationResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());

            if (null == roleOrgObligation)
                return;

            Set<String> orgsWithHierarchy = roleOrgObligation.getOrganizationsWithHierarchy();
            Set<String> orgsWithDirectAccess = roleOrgObligation.getOrganizationsWithOutHierarchy();
            // Orgs granted only without hierarchy: the direct set minus the hierarchical set.
            // Example: hierarchical {A} and direct {A, B} give {B}.
            Set<String> orgsWithoutHierarchy = new HashSet();
            orgsWithoutHierarchy.addAll(orgsWithDirectAccess);
            orgsWithoutHierarchy.removeAll(orgsWithHierarchy);

            Set<String> orgsInReqWithHierarchy = new HashSet();
            Set<String> orgsInReqWithoutHierarchy = new HashSet();
            setOrgHierarchicalDetails(targetEntities, orgsInReqWithHierarchy,
                                      orgsInReqWithoutHierarchy);


            Set<String> allOrgsWithSubOrgs = getAllOrgs(orgsWithHierarchy,
                                                        orgsWithoutHierarchy);
            Set<String> allOrgsWithSubOrgsInReq = getAllOrgs(orgsInReqWithHierarchy,
                                                             orgsInReqWithoutHierarchy);

            // retainAll mutates the request's hierarchical set, so it must run after getAllOrgs
            // has expanded that set on the previous statement. What remains is the orgs published
            // with hierarchy where the requester only holds access without hierarchy.
            orgsInReqWithHierarchy.retainAll(orgsWithoutHierarchy);
            // Leaves the requested orgs, including descendants of hierarchically published ones,
            // that fall outside the requester's expanded scope. Example: scope is A with
            // hierarchy, where A has child A1, plus B directly; publishing to C leaves {C} here.
            allOrgsWithSubOrgsInReq.removeAll(allOrgsWithSubOrgs);

            if (!orgsInReqWithHierarchy.isEmpty() ||
                !allOrgsWithSubOrgsInReq.isEmpty()) {

                // A null list means no org name could be read, including an empty set, so no
                // exception is built for that case.
                String orgListErrMsg =
                    getOrgErrMsgDetails(allOrgsWithSubOrgsInReq);
                if (null != orgListErrMsg) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050154",
                                             orgListErrMsg);
                    nameErrorException =
                            new OIMServiceException("IAM-2050154", LRB.DEFAULT.getString("IAM-2050154",
                                                                                         new Object[] { orgListErrMsg }),
                                                                   new Serializable[] { orgListErrMsg });
                }
                orgListErrMsg = getOrgErrMsgDetails(orgsInReqWithHierarchy);

                if (null != orgListErrMsg) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050155",
                                             orgListErrMsg);
                    hierarchyErrorException =
                            new OIMServiceException("IAM-2050155", LRB.DEFAULT.getString("IAM-2050155",
                                                                                         new Object[] { orgListErrMsg }),
                                                                   new Serializable[] { orgListErrMsg });
                    // Both errors travel in the name exception when both exist. It is thrown
                    // first, so the hierarchy exception is thrown on its own only when no name
                    // error was built.
                    if (null != nameErrorException)
                        nameErrorException.addError((OIMError)hierarchyErrorException.getErrors().get(0));
                }
            }
            if (null != nameErrorException)
                throw nameErrorException;
            if (null != hierarchyErrorException)
                throw hierarchyErrorException;
        }
    }

    /**
     * Fills the two sets with the org keys of each "Organizations Published To" entry in the
     * request, split by its Hierarchical Scope child.
     */
    private void setOrgHierarchicalDetails(List<RequestEntity> targetEntities,
                                           Set<String> orgsInReqWithHierarchy,
                                           Set<String> orgsInReqWithoutHierarchy) {

        final String ORG_PUBLISHED_TO = "Organizations Published To";
        final String OrgKey = "Organization Key";
        final String HIERARCHICAL_SCOPE = "Hierarchical Scope";
        final String OPERATION = "Operation";
        final String ADD_OPERATION = "ADD";
        for (RequestEntity targetEntity : targetEntities) {
            List<RequestEntityAttribute> requestEntityAttributes =
                targetEntity.getEntityData();

            for (RequestEntityAttribute requestEntityAttribute :
                 requestEntityAttributes) {
                if (ORG_PUBLISHED_TO.equals(requestEntityAttribute.getName())) {
                    List<RequestEntityAttribute> childAttributes =
                        requestEntityAttribute.getChildAttributes();
                    if (null != childAttributes) {
                        String orgKey = null;
                        Boolean isHierarchicalScope = null;
                        String op = null;
                        for (int i = 0; i < childAttributes.size(); i++) {
                            RequestEntityAttribute attribute =
                                childAttributes.get(i);
                            if (OrgKey.equals(attribute.getName()))
                                orgKey = (String)attribute.getValue();
                            // Boolean.valueOf is true only for "true" in any case; any other
                            // value, or no value, means without hierarchy.
                            if (HIERARCHICAL_SCOPE.equals(attribute.getName()))
                                if (attribute.getValue() != null)
                                    isHierarchicalScope =
                                            Boolean.valueOf(attribute.getValue().toString());
                                else
                                    isHierarchicalScope = Boolean.FALSE;

                            if (OPERATION.equals(attribute.getName()))
                                op = (String)attribute.getValue();
                        }
                        // This continue moves to the next attribute of the entity. Entries whose
                        // operation is anything other than ADD (case-insensitive) are ignored, and
                        // a missing operation counts as an add.
                        if (null != op && !ADD_OPERATION.equalsIgnoreCase(op))
                            continue;
                        if (Boolean.TRUE.equals(isHierarchicalScope))
                            orgsInReqWithHierarchy.add(orgKey);
                        else
                            orgsInReqWithoutHierarchy.add(orgKey);
                    }
                }
            }
        }

    }

    /**
     * Builds a new set holding the hierarchical orgs, every descendant of each, and the
     * non-hierarchical orgs; the arguments are not changed.
     */
    private Set<String> getAllOrgs(Set<String> orgsWithHierarchy,
                                   Set<String> orgsWithoutHierarchy) {
        Set<String> allOrgsWithSubOrgs = new HashSet();
        allOrgsWithSubOrgs.addAll(orgsWithHierarchy);
        for (String orgKey : orgsWithHierarchy) {
            List<String> organizations =
                OrganizationManagerUtils.getDescendentOrgIds(orgKey);
            allOrgsWithSubOrgs.addAll(organizations);
        }
        allOrgsWithSubOrgs.addAll(orgsWithoutHierarchy);
        return allOrgsWithSubOrgs;
    }

    /**
     * Joins the names of the given orgs with ", ". Example: Sales and HR give "Sales, HR". Orgs
     * whose details are refused are logged at INFO and left out, and null is returned when no name
     * was added.
     */
    private String getOrgErrMsgDetails(Set<String> orgSet) throws OIMServiceException {
        OrganizationManager orgMgr =
            Platform.getService(OrganizationManager.class);
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        String orgListErrMsg = "";
        for (String orgkey : orgSet) {
            Organization organization;
            String orgName = "";
            try {
                organization = orgMgr.getDetails(orgkey, retAttrs, false);
                orgName =
                        String.valueOf(organization.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()));
                orgListErrMsg = orgListErrMsg + orgName + ", ";
            } catch (oracle.iam.platform.authz.exception.AccessDeniedException ade) {
                RequestLogger.LOGGER.log(Level.INFO, ade.getMessage(),
                                         ade);
            } catch (OrganizationManagerException ome) {
                throw new OIMServiceException(ome.getMessage(), ome);
            }
        }
        // Drops the trailing ", ".
        if (orgListErrMsg.length() > 2)
            return orgListErrMsg.substring(0, orgListErrMsg.length() - 2);
        return null;
    }


    /**
     * Only entitlement REVOKE and MODIFY take the given key as sub type.
     */
    private void updateEntitySubType(RequestBeneficiaryEntity entity,
                                     String entitlementKey) {
        if (entity.getRequestEntityType().equals(OIMType.Entitlement) &&
            (entity.getOperation().equals("REVOKE") ||
             (entity.getOperation().equals("MODIFY")))) {
            entity.setEntitySubType(entitlementKey);
        }
    }

    /**
     * For a DELETE of a role or user, the sub type becomes the display name looked up by key;
     * other types and operations are left unchanged.
     */
    private void updateEntitySubType(RequestEntity entity, String entityKey) {
        if (entity.getOperation().equals("DELETE")) {
            RequestUtil reqUtil = RequestUtil.getInstance();
            if (entity.getRequestEntityType().equals(OIMType.Role)) {
                String displayName = reqUtil.getRoleDisplayName(entityKey);
                entity.setEntitySubType(displayName);
            } else if (entity.getRequestEntityType().equals(OIMType.User)) {

                String displayName = reqUtil.getUserDisplayName(entityKey);
                entity.setEntitySubType(displayName);
            }

        }

    }

    /**
     * Reads the first target entity only. Returns the first attribute value, as a string, whose
     * data-set reference is the manager key (case-insensitive) and is non-null, or null if none
     * matches.
     */
    private Serializable getManagerId(List<RequestEntity> targetEntities,
                                      RequestDataSet requestDataSet) {
        Serializable value = null;
        for (RequestEntityAttribute attr :
             targetEntities.get(0).getEntityData()) {
            AttributeReference attrRef = getAttributeReference(attr.getName(),
                                                               requestDataSet);
            if (attrRef != null &&
                attrRef.getAttrRef().equalsIgnoreCase(UserManagerConstants.AttributeName.MANAGER_KEY.getId()) &&
                attr.getValue() != null) {
                value = attr.getValue().toString();
                break;
            }
        }
        return value;
    }

    /**
     * Reads the first target entity only and stops at the first attribute referencing the user
     * organization, even when its value is null. A single value gives a one-element list, or an
     * empty list when null; a multi-valued attribute returns its own value list. No match gives
     * null.
     */
    private List<Serializable> getOrganization(List<RequestEntity> targetEntities,
                                               RequestDataSet requestDataSet) {
        List<Serializable> value = null;
        for (RequestEntityAttribute attr :
             targetEntities.get(0).getEntityData()) {
            AttributeReference attrRef = getAttributeReference(attr.getName(),
                                                               requestDataSet);
            if (attrRef != null &&
                attrRef.getAttrRef().equalsIgnoreCase(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId())) {
                if (!attr.isMultiValued()) {
                    value = new ArrayList();
                    if (attr.getValue() != null)
                        value.add(attr.getValue().toString());
                } else
                    value = attr.getValues();
                break;
            }
        }
        return value;
    }

    /**
     * Checks whether the requester may perform each entity's operation for the beneficiaries.
     * Entities are taken from the first beneficiary only and grouped by type, with one
     * authorization call per type. Entities that another entity in the request depends on are
     * skipped.
     */
    private AuthzResult performBulkHasAccessRelationChecks(List<Beneficiary> beneficiaries,
                                                           String requesterKey) throws oracle.iam.platform.authopss.exception.AccessDeniedException,
                                                                                       RequestServiceException {
        RequestUtil util = RequestUtil.getInstance();
        AuthorizationService authzService =
            Platform.getService(AuthorizationService.class);
        AuthorizationResult authzResult = null;
        List<String> userKeys = new ArrayList<String>();
        for (Beneficiary beneficiary : beneficiaries) {
            userKeys.add(beneficiary.getBeneficiaryKey());
        }

        Map<OIMType, List<String>> authzResourceMap =
            new HashMap<OIMType, List<String>>();
        Map<OIMType, String> entityTypeOperationMap =
            new HashMap<OIMType, String>();

        Set<String> dependencyEntitySet = new HashSet<String>();

        for (RequestBeneficiaryEntity entity :
             beneficiaries.get(0).getTargetEntities()) {
            if (!authzResourceMap.containsKey(entity.getRequestEntityType())) {
                authzResourceMap.put(entity.getRequestEntityType(),
                                     new ArrayList<String>());
                authzResourceMap.get(entity.getRequestEntityType()).add(entity.getEntityKey());
                // The operation is recorded from the first entity of each type only; later
                // entities of that type are checked under it.
                entityTypeOperationMap.put(entity.getRequestEntityType(),
                                           entity.getOperation());
            } else {
                authzResourceMap.get(entity.getRequestEntityType()).add(entity.getEntityKey());
            }
            RequestBeneficiaryEntity dependentEntity = entity.getDependsOnEntity();
            if (dependentEntity != null) {
                String dependentEntitykey = dependentEntity.getEntityKey();
                String dependentEntityOperation =
                    dependentEntity.getOperation();
                String dependentEntityType =
                    dependentEntity.getRequestEntityType().getValue();
                // The dependency key is entity key, then operation, then type value. The lookup
                // further down builds the same concatenation, so both must keep this order.
                dependencyEntitySet.add(dependentEntitykey +
                                        dependentEntityOperation +
                                        dependentEntityType);
            }
        }
        Map<String, String> entityInstanceKeyMap = null;
        for (Iterator<OIMType> iterator = authzResourceMap.keySet().iterator();
             iterator.hasNext(); ) {
            OIMType entityType = iterator.next();
            List<String> entityKeys = authzResourceMap.get(entityType);

            PolicyConstants.Resources authzResourceType =
                util.getAuthzResourceTypeForEntitytype(entityType.getValue());
            String operation = entityTypeOperationMap.get(entityType);
            // The action is looked up by the operation, a space and the type's string form.
            PolicyConstants.Actions authzAction =
                util.getAuthzAction(operation + " " + entityType);
            // entities another entity in the request depends on are left out of the check
            if (!dependencyEntitySet.isEmpty()) {
                List<String> deleteEntityList = new ArrayList<String>();
                for (String entityKey : entityKeys) {
                    String key =
                        entityKey + operation + entityType.getValue();
                    if (dependencyEntitySet.contains(key)) {
                        deleteEntityList.add(entityKey);
                    }
                }
                // Removal edits the list held in authzResourceMap. A type whose keys were all
                // removed gets no check at all.
                entityKeys.removeAll(deleteEntityList);
                if (entityKeys.isEmpty())
                    continue;
            }
            // One beneficiary and one entity use the single check; anything larger uses the bulk
            // call with every beneficiary key.
            if (userKeys.size() <= 1 && entityKeys.size() <= 1) {
                String authorizationEntityKey =
                    util.getAuthorizationEntityKey(entityKeys.get(0),
                                                   entityType, operation);
                // Reassigned for each type, so the value left after the loop is the one applied to
                // sub types below.
                entityInstanceKeyMap =
                        getEntityInstanceKeyMap(entityType, operation, entityKeys,
                                                authorizationEntityKey);
                authzResult =
                        authzService.hasAccessRelationship(requesterKey, PolicyConstants.Resources.USER,
                                                           userKeys.get(0), authzResourceType,
                                                           authorizationEntityKey, authzAction);
            } else {
                List<String> authorizationEntityKeys =
                    util.getAuthorizationEntityKeys(entityKeys, entityType,
                                                    operation);
                entityInstanceKeyMap =
                        RequestUtil.getEntityInstanceKeyMap(entityType, operation,
                                                            entityKeys, authorizationEntityKeys);
                authzResult =
                        authzService.bulkHasAccessRelationship(requesterKey, PolicyConstants.Resources.USER,
                                                               userKeys, authzResourceType,
                                                               authorizationEntityKeys, authzAction,
                                                               false);
            }
            // A null result counts as allowed. The first denied type ends the check with
            // NO_ACCESS.
            if (authzResult != null && !authzResult.isAllowed()) {
                return AuthzResult.NO_ACCESS;
            }
        }
        //updating entity sub type from entity key map
        updateEntitySubType(beneficiaries, entityInstanceKeyMap);
        return AuthzResult.REQUEST_ALLOWED;
    }

    /**
     * Sets the sub type of every beneficiary entity whose key is in the map; the overload applies
     * it only to entitlement REVOKE and MODIFY.
     */
    private void updateEntitySubType(List<Beneficiary> beneficiaries,
                                     Map<String, String> entityInstanceKeyMap) {
        if (entityInstanceKeyMap == null || entityInstanceKeyMap.isEmpty())
            return;
        else {
            for (Beneficiary beneficiary : beneficiaries) {
                for (RequestBeneficiaryEntity entity :
                     beneficiary.getTargetEntities()) {
                    String entitlementKey =
                        entityInstanceKeyMap.get(entity.getEntityKey());
                    if (entitlementKey != null) {
                        updateEntitySubType(entity, entitlementKey);
                    }
                }
            }
        }
    }

    /**
     * Only an entitlement REVOKE gets a map, from its single entity key to the authorization key;
     * every other case returns null, so no sub type is set.
     */
    private Map<String, String> getEntityInstanceKeyMap(OIMType entityType,
                                                        String operation,
                                                        List<String> entityKeys,
                                                        String authorizationEntityKey) {
        Map<String, String> entityInstanceKeyMap = null;
        if (operation.equals("REVOKE") &&
            entityType.equals(OIMType.Entitlement)) {
            entityInstanceKeyMap = new HashMap<String, String>();
            entityInstanceKeyMap.put(entityKeys.get(0),
                                     authorizationEntityKey);
        }
        return entityInstanceKeyMap;
    }

    /**
     * Checks the same action for every entity, one call per entity type. DELETE sub types are set
     * before any check, so they change even when NO_ACCESS is returned.
     */
    private AuthzResult performBulkHasAccessChecks(List<RequestEntity> targetEntities,
                                                   String requesterKey,
                                                   PolicyConstants.Actions authzAction) throws oracle.iam.platform.authopss.exception.AccessDeniedException {

        Map<String, List<String>> authzResourceMap =
            new HashMap<String, List<String>>();
        RequestUtil util = RequestUtil.getInstance();
        AuthorizationService authzService =
            Platform.getService(AuthorizationService.class);
        AuthorizationResult authzResult = null;
        for (RequestEntity entity : targetEntities) {
            if (!authzResourceMap.containsKey(entity.getEntityType())) {
                authzResourceMap.put(entity.getEntityType(),
                                     new ArrayList<String>());
                authzResourceMap.get(entity.getEntityType()).add(entity.getEntityKey());
            } else {
                authzResourceMap.get(entity.getEntityType()).add(entity.getEntityKey());
            }
            updateEntitySubType(entity, entity.getEntityKey());
        }

        for (Iterator<String> iterator = authzResourceMap.keySet().iterator();
             iterator.hasNext(); ) {
            String entityType = iterator.next();
            List<String> entityKeys = authzResourceMap.get(entityType);

            PolicyConstants.Resources authzResourceType =
                util.getAuthzResourceTypeForEntitytype(entityType);
            // More than one key of a type uses the bulk call.
            if (entityKeys.size() > 1) {
                authzResult =
                        authzService.bulkHasAccess(requesterKey, authzResourceType,
                                                   entityKeys, authzAction);
            } else {
                authzResult =
                        authzService.hasAccess(requesterKey, authzResourceType, entityKeys.get(0),
                                               authzAction);
            }
            if (authzResult != null && !authzResult.isAllowed()) {
                return AuthzResult.NO_ACCESS;
            }
        }
        return AuthzResult.REQUEST_ALLOWED;
    }

    /**
     * Non-create requests and Resource requests return DIRECT_ALLOWED without a check. Otherwise
     * the beneficiary, not the requester, must be able to view or search the first target entity.
     */
    public AuthzResult performAuthzCheckForBeneficiary(Beneficiary beneficiary,
                                                       RequestModel model) throws OIMServiceException {


        RequestUtil util = RequestUtil.getInstance();

        PolicyConstants.Resources authzResourceType =
            util.getAuthzResourceTypeForEntitytype(model.getEntityType());

        if (!model.isCreateRequest())
            return AuthzResult.DIRECT_ALLOWED;

        if (model != null && "Resource".equals(model.getEntityType())) {
            return AuthzResult.DIRECT_ALLOWED;
        }
        if (beneficiary.getBeneficiaryKey() == null) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050145");
            OIMServiceException oimSrvcException =
                    new OIMServiceException("IAM-2050145",
                                            LRB.DEFAULT.getString("IAM-2050145"), null);
            throw oimSrvcException;
        }

        // Only the first target entity must carry a key; its absence is reported with the
        // beneficiary's display name.
        if (beneficiary.getTargetEntities() != null &&
            beneficiary.getTargetEntities().get(0).getEntityKey() == null) {
            String beneficiaryDisplayName =
                RequestUtil.getInstance().getUserDisplayName(beneficiary.getBeneficiaryKey());
            Serializable[] params = { beneficiaryDisplayName };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050146", params);
            OIMServiceException oimSrvcException =
                new OIMServiceException("IAM-2050146", LRB.DEFAULT.getString("IAM-2050146", params), params);
            throw oimSrvcException;
        }
        AuthorizationService authzService =
            Platform.getService(AuthorizationService.class);
        try {
            AuthorizationResult authzResult = null;
            authzResult =
                    authzService.hasAccess(beneficiary.getBeneficiaryKey(), authzResourceType,
                                           beneficiary.getTargetEntities().get(0).getEntityKey(),
                                           PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY);
            if (authzResult != null && !authzResult.isAllowed()) {
                return AuthzResult.NO_ACCESS;
            }
        } catch (oracle.iam.platform.authopss.exception.AccessDeniedException ade) {


            // A denial from the service is rethrown as IAM-2050144 with the beneficiary key and
            // the entity type and key.
            Serializable[] params =
            { beneficiary.getBeneficiaryKey(), beneficiary.getTargetEntities().get(0).getEntityType(),
              beneficiary.getTargetEntities().get(0).getEntityKey() };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050144", params),
                                     ade);
            OIMServiceException oimSrvcException =
                new OIMServiceException("IAM-2050144",
                                        LRB.DEFAULT.getString("IAM-2050144", params), params,
                                        ade);
            throw oimSrvcException;
        }
        return AuthzResult.DIRECT_ALLOWED;
    }

    /**
     * True only when the result carries an approval obligation that requires approval; a null
     * result or no obligations give false.
     */
    private boolean isApprovalRequired(AuthorizationResult authzResult) {

        if (null != authzResult && authzResult.hasObligations()) {
            ApprovalObligation approvalObligation =
                (ApprovalObligation)authzResult.getObligation(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId());
            return approvalObligation == null ? false :
                   approvalObligation.approvalRequired();
        }
        return false;
    }

    /**
     * Returns true as soon as any registered SOD check plugin requires a check. Returns false when
     * no plugin is registered or none requires one. Plugin store and plugin failures are logged
     * and rethrown as OIMServiceException with their own codes.
     */
    private boolean isSODCheckRequired(RequestData requestData) throws OIMServiceException {
        boolean isSODCheckRequired = false;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin> plugins = pluginRegistry.getPlugins(SODCheckObligation.class.getName());
            if (plugins != null && plugins.size() > 0) {
                // stop at the first plugin that requires an SOD check
                for (Plugin plugin : plugins) {
                    SODCheckObligation sodPlugin = (SODCheckObligation) plugin.getInstance();
                    isSODCheckRequired = sodPlugin.isSODCheckRequired(requestData);
                    if (isSODCheckRequired) {
                        break;
                    }
                }
            }
            return isSODCheckRequired;
        } catch (PluginStoreException e) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050142", e);
            OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050142",
                    LRB.DEFAULT.getString("IAM-2050142"), null, e);
            throw oimSrvcException;
        } catch (PluginException e) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050143", e);
            OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050143",
                    LRB.DEFAULT.getString("IAM-2050143"), null, e);
            throw oimSrvcException;
        }
    }

    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes, boolean isAuthorizationRequired, boolean skipOrchestrationValidation) throws RequestServiceException, InvalidRequestDataException {

        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequestCloneWithTxn(reqId);
        // Step 1 validate input parameters
        validateInputParameters(reqId, beneficiaryEntities, entities);

        // When required, the permission and stage checks run after input validation and before any
        // attribute is changed.
        if (isAuthorizationRequired) {
            authCheckForUpdatingReqData(reqId);
        }
        // Additional Data valiation

        validateAdditionalDataToBeUpdated(beneficiaryEntities, entities, additionalAttributes);

        // update additional attributes
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            requestRepository.updateRequestAdditonalAttributes(request, additionalAttributes);
        }
        // Step 2 Validate and invoke validations
        boolean isBulk = isBulkRequest(request);
        // Also merges the updates into the cloned request through the repository and runs the
        // validator plugins and orchestration checks. All of this happens before any data is
        // written in step 3.
        validateUpdatedRequestData(reqId, request, beneficiaryEntities, entities, isBulk, skipOrchestrationValidation);

        // For a single request, the first existing entity's attributes that the update does not
        // name are added to the update list, matching names case-insensitively. The write in step
        // 3 then carries the full set. For example, existing {Email, Phone} and update {email}
        // becomes {email, Phone}. Only the first beneficiary's first entity and the first update
        // entry are used. The caller's list is modified in place.
        if(!isBulk) {
            /* copy over the existing attributes of the first entity that are not part of the update */
            if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
                RequestBeneficiaryEntity reqBenEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
                List<RequestBeneficiaryEntityAttribute> reqBenEntityData = reqBenEntity.getEntityData();

                RequestBeneficiaryEntity benEntity = beneficiaryEntities.get(0);
                List<RequestBeneficiaryEntityAttribute> benEntityData = benEntity.getEntityData();

                for (RequestBeneficiaryEntityAttribute reqbeattr : reqBenEntityData) {
                    boolean matchFound = false;
                    for (RequestBeneficiaryEntityAttribute beattr : benEntityData) {
                        if (reqbeattr.getName().equalsIgnoreCase(beattr.getName())) {
                            matchFound = true;
                            break;
                        }
                    }
                    if (!matchFound) {
                        benEntityData.add(reqbeattr);
                    }
                }
            } else {
                    RequestEntity  reqEntity = request.getTargetEntities().get(0);
                    List<RequestEntityAttribute> reqEntityData = reqEntity.getEntityData();

                    RequestEntity entity = entities.get(0);
                    List<RequestEntityAttribute> entityData = entity.getEntityData();

                    for(RequestEntityAttribute reqeattr:reqEntityData){
                        boolean matchFound = false;
                        for(RequestEntityAttribute eattr:entityData){
                            if(reqeattr.getName().equalsIgnoreCase(eattr.getName())){
                                matchFound = true;
                                break;
                            }
                        }
                        if(!matchFound) {
                            entityData.add(reqeattr);
                        }
                    }
                }
            }
            // Step 3 update Target Entity Data
            if(beneficiaryEntities != null) {
                requestRepository.updateBeneficiaryData(reqId, beneficiaryEntities);
            } else {
              requestRepository.updateEntityData(reqId, entities);
            }

        //Step 4 update additional attributes
        if(additionalAttributes != null && !additionalAttributes.isEmpty()) {
            requestRepository.updateAdditionalAttributes(reqId, additionalAttributes);
        }

    }

    /**
     * Keeps orchestration validation on for requests that have no orchestration yet.
     */
    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes, boolean isAuthorizationRequired) throws RequestServiceException, InvalidRequestDataException {
            updateRequestData(reqId, beneficiaryEntities, entities, additionalAttributes, isAuthorizationRequired,false);
    }

    private void validateAdditionalDataToBeUpdated(List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes) throws RequestServiceException {

        if (entities != null) {
            RequestValidationUtil.validateAdditionalDataInTargetEntites(entities);
        }
        if (beneficiaryEntities != null) {
            RequestValidationUtil.validateAdditionalDataInBeneficiaryEntities(beneficiaryEntities);
        }
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            RequestValidationUtil.validateAdditionalRequestAttributes(additionalAttributes);
        }
    }

    /**
     * The caller must hold approver permission on the request, and the request must be in one of
     * the four approval or information stages, compared case-insensitively. Permission is checked
     * first, so a user without it gets the permission error whatever the stage.
     */
    private void authCheckForUpdatingReqData(String reqId) throws RequestServiceException{


        if(!hasApproverPermission(reqId, true)){
            String userLogin = ContextManager.getOIMUser();
            Serializable[] params = { userLogin, reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050234", params);
            RequestServiceException requestServiceException = new RequestServiceException(new NoRequestPermissionException(LRB.DEFAULT.getString("IAM-2050234", params)));
            requestServiceException.setErrorCode("IAM-2050234");
            requestServiceException.setErrorData(params);
            throw requestServiceException;

        }
        RequestRepository requestRepository = RequestRepository.getInstance();
        String requestStage = requestRepository.getRequestStageById(reqId);
        if(!requestStage.equalsIgnoreCase("Obtaining Request Approval") && !requestStage.equalsIgnoreCase("Obtaining Operation Approval") && !requestStage.equalsIgnoreCase("Request Awaiting Approval") && !requestStage.equalsIgnoreCase("Provide Information")){
            Serializable[] params = { reqId,requestStage };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050122", params);
            throw new RequestServiceException("IAM-2050122",
                    LRB.DEFAULT.getString("IAM-2050122",params),params);
        }
    }

    private void validateUpdatedRequestData(String reqId, Request request, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, boolean isBulk, boolean skipValidation) throws RequestServiceException, InvalidRequestDataException {

        if(beneficiaryEntities != null) {
            validateBeneficiaryEntities(beneficiaryEntities, isBulk);
        } else {
            validateTargetEntities(entities, isBulk);
        }

        //Invoke the Validator Plugins now

        Orchestration orchestration = null;
        try {
            ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,request.getRequestModelName());
            ContextManager.setValue("isApproverUpdate", new ContextAwareString("true"));
            invokeRequestDataValidatorPlugins(request, beneficiaryEntities, entities);

            // Bulk requests stop after the validator plugins, with no orchestration lookup,
            // validation or update. The finally block still runs.
            if (isBulk) {
                return;
            }
            long orchProcessId = request.getOrchID();
            OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
            // An orchestration ID of 0 means none exists yet. In that case one is built and
            // validated only, never stored, unless skipValidation is set.
            if (orchProcessId != 0) {
                orchestration = (Orchestration) orchEngine.getOrchestration(orchProcessId);
                // Snapshots the parameters under "ExistingOrchestrationParameters" before
                // updateOrchestrationParameters changes them. The snapshot must be taken first or
                // it would hold the new values.
                setExistingOrchestrationParameters(orchestration);
                updateOrchestrationParameters(request, orchestration.getParameters(), beneficiaryEntities);
                OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
                // Validates before updateOrchestration, so a ValidationFailedException leaves the
                // stored orchestration unchanged. The exception is wrapped below as a
                // RequestServiceException.
                orchestrationEngine.validate(orchestration);
                orchestrationEngine.updateOrchestration(request.getOrchID(), orchestration);
                processPostSubmissionHandlerEvent(request,orchestration);
                updateRequestWithOrchestrationParameters(request,orchestration);
            } else {
                //Create and validate the orchestration
                if (!skipValidation) {
                    createAndValidateOrchestration(request, isBulk);
                }
            }
        } catch (ValidationFailedException e) {
            Serializable[] params = {e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050150", params), e);
            throw new RequestServiceException(e);
        } finally {
            // The orchestration is only non-null on the existing-orchestration path. The snapshot
            // key is removed from inter-event data once validation and the update have run, so it
            // does not outlive this call.
            if (orchestration != null) {
                unsetExistingOrchestrationParameters(orchestration);
            }
            // Always clears the approver-update flag and pops the context pushed at the top of the
            // try. This runs on the bulk early return and on validation failure too, so later work
            // in the thread does not see this request's context.
            ContextManager.setValue("isApproverUpdate", null, true);
            ContextManager.popContext();
        }
    }

    OrchestrationResult createAndStartOrchestration(Request request, boolean isBulk) throws RequestServiceException {

        // Pushes a request context for the orchestration that is created and started next.
        ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,request.getRequestModelName());
        Orchestration orchestration = createAndValidateOrchestration(request, isBulk);
        OrchestrationResult orchResult = startOrchestrationFromPreProcess(orchestration, request, true);
        return orchResult;
    }

    private Orchestration createAndValidateOrchestration(Request request,
                                                         boolean isBulk) throws RequestServiceException {
        //createOrchestration
        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
        // Request data is decrypted only while the orchestration is built and validated, and is
        // encrypted again before returning.
        decryptRequestData(request);
        Orchestration orchestration = createOrchestration(request, getRequestModel(request.getRequestModelName()), isBulk);
        //Validate the orchestration
        orchEngine.validate(orchestration);
        encryptRequestData(request);
        return orchestration;
    }

    /**
     * The request is only updated from the parameters when the model names an orchestration plugin
     * class and a plugin is returned for it.
     */
    private void updateRequestWithOrchestrationParameters(Request request, Orchestration orchestration) throws RequestServiceException {
        RequestModel model = getRequestModel(request.getRequestModelName());
        oracle.iam.request.model.vo.Orchestration modelOrchestration = model.getOrchestration();
        String orchstrationClass = null;
        if (modelOrchestration != null) {
            orchstrationClass = modelOrchestration.getPluginClassName();
        }
        RequestOrchestration orchPlugin = null;
        if (orchstrationClass != null) {
            orchPlugin = getOrchestrationPlugin(request, model);
        }

        if (orchPlugin != null)
            orchPlugin.updateRequestWithOrchestrationParameters(request, orchestration.getParameters());
    }

    private void unsetExistingOrchestrationParameters(Orchestration orchestration) {
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        interEventData.remove("ExistingOrchestrationParameters");
    }

    /**
     * Copies the parameters into a new map, so later parameter updates do not change the snapshot.
     * The values themselves are shared, not copied. Inter-event data is created if the
     * orchestration has none.
     */
    private void setExistingOrchestrationParameters(Orchestration orchestration) {
        HashMap<String, Serializable> existingOrchestrationParameters = new HashMap<String, Serializable>();
        existingOrchestrationParameters.putAll(orchestration.getParameters());
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData == null) {
            interEventData = new HashMap<String, Serializable>();
            orchestration.setInterEventData(interEventData);
        }
        interEventData.put("ExistingOrchestrationParameters", existingOrchestrationParameters);
    }

    private void invokeRequestDataValidatorPlugins(Request request, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities) throws InvalidRequestDataException, RequestServiceException {

        /*
         * Merges each updated entity into the matching entities of the request and
         * invokes the request data validator plugins for every entity that was updated.
         */

        RequestRepository repository = RequestRepository.getInstance();
        if (beneficiaryEntities != null) {

            // Each updated beneficiary entity is matched against every beneficiary that has target
            // entities. The validator plugin runs once for each entity the repository reports as
            // updated.
            for (RequestBeneficiaryEntity benEntity : beneficiaryEntities) {
                for (Beneficiary beneficiary : request.getBeneficiaries()) {
                    if (beneficiary.getTargetEntities() != null && beneficiary.getTargetEntities().size() > 0) {
                        List<RequestBeneficiaryEntity> reqBenEntities = beneficiary.getTargetEntities();
                        List<RequestBeneficiaryEntity> updatedBenEntities = repository.updateMatchedEntity(request.getRequestID(), benEntity, reqBenEntities);
                        for (RequestBeneficiaryEntity updatedEntity : updatedBenEntities) {
                            invokeRequestDataValidatorPlugin(request, beneficiary, updatedEntity);
                        }
                    }
                }
            }
        } else {
            List<RequestEntity> targetEntities = request.getTargetEntities();
            // Each updated entity is merged into the request's target entities, and the validator
            // runs once for each matched entity returned.
            for (RequestEntity reqEntity : entities) {
                List<RequestEntity> updatedEntities = repository.updateMatchedEntity(request.getRequestID(), targetEntities, reqEntity);
                for (RequestEntity updatedEntity : updatedEntities) {
                    invokeRequestDataValidatorPlugin(request, updatedEntity);
                }
            }
        }
    }

    /**
     * Each attribute is rejected if it has children or is a system-type reference. It is also
     * rejected if it matches neither a reference nor a data set attribute, or, for bulk updates,
     * if it is not available in bulk. References are looked up before plain data set attributes.
     */
    private void validateTargetEntities(List<RequestEntity> entities, boolean checkForBulkUpdateOnly) throws RequestServiceException {

        for (RequestEntity entity : entities) {

            List<RequestEntityAttribute> attributes = entity.getEntityData();

            RequestDataSet requestDataSet = getRequestDataSet(entity);
            for (RequestEntityAttribute attribute : attributes) {
                if (attribute.hasChild()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050235", attribute.getName());
                    throw new RequestServiceException("IAM-2050235",
                            LRB.DEFAULT.getString("IAM-2050235", new Object[]{attribute.getName()}), new Serializable[]{attribute.getName()});
                }
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null) {

                    // isSystemType is a Boolean, and null is treated as not a system type.
                    if (attrRef.isSystemType() != null && attrRef.isSystemType()) {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050236", attribute.getName());
                        throw new RequestServiceException("IAM-2050236",
                                LRB.DEFAULT.getString("IAM-2050236",new Object[]{attribute.getName()}),new Serializable[]{attribute.getName()});
                    }

                    if (checkForBulkUpdateOnly && !attrRef.isAvailableInBulk()) {
                        Serializable[] params = { attribute.getName() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050057", params);
                        throw new RequestServiceException("IAM-2050057", LRB.DEFAULT.getString("IAM-2050057", params),params);
                    }
                    validateEntityAttribute(attribute, attrRef);
                } else {
                    Attribute attr = getDataSetAttribute(attribute.getName(), requestDataSet);
                    if (attr == null) {
                        Serializable[] params = { attribute.getName(),requestDataSet.getName() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050033", params);
                        throw new RequestServiceException("IAM-2050033",
                                LRB.DEFAULT.getString("IAM-2050033",params), params);
                    }
                    if (checkForBulkUpdateOnly && !attr.isAvailableInBulk()) {
                        Serializable[] params = { attribute.getName()};
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050057", params);
                        throw new RequestServiceException("IAM-2050057", LRB.DEFAULT.getString("IAM-2050057", params),params);
                    }
                    validateEntityAttribute(attribute, attr);
                }
            }
        }
    }

    /**
     * Same rules as validateTargetEntities, except that no bulk availability check is made here.
     */
    private void validateBeneficiaryEntities(List<RequestBeneficiaryEntity> beneficiaryEntities, boolean checkForBulkUpdateOnly) throws RequestServiceException {

        for (RequestBeneficiaryEntity entity : beneficiaryEntities) {

            List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();

            RequestDataSet requestDataSet = getRequestDataSet(entity);
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                if (attribute.hasChild()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050235", attribute.getName());
                    throw new RequestServiceException("IAM-2050235",
                            LRB.DEFAULT.getString("IAM-2050235", new Object[]{attribute.getName()}), new Serializable[]{attribute.getName()});
                }
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null) {

                    if (attrRef.isSystemType() != null && attrRef.isSystemType()) {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050236", attribute.getName());
                        throw new RequestServiceException("IAM-2050236",
                                LRB.DEFAULT.getString("IAM-2050236",new Object[]{attribute.getName()}),new Serializable[]{attribute.getName()});
                    }

                    validateBeneficiaryEntityAttribute(attribute, attrRef);
                } else {
                    Attribute attr = getDataSetAttribute(attribute.getName(), requestDataSet);
                    if (attr == null) {
                        Serializable[] params = { attribute.getName(), requestDataSet.getName() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050033", params);
                        throw new RequestServiceException("IAM-2050033",
                                LRB.DEFAULT.getString("IAM-2050033",params), params);
                    }

                    validateBeneficiaryEntityAttribute(attribute, attr);
                }
            }
        }
    }

    /**
     * The request ID must be non-empty, and exactly one of the two lists must be given. Both lists
     * and neither list fail with the same code. Empty lists pass.
     */
    private void validateInputParameters(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities) throws RequestServiceException {
        if(reqId == null || reqId.length() == 0){
            Serializable[] params = { reqId };
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050120",params)));
            e.setErrorCode("IAM-2050120");
            e.setErrorData(params);
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        } else if(beneficiaryEntities != null && entities != null){
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050121")));
            e.setErrorCode("IAM-2050121");
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        } else if(beneficiaryEntities == null && entities == null){
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050121")));
            e.setErrorCode("IAM-2050121");
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }

    RequestDataSet getRequestDataSet(RequestBeneficiaryEntity entity) throws RequestServiceException {
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }

    RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }

  /**
   * Runs the data action handler plugin of the request model's post-submission section. It does
   * nothing when the model has no post-submission section, no handler, or the registry returns no
   * plugin instance.
   */
  public void processPostSubmissionHandlerEvent(Request request, Orchestration orchestration) throws EventFailedException, RequestServiceException {
    try {
      RequestRepository instance = RequestRepository.getInstance();
      String modelName = request.getRequestModelName();
      RequestModel model = instance.getRequestModel(modelName);
      PostSubmission postSubmission = model.getPostSubmission();
      if (postSubmission != null) {
        DataActionHandler dataActionHandler = model.getPostSubmission().getDataActionHandler();
        if (dataActionHandler != null) {
          String pluginName = dataActionHandler.getClassname();
          PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
          RequestDataActionHandler dataActionHandlerPlugin = (RequestDataActionHandler) pluginRegistry.getPluginInstance(RequestDataActionHandler.class.getName(), pluginName);
          if (dataActionHandlerPlugin != null) {
            // This is built with the original target entities; they are replaced with the rebuilt
            // ones before the plugin runs.
            RequestData requestData = new RequestData(request.getRequestTemplateName(), request.getJustification(), request.getExecutionDate(), request.getBeneficiaries(), request.getTargetEntities());
            // The list is only pre-sized to the original entity count, because
            // prepareRequestEntity may return any number of entities for each key.
            List<RequestEntity> updatedTargetEntities = new ArrayList(request.getTargetEntities().size());
            for (RequestEntity entity : request.getTargetEntities()) {
              Set<String> keys = new HashSet();
              keys.add(entity.getEntityKey());
              // Each entity key goes in as a one-element set, so the target entities are rebuilt
              // one at a time from the orchestration parameters, in the original order.
              updatedTargetEntities.addAll(Utils.prepareRequestEntity(keys, orchestration.getParameters(), modelName, false));
            }
            requestData.setTargetEntities(updatedTargetEntities);
            dataActionHandlerPlugin.execute(request.getRequestID(), requestData);
          }
        }
      }
    } catch (PluginException pluginException) {
      RequestLogger.LOGGER.log(Level.SEVERE, pluginException.getMessage(), pluginException);
      // The plugin failure is only logged; the EventFailedException carries a fixed message and
      // not the cause.
      throw new EventFailedException("Failed while validating requester data");
    } catch (RequestServiceException RSE) {
      RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
      throw RSE;
    }
  }

  /**
   * Applies only to bulk User MODIFY requests, and rejects them when the first target entity
   * carries no attribute data.
   */
  private void validateAttrsForUserModify(RequestModel model, List<RequestEntity> targetEntities, boolean isBulkRequest) throws InvalidRequestDataException {
    if (isBulkRequest && (model.getEntityType().equals(OIMType.User.getValue())) && (model.getOperation().equals("MODIFY"))) {
      // Callers must pass at least one target entity, since get(0) on an empty list throws
      // IndexOutOfBoundsException.
      RequestEntity entity = targetEntities.get(0); //Bulk requests are checked on their first target entity
      if (entity != null && entity.getEntityData().size() == 0) {
        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050247");
        throw new InvalidRequestDataException("IAM-2050247", LRB.DEFAULT.getString("IAM-2050247"), null);
      }
    }
  }

  public String saveDraftRequest(RequestData requestData) throws RequestServiceException {
    RequestLogger.LOGGER.log(Level.FINE, "Creating draft request. ");
    String requestId = null;
    try {
      Request request = new BasicRequest(requestData);
      try {
        //Add the initiator and request model name in the request
        RequestUtil.fillRequesterAndModelName(request);
      } catch (Exception e) {
        // Failing to fill in the requester or model name does not stop the draft from being saved;
        // the model then stays null below.
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), e);
      }
      RequestModel model = null;
      if (request.getRequestModelName() != null) {
        //Get the request model
        model = getRequestModel(request.getRequestModelName());
      } else {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}));
      }

      //Generate request ID
      String reqId = generateRequestID(requestData);
      // A null generated ID leaves any ID already on the request in place.
      if (reqId != null) {
        request.setRequestID(reqId);
      }
      //Draft requests always use the User beneficiary type
      request.setBeneficiaryType("User");
      // Sensitive data is stripped before beneficiaries, entities and template attributes are set
      // and before the draft is stored.
      try {
        //Removes the sensitive request data from request
        RequestUtil.removeSensitiveRequestData(request);
      } catch (Exception e) {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), e);
      }

      //Set beneficiaries, entities and template attributes
      request.updateBeneficiaries();
      request.updateEntities();
      request.updateTemplateAttributes();

      if (requestData.isBulkRequest()) {
        // A bulk request is rejected only when a model was found and it is not bulk; a missing
        // model lets the request through as a parent.
        if (!(model == null || model.isBulk())) {
          RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
          InvalidRequestException iRE = new InvalidRequestException("IAM-2050043", LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}), new Serializable[] {model.getName()});
          iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}));
          throw new RequestServiceException(iRE);
        }
        request.setIsParent("true");
      }

      try {
        //Fill in default MLS values
        copyDefaultMLSValues(request);
      } catch (Exception e) {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {""}), e);
      }
      // The stage is looked up by the same label that is stored as the status, so the two stay in
      // step.
      request.setRequestStage(getRequestStagesMap().get("Request Draft Created"));
      request.setRequestStatus("Request Draft Created");

      //Create draft request in OIM
      RequestRepository reqRepos = RequestRepository.getInstance();
      final Request clonedRequest = reqRepos.createRequest(request);

      //Return the request ID if present, else the request key
      requestId = clonedRequest.getRequestID() != null ? clonedRequest.getRequestID() : String.valueOf(clonedRequest.getRequestKey());
    } finally {
      // Runs whether creating the draft succeeds or throws.
      removeEclipseLinkUpdations(requestData);
    }
    RequestLogger.LOGGER.log(Level.FINE, "Draft request created with id " + requestId);
    return requestId;
  }

  public void deleteDraftRequest(String requestId) throws RequestServiceException {
    RequestLogger.LOGGER.log(Level.FINE, "Deleting draft request with id " + requestId);
    final RequestRepository requestRepository = RequestRepository.getInstance();
    final Request request = requestRepository.getRequest(requestId);

    // The stage check runs before the permission check, so a request that is not a draft is
    // rejected whatever the caller's permissions.
    if (!request.isRequestInStage("Request Draft Created", getRequestStages())) {
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050251", new Object[] {requestId}), requestId);
      throw new RequestServiceException("IAM-2050251", LRB.DEFAULT.getString("IAM-2050251", new Object[] {requestId}), new Serializable[] {requestId});
    }
    if (!RequestAuthorizationUtil.hasPermissionForOperationDraftRequest(request.getRequesterKey(), RequestAuthorizationUtil.DRAFT_REQUEST_OPERATION.DELETE)) {
      // The current user ID is read only for the error message; permission is checked against the
      // stored requester key.
      String userId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
      RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050252", new Serializable[] {userId, requestId});
      throw new RequestServiceException("IAM-2050252", LRB.DEFAULT.getString("IAM-2050252", new Serializable[] {userId, requestId}),
          new Serializable[] {userId, requestId});
    }
    requestRepository.deleteDraftRequest(requestId);
  }

  public Request updateDraftRequest(String requestId, RequestData requestData, Boolean draftRequestSubmissionFlow) throws RequestServiceException {
    RequestLogger.LOGGER.log(Level.FINE, "Updating draft request with id " + requestId);
    final RequestRepository requestRepository = RequestRepository.getInstance();
    // Stage and permission are checked against the stored request; the new data is only turned
    // into a request after both pass.
    final Request request = requestRepository.getRequestClone(requestId);

    if (!request.isRequestInStage("Request Draft Created", getRequestStages())) {
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050253", new Object[] {requestId}), requestId);
      throw new RequestServiceException("IAM-2050253", LRB.DEFAULT.getString("IAM-2050253", new Object[] {requestId}), new Serializable[] {requestId});
    }
    if (!RequestAuthorizationUtil.hasPermissionForOperationDraftRequest(request.getRequesterKey(), RequestAuthorizationUtil.DRAFT_REQUEST_OPERATION.UPDATE)) {
      String userId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
      RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050255", new Serializable[] {userId, requestId}), requestId);

      throw new RequestServiceException("IAM-2050255", LRB.DEFAULT.getString("IAM-2050255", new Serializable[] {userId, requestId}), new Serializable[] {userId, requestId});
    }

    final Request updatedRequest = new BasicRequest(requestData);

    try {
      //Add the initiator and request model name in the request
      RequestUtil.fillRequesterAndModelName(updatedRequest);
    } catch (Exception e) {
      RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), e);
    }

    RequestModel model = null;
    if (updatedRequest.getRequestModelName() != null) {
      //Get the request model
      model = getRequestModel(updatedRequest.getRequestModelName());
    } else {
      RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), requestId);
    }

    //Draft requests always use the User beneficiary type
    request.setBeneficiaryType("User");
    // The original creation date is kept, unless this update is part of submitting the draft, when
    // the current time replaces it.
    updatedRequest.setCreationDate(request.getCreationDate());

    // When the draft is being submitted, sensitive data is kept so it can be encrypted below;
    // otherwise it is stripped.
    if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow) {
      updatedRequest.setCreationDate(new Date(System.currentTimeMillis()));
    } else {
      try {
        //Removes the sensitive request data from request
        RequestUtil.removeSensitiveRequestData(updatedRequest);
      } catch (Exception e) {
        RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), e);
      }
    }

    if (requestData.isBulkRequest()) {
      if (!(model == null || model.isBulk())) {
        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", model.getName());
        InvalidRequestException iRE = new InvalidRequestException("IAM-2050043", LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}), new Serializable[] {model.getName()});
        iRE.setErrorMessage(LRB.DEFAULT.getString("IAM-2050043", new Object[] {model.getName()}));
        throw new RequestServiceException(iRE);
      }
      updatedRequest.setIsParent("true");
    }

    // Only requests without a parent request are encrypted.
    if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow && updatedRequest.getParentRequest() == null) {
      //Encrypt request data
      this.encryptRequestData(updatedRequest);
    }

    try {
      //Fill in default MLS values
      copyDefaultMLSValues(updatedRequest);
    } catch (Exception e) {
      RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050254", new Object[] {requestId}), e);
    }

    //Update draft request in OIM
    final Request requestClone = requestRepository.updateDraftRequest(requestId, updatedRequest);

    // These steps run in this order on the stored copy: MLS values are restored, then data
    // decrypted, then history, entities and beneficiaries updated.
    if (draftRequestSubmissionFlow != null && draftRequestSubmissionFlow) {
      //Restore MLS values
      restoreMLSValues(requestClone);

      //Decrypt request data
      decryptRequestData(requestClone);

      //Update the request history, entities and beneficiaries
      updateRequestHistoryBeneficiariesAndEntities(requestClone);
    }

    RequestLogger.LOGGER.log(Level.FINE, "Updated successfully draft request with id " + requestId);
    //Return the updated request
    return requestClone;
  }

  public void submitDraftRequest(String requestId, RequestData requestData) throws RequestServiceException, InvalidRequestDataException, InvalidRequestException {
    RequestLogger.LOGGER.log(Level.FINE, "Validating draft request with id " + requestId + " before submission");

    // Validation runs on a request built from the new data, before the stored draft is loaded.
    Request request = new BasicRequest(requestData);

    try {
      //Validate the request before submission
      performRequestSubmissionValidations(request, requestData, OIMService.Intent.REQUEST);
    } catch (OIMServiceException e) {
      RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RequestServiceException(e);
    }

    Request requestInfo = null;
    try {
      requestInfo = getBasicRequestDetails(requestId);
    } catch (NoRequestPermissionException e) {
      RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RequestServiceException(e);
    }

    //Copy request ID and request key from the stored draft request
    request.setRequestID(requestInfo.getRequestID());
    request.setRequestKey(requestInfo.getRequestKey());

    //Get the request model
    RequestModel model = getRequestModel(request.getRequestModelName());

    try {
      //Submit the draft request
      triggerOperation(true, model, request, requestData);
    } catch (OIMServiceException e) {
      RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new RequestServiceException(e);
    }

    RequestLogger.LOGGER.log(Level.FINE, "Successfully submitted draft request with id " + requestId);
  }

  /**
   * Unlike the draft paths, a failure to fill in the requester or model name propagates here. The
   * model name must be filled in before the model is looked up, and data validation runs before
   * the authorization check. Returns whether approval is required.
   */
  private Boolean performRequestSubmissionValidations(Request request, RequestData requestData, OIMService.Intent intent) throws RequestServiceException, InvalidRequestDataException, InvalidRequestException, OIMServiceException, UnSupportedOperationException {

    //Add the initiator and request model name in the request
    RequestUtil.fillRequesterAndModelName(request);

    //Get the request model
    RequestModel model = getRequestModel(request.getRequestModelName());

    //Validate the request data
    performValidations(requestData, request, model);

    //Validate additional request data
    RequestValidationUtil.validateAdditionalRequestData(requestData);

    //Perform authorization check on the request
    boolean isApprovalRequired = performAuthorizationChecks(requestData, request, model);

    return isApprovalRequired;
  }

  public void resumeOrchestration(String requestId) throws RequestServiceException {
    RequestRepository repository = RequestRepository.getInstance();
    Request request = repository.getRequest(requestId);

    final OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
    // Hands an empty EventResult to the orchestration engine for the orchestration and event IDs
    // stored on the request.
    orchEngine.setEventResult(request.getOrchID(), request.getEventID(), new EventResult());
  }

  void closeRequestInternal(String reqId) throws RequestServiceException {
    RequestRepository requestRepository = RequestRepository.getInstance();
    Request request = requestRepository.getRequest(reqId);

    // Dependent requests are closed first; if that fails, this request's processes are not stopped
    // and its stage is not changed.
    try {
      //Close the dependent requests
      closeDependentRequests(reqId);

      //close the request
      stopRequestProcesses(request, "close");
      // The stage is changed to closed only after the processes have been stopped.
      updateRequestStageAndStatus((request.getRequestKey()).longValue(), "Request Closed");
      Serializable[] params = {request.getRequestKey()};
      RequestLogger.LOGGER.log(Level.FINE, "IAM-2050147", params);
    } catch (AccessDeniedException ADE) {
      RequestLogger.LOGGER.log(Level.SEVERE, ADE.getMessage(), ADE);
      throw ADE;
    } catch (RequestServiceException RSE) {
      RequestLogger.LOGGER.log(Level.SEVERE, RSE.getMessage(), RSE);
      throw RSE;
    }
  }
}

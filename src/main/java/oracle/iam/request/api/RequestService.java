/*
 * Declares the request operations as one interface. Callers build a RequestData, may check it
 * through validateRequestData, and pass it to submitRequest, which returns a String; the draft
 * methods take the same data. Single requests are read by an ID string, while the search and
 * counting methods take a RequestSearchCriteria. Models, templates and data sets describe what a
 * request may hold. Every method declares RequestServiceException, and some add narrower checked
 * exceptions.
 */
package oracle.iam.request.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.AccessDeniedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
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

/**
 * Service for requests: submitting, validating, searching and reading requests, their templates, models, data sets, comments and history.
 */
public interface RequestService {

    /**
     * Declares five checked exceptions, the two bulk ones among them, so a caller must handle or
     * declare each of them; the returned String is the submission's only result.
     */
    String submitRequest(RequestData requestData) throws InvalidRequestException, InvalidRequestDataException, RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException;

    /**
     * Returns nothing, so a caller learns of bad data only through InvalidRequestDataException or
     * RequestServiceException.
     */
    void validateRequestData(RequestData requestData) throws InvalidRequestDataException, RequestServiceException;

    List<String> getTemplateNames() throws RequestServiceException;

    RequestTemplate getTemplate(String name) throws RequestServiceException;

    /**
     * A data set can be reached through a pair of model and entity type strings, a RequestEntity
     * or a RequestBeneficiaryEntity. The getRequestDataSetName overloads below mirror these three
     * shapes, with requestType and entitySubType as their string pair.
     */
    RequestDataSet getRequestDataSet(String requestModel, String entityType) throws RequestServiceException;

    RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException;

    RequestDataSet getRequestDataSet(RequestBeneficiaryEntity entity) throws RequestServiceException;

    String getRequestDataSetName(RequestEntity entity) throws RequestServiceException;

    String getRequestDataSetName(RequestBeneficiaryEntity entity) throws RequestServiceException;

    String getRequestDataSetName(String requestType, String entitySubType) throws RequestServiceException;

    /**
     * Unlike most readers here, it also declares NoRequestPermissionException, as getChildRequests
     * and getDependentRequests do.
     */
    Request getBasicRequestData(String reqID) throws RequestServiceException, NoRequestPermissionException;

    /**
     * configParams is typed HashMap rather than Map, so a caller must pass a HashMap;
     * getRequestTemplates below takes a plain Map instead.
     */
    List<Request> search(RequestSearchCriteria srchCrit, Set<String> retAttrs, HashMap<String, Object> configParams) throws RequestServiceException;

    RequestModel getModel(String modelName) throws RequestServiceException;

    /**
     * Finds a model by entity type and operation, where getModel finds it by name.
     */
    RequestModel getRequestModel(String entityType, String operation) throws RequestServiceException;

    RequestModel getModelForTemplate(String templateName) throws RequestServiceException;

    RequestDataSet getRestrictedDataSet(String templateName, String entityType) throws RequestServiceException;

    List<RequestHistory> getRequestHistory(String reqId) throws RequestServiceException;

    /**
     * The four prePopulate overloads differ in what they return. The two here return one
     * Serializable value for a named attribute, and the second also names a parent attribute. The
     * two that take a RequestEntity or a RequestBeneficiaryEntity return that entity type.
     */
    Serializable prePopulate(String attribute, RequestDataSet dataset, RequestData data) throws RequestServiceException;

    Serializable prePopulate(String attribute, String parentAttribute, RequestDataSet dataset, RequestData data) throws RequestServiceException;

    List<String> getModelNames() throws RequestServiceException;

    List<String> getAllModelNames() throws RequestServiceException;

    /**
     * Narrows the names by searchStr; the no-argument form and getAllModelNames take no filter.
     */
    List<String> getModelNames(String searchStr) throws RequestServiceException;

    /**
     * userKey is a long here, while getRequestsForUser takes it as a String, so a caller holding
     * one form must convert it.
     */
    long getNumberOfRequestsCreatedByUser(long userKey, RequestSearchCriteria srchCrit) throws RequestServiceException;

    long getNumberOfRequestsCreatedForUser(long userKey, RequestSearchCriteria srchCrit) throws RequestServiceException;

    List<Request> getChildRequests(String reqId) throws RequestServiceException, NoRequestPermissionException;

    /**
     * Returns an array, while every other multi-valued reader here returns a List.
     */
    RequestStatusSummary[] getRequestStatusSummary(String reqId) throws RequestServiceException;

    long getSearchResultCount(RequestSearchCriteria srchCrit) throws RequestServiceException;

    void addRequestComment(String reqId, RequestComment reqCmnt) throws RequestServiceException;

    List<RequestComment> getRequestComments(String reqId) throws RequestServiceException;

    /**
     * Comments can be narrowed by RequestComment.TYPE, and further by a task ID in the
     * three-argument form below.
     */
    List<RequestComment> getRequestComments(String reqId, RequestComment.TYPE type) throws RequestServiceException;

    List<RequestComment> getRequestComments(String reqId, String taskId, RequestComment.TYPE type) throws RequestServiceException;

    /**
     * withdrawRequest and closeRequest are the only methods here that declare
     * AccessDeniedException.
     */
    void withdrawRequest(String reqId) throws RequestServiceException, AccessDeniedException;

    void closeRequest(String reqId) throws RequestServiceException, AccessDeniedException;

    /**
     * This search, the raised-for-me search and the reportee search take no user argument, unlike
     * getRequestsForUser; the two counting methods below pair with the first two.
     */
    List<Request> getRequestsRaisedByMe(RequestSearchCriteria srchCrit, Set<String> retAttrs, HashMap<String, Object> configParams) throws RequestServiceException;

    List<Request> getRequestsRaisedForMe(RequestSearchCriteria srchCrit, Set<String> retAttrs, HashMap<String, Object> configParams) throws RequestServiceException;

    List<Request> getRequestsForReportees(RequestSearchCriteria srchCrit, Set<String> retAttrs, HashMap<String, Object> configParams) throws RequestServiceException;

    long getNumberOfRequestsRaisedByMe(RequestSearchCriteria srchCrit) throws RequestServiceException;

    long getNumberOfRequestsRaisedForMe(RequestSearchCriteria srchCrit) throws RequestServiceException;

    List<String> getRequestStageNames() throws RequestServiceException;

    List<RequestStage> getRequestStages() throws RequestServiceException;

    RequestError getRequestError(String reqId) throws RequestServiceException;

    List<Request> getRequestsForUser(String userKey, RequestSearchCriteria srchCrit, HashMap<String, Object> configParams) throws RequestServiceException;

    /**
     * updateApproverOnlyData and both updateRequestData overloads take the request ID together
     * with beneficiary and request entity lists. Only updateRequestData declares
     * InvalidRequestDataException, and its four-argument form at the end also takes
     * RequestTemplateAttribute values.
     */
    void updateApproverOnlyData(String reqId, List<RequestBeneficiaryEntity> benEntities, List<RequestEntity> reqEntities) throws RequestServiceException;

    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities) throws RequestServiceException, InvalidRequestDataException;

    List<String> getTemplateNamesForSelf() throws RequestServiceException;

    void updateRequestStatus(String requestID, String status) throws RequestServiceException;

    List<RequestTemplate> getRequestTemplates(RequestTemplateSearchCriteria searchCriteria, Set<String> returnAttrs, Map<String, Object> configParams) throws RequestServiceException;

    RequestEntity prePopulate(RequestEntity rEntity, RequestDataSet dataset, RequestData data) throws RequestServiceException;

    RequestBeneficiaryEntity prePopulate(RequestBeneficiaryEntity rBEntity, RequestDataSet dataset, RequestData data) throws RequestServiceException;

    List<Request> getCertificationRequests(String certificationId, RequestSearchCriteria srchCrit, HashMap<String, Object> configParams) throws RequestServiceException;

    void updateDraftRequest(String requestId, RequestData requestData) throws RequestServiceException;

    void deleteDraftRequest(String requestId) throws RequestServiceException;

    /**
     * Returns a String, while the other draft methods take a request ID string as their first
     * argument.
     */
    String saveDraftRequest(RequestData requestData) throws RequestServiceException;

    /**
     * Returns nothing, unlike submitRequest, yet it declares the same five exceptions.
     */
    void submitDraftRequest(String requestId, RequestData requestData) throws InvalidRequestException, InvalidRequestDataException, RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException;

    List<Request> getDependentRequests(String requestId) throws RequestServiceException, NoRequestPermissionException;

    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes) throws RequestServiceException, InvalidRequestDataException;
}

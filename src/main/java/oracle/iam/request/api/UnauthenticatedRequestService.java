/*
 * Declares a reduced set of request operations: reading template names, a model, templates and
 * data sets; submitting request data; and reading a request's status summary. Each method matches
 * the signature of the one with the same name on RequestService. submit is an extra entry with the
 * same signature as submitRequest.
 */
package oracle.iam.request.api;

import java.util.List;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.request.vo.RequestTemplate;

/**
 * Request service for callers that are not logged in, such as self registration.
 */
public interface UnauthenticatedRequestService {

    List<String> getTemplateNames() throws RequestServiceException;

    RequestModel getModel(String modelName) throws RequestServiceException;

    RequestDataSet getRestrictedDataSet(String templateName, String entityType) throws RequestServiceException;

    /**
     * The second string is named entitySubType here, while RequestService names the same parameter
     * entityType.
     */
    RequestDataSet getRequestDataSet(String modelName, String entitySubType) throws RequestServiceException;

    RequestTemplate getTemplate(String templateName) throws RequestServiceException;

    String submitRequest(RequestData requestData) throws InvalidRequestException, InvalidRequestDataException, RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException;

    /**
     * Declares the same return type and exceptions as submitRequest, so callers handle both alike.
     */
    String submit(RequestData requestData) throws InvalidRequestException, InvalidRequestDataException, RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException;

    RequestStatusSummary[] getRequestStatusSummary(String reqId) throws RequestServiceException;
}

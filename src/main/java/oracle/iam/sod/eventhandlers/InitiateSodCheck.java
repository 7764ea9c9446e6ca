/*
 * Pre-process event handler that, when SoD checking is on and applies to the request in the
 * current context, prepares that request for an SoD check and hands the check itself to a
 * background task. Both isApplicable and execute load the request through getRequest, which reads
 * the request ID from the "requestData" context map. execute then works in a fixed order. It seeds
 * the beneficiary data with a not-initiated status and a timestamp, stores the event and
 * orchestration IDs in the request repository, and finally submits an SODAsyncTask keyed by the
 * request ID.
 */
package oracle.iam.sod.eventhandlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.sod.api.SODCheckService;
import oracle.iam.sod.exception.SODRequestException;
import oracle.iam.sod.impl.SODAsyncTask;
import oracle.iam.sod.impl.SODLogger;

public class InitiateSodCheck implements PreProcessHandler, ConditionalEventHandler {

    /**
     * Fully qualified class name, passed as the first parameter of the entry and exit FINE log
     * messages.
     */
    String className = this.getClass().getName();

    /**
     * Returns true only when SoD checking is enabled and the SoD service reports it applicable for
     * this request's ID; returns false straight away when the context holds no request ID.
     */
    @Override
    public boolean isApplicable(AbstractGenericOrchestration abstractGenericOrchestration) {
        String methodName = "isApplicable";
        Object[] params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        boolean isApplicable = false;
        String reqId = "";

        SODCheckService sodCheckService = Platform.getService(SODCheckService.class);

        boolean isSodEnabled = sodCheckService.isSODCheckEnabled();

        if (isSodEnabled) {
            try {
                Request request = getRequest();
                // No request in the current context
                if (request == null) {
                    return false;
                }
                reqId = request.getRequestID();
            } catch (SODRequestException e) {
                params = new Object[] { reqId };
                SODLogger.LOGGER.log(Level.WARNING, "IAM-4040024");
            }
            boolean isSodApplicableForRequest = sodCheckService.isSODCheckApplicableForRequest(reqId);

            if (isSodApplicableForRequest) {
                isApplicable = true;
            }
        } else {
            isApplicable = false;
        }

        params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

        return isApplicable;
    }


    @Override
    public void initialize(HashMap<String, String> parameters) {
    }


    /**
     * Runs the SoD preparation for a single request and returns without waiting for the SoD
     * result, which the submitted async task produces later.
     */
    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {

        String methodName = "execute";
        Object[] params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        Request request = null;
        String reqId = "";

        try {
            request = getRequest();
            reqId = request.getRequestID();
        } catch (SODRequestException e) {
            params = new Object[] { reqId };
            SODLogger.LOGGER.log(Level.WARNING, "IAM-4040024");
        }

        // Seeding the status "SoD check not initiated" before the task is submitted means the
        // task's pending-retry branch is not taken on this first run.
        initializeRequestDataset(request);

        SODLogger.LOGGER.log(Level.INFO, "Saving Event ID and Orch ID in Request Respository");

        RequestRepository requestRepository = RequestRepository.getInstance();

        // Repository failures are logged at SEVERE and not rethrown, so the async task is still
        // submitted.
        try {
            requestRepository.updateRequestEventID(request.getRequestKey(), eventId);
            requestRepository.updateRequestOrchID(request.getRequestKey(), processId);
        } catch (RequestServiceException e) {
            params = new Object[] { e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
        }

        params = new Object[] { reqId };
        SODLogger.LOGGER.log(Level.INFO, "IAM-4040007", params);

        // The task receives only the request ID and reloads the request itself when it runs.
        SODAsyncTask asyncTask = new SODAsyncTask(request.getRequestID());

        AsyncService asyncService = Platform.getService(AsyncService.class);
        asyncService.submit(asyncTask);

        SODLogger.LOGGER.log(Level.INFO, "IAM-4040008");

        // Returns null instead of an EventResult.
        return null;
    }

    /**
     * Retrieves the request whose ID is held in the current request context
     *
     * @return the request, or null if no request ID is found in the context
     * @throws SODRequestException if the request data cannot be read
     */
    private Request getRequest() throws SODRequestException {
        String methodName = "getRequest";
        Object[] params = new Object[] { this.className, methodName };

        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        // Get map of request data from context
        HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData");

        // Represent the request data as String map
        HashMap<String, String> requestParams = new HashMap<String, String>();

        // With no "requestData" in the context the map stays empty, the "requestId" lookup yields
        // null and the method returns null.
        if (requestContext != null) {
            requestParams = new HashMap<String, String>();
            for (Iterator<String> entries = requestContext.keySet().iterator(); entries.hasNext();) {
                String name = entries.next();
                requestParams.put(name, (String) requestContext.get(name).getObjectValue());
            }
        }

        String reqId = requestParams.get("requestId");
        if (reqId == null) {
            SODLogger.LOGGER.log(Level.INFO, "Request Context not found in InitiateSoDCheck handler");
            return null;
        }
        SODLogger.LOGGER.log(Level.INFO, "In InitiateSoDCheck Handler for Request with ID : " + reqId);

        Request request = null;

        RequestService requestService = Platform.getService(RequestService.class);

        // Both lookup exceptions are logged and wrapped in SODRequestException, so callers handle
        // a single checked type.
        try {
            request = requestService.getBasicRequestData(reqId);
        } catch (RequestServiceException e) {
            params = new Object[] { e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
            throw new SODRequestException(e.getMessage(), e);
        } catch (NoRequestPermissionException e) {
            params = new Object[] { e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
            throw new SODRequestException(e.getMessage(), e);
        }

        params = new Object[] { this.className, methodName };

        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

        return request;
    }

    /**
     * Cancellation is not supported, compensation does nothing and the bulk variant of execute
     * throws.
     */
    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

    }

    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        throw new RuntimeException("method not implemented");
    }

    /**
     * Writes SoDCheckStatus and SoDCheckTimestamp as beneficiary attributes, then sets the request
     * stage and status to the same not-initiated text; each failure is logged and swallowed so
     * execute continues.
     */
    private void initializeRequestDataset(Request request) {
        String methodName = "initializeRequestDataset";
        Object[] params = new Object[] { this.className, methodName };

        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        SODLogger.LOGGER.log(Level.INFO, "Initializing Request Dataset");

        RequestBeneficiaryEntityAttribute attr1 = new RequestBeneficiaryEntityAttribute("SoDCheckStatus", "SoD check not initiated",
                RequestBeneficiaryEntityAttribute.TYPE.String);
        RequestBeneficiaryEntityAttribute attr2 =
                new RequestBeneficiaryEntityAttribute("SoDCheckTimestamp", new Date(), RequestBeneficiaryEntityAttribute.TYPE.Date);

        List<RequestBeneficiaryEntityAttribute> attrList = new ArrayList<RequestBeneficiaryEntityAttribute>();
        attrList.add(attr1);
        attrList.add(attr2);

        RequestEngine reqEngine = RequestEngine.getfeatureEngine();
        try {
            reqEngine.updateRequestBeneficiaryData(request.getRequestKey(), attrList);
        } catch (RequestServiceException e) {
            params = new Object[] { e.getMessage(), e };

            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040022", params);
        }

        SODLogger.LOGGER.log(Level.INFO, "IAM-4040021");

        try {
            // The stage and status update uses a static RequestEngine method, while the attribute
            // update above goes through the engine instance.
            RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "SoD check not initiated");
        } catch (RequestServiceException e) {
            params = new Object[] { e.getMessage(), e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040023", params);
        }

        params = new Object[] { this.className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }
}

/*
 * Background task that runs the SoD analysis for one request, identified only by the request ID
 * given at construction, which also serves as its instance ID. execute reloads the request and
 * gathers beneficiary data. It then resolves the connector IT resource key and the topology and
 * turns the request data into SoDAnalysisInput objects through SoDInvocationRuntimeEngine.
 * Depending on the SoD context registration, it runs a synchronous simulation whose results are
 * written at once, or an asynchronous one whose tracking ID is stored and whose status is set to
 * "SoD check result pending". When a later run finds that pending status with a retry interval in
 * the stored result, it sleeps for that interval and passes it to the inputs. Topology and SIL
 * failures mark the request as errored and call back with "SoD check not initiated", while other
 * failures abort the task with TaskExecutionException.
 */
package oracle.iam.sod.impl;

import Thor.API.Exceptions.tcSODTopologyNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.grc.sod.SoDInvocationRuntimeEngine;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.exception.SILTopologyException;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.ManagedAsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.sod.exception.ConnectorITResourceNotFoundException;
import oracle.iam.sod.exception.SODRequestException;
import oracle.iam.sod.impl.util.sodUtil;
import oracle.iam.sod.resources.LRB;

public class SODAsyncTask extends ManagedAsyncTask {

    String className = this.getClass().getName();
    /**
     * The only state the task carries; execute reloads all request data from it and getInstanceID
     * returns it.
     */
    String reqId = "";

    /**
     * Constructor for SODAsyncTask
     *
     * @param reqId
     */
    public SODAsyncTask(String reqId) {
        super();
        this.reqId = reqId;
    }

    @Override
    public void execute() throws TaskExecutionException {
        String methodName = "execute";
        Object[] params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        RequestService requestService = Platform.getService(RequestService.class);

        Request request = null;
        try {
            request = requestService.getBasicRequestData(reqId);
        } catch (RequestServiceException e1) {
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002" + e1);
        } catch (NoRequestPermissionException e) {
            params = new Object[] { reqId };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002" + e, params);
        }

        // userMap is replaced, not merged, on each iteration, so after the loop it holds the info
        // of the last beneficiary; with no beneficiaries it stays empty.
        HashMap<String, String> userMap = new HashMap<String, String>();
        List<Beneficiary> beneficiaryList = request.getBeneficiaries();
        if (beneficiaryList.size() > 0) {
            String benefType = request.getBeneficiaryType();

            // Populate the user map from each beneficiary
            for (Beneficiary benef : beneficiaryList) {
                String benefKey = benef.getBeneficiaryKey();
                params = new Object[] { benefKey };
                SODLogger.LOGGER.log(Level.INFO, "IAM-4040004", params);

                try {
                    // A failure to read any beneficiary aborts the whole task with
                    // TaskExecutionException.
                    userMap = sodUtil.getBeneficiaryInfo(benefKey, benefType);
                } catch (SODRequestException e) {
                    params = new Object[] { e.getMessage(), e };
                    SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040030", params);
                    throw new TaskExecutionException(e);
                }
            }
        }

        //******************************* Connector specific code Starts here **************************************
        // Step 1: Get the connector resource IT key
        long connectorITResKey = -1;
        try {
            connectorITResKey = sodUtil.getConnectorITResKey(request);
            params = new Object[] { reqId, String.valueOf(connectorITResKey) };
            SODLogger.LOGGER.log(Level.INFO, "IAM-4040010", params);

        } catch (ConnectorITResourceNotFoundException e2) {
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040025" + e2.getMessage());
            throw new TaskExecutionException(e2);
        }

        //******************************* Connector specific code Ends here **************************************/

        //******************************* Generic code Start **************************************************/

        // Step 3: Construct the constant Map needed for transformLayerInputMap here
        Map transformLayerInputMap = sodUtil.populateTransformLayerMap(reqId, connectorITResKey, userMap);
        SODLogger.LOGGER.log(Level.INFO, "IAM-4040011");

        // Get the topology name for the request
        String topologyName;
        // A missing topology aborts the task, while a topology whose IDs cannot be resolved is
        // recorded on the request below instead.
        try {
            topologyName = sodUtil.getTopologyName(request);
        } catch (tcSODTopologyNotFoundException e2) {
            SODLogger.LOGGER.log(Level.SEVERE, "No Topology Found");
            throw new TaskExecutionException(e2);
        }

        params = new Object[] { topologyName };
        SODLogger.LOGGER.log(Level.INFO, "IAM-4040012");

        try {
            // Step 4: Use the topology name to retrieve the context registration ids
            // for idm, sod and sds
            SILTopology topology = null;

            try {
                // On SILTopologyException the request gets a localized IAM-4040047 error and a
                // not-initiated callback, and the task returns normally without running the
                // analysis.
                topology = SoDInvocationRuntimeEngine.getIdsFromTopology(topologyName);
            } catch (SILTopologyException e1) {
                params = new Object[] { e1.getMessage() };
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040047", params);

                sodUtil.updateRequestForError(request, LRB.DEFAULT.getString("IAM-4040047", params));
                sodUtil.callback(request, "SoD check not initiated");
                return;
            }

            // The IDM, SoD and SDS context registration IDs drive both the data transformation and
            // the simulation calls.
            long idmCtxRegID = topology.getIdmId();
            long sodCtxRegID = topology.getSodId();
            long sdsCtxRegID = topology.getSDSId();
            params = new Object[] { idmCtxRegID, sodCtxRegID, sdsCtxRegID };
            SODLogger.LOGGER.log(Level.INFO, "IAM-4040013");

            // Transform the data from IAM format to connector format
            SODLogger.LOGGER.log(Level.INFO, "IAM-4040014");

            SoDAnalysisInput[] sodInput = SoDInvocationRuntimeEngine.getDataTransformationInput(transformLayerInputMap, idmCtxRegID, sodCtxRegID, sdsCtxRegID, null);
            SODLogger.LOGGER.log(Level.INFO, "IAM-4040015");

            long retry = 0;
            String sodCheckStatus = "";
            String sodCheckResult = "";
            // The status comes from the request loaded at the start of execute, so it reflects any
            // pending state written by an earlier run of this task.
            String requestStatus = request.getRequestStatus();
            SODLogger.LOGGER.log(Level.INFO, "Request Status: " + requestStatus);

            // Get list of request beneficiary target entities
            if ("SoD check result pending".equalsIgnoreCase(requestStatus)) {
                List<RequestBeneficiaryEntityAttribute> targetEntityDataList = request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityData();

                for (RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList) {
                    String attributeName = targetEntityData.getName();
                    Serializable s = targetEntityData.getValue();
                    String attributeValue = "";

                    if (s != null) {
                        attributeValue = (s).toString();
                    }

                    // Names match case-insensitively, and a later attribute with the same name
                    // overwrites an earlier one.
                    if ("SoDCheckStatus".equalsIgnoreCase(attributeName)) {
                        sodCheckStatus = attributeValue;
                    } else if ("SoDCheckResult".equalsIgnoreCase(attributeName)) {
                        sodCheckResult = attributeValue;
                    }
                }
            }

            // Check if we are running a check on an existing async "Pending" SoD check
            boolean isRetry = "SoD check result pending".equalsIgnoreCase(sodCheckStatus) &&
                    sodCheckResult != null && sodCheckResult.contains("Retry Interval:");

            SODLogger.LOGGER.log(Level.INFO, "sodCheckStatus: " + sodCheckStatus);
            SODLogger.LOGGER.log(Level.INFO, "sodCheckResult: " + sodCheckResult);

            if (isRetry) {
                // Takes the text between "Retry Interval: " and the last ")". For example, a
                // result ending "(Retry Interval: 30000)" gives 30000 ms. Non-numeric text makes
                // Long.valueOf throw NumberFormatException, which none of the catches below
                // handle.
                retry = Long.valueOf(sodCheckResult.substring(sodCheckResult.indexOf("Retry Interval: ") +
                                                              "Retry Interval: ".length(),
                                                              sodCheckResult.lastIndexOf(")")));

                // Wait for the retry interval before checking again
                try {
                    SODLogger.LOGGER.log(Level.INFO, "Sleep for " + retry + " ms");
                    // Interruption is logged and otherwise ignored; the task goes on without
                    // restoring the interrupt flag.
                    Thread.sleep(retry);
                } catch (InterruptedException e) {
                    SODLogger.LOGGER.log(Level.INFO, "Thread interrupted");
                }

                // Update the sodInput objects with the retry interval for subsequent
                // polling calls
                for (int sodInputIndex = 0; sodInputIndex < sodInput.length; sodInputIndex++) {
                    SoDAnalysisInput sodInp = sodInput[sodInputIndex];
                    sodInp.setRetryInterval(retry);
                    sodInput[sodInputIndex] = sodInp;
                }
            }

            // Without entitlement child data no analysis runs; the request is marked not initiated
            // and the callback is made.
            if (sodUtil.checkIfChildDataPresent(request)) {

                // The synchronous or asynchronous path is chosen per SoD context registration, not
                // per request.
                boolean isSynch = SoDInvocationRuntimeEngine.isSynch(sodCtxRegID, null);

                if (isSynch) {
                    // Step 8: Invoke SoD API for synchronous connector
                    SoDAnalysisResult[] sodResults = null;

                    SODLogger.LOGGER.log(Level.INFO, "IAM-4040016");
                    sodResults = SoDInvocationRuntimeEngine.executeSynchronousSoDSimulation(sodInput, idmCtxRegID, sodCtxRegID, null, false);
                    SODLogger.LOGGER.log(Level.INFO, "IAM-4040017");

                    // Step 9: Update the Request with SoD analysis Result
                    updateRequestforSyncSOD(request, sodResults);
                } else {
                    // Step 10: Invoke SoD API for asynchronous connector
                    AsynchAnalysisReference[] intermediateReferences = null;

                    SODLogger.LOGGER.log(Level.INFO, "IAM-4040016");
                    // The asynchronous call returns references instead of results; the request
                    // records the first reference's tracking ID for a later run to follow up.
                    intermediateReferences = SoDInvocationRuntimeEngine.executeAsynchronousSoDSimulation(sodInput, idmCtxRegID, sodCtxRegID, null, false);

                    SODLogger.LOGGER.log(Level.INFO, "IAM-4040017");
                    // Step 11: Update the Request with SoD analysis Result
                    updateRequestforAsyncSOD(request, intermediateReferences);
                }
            } else {
                sodUtil.updateRequestWhenSoDCheckNotIntiated(request, "SoD Check Not Initiated as no entitlement data found in request");
                sodUtil.callback(request, "SoD check not initiated");
            }
            //******************************* Generic code End **************************************************

        } catch (SILException e) {
            params = new Object[] { e.getMessage(), e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018");
            String error = "";
            if (e.getMessage() != null) {
                error = e.getMessage();
            }
            sodUtil.updateRequestForError(request, LRB.DEFAULT.getString("IAM-4040048", new Object[] { error }));
            sodUtil.callback(request, "SoD check not initiated");
        } catch (SILInfrastructureException e) {
            params = new Object[] { e.getMessage(), e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018");
            String error = "";
            if (e.getMessage() != null) {
                error = e.getMessage();
            }
            sodUtil.updateRequestForError(request, LRB.DEFAULT.getString("IAM-4040048", new Object[] { error }));
            sodUtil.callback(request, "SoD check not initiated");
        } catch (SILRegistrationException e) {
            params = new Object[] { e.getMessage(), e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018");
            String error = "";
            if (e.getMessage() != null) {
                error = e.getMessage();
            }
            sodUtil.updateRequestForError(request, LRB.DEFAULT.getString("IAM-4040048", new Object[] { error }));
            sodUtil.callback(request, "SoD check not initiated");
        } catch (SILServiceComponentException e) {
            params = new Object[] { e.getMessage(), e };
            SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040018");
            String error = "";
            if (e.getMessage() != null) {
                error = e.getMessage();
            }
            sodUtil.updateRequestForError(request, LRB.DEFAULT.getString("IAM-4040048", new Object[] { error }));
            sodUtil.callback(request, "SoD check not initiated");
        }

        params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

    }

    /**
     * Updates the request with basic SoDResults
     *
     * @param request
     * @param sodResults
     * @throws TaskExecutionException
     */
    private void updateRequestforSyncSOD(Request request, SoDAnalysisResult[] sodResults) throws TaskExecutionException {
        String methodName = "updateRequestforSyncSOD";
        Object[] params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        try {
            sodUtil.updateRequestWithSODResults(request, sodResults);
        } catch (SODRequestException e) {
            SODLogger.LOGGER.log(Level.SEVERE, "SODRequestException while updating the request with SOD Results" + e.getMessage() + e);
            throw new TaskExecutionException(e);
        }

        params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

    }

    /**
     * Updates the request with tracking Id
     *
     * @param request
     * @param intermediateReferences
     * @throws TaskExecutionException
     */
    private void updateRequestforAsyncSOD(Request request, AsynchAnalysisReference[] intermediateReferences) throws TaskExecutionException {
        String methodName = "updateReqeustforAsyncSOD";
        Object[] params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

        if (intermediateReferences != null) {
            String trackID = intermediateReferences[0].getReferenceId();
            String message = intermediateReferences[0].getMessage();
            params = new Object[] { trackID };
            SODLogger.LOGGER.log(Level.INFO, "IAM-4040019", params);
            List<RequestBeneficiaryEntityAttribute> attrList = new ArrayList<>();

            SODLogger.LOGGER.log(Level.INFO, "IAM-4040020", params);

            if (trackID.equals("-1")) {
                // A tracking ID of -1 means the SoD check failed
                RequestBeneficiaryEntityAttribute attr1 = new RequestBeneficiaryEntityAttribute("SoDCheckStatus",
                        "SoD check completed with error",
                        RequestBeneficiaryEntityAttribute.TYPE.String);
                RequestBeneficiaryEntityAttribute attr2 = new RequestBeneficiaryEntityAttribute("SoDCheckResult", message,
                        RequestBeneficiaryEntityAttribute.TYPE.String);
                attrList.add(attr1);
                attrList.add(attr2);

            } else {
                RequestBeneficiaryEntityAttribute attr1 = new RequestBeneficiaryEntityAttribute("SoDCheckStatus",
                        "SoD check result pending",
                        RequestBeneficiaryEntityAttribute.TYPE.String);
                RequestBeneficiaryEntityAttribute attr2 = new RequestBeneficiaryEntityAttribute("SoDCheckTrackingID", trackID,
                        RequestBeneficiaryEntityAttribute.TYPE.String);
                RequestBeneficiaryEntityAttribute attr3 =
                    new RequestBeneficiaryEntityAttribute("SoDCheckTimestamp",
                                                          new Date(), RequestBeneficiaryEntityAttribute.TYPE.Date);
                attrList.add(attr1);
                attrList.add(attr2);
                attrList.add(attr3);
            }

            RequestEngine reqEngine = RequestEngine.getfeatureEngine();
            try {
                // Unlike the handler's initialization, update failures here are rethrown so the
                // task fails rather than leaving a partly updated request unnoticed.
                reqEngine.updateRequestBeneficiaryData(request.getRequestKey(), attrList);
            } catch (RequestServiceException e) {
                params = new Object[] { e.getMessage(), e };
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040022", params);
                throw new TaskExecutionException(e);
            }

            SODLogger.LOGGER.log(Level.INFO, "IAM-4040021");

            try {
                RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "SoD check result pending");
            } catch (RequestServiceException e) {
                params = new Object[] { e.getMessage(), e };
                SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040023", params);
                throw new TaskExecutionException(e);
            }

        }
        params = new Object[] { className, methodName };
        SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
    }

    @Override
    public String getCategory() {
        return "";
    }

    @Override
    public String getInstanceID() {
        // The request ID doubles as the task's instance ID, so each submitted task is tied to one
        // request.
        return reqId;
    }
}

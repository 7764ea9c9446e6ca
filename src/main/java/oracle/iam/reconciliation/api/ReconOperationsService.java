package oracle.iam.reconciliation.api;

import java.util.Map;

/**
 * The service that makes reconciliation events from the data of target systems, one at a time or
 * in batches under a profile, and has them processed.
 */
public interface ReconOperationsService {

    /** Makes the events of the data given in batches of the profile's size; gives the batches made and the data that failed. */
    ReconciliationResult createReconciliationEvents(BatchAttributes batchAttributes, InputData... inputData);

    /** Makes one event of the resource's profile; gives its key. */
    long createReconciliationEvent(String resourceName, Map<String, Object> inputData, EventAttributes eventAttributes);

    /** Makes a delete event of the resource object for the account that the data names; gives its key. */
    @SuppressWarnings("rawtypes")
    long createDeleteReconciliationEvent(String resourceObjectName, Map data)
        throws Thor.API.Exceptions.tcAPIException, Thor.API.Exceptions.tcObjectNotFoundException;

    /** Ends the current reconciliation job: its open batches are closed and processed. */
    void callingEndOfJobAPI() throws Thor.API.Exceptions.tcAPIException;
}

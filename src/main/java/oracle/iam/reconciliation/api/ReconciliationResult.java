package oracle.iam.reconciliation.api;

import java.io.Serializable;
import java.util.List;

/**
 * The result of a bulk call: the keys of the batches made, and the data of the events that failed.
 */
public class ReconciliationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FailedInputData> failedResult;

    private List<Serializable> successResult;

    /**
     * Both lists are kept as given. The success list holds one key per batch, not one per event.
     */
    public ReconciliationResult(List<FailedInputData> failedResult, List<Serializable> successResult) {
        this.failedResult = failedResult;
        this.successResult = successResult;
    }

    /**
     * Each event that could not be made, with its input and the failure.
     */
    public List<FailedInputData> getFailedResult() {
        return failedResult;
    }

    /** The keys of the batches made. */
    public List<Serializable> getSuccessResult() {
        return successResult;
    }
}

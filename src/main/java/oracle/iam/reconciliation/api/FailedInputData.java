package oracle.iam.reconciliation.api;

import java.io.Serializable;

/**
 * The data of an event that could not be made, with the failure, so that the caller may retry it.
 */
public class FailedInputData implements Serializable {

    private static final long serialVersionUID = 1L;

    private InputData inputData;

    private Throwable failure;

    /**
     * Keeps the input as given, so the same InputData can be passed again to retry the event.
     */
    public FailedInputData(InputData inputData, Throwable failure) {
        this.inputData = inputData;
        this.failure = failure;
    }

    public InputData getInputData() {
        return inputData;
    }

    public Throwable getFailure() {
        return failure;
    }
}

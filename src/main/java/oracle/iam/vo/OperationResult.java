package oracle.iam.vo;

import java.io.Serializable;

import oracle.iam.platform.kernel.vo.OrchestrationResult;

/**
 * Result of an operation handed to the request engine: its status, the request ID or entity ID,
 * and the orchestration result.
 */
public class OperationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Whether the operation is done or waits on a request. */
    public enum OperationStatus {
        SUCCESSFUL,
        PENDING
    }

    /**
     * Null until set, because no constructor gives a default status.
     */
    private OperationStatus operationStatus;

    /**
     * The request ID and entity ID are set independently, and nothing here checks either against
     * the status, so callers read the status first.
     */
    private String requestID;

    private String entityId;

    /**
     * Serializing this object also serializes the orchestration result, so any result set here has
     * to be serializable as well.
     */
    private OrchestrationResult orchestrationResult;

    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public OrchestrationResult getOrchestrationResult() {
        return orchestrationResult;
    }

    public void setOrchestrationResult(OrchestrationResult orchestrationResult) {
        this.orchestrationResult = orchestrationResult;
    }
}

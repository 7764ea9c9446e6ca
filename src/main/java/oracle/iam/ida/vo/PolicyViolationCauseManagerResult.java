package oracle.iam.ida.vo;

import java.io.Serializable;

/**
 * Result of a policy violation cause manager operation: the ID of the policy violation cause it acted on and the status of the operation.
 */
public class PolicyViolationCauseManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private String status;

    public PolicyViolationCauseManagerResult(String entityId, String status) {
        this.entityId = entityId;
        this.status = status;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The result for a log line; the entity ID only where the log is detailed.
     */
    public String toLogString(boolean detailed) {
        // Null fields print as "null". With entityId "42" and status "OK" this gives
        // "[entityId=42, status=OK]" when detailed, "[status=OK]" otherwise.
        return detailed ? "[entityId=" + entityId + ", status=" + status + "]" : "[status=" + status + "]";
    }
}

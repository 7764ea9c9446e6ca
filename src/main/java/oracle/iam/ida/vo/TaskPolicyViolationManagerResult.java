package oracle.iam.ida.vo;

import java.io.Serializable;

/**
 * Result of a task policy violation manager operation: the ID of the task of a policy violation it acted on and the status of the operation.
 */
public class TaskPolicyViolationManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private String status;

    public TaskPolicyViolationManagerResult(String entityId, String status) {
        // Both values are kept as given, null included; there are no setters to change them.
        this.entityId = entityId;
        this.status = status;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getStatus() {
        return status;
    }
}

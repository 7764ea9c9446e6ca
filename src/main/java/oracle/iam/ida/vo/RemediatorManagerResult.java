package oracle.iam.ida.vo;

import java.io.Serializable;

/**
 * Result of a remediator manager operation: the ID of the remediator it acted on and the status of the operation.
 */
public class RemediatorManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private String status;

    /**
     * Both values are kept as given, null included; no setter changes them afterwards.
     */
    public RemediatorManagerResult(String entityId, String status) {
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

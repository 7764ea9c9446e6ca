package oracle.iam.policyengine.vo;

import java.io.Serializable;

/**
 * Result of a policy manager operation: the ID of the policy it acted on and the status of the operation.
 */
public class PolicyManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private String status;

    /**
     * Leaves entityId null, so getEntityId returns null for results built with only a status.
     */
    public PolicyManagerResult(String status) {
        this.status = status;
    }

    public PolicyManagerResult(String entityId, String status) {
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

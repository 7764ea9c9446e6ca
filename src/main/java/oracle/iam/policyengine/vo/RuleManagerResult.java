package oracle.iam.policyengine.vo;

import java.io.Serializable;

/**
 * Result of a rule manager operation: the ID of the rule it acted on and the status of the operation.
 */
public class RuleManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private String status;

    /**
     * Leaves entityId null, so getEntityId returns null for results built with only a status.
     */
    public RuleManagerResult(String status) {
        this.status = status;
    }

    public RuleManagerResult(String entityId, String status) {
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

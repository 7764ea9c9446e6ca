package oracle.iam.auditevent.vo;

import java.io.Serializable;

/**
 * The outcome of an operation on one entity: the entity's id and its status.
 */
public class AuditEventGroupManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;
    private final String status;

    /**
     * entityId stays null with this constructor, and only the status is set.
     */
    public AuditEventGroupManagerResult(String status) {
        this.status = status;
    }

    public AuditEventGroupManagerResult(String entityId, String status) {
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

package oracle.iam.ida.vo;

import java.io.Serializable;

/**
 * Result of a scan definition manager operation: the ID of the scan definition it acted on and the status of the operation.
 */
public class ScanDefinitionManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private String status;

    /**
     * Leaves entityId null, so getEntityId returns null for a result built this way.
     */
    public ScanDefinitionManagerResult(String status) {
        this.status = status;
    }

    public ScanDefinitionManagerResult(String entityId, String status) {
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

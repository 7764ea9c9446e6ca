package oracle.iam.identity.orgmgmt.vo;

import java.io.Serializable;

/**
 * The outcome of an operation on one organization: its key, the status and the error code of a
 * failure.
 */
public class OrganizationManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityId;

    private final String status;

    private final String errorCode;

    /**
     * All three fields are set once here and have no setters, so a different status needs a new
     * result.
     */
    public OrganizationManagerResult(String entityId, String status, String errorCode) {
        this.entityId = entityId;
        this.status = status;
        this.errorCode = errorCode;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

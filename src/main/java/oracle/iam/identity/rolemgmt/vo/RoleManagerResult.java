package oracle.iam.identity.rolemgmt.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of a role operation: the key of the entity (or the request id) and the status
 * (COMPLETED, REQUEST, FAILURE), and for bulk operations the keys that succeeded and those that
 * failed with their error.
 */
public class RoleManagerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private String status;

    /**
     * Starts empty, so a getter returns null only after a setter was given null.
     */
    private Set<String> succeededResults = new HashSet<String>();

    private Map<String, String> failedResults = new HashMap<String, String>();

    /**
     * status is not checked against COMPLETED, REQUEST or FAILURE.
     */
    public RoleManagerResult(String entityId, String status) {
        this.entityId = entityId;
        this.status = status;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getStatus() {
        return status;
    }

    public Set<String> getSucceededResults() {
        return succeededResults;
    }

    /**
     * Replaces the set rather than adding to it; the given set is kept, not copied.
     */
    public void setSucceededResults(Set<String> succeededResults) {
        this.succeededResults = succeededResults;
    }

    public Map<String, String> getFailedResults() {
        return failedResults;
    }

    public void setFailedResults(Map<String, String> failedResults) {
        this.failedResults = failedResults;
    }
}

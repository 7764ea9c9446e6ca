/*
 * Holds a bulk outcome in three fields: a status fixed at construction, an ArrayList of succeeded
 * keys and a HashMap from failed keys to their exceptions.
 */
package oracle.iam.identity.orgmgmt.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * The outcome of a bulk organization operation: the status (SUCCESS, FAILURE), the keys that
 * succeeded and the keys that failed with their validation failure.
 */
public class OrganizationManagerBulkResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set only by the constructor; there is no setter.
     */
    private final String status;

    private List<String> succeededResults = new ArrayList<String>();

    private Map<String, ValidationFailedException> failedResults = new HashMap<String, ValidationFailedException>();

    public OrganizationManagerBulkResult(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this result. The setters replace
     * the whole collection.
     */
    public List<String> getSucceededResults() {
        return succeededResults;
    }

    public void setSucceededResults(List<String> succeededResults) {
        this.succeededResults = succeededResults;
    }

    public Map<String, ValidationFailedException> getFailedResults() {
        return failedResults;
    }

    public void setFailedResults(Map<String, ValidationFailedException> failedResults) {
        this.failedResults = failedResults;
    }
}

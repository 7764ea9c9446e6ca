/*
 * Records a request's status and stage before and after one change, as four independent strings.
 */
package oracle.iam.request.history.jaxb;

import java.io.Serializable;

/**
 * A status change in the history of a request.
 */
public class StatusChange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing ties old to new values; a caller may set any subset, and unset fields stay null.
     */
    private String oldStatus;

    private String oldStage;

    private String newStatus;

    private String newStage;

    public String getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(String oldStatus) {
        this.oldStatus = oldStatus;
    }

    public String getOldStage() {
        return oldStage;
    }

    public void setOldStage(String oldStage) {
        this.oldStage = oldStage;
    }

    public String getNewStatus() {
        return newStatus;
    }

    /**
     * Not checked against oldStatus; equal values are accepted.
     */
    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public String getNewStage() {
        return newStage;
    }

    public void setNewStage(String newStage) {
        this.newStage = newStage;
    }
}

package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The input of one SoD analysis: the user and the duties to check, the operation it is for and the interval between retries.
 */
public class SoDAnalysisInput implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    /**
     * Nothing here ties these duties to the user's own duty list.
     */
    private Duty[] duties;
    /**
     * No unit is fixed here. It starts at 0.
     */
    private long retryInterval;
    private String operationID;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Duty[] getDuties() {
        return duties;
    }

    public void setDuties(Duty[] duties) {
        this.duties = duties;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getOperationID() {
        return operationID;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }
}

/*
 * Holds the state of one approval of a request as a serializable bean with no logic: the request
 * key links it to its request, and the approval instance ID, stage and status are plain strings.
 */
package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * Data of an approval of a request: the approval instance, its stage and status.
 */
public class ApprovalData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive, so it reads 0 rather than null until it is set.
     */
    private long requestKey;

    private String approvalInstanceID;

    private String stage;

    private String status;

    public long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(long requestKey) {
        this.requestKey = requestKey;
    }

    public String getApprovalInstanceID() {
        return approvalInstanceID;
    }

    public void setApprovalInstanceID(String approvalInstanceID) {
        this.approvalInstanceID = approvalInstanceID;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

// Stand-in for the host platform kernel's bulk action result (oracle.iam.platform.kernel.vo.BulkResult).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

/**
 * What the action of a bulk orchestration gives back: its result and the records that failed.
 */
public class BulkResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private Serializable result;
    private FailedRecord[] failedRecord = new FailedRecord[0];

    public Serializable getResult() {
        return result;
    }

    public void setResult(Serializable result) {
        this.result = result;
    }

    public FailedRecord[] getFailedRecord() {
        return failedRecord;
    }

    public void setFailedRecord(FailedRecord[] failedRecord) {
        this.failedRecord = failedRecord;
    }
}

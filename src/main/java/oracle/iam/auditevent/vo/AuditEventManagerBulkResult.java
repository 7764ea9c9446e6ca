package oracle.iam.auditevent.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.BulkResult;

/**
 * The outcome of an operation on several audit events: the entity manager's result, or none when
 * nothing was done.
 */
public class AuditEventManagerBulkResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private BulkResult bulkResult;

    /**
     * bulkResult stays null here. getFailed then returns null, not an empty array.
     */
    public AuditEventManagerBulkResult() {
    }

    public AuditEventManagerBulkResult(BulkResult bulkResult) {
        this.bulkResult = bulkResult;
    }

    public BulkResult getBulkResult() {
        return bulkResult;
    }

    /** The events that failed, or null when nothing was done. */
    public oracle.iam.platform.entitymgr.vo.FailedResult[] getFailed() {
        return bulkResult == null ? null : bulkResult.getFailed();
    }
}

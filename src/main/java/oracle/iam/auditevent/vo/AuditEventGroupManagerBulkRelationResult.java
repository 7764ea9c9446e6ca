package oracle.iam.auditevent.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.BulkRelationResult;

/**
 * The outcome of removing several relations between audit event groups and entity type actions.
 */
public class AuditEventGroupManagerBulkRelationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BulkRelationResult bulkRelationResult;

    /**
     * The entity manager's result is kept as given, and a null stays null.
     */
    public AuditEventGroupManagerBulkRelationResult(BulkRelationResult bulkRelationResult) {
        this.bulkRelationResult = bulkRelationResult;
    }

    public BulkRelationResult getBulkRelationResult() {
        return bulkRelationResult;
    }
}

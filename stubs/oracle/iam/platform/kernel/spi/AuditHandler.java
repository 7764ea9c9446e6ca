// Stand-in for the host platform kernel's audit handler (oracle.iam.platform.kernel.spi.AuditHandler).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * A handler of the audit stage of an orchestration.
 */
public interface AuditHandler extends EventHandler {

    void audit(long processId, long eventId, Orchestration orchestration);

    void audit(long processId, long eventId, BulkOrchestration orchestration);

    /** Audits an orchestration of either kind, by its kind. */
    default void audit(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        if (orchestration instanceof BulkOrchestration) {
            audit(processId, eventId, (BulkOrchestration) orchestration);
        } else {
            audit(processId, eventId, (Orchestration) orchestration);
        }
    }
}

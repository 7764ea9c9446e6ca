// Stand-in for the host platform kernel's audit handler (oracle.iam.platform.kernel.spi.AuditHandler).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * A handler of the audit stage of an orchestration.
 */
public interface AuditHandler extends EventHandler {

    void audit(long processId, long eventId, Orchestration orchestration);

    void audit(long processId, long eventId, BulkOrchestration orchestration);
}

// Stand-in for the host platform kernel's finalization handler (oracle.iam.platform.kernel.spi.FinalizationHandler).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * A handler of the finalization stage of an orchestration.
 */
public interface FinalizationHandler extends EventHandler {

    void finalize(long processId, long eventId, Orchestration orchestration);

    void finalize(long processId, long eventId, BulkOrchestration orchestration);
}

// Stand-in for the host platform kernel's failed-stage handler (oracle.iam.platform.kernel.spi.FailedHandler).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * A handler that runs when an orchestration fails, and says how the kernel goes on.
 */
public interface FailedHandler extends EventHandler {

    FailedEventResult execute(long processId, long eventId, Orchestration orchestration);

    FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration);

    boolean cancel(long processId, long eventId);
}

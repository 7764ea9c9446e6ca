// Stand-in for the host platform kernel's pre-process handler (oracle.iam.platform.kernel.spi.PreProcessHandler).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * A handler of the pre-process stage of an orchestration.
 */
public interface PreProcessHandler extends EventHandler {

    EventResult execute(long processId, long eventId, Orchestration orchestration);

    BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration);

    void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration);

    boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration);
}

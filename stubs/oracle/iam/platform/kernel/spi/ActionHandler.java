// Stand-in for the host platform kernel's action handler (oracle.iam.platform.kernel.spi.ActionHandler).
package oracle.iam.platform.kernel.spi;

import java.io.Serializable;

import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * A handler of the action stage of an orchestration.
 */
public interface ActionHandler extends EventHandler {

    Serializable execute(long processId, long eventId, Orchestration orchestration);

    BulkResult execute(long processId, long eventId, BulkOrchestration orchestration);

    void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration);

    boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration);
}

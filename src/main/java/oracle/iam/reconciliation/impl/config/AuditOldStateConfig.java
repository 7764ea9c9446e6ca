/*
 * Post-process handler that makes no change: initialize and compensate do nothing, cancel answers
 * false, single execute returns a new empty EventResult and bulk execute returns null.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.SuperRuntimeException;

public class AuditOldStateConfig implements PostProcessHandler {

    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

    @Override
    public boolean cancel(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
        // Reports that no cancellation took place.
        return false;
    }

    @Override
    public void compensate(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
    }

    @Override
    public EventResult execute(long processId, long eventId,
            Orchestration orchestration) {
        // Any exception raised while building the result is rethrown unchecked as
        // SuperRuntimeException.
        try {
            return new EventResult();
        } catch (Exception e) {
            throw new SuperRuntimeException(e);
        }
    }

    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {

        // Bulk orchestrations receive null rather than a BulkEventResult.
        return null;
    }
}

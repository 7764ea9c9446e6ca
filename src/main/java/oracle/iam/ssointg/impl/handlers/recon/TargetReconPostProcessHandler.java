/*
 * Implements the post-process and conditional handler contracts without doing any work. Both
 * execute variants return null, cancel returns false, and initialize and compensate do nothing.
 * isApplicable returns false for every orchestration.
 */
package oracle.iam.ssointg.impl.handlers.recon;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Recon post process handler that performs no processing and is never applicable.
 */
public class TargetReconPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {
    public TargetReconPostProcessHandler() {
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        return null;
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    @Override
    public boolean isApplicable(AbstractGenericOrchestration orch) {
        // The flag is never changed between its declaration and the return, so every orchestration
        // gets false.
        boolean isApplicable = false;


        return isApplicable;
    }
}

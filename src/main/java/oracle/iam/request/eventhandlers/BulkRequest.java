/*
 * Action handler whose callbacks for single orchestrations do no work: cancel answers false,
 * compensate and initialize return at once, and execute hands back no context, while the bulk
 * execute overload throws a RuntimeException.
 */
package oracle.iam.request.eventhandlers;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class BulkRequest implements ActionHandler {


    @Override
    public boolean cancel(long processid, long eventid, AbstractGenericOrchestration orchestration)
    {
        return false;
    }

    @Override
    public void compensate(long processid, long eventid, AbstractGenericOrchestration orchestration)
    {
        return;
    }

    @Override
    public ContextAware execute(long processid, long eventid, Orchestration orchestration) {
        // Returning null means no ContextAware value is produced for the caller to use.
        return null;
    }

    @Override
    public void initialize(HashMap<String, String> hashMap) {
    }
    
    public BulkResult execute (long processid, long eventid , BulkOrchestration bulkorch) {
        throw new RuntimeException("method not implemented");
    }

}

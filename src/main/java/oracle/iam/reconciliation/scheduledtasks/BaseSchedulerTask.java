package oracle.iam.reconciliation.scheduledtasks;

import java.util.HashMap;

import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Base of reconciliation's scheduled tasks: they read only the parameters given to execute.
 */
public abstract class BaseSchedulerTask extends TaskSupport {

    @Override
    public HashMap getAttributes() {
        // Callers get null, not an empty map; setAttributes does nothing.
        return null;
    }

    @Override
    public void setAttributes() {
    }
}

/*
 * Scheduler entry point that reads two job parameters, falls back to 20 per batch and 4 threads
 * when they are absent, and hands the work to MaintenanceHelper.runJob along with itself.
 */
package oracle.iam.ida.scheduledtasks;

import java.util.HashMap;

import oracle.iam.ida.internal.impl.MaintenanceHelper;
import oracle.iam.ida.internal.impl.ScanRunConstants;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * The scheduled task that maintains the identity audit policy violations that qualify for
 * maintenance, in batches over concurrent threads.
 */
public class MaintenanceTask extends TaskSupport {

    private static final int DEFAULT_BATCH_SIZE = 20;

    private static final int DEFAULT_THREADS = 4;

    @Override
    public void execute(HashMap attributes) throws Exception {
        // A parameter that is present but not numeric makes Integer.parseInt inside
        // ScanTask.intValue throw, which fails the run.
        MaintenanceHelper.runJob(ScanTask.intValue(attributes.get("Batch Size"), DEFAULT_BATCH_SIZE),
            ScanTask.intValue(attributes.get("Number of Concurrent Threads"), DEFAULT_THREADS), this);
    }

    @Override
    public HashMap getAttributes() {
        return null;
    }

    @Override
    public void setAttributes() {
    }

    /**
     * Fixed at MAINTENANCE, unlike ScanTask, whose type comes from a job parameter.
     */
    public ScanRunConstants.ScanRunType getScanRunType() {
        return ScanRunConstants.ScanRunType.MAINTENANCE;
    }
}

package oracle.iam.ida.scheduledtasks;

import java.util.HashMap;

import oracle.iam.ida.internal.impl.ScanCleanupHelper;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * The scheduled task that removes the identity audit scan runs past their retention, in batches
 * over concurrent threads.
 */
public class ScanCleanupTask extends TaskSupport {

    private static final int DEFAULT_BATCH_SIZE = 20;

    private static final int DEFAULT_THREADS = 4;

    @Override
    public void execute(HashMap attributes) throws Exception {
        // Absent attributes fall back to 20 per batch and 4 threads; text that is not an int
        // throws NumberFormatException.
        ScanCleanupHelper.runJob(ScanTask.intValue(attributes.get("Batch Size"), DEFAULT_BATCH_SIZE),
            ScanTask.intValue(attributes.get("Number of Concurrent Threads"), DEFAULT_THREADS), this);
    }

    @Override
    public HashMap getAttributes() {
        return null;
    }

    @Override
    public void setAttributes() {
    }
}

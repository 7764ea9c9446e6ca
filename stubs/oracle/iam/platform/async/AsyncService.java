// Stand-in for the host platform's asynchronous service (oracle.iam.platform.async.AsyncService).
package oracle.iam.platform.async;

import java.util.List;

/**
 * Runs tasks apart from their caller and keeps the managed tasks that failed.
 */
public interface AsyncService {

    void submit(AsyncTask task);

    List<FailedTask> getAllFailedTasks();

    List<FailedTask> getFailedTasks(TaskFilter filter);

    FailedTask findFailedTask(long failedTaskId);

    /** Runs the failed task again; it is kept only if it fails again. */
    void retry(long failedTaskId) throws RetryFailedException;

    /** Forgets every failed task. */
    void purge();

    /** Submits every failed task again. */
    void resubmitAll();
}

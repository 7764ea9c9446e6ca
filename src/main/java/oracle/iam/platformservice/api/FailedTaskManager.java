/*
 * Declares the handling of failed asynchronous tasks. Summaries come back all at once or by
 * TaskFilter, and the details of one task come by its long id in a given Locale. Tasks can be
 * retried one at a time, and purged or resubmitted all together.
 */
package oracle.iam.platformservice.api;

import java.util.List;
import java.util.Locale;
import oracle.iam.platform.async.FailedTaskDetails;
import oracle.iam.platform.async.FailedTaskSummary;
import oracle.iam.platform.async.RetryFailedException;
import oracle.iam.platform.async.TaskFilter;

/**
 * The failed asynchronous tasks: finding, retrying and removing them.
 */
public interface FailedTaskManager {

    List<FailedTaskSummary> getFailedTasksSummary();

    FailedTaskDetails getFailedTaskDetails(long failedTaskID, Locale locale);

    List<FailedTaskSummary> getFailedTasksSummary(TaskFilter filter);

    /**
     * This is the only method here that declares a checked exception, RetryFailedException.
     */
    void retry(long failedTaskID) throws RetryFailedException;

    void purge();

    void resubmitAll();
}

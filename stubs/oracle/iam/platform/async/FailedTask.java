// Stand-in for the host platform's failed task (oracle.iam.platform.async.FailedTask).
package oracle.iam.platform.async;

import java.util.Date;
import java.util.Locale;

/**
 * A managed asynchronous task whose run failed, with the exception and the time of the run.
 */
public class FailedTask {
    private final long id;
    private final ManagedAsyncTask task;
    private final Exception exception;
    private final Date executionTime;

    public FailedTask(long id, ManagedAsyncTask task, Exception exception, Date executionTime) {
        this.id = id;
        this.task = task;
        this.exception = exception;
        this.executionTime = executionTime;
    }

    public long getId() {
        return id;
    }

    public ManagedAsyncTask getTask() {
        return task;
    }

    public String getCategory() {
        return task.getCategory();
    }

    public String getInstanceID() {
        return task.getInstanceID();
    }

    public String getTaskName() {
        return task.getClass().getName();
    }

    public Date getExecutionTime() {
        return executionTime;
    }

    public Exception getException() {
        return exception;
    }

    /** The failure's message (the platform's messages are not localized here). */
    public String getCause(Locale locale) {
        return exception.getMessage();
    }

    /** What to do: the message of the root cause, to be fixed before a retry. */
    public String getAction(Locale locale) {
        Throwable root = exception;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        return root.toString();
    }
}

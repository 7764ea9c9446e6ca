// Stand-in for the host platform's asynchronous service implementation (oracle.iam.platform.async.AsyncService).
package oracle.iam.platform.async.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.async.AsyncTask;
import oracle.iam.platform.async.FailedTask;
import oracle.iam.platform.async.ManagedAsyncTask;
import oracle.iam.platform.async.RetryFailedException;
import oracle.iam.platform.async.TaskFilter;
import oracle.iam.platform.context.ContextManager;

/**
 * Runs the tasks on a pool of daemon threads; a managed task that fails is kept as a failed task.
 */
public class AsyncServiceImpl implements AsyncService {

    private static final Logger LOGGER = Logger.getLogger(AsyncServiceImpl.class.getPackage().getName());

    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "async-task");
            t.setDaemon(true);
            return t;
        }
    });
    private final Map<Long, FailedTask> failed = new LinkedHashMap<Long, FailedTask>();
    private long nextId = 1;

    /** Runs the task under a copy of the submitting thread's context. */
    public void submit(final AsyncTask task) {
        final Object contexts = ContextManager.copyContexts();
        executor.submit(new Runnable() {
            public void run() {
                ContextManager.pushContexts(contexts);
                try {
                    task.execute();
                } catch (Exception e) {
                    fail(task, e);
                } finally {
                    ContextManager.clearContext();
                }
            }
        });
    }

    private synchronized void fail(AsyncTask task, Exception e) {
        LOGGER.log(Level.WARNING, "Asynchronous task " + task.getClass().getName() + " failed", e);
        if (task instanceof ManagedAsyncTask) {
            long id = nextId++;
            failed.put(id, new FailedTask(id, (ManagedAsyncTask) task, e, new Date()));
        }
    }

    public synchronized List<FailedTask> getAllFailedTasks() {
        return new ArrayList<FailedTask>(failed.values());
    }

    public synchronized List<FailedTask> getFailedTasks(TaskFilter filter) {
        List<FailedTask> list = new ArrayList<FailedTask>();
        for (FailedTask t : failed.values()) {
            if ((filter.getCategory() == null || filter.getCategory().equals(t.getCategory()))
                && (filter.getTaskName() == null || filter.getTaskName().equals(t.getTaskName()))) {
                list.add(t);
            }
        }
        return list;
    }

    public synchronized FailedTask findFailedTask(long failedTaskId) {
        return failed.get(failedTaskId);
    }

    public void retry(long failedTaskId) throws RetryFailedException {
        FailedTask task;
        synchronized (this) {
            task = failed.remove(failedTaskId);
        }
        if (task == null) {
            throw new RetryFailedException("No failed task " + failedTaskId);
        }
        try {
            task.getTask().execute();
        } catch (Exception e) {
            fail(task.getTask(), e);
            throw new RetryFailedException("Task " + failedTaskId + " failed again", e);
        }
    }

    public synchronized void purge() {
        failed.clear();
    }

    public void resubmitAll() {
        List<FailedTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<FailedTask>(failed.values());
            failed.clear();
        }
        for (FailedTask t : tasks) {
            submit(t.getTask());
        }
    }
}

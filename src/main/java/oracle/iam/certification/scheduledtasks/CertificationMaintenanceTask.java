/*
 * Runs a scheduled job that finds certifications lacking statistics and hands their ids, in
 * batches, to a fixed pool of worker threads running CertificationMaintenanceRunnable. Job
 * parameters set the batch size and the thread count, and the count is capped at 256. A single
 * CopyOnWriteArrayList is shared with every runnable so workers can record failures. The job
 * thread drains and logs that list after each submission and on each poll. The job checks isStop
 * before creating the pool, before each submission and between polls, and calls shutdownNow on the
 * pool when a stop is seen after the pool exists.
 */
package oracle.iam.certification.scheduledtasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.util.CertificationMaintenanceRunnable;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.vo.TaskSupport;

public class CertificationMaintenanceTask extends TaskSupport implements
        CertificationConstants {
    private static final Logger logger = SuperLogger.getLogger();

    private static final long DEFAULT_CERTIFICATION_BATCH_SIZE_PER_THREAD = 10L;

    private static final long DEFAULT_CONCURRENT_THREADS = 4L;

    private static final long DEFAULT_MAX_THREADS = 256L;

    private static final String PARAM_CERTIFICATION_BATCH_SIZE_PER_THREAD_STR = "Batch Size";

    private static final String PARAM_NUM_THREADS_STR = "Number of Concurrent Threads";

    /**
     * Defaults apply only until a parameter overrides them; these are instance fields, so a later
     * run on the same instance starts from the last value set.
     */
    private Long certificationBatchSize = DEFAULT_CERTIFICATION_BATCH_SIZE_PER_THREAD;

    private Long numThreads = DEFAULT_CONCURRENT_THREADS;

    private Long maxThreads = DEFAULT_MAX_THREADS;

    /**
     * Milliseconds slept between checks of whether the pool has finished or a stop was requested.
     */
    private static final long AWAIT_TERM_POLL_INTERVAL = 5000L;

    @Override
    public void execute(HashMap params) throws Exception {
        CertificationAdministrationServiceInternal certificationAdministrationServiceInternal = null;

        logger.info("Starting Certification Maintenance Job");

        // The parameter value must be a Long or the cast throws ClassCastException; a missing or
        // null entry keeps the current field value.
        if (params.get("Batch Size") != null) {
            certificationBatchSize = (Long) params.get("Batch Size");
        }

        if (params.get("Number of Concurrent Threads") != null) {
            this.numThreads = ((Long) params.get("Number of Concurrent Threads"));
        }

        // Caps the pool size, e.g. a request for 300 threads becomes 256. Zero or a negative value
        // is not caught here, and newFixedThreadPool then throws IllegalArgumentException.
        if (numThreads > maxThreads) {
            logger.warning("Requested number of threads exceeds maximum. Maximum will be used.");
            logger.warning("Number requested = " + numThreads + " Max = "
                    + maxThreads);
            numThreads = maxThreads;
        }

        logger.fine("Parameter Batch Size = " + certificationBatchSize);
        logger.fine("Parameter Number of Concurrent Threads = " + numThreads);

        if (isStop()) {
            logger.warning("Certification Maintenance Job stopping before any processing.");
            return;
        }
        // A fixed pool runs at most numThreads runnables at once, and further batches wait in its
        // queue, so the submissions below do not block.
        ExecutorService threadPool = Executors.newFixedThreadPool(numThreads
                .intValue());
        certificationAdministrationServiceInternal = Platform
                .getBean(CertificationAdministrationServiceInternal.class);
        List<Long> certificationIds = certificationAdministrationServiceInternal
                .findCertificationsWithoutStatistics();

        if ((certificationIds == null) || (certificationIds.isEmpty())) {
            return;
        }

        // Shared with every runnable so worker threads can add failures while this thread copies
        // and removes them; the copy-on-write list allows that concurrent access without explicit
        // locking.
        List<Exception> exceptions = new CopyOnWriteArrayList<Exception>();
        CertificationMaintenanceRunnable maintenanceRunner;

        ListBatcher<Long> certIdBatcher = new ListBatcher<Long>(
                certificationIds, certificationBatchSize.intValue());

        logger.fine("Processing certifications in batches. Number of batches : "
                + certIdBatcher.getNumberOfBatches());

        // Each pass wraps the batcher's current values in one runnable, together with the current
        // batch number and total batch count, submits it, then advances the batcher with next.
        while (certIdBatcher.hasValues()) {
            List<Long> certIdBatch = certIdBatcher.getValues();

            logger.fine("Performing maintenance of certification batch :"
                    + certIdBatcher.getValues());

            if (isStop()) {
                logger.warning("Certification Maintenance Job stopping before all threads started. Attempting immediate shutdown of thread pool.");
                threadPool.shutdownNow();
                logger.warning("Certification Maintenance Job shutdown complete.");
                return;
            }

            maintenanceRunner = new CertificationMaintenanceRunnable(
                    certIdBatch, exceptions,
                    certIdBatcher.getCurrentBatchNumber(),
                    certIdBatcher.getNumberOfBatches());

            threadPool.execute(maintenanceRunner);

            // Drains failures already reported by running batches, so errors are logged while
            // submission is still going on.
            logJobExceptions(exceptions);

            certIdBatcher.next();

        }

        // shutdown refuses new submissions but lets queued and running batches finish.
        threadPool.shutdown();

        try {
            // Checks termination before each five-second sleep and logs failures after it. If
            // isStop becomes true first, the loop exits to the forced shutdown below.
            do {
                if (threadPool.isTerminated()) {
                    logJobExceptions(exceptions);
                    return;
                }
                Thread.sleep(AWAIT_TERM_POLL_INTERVAL);
                logger.fine("Awaiting completion of threads in Certification Maintenance Job thread pool.");
                logJobExceptions(exceptions);
            } while (!isStop());

            logger.warning("Certification Maintenance Job stopping after all threads started. Attempting immediate shutdown of thread pool.");
            threadPool.shutdownNow();
            logger.warning("Certification Maintenance Job shutdown complete.");

        } catch (InterruptedException e) {
            logger.warning("Certification Maintenance Job thread pool interrupted. Attempting immediate shutdown.");
            threadPool.shutdownNow();
            logger.warning("Certification Maintenance Job shutdown complete.");
        }
    }

    /**
     * Copies the current contents, then removes exactly those entries from the shared list. A
     * failure a worker adds between the copy and the removal stays for the next call rather than
     * being lost. Example: with two queued exceptions it logs a count of 2, then each exception on
     * its own line.
     */
    private void logJobExceptions(List<Exception> exceptions) {
        if ((exceptions != null) && (exceptions.size() > 0)) {
            List<Exception> exceptionsToLog = new ArrayList<Exception>();
            exceptionsToLog.addAll(exceptions);
            exceptions.removeAll(exceptionsToLog);
            logger.severe("Certification Maintenance Job Errors found. Number of exceptions:"
                    + exceptionsToLog.size());
            for (Exception ex : exceptionsToLog) {
                logger.severe("Certification Maintenance Job Error:" + ex);
            }
        }
    }

    /**
     * Returns a new empty map on each call.
     */
    @Override
    public HashMap getAttributes() {
        return new HashMap();
    }

    @Override
    public void setAttributes() {
    }
}

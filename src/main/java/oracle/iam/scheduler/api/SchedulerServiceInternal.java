/*
 * Extends the public scheduler service with operations that write a job's fail count and a run's
 * history and result lines, and read them back.
 */
package oracle.iam.scheduler.api;

import java.util.List;

import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobResult;

/**
 * The scheduler operations kept to the platform itself: a job's fail count, and the run history
 * and results of jobs.
 */
public interface SchedulerServiceInternal extends SchedulerService {

    void updateJobWithFailCount(JobDetails job, int failCount) throws SchedulerException, StaleDataException;

    JobHistory addJobHistory(JobHistory jobHistory) throws SchedulerException;

    JobHistory updateJobHistory(JobHistory jobHistory) throws SchedulerException;

    JobHistory getJobHistory(long jobHistoryId) throws SchedulerException;

    /**
     * Takes the history id as a Double, like the one-argument getJobResults, while getJobHistory
     * and the paged getJobResults take a long.
     */
    void addJobResults(Double jobHistoryID, List<JobResult> jobResults) throws SchedulerException;

    List<JobResult> getJobResults(Double jobHistoryId) throws SchedulerException;

    /**
     * Returns one page of a run's results, bounded by lowerBound and pazeSize and ordered as
     * ascendingOrder sets.
     */
    List<JobResult> getJobResults(long jobHistoryID, int lowerBound, int pazeSize, boolean ascendingOrder)
            throws SchedulerException;

    JobResult getJobResult(long jobResultId) throws SchedulerException;
}

package oracle.iam.scheduler.api;

import oracle.iam.scheduler.vo.JobDetails;

/**
 * A plug-in that copies the parameter values of a job into the rows of its task.
 */
public interface Update91Task {

    /**
     * Called with one job; the task's rows are written from its parameter values.
     */
    void updateTsaDetails(JobDetails taskDetail);
}

/*
 * Bundles what a scheduler search returns for one job: its details, triggers, last JobHistory and
 * a status number, each stored and returned as given.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;


/**
 * One job found by a scheduler search, with its triggers, its last run and its status.
 */
public class SearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private JobDetails taskDetail;
    /**
     * The array itself is kept and returned, so changes by a caller reach this result; it may be
     * null.
     */
    private Trigger[] taskTriggers;
    private JobHistory jobHistory;
    /**
     * Starts at 0; the meaning of each number is not defined here.
     */
    private int taskStatus;

    public JobDetails getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(JobDetails taskDetail) {
        this.taskDetail = taskDetail;
    }

    public Trigger[] getTaskTriggers() {
        return taskTriggers;
    }

    public void setTaskTriggers(Trigger[] taskTriggers) {
        this.taskTriggers = taskTriggers;
    }

    public JobHistory getJobHistory() {
        return jobHistory;
    }

    public void setJobHistory(JobHistory jobHistory) {
        this.jobHistory = jobHistory;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }
}

package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * What a task listener is told about the job that runs.
 */
public class TaskContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private JobDetails taskDetail;

    public JobDetails getTaskDetail() {
        return taskDetail;
    }

    /**
     * Held by reference, so a listener's changes to the details reach the job itself.
     */
    public void setTaskDetail(JobDetails taskDetail) {
        this.taskDetail = taskDetail;
    }

}

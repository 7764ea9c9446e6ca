// Stand-in for the host platform's oracle.iam.platform.async.FailedTaskSummary.
package oracle.iam.platform.async;

import java.util.Date;

/**
 * What is shown of a failed task in a list.
 */
public class FailedTaskSummary {
    private long id;
    private String category;
    private String instanceID;
    private Date lastExecutionTime;
    private String taskName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public Date getLastExecutionTime() {
        return lastExecutionTime;
    }

    public void setLastExecutionTime(Date lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}

// Stand-in for the host platform's oracle.iam.platform.async.TaskFilter.
package oracle.iam.platform.async;

/**
 * Selects failed tasks: by category and task name, where set.
 */
public class TaskFilter {
    private String category;
    private String taskName;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}

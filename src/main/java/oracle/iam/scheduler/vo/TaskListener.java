package oracle.iam.scheduler.vo;

/**
 * A plug-in named by a job that is called before and after each run of the job.
 */
public interface TaskListener {

    /**
     * The context carries only the job's details.
     */
    void beforeCall(TaskContext ctx);

    void afterCall(TaskContext ctx);
}

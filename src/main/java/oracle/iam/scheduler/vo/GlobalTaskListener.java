package oracle.iam.scheduler.vo;

/**
 * A plug-in that is called after each run of every job.
 */
public interface GlobalTaskListener {

    /**
     * Called with the context of the run that has just finished.
     */
    void afterCall(TaskContext ctx);
}

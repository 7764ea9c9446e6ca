package oracle.iam.scheduler.vo;

/**
 * A task that can be stopped while it runs.
 */
public interface StoppableTask {

    /**
     * Only asks; whether and when the run ends is up to the task.
     */
    void stop();
}

package oracle.iam.scheduler.vo;

import java.util.HashMap;

/**
 * Base of the scheduled tasks: the scheduler runs execute with the job's parameters, and asks the
 * task to stop by setting its stop flag, which the task reads through isStop between units of work.
 */
public abstract class TaskSupport extends Task {

    private volatile boolean stop;

    private String name;

    /**
     * Runs the task with the parameters of its job.
     */
    public abstract void execute(HashMap attributes) throws Exception;

    public abstract HashMap getAttributes();

    public abstract void setAttributes();

    /**
     * Whether the scheduler asked the task to stop.
     */
    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    /**
     * The name of the job that runs the task.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

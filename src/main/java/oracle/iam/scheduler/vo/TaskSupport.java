package oracle.iam.scheduler.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the scheduled tasks: the scheduler runs execute with the job's parameters, and asks the
 * task to stop by setting its stop flag, which the task reads through isStop between units of work.
 */
public abstract class TaskSupport extends Task {

    /**
     * Volatile, so a stop set by another thread is seen by the running task without locking.
     */
    private volatile boolean stop;

    private String name;

    private double jobID;

    private String customStatus;

    /**
     * A plain ArrayList, so adding from several threads at once needs outside locking.
     */
    private final List<JobResult> results = new ArrayList<JobResult>();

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

    /**
     * The scheduler's entry point (the default method of a job): runs execute with the value of
     * each job parameter under its name. A null map runs execute with no values.
     */
    public void executeJob(HashMap params) throws Exception {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        if (params != null) {
            // JobParameter values are unwrapped to their value and other values pass as they are;
            // e.g. {"size": JobParameter with 100} becomes {"size": 100}. A key that is not a
            // String throws ClassCastException.
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                Object v = e.getValue();
                attributes.put((String) e.getKey(), v instanceof JobParameter ? ((JobParameter) v).getValue() : v);
            }
        }
        execute(attributes);
    }

    /**
     * The id of the job history of this run, 0 when the run has none.
     */
    public double getJobID() {
        return jobID;
    }

    public void setJobID(double jobID) {
        this.jobID = jobID;
    }

    /**
     * The status of this run as the task words it, beside the scheduler's own.
     */
    public String getCustomStatus() {
        return customStatus;
    }

    public void setCustomStatus(String customStatus) {
        this.customStatus = customStatus;
    }

    /**
     * Adds a result line of this run.
     */
    public void addResult(JobResult result) {
        results.add(result);
    }

    /**
     * The result lines of this run, in the order they were added.
     */
    public List<JobResult> getResults() {
        // The live list, not a copy; changes through it change this run's results.
        return results;
    }
}

/*
 * Describes a scheduled task as a serializable bean: the class to run, a retry count, a listener
 * name and a map of its JobParameter definitions. Setters store values unchecked and getters
 * return them as held.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.HashMap;


/**
 * A scheduled task definition: the task class, its parameters and its defaults.
 */
public class ScheduledTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String className;
    /**
     * A plain int starting at 0; negative values are stored as given.
     */
    private int retryCount;
    /**
     * Starts as an empty map, so getParameters returns a usable map until setParameters replaces
     * it; the caller chooses the key, and nothing ties it to a JobParameter's name or
     * parameterKey.
     */
    private HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter>();
    private String taskListener;
    private String mdsPath;
    private String fileName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public HashMap<String, JobParameter> getParameters() {
        return parameters;
    }

    /**
     * Keeps the passed map itself, so later changes to it show here, and null is stored as given.
     */
    public void setParameters(HashMap<String, JobParameter> parameters) {
        this.parameters = parameters;
    }

    public String getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(String taskListener) {
        this.taskListener = taskListener;
    }

    public String getMdsPath() {
        return mdsPath;
    }

    public void setMdsPath(String mdsPath) {
        this.mdsPath = mdsPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

/*
 * Describes a job as a serializable bean that a caller fills and passes to the scheduler service.
 * The three-argument constructor copies the task's name, class name and retry count and stores the
 * parameter map given, while the other constructors leave those fields unset. Defaults cover the
 * rest: task key "-1", task status and concurrency true, and executeJob with a single HashMap
 * parameter type as the method.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;


/**
 * A job: a run of a scheduled task with its parameter values, its schedule and its state. The
 * parameter values are one map, named params or attributes.
 */
public class JobDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String taskName;
    /**
     * Starts as the string "-1", and no constructor sets it; only setTaskKey changes it.
     */
    private String taskKey = "-1";
    /**
     * Held apart from taskClassName; nothing here keeps the Class and the name in step.
     */
    private Class taskClass;
    private String taskClassName;
    private String cronScheduleType;
    private String jobScheduleType;
    private String jobListener;
    private EmailConfig emailConfig;
    private Date lastModifyDate;
    private boolean taskStatus = true;
    private int retrycount;
    /**
     * Starts as an empty map, but the three-argument constructor, setParams and setAttributes each
     * replace it with the caller's map itself, which may be null.
     */
    private HashMap<String, JobParameter> params = new HashMap<String, JobParameter>();
    /**
     * executeJob with paramTypes {HashMap.class} is the default pair; setMethod and setParamTypes
     * each change one without the other.
     */
    private String method = "executeJob";
    private Class[] paramTypes = new Class[] { HashMap.class };
    private boolean concurrent = true;
    public JobDetails() {
    }

    public JobDetails(String name) {
        this.name = name;
    }

    /**
     * A job of the scheduled task, with the given parameter values.
     */
    public JobDetails(ScheduledTask task, String name, HashMap<String, JobParameter> params) {
        // Calls the task's getters at once, so a null task throws NullPointerException; taskKey
        // stays "-1" and taskClass stays null.
        this.name = name;
        this.taskName = task.getName();
        this.taskClassName = task.getClassName();
        this.retrycount = task.getRetryCount();
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public Class getTaskClass() {
        return taskClass;
    }

    public void setTaskClass(Class taskClass) {
        this.taskClass = taskClass;
    }

    public String getTaskClassName() {
        return taskClassName;
    }

    public void setTaskClassName(String taskClassName) {
        this.taskClassName = taskClassName;
    }

    public String getCronScheduleType() {
        return cronScheduleType;
    }

    public void setCronScheduleType(String cronScheduleType) {
        this.cronScheduleType = cronScheduleType;
    }

    public String getJobScheduleType() {
        return jobScheduleType;
    }

    public void setJobScheduleType(String jobScheduleType) {
        this.jobScheduleType = jobScheduleType;
    }

    public String getJobListener() {
        return jobListener;
    }

    public void setJobListener(String jobListener) {
        this.jobListener = jobListener;
    }

    public EmailConfig getEmailConfig() {
        return emailConfig;
    }

    public void setEmailConfig(EmailConfig emailConfig) {
        this.emailConfig = emailConfig;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public boolean isTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(boolean taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getRetrycount() {
        return retrycount;
    }

    public void setRetrycount(Integer retrycount) {
        // Takes an Integer into the int field by unboxing, so a null argument throws
        // NullPointerException.
        this.retrycount = retrycount;
    }

    public HashMap<String, JobParameter> getParams() {
        return params;
    }

    public void setParams(HashMap<String, JobParameter> params) {
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Class[] getParamTypes() {
        return paramTypes;
    }

    public void setParamTypes(Class[] paramTypes) {
        this.paramTypes = paramTypes;
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public void setConcurrent(boolean concurrent) {
        this.concurrent = concurrent;
    }

    /** The flag as the scheduler service's orchestration carries it, as text. */
    public void setConcurrent(String concurrent) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" sets true
        // while "yes", "1" or null set false.
        this.concurrent = Boolean.parseBoolean(concurrent);
    }

    public HashMap<String, JobParameter> getAttributes() {
        // Reads the same map as getParams; setAttributes and setParams replace the one field, so
        // either name sees the other's change.
        return params;
    }

    public void setAttributes(HashMap<String, JobParameter> attributes) {
        this.params = attributes;
    }
}

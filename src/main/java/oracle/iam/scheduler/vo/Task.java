/*
 * Holds the fields every scheduler task shares: job name, task name, implementation name and mail
 * settings; unlike the other scheduler beans it is not Serializable.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Base of what the scheduler runs: the job's name, its task and the mail settings of the job.
 */
public abstract class Task {

    /**
     * TaskSupport overrides getName and setName with its own field, so on its subclasses these
     * calls reach that field, not this one.
     */
    private String name;
    private String taskName;
    private String implementation;
    private EmailConfig emailConfig;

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

    public String getImplementation() {
        return implementation;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public EmailConfig getEmailConfig() {
        return emailConfig;
    }

    public void setEmailConfig(EmailConfig emailConfig) {
        this.emailConfig = emailConfig;
    }

}

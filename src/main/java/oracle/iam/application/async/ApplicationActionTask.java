/*
 * Carries the four values one template file needs through the async framework. Each call to
 * execute builds a new handler around this task and runs processActionTask, which reads the job
 * ID, directories and file name through the getters. The fields are final, so a queued task cannot
 * be changed after it is built.
 */
package oracle.iam.application.async;

import oracle.iam.platform.async.AsyncTask;

/**
 * Application action task: one template file of the bulk load job, creating its application
 * instance apart from the job through {@link ApplicationActionTaskHandler}.
 */
public class ApplicationActionTask extends AsyncTask {

    private static final long serialVersionUID = 1L;

    private final double jobID;
    private final String templateDir;
    private final String templateFileName;
    private final String archiveDir;

    public ApplicationActionTask(double jobID, String templateDir, String templateFileName, String archiveDir) {
        this.jobID = jobID;
        this.templateDir = templateDir;
        this.templateFileName = templateFileName;
        this.archiveDir = archiveDir;
    }

    @Override
    public void execute() {
        new ApplicationActionTaskHandler(this).processActionTask();
    }

    public double getJobID() {
        return jobID;
    }

    public String getTemplateDir() {
        return templateDir;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public String getArchiveDir() {
        return archiveDir;
    }

    @Override
    public String toString() {
        // Joins only the directory and the file name with a slash: directory "/tmp/t" and file
        // "a.xml" give "/tmp/t/a.xml", leaving out the job ID and the archive directory.
        return templateDir + "/" + templateFileName;
    }
}

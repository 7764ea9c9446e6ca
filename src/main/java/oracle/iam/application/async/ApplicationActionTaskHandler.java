/*
 * Turns one application template file into an instance application and reports progress to the
 * scheduler's job history. processActionTask reads the paths and job id from the task, parses the
 * template XML into an Application, and asks ApplicationManager to create the instance. Only after
 * that succeeds is the file moved into the archive directory. Failures are logged, written beside
 * the template through Utility.logExceptionInFile, and recorded as FATAL job results. The path
 * fields are set by processActionTask, so the private helpers rely on it having run first.
 */
package oracle.iam.application.async;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.logging.Level;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerServiceInternal;
import oracle.iam.scheduler.vo.ErrorLevel;
import oracle.iam.scheduler.vo.JobResult;

public class ApplicationActionTaskHandler {
	
	private static String CLASS_NAME = ApplicationActionTaskHandler.class.getName();
	private String templateFileName;
	private Path templateFilePath;
	private Path templateFileRootPath;
	private Path archiveDirPath;
	/**
	 * Zero means no job id: logMilestone then records nothing, while logFailureMilestone still
	 * calls addJobResult.
	 */
	private double jobID = 0;
	private ApplicationActionTask actionTask;
	
	public ApplicationActionTaskHandler(ApplicationActionTask actionTask){
		this.actionTask = actionTask;
	}
	
	/**
	 * Returns true in every case, failures included, so the outcome shows only in the logs, the
	 * error file and the job results. The outer catch covers unmarshalling and service lookup, and
	 * the inner one covers instance creation; both handle an exception the same way.
	 */
	public boolean processActionTask(){
		ApplicationLogger.LOGGER.entering(CLASS_NAME, "processActionTask", new Object[]{actionTask});
		
		templateFileName = actionTask.getTemplateFileName();
		archiveDirPath = Paths.get(actionTask.getArchiveDir());
		templateFileRootPath = Paths.get(actionTask.getTemplateDir());
		templateFilePath = templateFileRootPath.resolve(actionTask.getTemplateFileName());
		jobID = actionTask.getJobID();
		ApplicationLogger.LOGGER.log(Level.INFO, "Processing started for " + templateFileName);
		logMilestone("Processing started for " + templateFileName);
		
		try {
			Application application = Utility.unmarshallXML(Application.class, templateFilePath);
			ApplicationManager applicationManager = Platform.getService(ApplicationManager.class);
			
				try{
					applicationManager.createInstanceFromApplication(application);
					logMilestone("Instance Application created successfully for " + templateFileName);
					// Reached only after creation succeeds, so a template that failed stays in the
					// template directory next to its exception log.
					moveTemplateFile();
				}catch(Exception e){
					ApplicationLogger.LOGGER.log( Level.SEVERE, "Exception encountered during instance application create for " + templateFileName, e);
					Utility.logExceptionInFile(templateFileRootPath, templateFileName, e);
					logFailureMilestone("Exception encountered for " + templateFileName, e);
				}
		} catch (Exception e) {
			ApplicationLogger.LOGGER.log( Level.SEVERE, "Exception encountered during instance application create for " + templateFileName, e);
			Utility.logExceptionInFile(templateFileRootPath, templateFileName, e);
			logFailureMilestone("Exception encountered for " + templateFileName, e);
		}
		
		ApplicationLogger.LOGGER.log( Level.INFO, templateFileName + ": Completed");
		return true;
	}
	
	private void moveTemplateFile(){
		Path target = archiveDirPath.resolve(templateFileName);
		try {
			// REPLACE_EXISTING overwrites an archived file of the same name. For example,
			// processing a.xml again replaces the archived a.xml instead of failing.
			Files.move(templateFilePath, target,  StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception encountered during template file move for " + templateFileName, e );
			logFailureMilestone("Exception encountered during template file move for " + templateFileName, e );
		}
	}
	
	private void logFailureMilestone(String message, Exception e){
		JobResult jobResult = new JobResult();
		jobResult.setErrorLevel(ErrorLevel.FATAL);
		jobResult.setExceptionMessage(message);
		jobResult.setExceptionObject(e);
		addJobResult(jobResult);
	}
	
	private void logMilestone(String message){
		JobResult jobResult = new JobResult();
		jobResult.setErrorLevel(ErrorLevel.SUCCESS);
		jobResult.setExceptionMessage(message);
		if(jobID != 0){
			addJobResult(jobResult);
		}
	}
	
	/**
	 * Wraps the single result in a one-element list keyed by the job history id. Any exception
	 * here is only logged, so recording a milestone never interrupts template processing.
	 */
	private void addJobResult(JobResult jobResult){
		try{
			jobResult.setJobHistoryId(new Double(jobID));
			SchedulerServiceInternal schServiceInternal = Platform.getService(SchedulerServiceInternal.class);
			ArrayList<JobResult> jobResults = new ArrayList<JobResult>();
			jobResults.add(jobResult);
			schServiceInternal.addJobResults(new Double(jobID), jobResults);
		}catch(Exception e1){
			ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception encountered during milestone logging", e1);
		}
	}
}

/*
 * Scheduled job that loads application definitions from XML files in a template directory. It
 * makes sure the archive directory exists, then parses and schema-validates each .xml regular
 * file. A file whose application has no base application name is created synchronously through
 * ApplicationManager and moved to the archive if that succeeds. Every other file becomes an
 * ApplicationActionTask, and these are submitted to AsyncService only after all base-application
 * creates have been attempted. Each failure is added as a FATAL job result and written through
 * Utility.logExceptionInFile, and the remaining files are still processed.
 */
package oracle.iam.application.task;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.logging.Level;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.async.ApplicationActionTask;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Constants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.scheduler.vo.ErrorLevel;
import oracle.iam.scheduler.vo.JobResult;
import oracle.iam.scheduler.vo.TaskSupport;

public class ApplicationBulkLoadTask extends TaskSupport {
	/**
	 * Used as the source class name in the entering log call.
	 */
	private static String CLASS_NAME = "oracle.iam.application.task.ApplicationBulkLoadTask";
	@Override
	public void execute(HashMap params) throws Exception {
		ApplicationLogger.LOGGER.entering(CLASS_NAME, "execute", new Object[] {params});
		// A missing parameter makes Paths.get throw NullPointerException before any file is read.
		String archiveDir = (String)params.get(Constants.ARCHIVE_DIRECTORY);
		String templateDir = (String)params.get(Constants.TEMPLATE_DIRECTORY);
		
		Path archiveDirPath = Paths.get(archiveDir);
		// Does nothing if the directory already exists, creates missing parents, and throws if the
		// path is an existing non-directory file.
		Files.createDirectories(archiveDirPath);
		logMilestone("Archive directory verified.");
		
		if(isStop()){
			logMilestone("Intrupped encountered.");
			return;
		}
		
		// Accepts only regular files whose name ends in ".xml", case-sensitively, so "a.XML" is
		// skipped; an error during the check is logged and the entry skipped instead of ending the
		// listing.
		DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {
            @Override
            public boolean accept(Path file) throws IOException {
                try {
                    return Files.isRegularFile(file) && file.getFileName().toString().endsWith(".xml");
                } catch (Exception x) {
                	ApplicationLogger.LOGGER.log(Level.SEVERE, x.getMessage(), x);
                    return false;
                }
            }
        };
        
        // Keyed by file path so each file keeps its parsed application; HashMap iteration means
        // creates do not follow directory order.
        final HashMap<Path, Application> baseApplications = new HashMap<Path, Application>();
        final ArrayList<ApplicationActionTask> instanceApplications = new ArrayList<ApplicationActionTask>();
        final Path templateDirPath = Paths.get(templateDir);
		// The listing is not recursive, and try-with-resources closes the stream even if the loop
		// throws.
		try (DirectoryStream<Path> templateFilePathStream = Files.newDirectoryStream(templateDirPath, filter)){
			templateFilePathStream.forEach((templateFile) -> {
				if(Files.isRegularFile(templateFile)){
					System.out.println(templateFile);
					if(isStop()){
						logMilestone("Intrupped encountered.");
						// Inside the lambda this return only ends handling of the current file;
						// the forEach and execute continue.
						return;
					}
					String templateFileName = templateFile.getFileName().toString();
					// Null means parsing or validation failed and has already been recorded; such
					// a file stays in the template directory.
					Application application = validateXMlFile(templateDirPath, templateFile);
					if(application != null) {
						// Files without a base application name define base applications; the rest are instances
						if (ckForNullOrBlank(application.getBaseApplicationName())) {
							baseApplications.put(templateFile, application);
						}else {
							// Only the job id, directories and file name are handed over, not the
							// application parsed here.
							instanceApplications.add(new ApplicationActionTask(getJobID(),templateDir, templateFile.getFileName().toString(),archiveDir));
						}
					}
				}
			});
		}
		
		final Path templateFileRootPath = Paths.get(templateDir);
		
		for (Entry<Path, Application> baseApplicationFilePathEntry : baseApplications.entrySet()) {
			if(isStop()){
				logMilestone("Intrupped encountered.");
				return;
			}
			Path baseApplicationFilePath = baseApplicationFilePathEntry.getKey();
			Application application = baseApplicationFilePathEntry.getValue();
			
			String baseApplicationFile = baseApplicationFilePath.getFileName().toString();
			
			logMilestone("Processing started for " + baseApplicationFile);
			ApplicationManager applicationManager = Platform.getService(ApplicationManager.class);
			try {
				// Runs one file at a time; a failure affects only this file, because the catch
				// below lets the loop continue.
				applicationManager.create(application);
				logMilestone("Application created successfully for " + baseApplicationFile);
				Path templateFilePath = templateFileRootPath.resolve(baseApplicationFile);
				Path target = archiveDirPath.resolve(baseApplicationFile);
				// The move happens only after a successful create, and REPLACE_EXISTING overwrites
				// an archived file with the same name.
				moveTemplateFile(templateFilePath, target, baseApplicationFile);
			} catch (Exception ex) {
				ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception encountered during application create for " + baseApplicationFile, ex);
				// A file whose create failed is not moved, so it stays in the template directory.
				Utility.logExceptionInFile(templateDirPath, baseApplicationFile, ex);
				logFailureMilestone("Exception encountered for " + baseApplicationFile, ex);
			}
		}
		
		if(isStop()){
			logMilestone("Intrupped encountered.");
			return;
		}
		
		AsyncService asyncService = Platform.getService(AsyncService.class);
		for (ApplicationActionTask applicationActionTask : instanceApplications) {
			try {
				// A submission failure is recorded for that file only; later tasks are still
				// submitted.
				asyncService.submit(applicationActionTask);
				logMilestone("Request submitted for :" + applicationActionTask.getTemplateDir());
			}catch (Exception ex) {
				ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception encountered during async request submission for " + applicationActionTask.getTemplateFileName(), ex);
				Utility.logExceptionInFile(templateDirPath, applicationActionTask.getTemplateFileName(), ex);
				logFailureMilestone("Exception encountered for " + applicationActionTask.getTemplateFileName(), ex);
			}
		}
		logMilestone("Job completed.");
	}

	/**
	 * Catches IOException and records it as FATAL without rethrowing, so the application remains
	 * created while its file stays in the template directory.
	 */
	private void moveTemplateFile(Path source, Path target, String templateFile){
		try {
			Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
		} catch(IOException e) {
			ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception encountered during template file move for " + templateFile, e);
			logFailureMilestone("Exception encountered during template file move for " + templateFile, e);
		}
	}

	/**
	 * Returns the unmarshalled application and adds a SUCCESS milestone, or returns null after
	 * logging and recording any exception from opening, parsing or validation.
	 */
	private Application validateXMlFile(Path templateDirPath, Path templateFilePath) {
		String templateFileName = templateFilePath.getFileName().toString();
		
		try (InputStream in = Files.newInputStream(templateFilePath);) {
			Application application = Utility.unmarshallXMLWithXSDValidation(Application.class, in);
			ApplicationLogger.LOGGER.log(Level.INFO, "File verified successfully:" + templateFileName);
			logMilestone("File verified successfully:" + templateFileName);
			return application;
		} catch (Exception e) {
			ApplicationLogger.LOGGER.log(Level.WARNING, "Exception occured during unmarshall for " + templateFilePath, e);
			logFailureMilestone("Parsing failed for:" + templateFileName, e);
			Utility.logExceptionInFile(templateDirPath, templateFileName, e);
			return null;
		} 
	}

	/**
	 * Adds a FATAL JobResult that carries both the message and the exception.
	 */
	private void logFailureMilestone(String message, Exception e) {
        JobResult jobResult = new JobResult();
        jobResult.setErrorLevel(ErrorLevel.FATAL);
        jobResult.setExceptionMessage(message);
        jobResult.setExceptionObject(e);
        addResult(jobResult);
    }

	/**
	 * Adds a SUCCESS JobResult that carries the message in the exception-message field and no
	 * exception.
	 */
	private void logMilestone(String message) {
        JobResult jobResult = new JobResult();
        jobResult.setErrorLevel(ErrorLevel.SUCCESS);
        jobResult.setExceptionMessage(message);
        addResult(jobResult);
    }
	
	/**
	 * Returns true for null, empty or whitespace-only text: "  " gives true, " x " gives false.
	 */
	private boolean ckForNullOrBlank(String name) {
		if (name != null && (name != null && !name.trim().isEmpty()))
			return false;
		else
			return true;
	}
	
	@Override
	public boolean isStop() {
		return false;
	}

	@Override
	public HashMap getAttributes() {
		return null;
	}

	@Override
	public void setAttributes() {
		
	}
}

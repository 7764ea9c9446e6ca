/*
 * Scheduled job that generates application templates, either for every application instance or for
 * a comma-separated list of names. In bulk mode it runs the GET_ALL_APP_INSTANCE_NAME query and
 * calls generateTemplate for each app_instance_name row. Otherwise it splits the Application Names
 * parameter. generateTemplate skips a name that already resolves to an application and otherwise
 * has TemplateManagerImpl build one. Each outcome is added as a job result, and each failure also
 * sets a custom status while the run goes on.
 */
package oracle.iam.application.task;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.exception.InvalidInputParameterException;
import oracle.iam.application.exception.NoApplicationException;
import oracle.iam.application.impl.ApplicationEngine;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.impl.ApplicationManagerImpl;
import oracle.iam.application.impl.TemplateManagerImpl;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.TemplateGenerationError;
import oracle.iam.scheduler.vo.ErrorLevel;
import oracle.iam.scheduler.vo.JobResult;
import oracle.iam.scheduler.vo.TaskSupport;

public class TemplateGenerationTask extends TaskSupport {

	/**
	 * Bulk mode needs a blank name list: bulk true with names "a" throws, bulk true with ""
	 * queries all instances, bulk false with "  " records a failure and returns.
	 */
	public void execute(HashMap params) throws Exception {
		// Access the job parameters.
		String listOfAppNames = (String) params.get("Application Names");
		Boolean isBulkGenerate = (Boolean) params.get("Generate in Bulk");
		if (isBulkGenerate && (!CommonUtil.ckForNullOrBlank(listOfAppNames))) {
			ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050807"));
			throw new InvalidInputParameterException(LRB.DEFAULT.getString("IAM-9050807"));
		}
		if (isBulkGenerate) {
			logMilestone("Processing template generation for all applications");
			// Rows are handled inside the result-set callback, so each name is fully processed
			// before the next row is read; the callback's return value is not used.
			new DBAccessTemplate().executeQuery(
					ApplicationEngine.getEngine().getQuery("GET_ALL_APP_INSTANCE_NAME"),
					new QueryProcessor<Object>() {
						public Object process(ResultSet rs) throws Exception {
							while (rs.next()) {
								String appName = rs.getString("app_instance_name");
								generateTemplate(appName);
							}
							return null;
						}
					});
		} else {
			logMilestone("Processing template generation for applications :" + listOfAppNames);
			// A blank list adds a FATAL milestone and ends the job without generating anything.
			if (listOfAppNames.trim().equals("")) {
				logFailureMilestone(LRB.DEFAULT.getString("IAM-9050803"),
						new Exception(LRB.DEFAULT.getString("IAM-9050803")));
				ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050803"));
				return;
			}

			if (listOfAppNames.contains(",")) {
				// Names are trimmed, so "a, b" asks for "b"; an empty
				// entry such as in "a,,b" is passed through as well.
				String appNames[] = listOfAppNames.split("\\,"); // Splitting the comma-separated input
				Arrays.asList(appNames).forEach(appName -> generateTemplate(appName.trim()));

			} else {
				// A single name with no comma is passed as given, without the trim applied to
				// split names.
				generateTemplate(listOfAppNames);
			}
		}

	}

	/**
	 * Returns nothing and never throws; it builds new manager instances on every call, and any
	 * exception becomes a FATAL milestone plus a custom status.
	 */
	private void generateTemplate(String appName) {
		Application app = null;
		try {
			ApplicationManager appMngr = new ApplicationManagerImpl();
			try {
				app = appMngr.getApplication(appName);
			} catch (NoApplicationException e) {
				ApplicationLogger.LOGGER.log(Level.INFO,
						LRB.DEFAULT.getString("IAM-9050804", new Object[] { appName }));
			}
			// An existing application adds a SUCCESS milestone and ends processing of this name
			// without generating a template.
			if (null != app) {
				logMilestone(LRB.DEFAULT.getString("IAM-9050805", new Object[] { appName }));
				return;
			}
			TemplateManagerImpl templateMngr = new TemplateManagerImpl();
			TemplateGenerationError templateGenerationErrors = new TemplateGenerationError();
			app = new Application();
			// Fills the new Application in place, passing false and a fresh error collector.
			templateMngr.getInstalledApplication(app, appName, false, templateGenerationErrors);
			System.out.println("Generated template for application with name : " + appName);
			logMilestone(LRB.DEFAULT.getString("IAM-9050801", new Object[] { appName }));
			ApplicationLogger.LOGGER.log(Level.INFO,
					LRB.DEFAULT.getString("IAM-9050801", new Object[] { appName }));
		} catch (Exception e) {
			System.out.println("Failed to generate template for application with name : " + appName
					+ "during Bulk template generation");
			logFailureMilestone(LRB.DEFAULT.getString("IAM-9050806", new Object[] { appName }), e);

			/**
			 * Flag the failure in the job status instead of rethrowing, so the
			 * remaining applications are still processed
			 */
			setCustomStatus("One or more template generation failed - Check milestones for  details");
			ApplicationLogger.LOGGER.log(Level.SEVERE,
					LRB.DEFAULT.getString("IAM-9050806", new Object[] { appName }), e);

		}

	}

	/**
	 * Adds a FATAL JobResult with the message and exception, as in the bulk-load task.
	 */
	private void logFailureMilestone(String message, Exception e) {
		JobResult jobResult = new JobResult();
		jobResult.setErrorLevel(ErrorLevel.FATAL);
		jobResult.setExceptionMessage(message);
		jobResult.setExceptionObject(e);
		addResult(jobResult);
	}

	/**
	 * Adds a SUCCESS JobResult carrying only the message.
	 */
	private void logMilestone(String message) {
		JobResult jobResult = new JobResult();
		jobResult.setErrorLevel(ErrorLevel.SUCCESS);
		jobResult.setExceptionMessage(message);
		addResult(jobResult);
	}

	@Override
	public HashMap getAttributes() {
		return null;
	}

	@Override
	public void setAttributes() {

	}
}

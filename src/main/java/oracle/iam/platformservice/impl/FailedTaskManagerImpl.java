/*
 * Gives the diagnostic dashboard access to failed asynchronous tasks: listing them, showing their
 * details, retrying, resubmitting and purging. Each public method first runs checkAuthorization
 * with the MANAGE_FAILED_TASKS action on the DIAGNOSTIC_DASHBOARD resource for the logged-in user,
 * and only then calls the AsyncService. Both services are looked up once when the object is built
 * and are shared by all calls. One helper copies task records into summary beans, and the details
 * call reuses it before adding the error trace and the localized texts.
 */
package oracle.iam.platformservice.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.async.FailedTask;
import oracle.iam.platform.async.FailedTaskDetails;
import oracle.iam.platform.async.FailedTaskSummary;
import oracle.iam.platform.async.RetryFailedException;
import oracle.iam.platform.async.TaskFilter;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.AccessDeniedException;
import oracle.iam.platformservice.api.FailedTaskManager;

public class FailedTaskManagerImpl implements FailedTaskManager {

	/**
	 * Fetched at construction, so Platform must already provide both services when this class is
	 * instantiated.
	 */
	private AuthorizationService authopssService = Platform
			.getService(AuthorizationService.class);

	private AsyncService asyncService = Platform.getService(AsyncService.class);

	@Override
	public List<FailedTaskSummary> getFailedTasksSummary() {
		checkAuthorization(PolicyConstants.DiagnosticDashboardActions.MANAGE_FAILED_TASKS);
		// An empty task list gives an empty summary list.
		List<FailedTask> failedTasks = asyncService.getAllFailedTasks();
		List<FailedTaskSummary> failedTaskBeans = new ArrayList<FailedTaskSummary>();

		for (FailedTask failedTask : failedTasks) {
			failedTaskBeans.add(getSummary(failedTask));
		}

		return failedTaskBeans;

	}

	private FailedTaskSummary getSummary(FailedTask failedTask) {

		FailedTaskSummary failedTaskBean = new FailedTaskSummary();
		setSummaryInfo(failedTask, failedTaskBean);

		return failedTaskBean;
	}

	/**
	 * Copies the id, category, instance id, last execution time and task name;
	 * getFailedTaskDetails passes a FailedTaskDetails here, so both views fill the same five
	 * fields in the same way.
	 */
	private void setSummaryInfo(FailedTask failedTask, FailedTaskSummary failedTaskBean) {
		failedTaskBean.setId(failedTask.getId());
		failedTaskBean.setCategory(failedTask.getCategory());
		failedTaskBean.setInstanceID(failedTask.getInstanceID());
		failedTaskBean.setLastExecutionTime(failedTask.getExecutionTime());
		failedTaskBean.setTaskName(failedTask.getTaskName());

	}

	@Override
	public FailedTaskDetails getFailedTaskDetails(long failedTaskID, Locale locale) {
		checkAuthorization(PolicyConstants.DiagnosticDashboardActions.MANAGE_FAILED_TASKS);
		FailedTask failedTask = asyncService.findFailedTask(failedTaskID);

	
		FailedTaskDetails failedTaskDetails = new FailedTaskDetails();
		setSummaryInfo(failedTask, failedTaskDetails);
		// The trace is text built from the stored exception, while the cause and action are
		// localized with the caller's locale.
		failedTaskDetails.setErrorTrace(getStackTrace(failedTask.getException()));
		failedTaskDetails.setCause(failedTask.getCause(locale));
		failedTaskDetails.setAction(failedTask.getAction(locale));

		return failedTaskDetails;
	}

	private String getStackTrace(Exception exception) {
		StringWriter writer = new StringWriter();
		// printStackTrace writes the full trace, including any chained causes, into the in-memory
		// writer.
		exception.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	@Override
	public List<FailedTaskSummary> getFailedTasksSummary(TaskFilter filter) {
		checkAuthorization(PolicyConstants.DiagnosticDashboardActions.MANAGE_FAILED_TASKS);
		List<FailedTaskSummary> failedtasksSummary = new ArrayList<FailedTaskSummary>();
		List<FailedTask> failedTasks = asyncService.getFailedTasks(filter);

		for (FailedTask failedTask : failedTasks) {
			failedtasksSummary.add(getSummary(failedTask));
		}

		return failedtasksSummary;
	}

	@Override
	public void retry(long failedTaskID) throws RetryFailedException {
		checkAuthorization(PolicyConstants.DiagnosticDashboardActions.MANAGE_FAILED_TASKS);
		// A failed retry surfaces as the RetryFailedException thrown by the async service.
		asyncService.retry(failedTaskID);

	}

	@Override
	public void purge() {
		checkAuthorization(PolicyConstants.DiagnosticDashboardActions.MANAGE_FAILED_TASKS);
		asyncService.purge();

	}

	@Override
	public void resubmitAll() {
		checkAuthorization(PolicyConstants.DiagnosticDashboardActions.MANAGE_FAILED_TASKS);
		asyncService.resubmitAll();

	}

	private void checkAuthorization(PolicyConstants.Actions operation) throws AccessDeniedException {

		// The user key comes from the current request context, so the check applies to whoever is
		// calling, not to any argument.
		String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		AuthorizationResult authzResult;
		authzResult = authopssService.hasAccess(loggedUserKey, PolicyConstants.Resources.DIAGNOSTIC_DASHBOARD, operation);

		if (!authzResult.isAllowed()) {
			// Thrown before any AsyncService call, so a denied user changes nothing.
			throw new AccessDeniedException("Access Denied. You do not have permission to perform the task.");
		}
	}

}

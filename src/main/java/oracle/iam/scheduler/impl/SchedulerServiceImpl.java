/*
 * Implements the scheduler service: jobs, triggers, task definitions, job history and job search.
 * Each operation that raises an orchestration event checks a scheduler permission through
 * SchedulerUtil.checkOESPermission. It then builds an event named for the action on the
 * "JobDetails" entity and hands it to initiateOrchestrationAndHandleException, which turns engine
 * failures into SchedulerException or StaleDataException. Reads go straight to the scheduler
 * returned by SchedulerFactory, task definitions pass through SchedulerUtil and
 * SchedulerMDSOperationUtil, and history is read from the platform persistence session. Search
 * builds a status-enriched entry for every job, then filters the entries by job name, task and
 * status, combined by AND or OR.
 */
package oracle.iam.scheduler.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.config.PluggableParam;
import oracle.iam.platform.config.PluggableParams;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareDate;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.scheduler.api.PluggableTaskParameterSupport;
import oracle.iam.scheduler.api.SchedulerConstants;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.DeleteScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.JobParameterNotFoundException;
import oracle.iam.scheduler.exception.LastModifyDateNotSetException;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
import oracle.iam.scheduler.exception.ParameterValueTypeNotSupportedException;
import oracle.iam.scheduler.exception.RequiredParameterNotSetException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.SchedulerJobNotDeletableException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.impl.util.SchedulerMDSOperationUtil;
import oracle.iam.scheduler.impl.util.SchedulerUtil;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.ITResource;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.Trigger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.w3c.dom.Document;

/**
 * Holds no mutable instance state: the only fields are the static logger and a final string. Every
 * call works on its arguments, the scheduler from SchedulerFactory, SchedulerUtil and the platform
 * services, so calls on one instance share nothing.
 */
public class SchedulerServiceImpl implements SchedulerService {

	/**
	 * The logger of the package.
	 */
	private static final Logger logger = LoggerHolder.LOGGER;

	private final String UPDATE_TSA_CLASS = "oracle.iam.scheduler.impl.UpdateTaskDetails";

	/**
	 * Add a job to the scheduler.
	 * 
	 * @param job
	 *            the job to add
	 * @throws SchedulerException
	 * @throws RequiredParameterNotSetException
	 * @throws ParameterValueTypeNotSupportedException
	 * @throws IncorrectScheduleTaskDefinationException
	 */
	@Override
	public void addJob(JobDetails job) throws SchedulerException, RequiredParameterNotSetException,
			ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException,
			SchedulerAccessDeniedException {
		// The permission check runs before any field of the job is read, so a caller without
		// CREATE_JOB is refused before key assignment or validation can draw sequence values.
		logger.entering(this.getClass().getName(), "addTask", new Object[] { job });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_JOB);
		String tsk_key = job.getTaskKey();
		// The task key must be a decimal string, since Long.parseLong throws NumberFormatException
		// otherwise. A negative key, or one some existing job already holds, is replaced with a
		// fresh sequence value. For example "-1", or an already used "42", both go through
		// getJobKey, while an unused "57" is kept as given.
		if (Long.parseLong(tsk_key) < 0 || existsJobKey(tsk_key)) {
			String newTaskKey = getJobKey(job);
			if (newTaskKey == null)
				logger.log(Level.INFO, "Task Key for Task Name " + job.getName() + " is null.");
			job.setTaskKey(newTaskKey);
		}

		// Only jobs with a task name proceed; a null task name falls to the else branch and raises
		// SchedulerException with message key IAM-1020041.
		if (job.getTaskName() != null) { // true if it is not a simple job
			// Validation runs before defaulting. ckScheduleTaskParameters rejects missing required
			// values and mismatched types. includeNonRequiredFieldParameters then writes "" or
			// false into the same attributes map for optional String and Boolean parameters, so
			// those defaults are part of the attributes copied into the event below.
			ckScheduleTaskParameters(job.getTaskName(), job.getAttributes());
			includeNonRequiredFieldParameters(job.getTaskName(), job.getAttributes());
			// A missing last-modified date is stamped with the current time on the caller's object
			// before it is copied into the event.
			if (null == job.getLastModifyDate())
				job.setLastModifyDate(new Date());
			// The event name passed to Orchestration ("ADD" here) is what distinguishes this
			// operation from the others in this class, which all target the same "JobDetails"
			// entity.
			OrchestrationTarget target = new EntityOrchestration("JobDetails");
			Orchestration orchChange = new Orchestration("ADD", // event name
					true,
					target); // entity
			// Optional fields are added only when non-null, so an unset value leaves no entry in
			// the event rather than a null-valued one; the task class is sent as its class name
			// string.
			orchChange.addParameter("name", new ContextAwareString(job.getName()));
			if (job.getTaskName() != null)
				orchChange.addParameter("taskName", new ContextAwareString(job.getTaskName()));
			if (job.getTaskClass() != null)
				orchChange.addParameter("taskClass", new ContextAwareString(job.getTaskClass().getName()));
			if (job.getTaskClassName() != null)
				orchChange.addParameter("taskClassName", new ContextAwareString(job.getTaskClassName()));

			if (job.getCronScheduleType() != null)
				orchChange.addParameter("cronScheduleType", new ContextAwareString(job.getCronScheduleType()));
			if (job.getJobScheduleType() != null)
				orchChange.addParameter("jobScheduleType", new ContextAwareString(job.getJobScheduleType()));
			if (job.getJobListener() != null)
				orchChange.addParameter("jobListener", new ContextAwareString(job.getJobListener()));

			if (job.getEmailConfig() != null)
				orchChange.addParameter("emailConfig", job.getEmailConfig());

			if (job.getAttributes() != null) {
				// Attributes are rebuilt as a map of ContextAware values under the same keys. A
				// null JobParameter keeps its key with a null value instead of being dropped.
				HashMap<String, ContextAware> attribs = new HashMap<String, ContextAware>();
				HashMap<String, JobParameter> taskparams = job.getAttributes();
				for (String str : taskparams.keySet())
					if (taskparams.get(str) != null) {
						// assign a parameter key to parameters that do not have one yet
						JobParameter jobParam = taskparams.get(str);
						// A parameter without a key gets the next value from the parameter
						// sequence; an existing key is kept. The key is written into the caller's
						// JobParameter object itself, so the caller sees it after the call.
						if (null == jobParam.getParameterKey()) {
							String paramKey = getJobParamKey();
							if (paramKey == null)
								logger.log(Level.INFO,
										"Key for Job Paramater " + jobParam.getName() + " is null.");

							jobParam.setParameterKey(paramKey);
						}
						attribs.put(str, new ContextAwareJobParameter(taskparams.get(str)));
					} else
						attribs.put(str, null);
				orchChange.addParameter("attributes", new ContextAwareHashMap(attribs));
			}
			// Concurrency is always sent as the string "false", whatever the job holds.
			orchChange.addParameter("concurrent", new ContextAwareString("false"));
			orchChange.addParameter("taskStatus", new ContextAwareBoolean(job.isTaskStatus()));

			orchChange.addParameter("retrycount", new ContextAwareNumber(job.getRetrycount()));
			if (null != job.getLastModifyDate())
				orchChange.addParameter("lastModifyDate", new ContextAwareDate(job.getLastModifyDate()));

			// Only a key above zero is forwarded: "0" passes the earlier negative check unchanged
			// when no job holds it, yet is left out of the event here.
			if (Long.parseLong(job.getTaskKey()) > 0)
				orchChange.addParameter("taskKey", new ContextAwareString(job.getTaskKey()));

			initiateOrchestrationAndHandleException(orchChange);

		} else {
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020041"));

		}
	}

	/**
	 * update the job in the scheduler.
	 * 
	 * @param job
	 *            the job to update
	 * @throws SchedulerException
	 * @throws RequiredParameterNotSetException
	 * @throws ParameterValueTypeNotSupportedException
	 * @throws IncorrectScheduleTaskDefinationException
	 */
	@Override
	public void updateJob(JobDetails job) throws SchedulerException, RequiredParameterNotSetException,
			ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException,
			LastModifyDateNotSetException, SchedulerAccessDeniedException {

		// Unlike addJob, the null check on the job comes after the permission check, and the task
		// key is never regenerated, so the caller's key must already parse as a number.
		logger.log(Level.INFO, getClass().getName() + " " + "updateTask()");
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_JOB);

		OrchestrationTarget target;
		Orchestration orchChange;
		if (null == job) {
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020065"));
		}
		// Defaulting the date here means a missing date never stops an update; the date, stamped
		// or given, is sent in the event.
		if (null == job.getLastModifyDate())
			job.setLastModifyDate(new Date());

		if (job.getTaskName() != null) { // true if it is not a simple task
			// Update only validates: optional parameters are not defaulted and no parameter keys
			// are assigned, so the attributes go out exactly as the caller built them.
			ckScheduleTaskParameters(job.getTaskName(), job.getAttributes());
			// The job must already exist under the given name; an unknown name fails with message
			// key IAM-1020066 before any event is built.
			JobDetails jb = getJobDetail(job.getName());
			if (null == jb)
				throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020066"));

			target = new EntityOrchestration("JobDetails");
			orchChange = new Orchestration("UPDATE", // event name
					true,
					target); // entity
			orchChange.addParameter("name", new ContextAwareString(job.getName()));
			if (job.getTaskName() != null)
				orchChange.addParameter("taskName", new ContextAwareString(job.getTaskName()));
			if (job.getTaskClass() != null)
				orchChange.addParameter("taskClass", new ContextAwareString(job.getTaskClass().getName()));
			if (job.getTaskClassName() != null)
				orchChange.addParameter("taskClassName", new ContextAwareString(job.getTaskClassName()));

			if (job.getEmailConfig() != null)
				orchChange.addParameter("emailConfig", job.getEmailConfig());

			if (job.getCronScheduleType() != null)
				orchChange.addParameter("cronScheduleType", new ContextAwareString(job.getCronScheduleType()));
			if (job.getJobScheduleType() != null)
				orchChange.addParameter("jobScheduleType", new ContextAwareString(job.getJobScheduleType()));
			if (job.getJobListener() != null)
				orchChange.addParameter("jobListener", new ContextAwareString(job.getJobListener()));
			// The key is parsed here too, so a null or non-numeric key fails with
			// NumberFormatException; only positive keys are sent.
			if (Long.parseLong(job.getTaskKey()) > 0)
				orchChange.addParameter("taskKey", new ContextAwareString(job.getTaskKey()));
			if (job.getAttributes() != null) {
				HashMap<String, ContextAware> attribs = new HashMap<String, ContextAware>();
				HashMap<String, JobParameter> taskparams = job.getAttributes();
				// Same conversion as in addJob, including null-valued entries kept under their
				// key.
				for (String str : taskparams.keySet())
					if (taskparams.get(str) != null)
						attribs.put(str, new ContextAwareJobParameter(taskparams.get(str)));
					else
						attribs.put(str, null);
				orchChange.addParameter("attributes", new ContextAwareHashMap(attribs));
			}
			orchChange.addParameter("concurrent", new ContextAwareString("false"));
			orchChange.addParameter("taskStatus", new ContextAwareBoolean(job.isTaskStatus()));

			orchChange.addParameter("retrycount", new ContextAwareNumber(job.getRetrycount()));
			if (null != job.getLastModifyDate())
				orchChange.addParameter("lastModifyDate", new ContextAwareDate(job.getLastModifyDate()));

			initiateOrchestrationAndHandleException(orchChange);
		} else {
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020041"));
		}

	}

	/**
	 * it deletes a job from the scheduler
	 * 
	 * @param job
	 *            the job to delete
	 * @throws SchedulerException
	 * @throws LastModifyDateNotSetException
	 * @throws StaleDataException
	 * @throws SchedulerJobNotDeletableException
	 */
	@Override
	public void deleteJob(JobDetails job) throws SchedulerException, LastModifyDateNotSetException, StaleDataException,
			SchedulerAccessDeniedException, SchedulerJobNotDeletableException {
		// Checks run in a fixed order: permission, a non-null job, a last-modified date supplied
		// by the caller (not defaulted, unlike add and update), existence by name, name
		// validation, and finally the refusal of a running job.
		logger.entering(this.getClass().getName(), "deleteTask", new Object[] { job });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.DELETE_JOB);
		if (null == job) {
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020065"));
		}
		// The date is required because it is sent with the DELETE event. deleteScheduledTask meets
		// this by passing JobDetails objects read back from the scheduler.
		if (job.getLastModifyDate() == null) {
			logger.log(Level.INFO, "IAM-1020047", (job.getName() + " job"));
			throw new LastModifyDateNotSetException(LRB.DEFAULT.getString("IAM-1020047", new Object[] { job.getName()
					+ " job" }));
		}
		String jobName = job.getName();
		JobDetails jb = getJobDetail(jobName);
		if (null == jb)
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020066"));
		SchedulerUtil.validateJobName(jobName);
		if (null != jobName && jobName.length() > 0) {
			// A job reporting status 5 is refused with SchedulerJobNotDeletableException, so a
			// caller such as deleteScheduledTask must stop such a job before deleting it.
			int status = getStatusOfJob(jobName);
			// 5 is the running status
			if (5 == status) {
				logger.log(Level.INFO, "IAM-1020061", job.getName() + " job");
				throw new SchedulerJobNotDeletableException(LRB.DEFAULT
						.getString("IAM-1020061", new Object[] { job.getName() }));
			}
		}
		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("DELETE", // event name
				true,
				target); // entity
		orchChange.addParameter("name", new ContextAwareString(jobName));

		// Only the name and the caller's last-modified date are sent. A StaleDataException raised
		// for the event reaches the caller as that type through the helper.
		orchChange.addParameter("lastModifyDate", new ContextAwareDate(job.getLastModifyDate()));

		initiateOrchestrationAndHandleException(orchChange);
	}

	/**
	 * it deletes a trigger from the scheduler
	 * 
	 * @param triggerName
	 *            name of the trigger to delete
	 * @throws SchedulerException
	 */
	@Override
	public void deleteTrigger(String triggerName) throws SchedulerException, SchedulerAccessDeniedException {
		// A null trigger name is rejected after the permission check, while an empty string is
		// passed through. The UNSCHEDULE event carries only the trigger name.
		logger.entering(this.getClass().getName(), "deleteTrigger", new Object[] { triggerName });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.DELETE_TRIGGER);
		if (triggerName == null) {
			logger.log(Level.INFO, "IAM-1020052");
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020052"));
		}
		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("UNSCHEDULE", // event name
				true,
				target); // entity
		orchChange.addParameter("triggerName", new ContextAwareString(triggerName));

		initiateOrchestrationAndHandleException(orchChange);
	}

	/**
	 * Add a job to the scheduler and schedule it.
	 * 
	 * @param task
	 *            the job to add
	 * @param trigger
	 *            (Trigger or its subtype with which job is to be scheduled)
	 * @throws SchedulerException
	 * @throws RequiredParameterNotSetException
	 * @throws ParameterValueTypeNotSupportedException
	 * @throws IncorrectScheduleTaskDefinationException
	 */
	@Override
	public void scheduleJob(JobDetails task, Trigger trigger) throws SchedulerException, RequiredParameterNotSetException,
			ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException,
			SchedulerAccessDeniedException {
		// Both CREATE_JOB and CREATE_TRIGGER are required. The job name and trigger are validated
		// before the task key is examined, so an invalid trigger fails without drawing a sequence
		// value.
		logger.entering(this.getClass().getName(), "scheduleJob", new Object[] { task, trigger });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_JOB);
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_TRIGGER);
		SchedulerUtil.validateJobName(task.getName());
		SchedulerUtil.validateTrigger(trigger);
		String tsk_key = task.getTaskKey();
		logger.log(Level.FINEST, " Task Name : " + task.getName() + "  task Key : " + tsk_key);
		// Same key rule as addJob: a negative key, or one already in use, is replaced through
		// getJobKey.
		if (Long.parseLong(tsk_key) < 0 || existsJobKey(tsk_key)) {
			String newTaskKey = getJobKey(task);
			logger.log(Level.FINEST, " New task key : " + newTaskKey);
			if (newTaskKey == null)
				logger.log(Level.INFO, "Task Key for Task Name " + task.getName() + " is null.");
			task.setTaskKey(newTaskKey);
		}

		// Apart from the trigger and the event name "CREATE AND SCHEDULE", the parameters built
		// here match addJob one for one, including the validation, the defaulting and the
		// parameter-key assignment.
		if (task.getTaskName() != null) {
			ckScheduleTaskParameters(task.getTaskName(), task.getAttributes());
			includeNonRequiredFieldParameters(task.getTaskName(), task.getAttributes());
			if (null == task.getLastModifyDate())
				task.setLastModifyDate(new Date());

			OrchestrationTarget target = new EntityOrchestration("JobDetails");
			Orchestration orchChange = new Orchestration("CREATE AND SCHEDULE", // event name
					true,
					target); // entity
			orchChange.addParameter("name", new ContextAwareString(task.getName()));
			if (task.getTaskName() != null)
				orchChange.addParameter("taskName", new ContextAwareString(task.getTaskName()));
			if (task.getTaskClass() != null)
				orchChange.addParameter("taskClass", new ContextAwareString(task.getTaskClass().getName()));
			if (task.getTaskClassName() != null)
				orchChange.addParameter("taskClassName", new ContextAwareString(task.getTaskClassName()));
			if (task.getCronScheduleType() != null)
				orchChange.addParameter("cronScheduleType", new ContextAwareString(task.getCronScheduleType()));
			if (task.getJobScheduleType() != null)
				orchChange.addParameter("jobScheduleType", new ContextAwareString(task.getJobScheduleType()));
			if (task.getJobListener() != null)
				orchChange.addParameter("jobListener", new ContextAwareString(task.getJobListener()));

			if (task.getEmailConfig() != null)
				orchChange.addParameter("emailConfig", task.getEmailConfig());

			if (task.getAttributes() != null) {
				HashMap<String, ContextAware> attribs = new HashMap<String, ContextAware>();
				HashMap<String, JobParameter> taskparams = task.getAttributes();
				for (String str : taskparams.keySet())
					if (taskparams.get(str) != null) {
						JobParameter jobParam = taskparams.get(str);
						if (null == jobParam.getParameterKey()) {
							String paramKey = getJobParamKey();
							if (paramKey == null)
								logger.log(Level.INFO,
										"Key for Job Paramater " + jobParam.getName() + " is null.");
							jobParam.setParameterKey(paramKey);
						}
						attribs.put(str, new ContextAwareJobParameter(taskparams.get(str)));
					} else
						attribs.put(str, null);
				orchChange.addParameter("attributes", new ContextAwareHashMap(attribs));
			}
			orchChange.addParameter("concurrent", new ContextAwareString("false"));
			orchChange.addParameter("taskStatus", new ContextAwareBoolean(task.isTaskStatus()));

			// The trigger is sent under "trigger", the same key the SCHEDULE and RESCHEDULE events
			// use.
			orchChange.addParameter("trigger", new ContextAwareTrigger(trigger));
			orchChange.addParameter("retrycount", new ContextAwareNumber(task.getRetrycount()));
			if (null != task.getLastModifyDate())
				orchChange.addParameter("lastModifyDate", new ContextAwareDate(task.getLastModifyDate()));

			if (Long.parseLong(task.getTaskKey()) > 0)
				orchChange.addParameter("taskKey", new ContextAwareString(task.getTaskKey()));

			logger.log(Level.FINEST, " orchChange Object : " + orchChange);

			initiateOrchestrationAndHandleException(orchChange);

			logger.exiting(this.getClass().getName(), "scheduleJob");
		} else {
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020041"));
		}

	}

	/**
	 * Schedule a Existing job with provided trigger.
	 * 
	 * @param taskName
	 *            name of the job
	 * @param trigger
	 *            (Trigger or its subtype with which job is to be scheduled)
	 * @throws SchedulerException
	 * @throws StaleDataException
	 */
	@Override
	public void scheduleJob(String taskName, Trigger trigger) throws SchedulerException, StaleDataException,
			SchedulerAccessDeniedException {
		logger.entering(this.getClass().getName(), "Method : scheduleJob ", new Object[] { taskName, trigger });
		// A trigger without a last-modified date is treated as new and needs CREATE_TRIGGER, while
		// one carrying a date needs MODIFY_TRIGGER. No check here confirms that the named job
		// exists before the SCHEDULE event is sent.
		if (trigger.getLastModifyDate() == null) {
			SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_TRIGGER);
		} else {
			SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_TRIGGER);
		}
		try {
			// IncorrectScheduleTaskDefinationException from validateTrigger is not in this
			// method's throws clause, so it is logged at SEVERE and rethrown as a
			// SchedulerException with the same message.
			SchedulerUtil.validateTrigger(trigger);
		} catch (IncorrectScheduleTaskDefinationException e) {
			logger.log(Level.SEVERE, e.getMessage());
			throw new SchedulerException(e.getMessage());
		}

		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("SCHEDULE", // event name
				true,
				target); // entity
		orchChange.addParameter("name", new ContextAwareString(taskName));

		orchChange.addParameter("trigger", new ContextAwareTrigger(trigger));

		logger.log(Level.FINEST, " orchChange Object : " + orchChange);
		initiateOrchestrationAndHandleException(orchChange);
		logger.exiting(this.getClass().getName(), "Method : scheduleJob");
	}

	/**
	 * Starts the scheduler
	 * 
	 * @throws SchedulerException
	 */
	@Override
	public void start() throws SchedulerException, SchedulerAccessDeniedException {

		// Unlike stop, this needs no permission and raises no orchestration event; it calls start
		// on the scheduler from SchedulerFactory directly.
		logger.entering(this.getClass().getName(), "start", "");
		SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
		qrtzScheduler.start();
	}

	/**
	 * schedules the job for immediate execution
	 * 
	 * @param jobName
	 *            name of the job
	 * @throws SchedulerException
	 */
	@Override
	public void triggerNow(String jobName) throws SchedulerException, SchedulerAccessDeniedException {

		logger.entering(this.getClass().getName(), "triggerNow", new Object[] { jobName });
		// The name is validated before the permission check. The SCHEDULE NOW event carries only
		// the name, with no trigger parameter.
		SchedulerUtil.validateJobName(jobName);
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RUN_JOB_NOW);
		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("SCHEDULE NOW", // event name
				true,
				target); // entity
		orchChange.addParameter("name", new ContextAwareString(jobName));
		initiateOrchestrationAndHandleException(orchChange);

	}

	@Override
	public void triggerNow(String name, NowTrigger nowtrigger) throws SchedulerException, SchedulerAccessDeniedException {
		// This overload skips name validation and changes the caller's NowTrigger in place: a
		// missing last-modified date is set to now and the start time is always overwritten. The
		// trigger goes into the event under "nowtrigger", not the "trigger" key the other events
		// use.
		logger.entering(this.getClass().getName(), "triggerNow", new Object[] { name, nowtrigger });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RUN_JOB_NOW);
		if (nowtrigger.getLastModifyDate() == null)
			nowtrigger.setLastModifyDate(new Date());
		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("SCHEDULE NOW", // event name
				true,
				target); // entity
		orchChange.addParameter("name", new ContextAwareString(name));
		Trigger trigger = nowtrigger;
		// Start immediately
		trigger.setStartTime(new Date());
		orchChange.addParameter("nowtrigger", new ContextAwareTrigger(trigger));
		initiateOrchestrationAndHandleException(orchChange);

	}

	/**
	 * stops the given job
	 * 
	 * @param name
	 *            job name
	 * @throws SchedulerException
	 */
	@Override
	public void stopJob(String name) throws SchedulerException, SchedulerAccessDeniedException {
		// Sends only the job name in a STOP event, with no existence or status check here.
		// deleteScheduledTask calls it only for jobs whose status is 5.
		logger.entering(this.getClass().getName(), "stopTask", new Object[] { name });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.STOP_JOB);
		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("STOP", // event name
				true,
				target); // entity
		orchChange.addParameter("name", new ContextAwareString(name));
		initiateOrchestrationAndHandleException(orchChange);
	}

	/**
	 * Get the trigger specified for the job.
	 * 
	 * @param name
	 *            job name for which trigger is required
	 * @return Trigger[] array
	 * @throws SchedulerException
	 */
	@Override
	public Trigger[] getTriggersOfJob(String name) throws SchedulerException {

		logger.entering(this.getClass().getName(), "getTriggersOfTask", new Object[] { name });

		// Read-only lookups such as this one go straight to the scheduler from SchedulerFactory,
		// with no permission check and no orchestration event, and return its array as given.
		SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
		Trigger[] triggers = qrtzScheduler.getTriggersOfJob(name);
		return triggers;

	}

	/**
	 * reschedules the job with new trigger
	 * 
	 * @param name
	 *            job name
	 * @param triggername
	 *            name of the trigger to replace
	 * @param trigger2
	 *            the new trigger
	 * @throws SchedulerException
	 * @throws LastModifyDateNotSetException
	 * @throws StaleDataException
	 */
	@Override
	public void rescheduleJob(String name, String triggername, Trigger trigger2) throws SchedulerException,
			LastModifyDateNotSetException, StaleDataException, SchedulerAccessDeniedException {
		logger.entering(this.getClass().getName(), "rescheduleTask", new Object[] { name, triggername, trigger2 });
		// A missing last-modified date on the new trigger is filled in with now, changing the
		// caller's object. The RESCHEDULE event gets the job name, the name of the trigger being
		// replaced and the new trigger.
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_TRIGGER);
		if (trigger2.getLastModifyDate() == null)
			trigger2.setLastModifyDate(new Date());

		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("RESCHEDULE", // event name
				true,
				target); // entity
		orchChange.addParameter("name", new ContextAwareString(name));
		orchChange.addParameter("triggername", new ContextAwareString(triggername));
		orchChange.addParameter("trigger", new ContextAwareTrigger(trigger2));
		initiateOrchestrationAndHandleException(orchChange);
	}

	/**
	 * Get the details of the job.
	 * 
	 * @param name
	 *            job name for which details are required
	 * @return JobDetails
	 * @throws SchedulerException
	 */
	@Override
	public JobDetails getJobDetail(String name) throws SchedulerException {
		logger.entering(this.getClass().getName(), "Method : getJobDetail", new Object[] { name });
		// updateJob and deleteJob treat a null result as "no such job". getJobDetails,
		// getAllJobDetails and getJobsOfSchedulerTask call this once for each job name.
		SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();

		logger.log(Level.FINEST, " Getting Job Details from Qurtz  for Job Name : " + name);
		JobDetails taskDetail = qrtzScheduler.getJobDetail(name);
		logger.exiting(this.getClass().getName(), "Method : getJobDetail");
		return taskDetail;
	}

	/**
	 * stops the scheduler
	 * 
	 * @throws SchedulerException
	 */
	@Override
	public void stop() throws SchedulerException, SchedulerAccessDeniedException {
		// Stopping the scheduler, unlike starting it, goes through a parameterless STOP_SCHEDULER
		// event after a STOP_SCHEDULER permission check.
		logger.entering(this.getClass().getName(), "stop", "");

		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.STOP_SCHEDULER);

		OrchestrationTarget target;
		Orchestration orchChange;

		target = new EntityOrchestration("JobDetails");
		orchChange = new Orchestration("STOP_SCHEDULER", // event name
				true,
				target); // entity

		initiateOrchestrationAndHandleException(orchChange);

	}

	/**
	 * get ScheduleTask based on scheduleTask name.
	 * 
	 * @param name
	 *            schedule task name
	 * @return ScheduledTask Object
	 * @throws IncorrectScheduleTaskDefinationException
	 */

	@Override
	public ScheduledTask lookupScheduledTask(String name) throws IncorrectScheduleTaskDefinationException {
		logger.entering(getClass().getName(), "lookupScheduledTask", new Object[] { name });
		// Definition lookups delegate to SchedulerUtil without a permission check. The same lookup
		// backs the parameter validation in addJob, updateJob and scheduleJob.
		return SchedulerUtil.lookupScheduledTask(name);
	}

	/**
	 * Lookup a schedule tasks by class name.
	 * 
	 * @param className
	 *            task class name
	 * @return ScheduledTask[] array
	 * @throws IncorrectScheduleTaskDefinationException
	 */
	@Override
	public ScheduledTask[] lookupScheduledTaskbyClass(String className)
			throws IncorrectScheduleTaskDefinationException {
		logger.entering(getClass().getName(), "lookupScheduledTaskbyClass", new Object[] { className });
		return SchedulerUtil.lookupScheduledTaskbyClass(className);
	}

	/**
	 * deletes a schedule task based on scheduleTask name, together with its jobs.
	 * 
	 * @param taskName
	 *            schedule task name
	 * @throws DeleteScheduleTaskDefinitionException
	 * @throws SchedulerException
	 * @throws LastModifyDateNotSetException
	 * @throws StaleDataException
	 * @throws SchedulerJobNotDeletableException
	 */
	@Override
	public JobDetails[] deleteScheduledTask(String taskName) throws SchedulerException,
			DeleteScheduleTaskDefinitionException, SchedulerAccessDeniedException, LastModifyDateNotSetException,
			StaleDataException, SchedulerJobNotDeletableException {
		logger.entering(this.getClass().getName(), "deleteScheduledTask", new Object[] { taskName });
		// The name is trimmed before use, so "  T1 " and "T1" address the same task. A null or
		// blank name returns null without touching any job or definition, though the permission
		// check has already run.
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.DELETE_TASK);
		if (null != taskName) {
			taskName = taskName.trim();
		}
		if (null == taskName || "".equals(taskName)) {
			return null;
		}
		// Jobs are matched to the task by task name, ignoring case. Each match is stopped when its
		// status is 5 and then deleted through deleteJob, which needs the last-modified date
		// carried by the JobDetails read back here. If any stop or delete throws, the loop ends
		// and the definition stays in place.
		JobDetails[] jobDetails = getJobsOfSchedulerTask(taskName);
		if (! (null == jobDetails || jobDetails.length == 0)) {
			for (JobDetails jobDetail : jobDetails) {
				String jobName = jobDetail.getName();
				// Only a running job (status 5) needs to be stopped
				if (getStatusOfJob(jobName) == 5) {
					stopJob(jobName);
				}
				// Have to delete the job, if it is a part of the task being
				// deleted
				deleteJob(jobDetail);
			}
		}
		// The definition is removed only after all its jobs have been deleted. The returned array
		// lists those jobs, or is null when the task had none.
		SchedulerUtil.deleteScheduledTask(taskName);
		return jobDetails;
	}

	/**
	 * creates ScheduledTask in the scheduler
	 * 
	 * @param schTask
	 *            the schedule task definition
	 * @throws SchedulerException
	 * @throws CreateScheduleTaskDefinitionException
	 * @throws IncorrectScheduleTaskDefinationException
	 */

	@Override
	public void createScheduledTask(ScheduledTask schTask) throws SchedulerException, SchedulerAccessDeniedException,
			CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
		logger.entering(this.getClass().getName(), "createScheduledTask", new Object[] { schTask });
		// The value object is first turned into an XML Document; a failure there is logged with
		// key IAM-1020079 and rethrown unchanged. CREATE_TASK is checked only in the Document
		// overload, after the conversion.
		Document xmlDoc = null;
		try {
			xmlDoc = SchedulerMDSOperationUtil.getScheduleTaskDocument(schTask);
		} catch (SchedulerException e) {
			logger.log(Level.SEVERE, "IAM-1020079", e.getMessage());
			throw e;
		}
		createScheduledTask(xmlDoc);
	}

	@Override
	public void createScheduledTask(Document xmlDoc) throws SchedulerException, SchedulerAccessDeniedException,
			CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {

		logger.entering(this.getClass().getName(), "createScheduledTask", new Object[] { xmlDoc });
		// A caller holding its own Document enters here directly, and the document goes to
		// SchedulerUtil.createScheduledTask as given.
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_TASK);
		SchedulerUtil.createScheduledTask(xmlDoc);
	}

	/**
	 * Updates ScheduledTask in the scheduler
	 * 
	 * @param schTask
	 *            the schedule task definition
	 * @throws SchedulerException
	 * @throws UpdateScheduleTaskDefinitionException
	 * @throws CreateScheduleTaskDefinitionException
	 * @throws IncorrectScheduleTaskDefinationException
	 */
	@Override
	public void updateScheduledTask(ScheduledTask schTask) throws SchedulerException, SchedulerAccessDeniedException,
			CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException,
			IncorrectScheduleTaskDefinationException {
		logger.entering(this.getClass().getName(), "updateScheduledTask", new Object[] { schTask });
		// Same two-step path as createScheduledTask: IAM-1020083 is logged when the conversion
		// fails, and MODIFY_TASK is checked in the Document overload.
		Document xmlDoc = null;
		try {
			xmlDoc = SchedulerMDSOperationUtil.getScheduleTaskDocument(schTask);
		} catch (SchedulerException e) {
			logger.log(Level.SEVERE, "IAM-1020083", e.getMessage());
			throw e;
		}
		updateScheduledTask(xmlDoc);
	}

	@Override
	public void updateScheduledTask(Document xmlDoc) throws SchedulerException, SchedulerAccessDeniedException,
			CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException,
			IncorrectScheduleTaskDefinationException {
		logger.entering(this.getClass().getName(), "updateScheduledTask", new Object[] { xmlDoc });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_TASK);

		SchedulerUtil.updateScheduledTask(xmlDoc);
	}

	/**
	 * List the defined tasks in MDS
	 * 
	 * @return HashMap taskNames 'as key' with taskClassName as 'value'
	 * 
	 * @throws IncorrectScheduleTaskDefinationException
	 */
	@Override
	public HashMap<String, String> listScheduledTasks() throws IncorrectScheduleTaskDefinationException {
		logger.entering(this.getClass().getName(), "listScheduledTasks");
		// Returns SchedulerUtil's map of task name to task class name with no permission check.
		return SchedulerUtil.listScheduledTask();
	}

	/**
	 * Get the names of the all the jobs in the scheduler.
	 * 
	 * @return String[] array
	 * @throws SchedulerException
	 */

	@Override
	public String[] getAllJobs() throws SchedulerException {
		logger.entering(this.getClass().getName(), "getAllJobs");

		// Names are sorted in place ignoring case, so "alpha", "Beta", "gamma" come back in that
		// order; a null or empty array is returned as is.
		SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
		String[] tasks = qrtzScheduler.getAllJobs();
		logger.log(Level.FINEST, " Tasks String array is  : " + Arrays.toString(tasks));
		if ((null != tasks) && (tasks.length > 0)) {
			Arrays.sort(tasks, String.CASE_INSENSITIVE_ORDER);
		}
		logger.exiting(this.getClass().getName(), "getAllJobs");
		return tasks;
	}

	@Override
	public String[] getJobs(String searchCriteria) throws SchedulerException {
		logger.entering(this.getClass().getName(), "getTasks", new Object[] { searchCriteria });
		String[] allTaskNames = getAllJobs();
		logger.log(Level.FINEST, " Search Criteria : " + searchCriteria);
		// Null or empty criteria return the full sorted list; otherwise the names pass through
		// SchedulerUtil.filterEntity. A null name list from the scheduler gives null.
		if (null == searchCriteria || searchCriteria.equals("")) {
			return allTaskNames;
		}

		if (allTaskNames != null) {
			return SchedulerUtil.filterEntity(allTaskNames, searchCriteria);
		} else {
			return null;
		}
	}

	@Override
	public JobDetails[] getJobDetails(String searchCriteria) throws SchedulerException {
		logger.entering(this.getClass().getName(), "getJobDetails", new Object[] { searchCriteria });
		ArrayList<JobDetails> taskDetailsArrayList = new ArrayList<JobDetails>();
		// The name filter is applied first, and only matching jobs are loaded, one call each.
		// Unlike getJobs, null or empty criteria also go to filterEntity. Names whose detail comes
		// back null are skipped, and an empty outcome yields null rather than an empty array.
		String[] taskNames = getAllJobs();

		if (taskNames != null) {
			String[] filteredTaskNames = SchedulerUtil.filterEntity(taskNames, searchCriteria);
			logger.log(Level.FINEST, " filteredTaskNames : " + Arrays.toString(filteredTaskNames));
			if (!(filteredTaskNames == null) && !(filteredTaskNames.length == 0)) {
				for (String taskname : filteredTaskNames) {
					JobDetails eachTaskDetail = getJobDetail(taskname);
					if (eachTaskDetail != null)
						taskDetailsArrayList.add(eachTaskDetail);
				}
			}
			if (taskDetailsArrayList.size() != 0) {
				logger.exiting(this.getClass().getName(), "getJobDetails with  " + taskDetailsArrayList);
				return taskDetailsArrayList.toArray(new JobDetails[0]);
			} else {
				logger.exiting(this.getClass().getName(), "getJobDetails with null ");
				return null;
			}
		}
		return null;
	}

	/**
	 * Get the names of the all the scheduled tasks
	 * 
	 * @param searchCriteria
	 *            filter for the task names
	 * @return String[] array
	 * @throws IncorrectScheduleTaskDefinationException
	 */

	@Override
	public String[] getScheduledTasks(String searchCriteria) throws IncorrectScheduleTaskDefinationException {
		logger.entering(this.getClass().getName(), "getScheduledTasks", new Object[] { searchCriteria });

		// Task names are the keys of listScheduledTask's map, sorted ignoring case before
		// filterEntity narrows them.
		String[] allScheduleTaskNames = SchedulerUtil.listScheduledTask().keySet().toArray(new String[0]);
		if (allScheduleTaskNames != null) {
			Arrays.sort(allScheduleTaskNames, String.CASE_INSENSITIVE_ORDER);
			logger.exiting(this.getClass().getName(), "getScheduledTasks with allScheduleTaskNames "
					+ Arrays.toString(allScheduleTaskNames));
			return SchedulerUtil.filterEntity(allScheduleTaskNames, searchCriteria);
		}
		logger.exiting(this.getClass().getName(), "getScheduledTasks with null ");
		return null;
	}

	/**
	 * Get the status of the job specified.
	 * 
	 * @return int JOB STATUS
	 * @throws SchedulerException
	 */

	@Override
	public int getStatusOfJob(String taskName) throws SchedulerException {
		logger.entering(this.getClass().getName(), "getStatusOfJob", new Object[] { taskName });
		SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
		// The scheduler's status number is returned unchanged. Elsewhere in this class 5 and 2 are
		// the values tested, and deleteJob refuses 5.
		int jobStatus = qrtzScheduler.getStatusOfJob(taskName);
		logger.exiting(this.getClass().getName(), "getStatusOfJob with job status :" + jobStatus);
		return jobStatus;
	}

	/**
	 * Get the job history for the job specified.
	 * 
	 * @return List<JobHistory>, or null if the job name is invalid
	 */
	@Override
	public List<JobHistory> getHistoryOfJob(String name) {
		logger.entering(this.getClass().getName(), "getHistoyOfJob", new Object[] { name });

		try { // validate jobname
			// An invalid name is logged at SEVERE and yields null instead of an exception. A valid
			// name returns that job's entries newest first, capped by getJobHistory's read limit.
			SchedulerUtil.validateJobName(name);
		} catch (SchedulerException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
		logger.exiting(this.getClass().getName(), "getHistoryOfJob with name :" + name);
		return getJobHistory(name); // get job history
	}

	/**
	 * Get the job last job history for the job specified.
	 * 
	 * @return JobHistory
	 * @throws NoJobHistoryFoundException
	 */

	@Override
	public JobHistory getLastHistoryOfJob(String name) throws NoJobHistoryFoundException {
		logger.entering(this.getClass().getName(), "Method: getLastHistoyOfJob", new Object[] { name });

		try { // validate jobname
			// As in getHistoryOfJob, an invalid name returns null. A valid name with no history
			// raises NoJobHistoryFoundException, which getAllSearchResults uses to mark a job as
			// status 2.
			SchedulerUtil.validateJobName(name);
		} catch (SchedulerException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}

		JobHistory jobHistory = SchedulerUtil.getLastHistoryOfJob(name);
		if (jobHistory == null) {
			throw new NoJobHistoryFoundException(LRB.DEFAULT.getString("IAM-1020037", new Object[] { name }));
		}
		logger.exiting(this.getClass().getName(), "Method: getHistoryOfJob with jobHistory :" + jobHistory);
		return jobHistory;
	}

	/**
	 * Get the job history with the specified jobHistoryID.
	 * 
	 * @return JobHistory
	 * @throws NoJobHistoryFoundException
	 */

	@Override
	public JobHistory getHistoryOfJob(long jobHistoryID) throws NoJobHistoryFoundException {
		logger.entering(this.getClass().getName(), "getHistoyOfJob", new Object[] { jobHistoryID });

		// The record is read by id and, when found, refreshed through the session so the object
		// returned reflects the database row rather than a cached copy. A missing id raises
		// NoJobHistoryFoundException carrying that id.
		Session session = Platform.getToplinkSession();
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression expression = builder.get("id").equal(jobHistoryID);

		JobHistory jobHistory = (JobHistory) session.readObject(JobHistory.class, expression);
		if (jobHistory != null)
			jobHistory = (JobHistory) (session.refreshObject(jobHistory));

		if (jobHistory == null) {
			throw new NoJobHistoryFoundException(LRB.DEFAULT.getString("IAM-1020037",
					new Object[] { jobHistoryID }));
		}
		logger.exiting(this.getClass().getName(), "Method: getHistoryOfJob with  jobHistoryID " + jobHistoryID
				+ "  and jobHistory :" + jobHistory);
		return jobHistory;
	}

	/**
	 * Get the histories of all jobs.
	 * 
	 * @return List<JobHistory>
	 */
	@Override
	public List<JobHistory> getAllHistoryOfJob() {
		logger.entering(this.getClass().getName(), "getAllHistoyOfTask");

		// Passing null makes getJobHistory run its query without selection criteria, ordering or
		// row limit, so every stored history record is loaded.
		return getJobHistory(null);
	}

	private List<JobHistory> getJobHistory(String jobName) {
		// The read limit comes from the XL.IDADMIN_STOP_COUNT system property; it stays at 300
		// only when that lookup throws SystemConfigurationServiceException. The limit applies only
		// to a named job, whose rows are ordered by jobStartTime, newest first. With the property
		// at 50, a job with 80 runs returns its 50 latest. The property value must parse as an
		// int.
		logger.entering(this.getClass().getName(), "getJobHistory", new Object[] { jobName });

		Session session = Platform.getToplinkSession();
		Vector<JobHistory> objects = null;

		// create the read all query
		ReadAllQuery readAllQuery = new ReadAllQuery(JobHistory.class);
		List<JobHistory> jobHistoryList = null;
		String readLimit = "300";
		SystemConfigurationService scs = Platform
				.getService(SystemConfigurationService.class);
		String propValue = "";

		try {
			SystemProperty prop = scs.getSystemProperty("XL.IDADMIN_STOP_COUNT");
			readLimit = prop.getPtyValue();

		} catch (SystemConfigurationServiceException e) {
			logger.log(Level.SEVERE, this.getClass().getName(), e.getMessage());
		}
		if (jobName != null) {
			// create ExpressionBuilder
			ExpressionBuilder builder = new ExpressionBuilder();
			// create equals expression
			Expression expression1 = builder.get("jobName").equal(jobName);
			// restrict the query to the given job
			readAllQuery.setSelectionCriteria(expression1);
			// add descending order
			readAllQuery.addDescendingOrdering("jobStartTime");

			readAllQuery.setMaxRows(Integer.parseInt(readLimit));
			// execute the query
			objects = (Vector<JobHistory>) session.executeQuery(readAllQuery);
		} else { // get the whole history of all jobs
			// execute the query
			objects = (Vector<JobHistory>) session.executeQuery(readAllQuery);
		}
		// Null entries in the query result are skipped; if the query itself yields null, the
		// method returns null instead of an empty list.
		if (objects != null) {
			jobHistoryList = new ArrayList<JobHistory>();
			for (Iterator<JobHistory> itr = objects.iterator(); itr.hasNext();) {
				JobHistory jobHistory = itr.next();
				if (jobHistory != null)
					jobHistoryList.add(jobHistory);
			}
		}
		logger.exiting(this.getClass().getName(), " getJobHistory with jobHistoryList");
		return jobHistoryList;
	}

	/**
	 * Method to pause a task.
	 * 
	 * @throws SchedulerException
	 */
	@Override
	public void pauseJob(String name) throws SchedulerException, SchedulerAccessDeniedException {
		// Pausing and resuming send only the job name in PAUSETASK or RESUMETASK events, each
		// behind its own permission.
		logger.entering(this.getClass().getName(), "pauseTask", new Object[] { name });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.PAUSE_JOB);

		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("PAUSETASK", // event name
				true,
				target); // entity

		orchChange.addParameter("name", new ContextAwareString(name));
		initiateOrchestrationAndHandleException(orchChange);
	}

	/**
	 * Method to resume a job.
	 * 
	 * @throws SchedulerException
	 */
	@Override
	public void resumeJob(String name) throws SchedulerException, SchedulerAccessDeniedException {
		logger.entering(this.getClass().getName(), "resumeTask", new Object[] { name });
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RESUME_JOB);
		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("RESUMETASK", // event name
				true,
				target); // entity

		orchChange.addParameter("name", new ContextAwareString(name));
		initiateOrchestrationAndHandleException(orchChange);

	}

	/**
	 * Get the jobs of scheduler task .
	 * 
	 * @return JobDetails[] array
	 * @throws SchedulerException
	 */
	@Override
	public JobDetails[] getJobsOfSchedulerTask(String scheduleTaskName) throws SchedulerException {
		// Every job in the scheduler is loaded one by one and kept when its task name equals
		// scheduleTaskName ignoring case, so the cost grows with the total job count. Jobs with no
		// task name are logged as warnings and skipped. No match gives null rather than an empty
		// array.
		logger.entering(this.getClass().getName(), "getJobsOfSchedulerTask", new Object[] { scheduleTaskName });
		ArrayList<JobDetails> taskDetailsArrayList = new ArrayList<JobDetails>();

		String[] taskNames = getAllJobs();
		if (!(taskNames == null) && !(taskNames.length == 0)) {
			for (String taskname : taskNames) {

				JobDetails eachTaskDetail = getJobDetail(taskname);
				if (eachTaskDetail != null && scheduleTaskName.equalsIgnoreCase(eachTaskDetail.getTaskName())) {
					taskDetailsArrayList.add(eachTaskDetail);
				} else {
					if (eachTaskDetail != null && eachTaskDetail.getTaskName() == null) {
						logger.warning(" Job -> '" + taskname + "' Is Having Task Name As NULL");
					}
				}
				eachTaskDetail = null;
			}
		}
		logger.log(Level.FINEST, "taskDetailsArrayList size : " + taskDetailsArrayList.size());
		if (taskDetailsArrayList.size() != 0) {
			logger.exiting(this.getClass().getName(), "getJobsOfSchedulerTask", new Object[] { scheduleTaskName });
			return taskDetailsArrayList.toArray(new JobDetails[0]);
		} else {
			logger.exiting(this.getClass().getName(), "getJobsOfSchedulerTask", new Object[] { scheduleTaskName });
			return null;
		}
	}

	/**
	 * Get the status of the scheduler.
	 * 
	 * @return int SCHEDULER STATUS
	 */

	@Override
	public int getStatus() {
		logger.entering(this.getClass().getName(), "getStatus", "");
		SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
		// The scheduler's own status number is returned unchanged, without a permission check.
		int schedulerStatus = qrtzScheduler.getStatus();
		logger.exiting(this.getClass().getName(), "getStatus with schedulerStatus :" + schedulerStatus);
		return schedulerStatus;
	}

	/**
	 * Method to get all job details from the scheduler.
	 * 
	 * @throws SchedulerException
	 */
	@Override
	public JobDetails[] getAllJobDetails() throws SchedulerException {
		logger.entering(this.getClass().getName(), "getAllJobDetails");
		// Null is returned both when no job names exist and when none of them yields a detail, so
		// callers such as getAllJobKeys must handle null.
		String[] taskNames = getAllJobs();
		if ((taskNames == null) || (taskNames.length == 0)) {
			logger.exiting(this.getClass().getName(), "getAllJobDetails");
			return null;
		}
		List taskDetails = new ArrayList();
		for (String taskName : taskNames) {
			JobDetails td = getJobDetail(taskName);
			if (td != null) {
				taskDetails.add(td);
			}
		}
		if (taskDetails.size() != 0) {
			return (JobDetails[]) taskDetails.toArray(new JobDetails[0]);
		}
		logger.exiting(this.getClass().getName(), "getAllJobDetails");
		return null;
	}

	private Set<String> getAllJobKeys() throws SchedulerException {
		logger.entering(this.getClass().getName(), "getAllJobKeys");
		// Collects the task key of every job. Keys held by several jobs collapse into one set
		// entry, and an empty scheduler gives an empty set rather than null.
		HashSet<String> keys = new HashSet<String>();
		JobDetails[] jobs = getAllJobDetails();
		if (jobs != null) {
			for (JobDetails job : jobs) {
				keys.add(job.getTaskKey());
			}
		}
		return keys;
	}

	/**
	 * Each call reloads every job detail from the scheduler, with nothing cached, so the loop in
	 * getJobKey repeats that full scan for every sequence value it tries.
	 */
	private boolean existsJobKey(String key) throws SchedulerException {

		return getAllJobKeys().contains(key);

	}

	/*
	 * Following method checks job API parameters against the task definition paramters.
	 */
	private void ckScheduleTaskParameters(String taskName, HashMap<String, JobParameter> parameteres)
			throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException,
			IncorrectScheduleTaskDefinationException {
		// Walks the parameters declared in the task definition, not the supplied ones, so a
		// supplied parameter the definition does not list passes unchecked. An unknown task name
		// raises SchedulerException at the final else.
		logger.log(Level.INFO, getClass().getName() + " " + "ckScheduleTaskParameters()" + " " + "TaskName"
				+ taskName);

		ScheduledTask sch = SchedulerUtil.lookupScheduledTask(taskName);
		if (sch != null) {
			HashMap<String, JobParameter> parametersFromXML = sch.getParameters();
			if (parametersFromXML != null && !(parametersFromXML.size() == 0)) {
				String[] parameterNames = parametersFromXML.keySet().toArray(new String[0]);
				if (parameterNames != null) {
					for (String parameterName : parameterNames) {
						JobParameter jobParameterFromXML = parametersFromXML.get(parameterName);
						// check for required attributes
						if (jobParameterFromXML.isRequired()) {
							// A required parameter fails when the supplied map is null, lacks the
							// name, or maps it to a JobParameter whose value is null; each case
							// uses message key IAM-1020040 with the parameter name.
							if ((parameteres == null) || (!parameteres.containsKey(parameterName))) {
								throw new RequiredParameterNotSetException(LRB.DEFAULT
										.getString("IAM-1020040"), parameterName);
							} else if (parameteres.get(parameterName).getValue() == null) {
								throw new RequiredParameterNotSetException(LRB.DEFAULT
										.getString("IAM-1020040"), parameterName);
							}
						}
						// check for data type
						if (parameteres != null && parameteres.containsKey(parameterName)) {
							JobParameter jobParameter = parameteres.get(parameterName);
							if (jobParameter.getValue() != null) {
								// The type tested is the data type on the supplied JobParameter,
								// not the definition's. A "Number" value must be a Long, so an
								// Integer 5 is rejected. An unrecognised type name is always
								// rejected, and a null value skips the type check.
								if (jobParameter.getDataType().equalsIgnoreCase("Boolean")) {
									if (!(jobParameter.getValue() instanceof Boolean)) {
										throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT
												.getString("IAM-1020042"), parameterName);
									}
								} else if (jobParameter.getDataType().equalsIgnoreCase("String")) {
									if (!(jobParameter.getValue() instanceof String)) {
										throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT
												.getString("IAM-1020042"), parameterName);
									}
								} else if (jobParameter.getDataType().equalsIgnoreCase("Number")) {
									if (!(jobParameter.getValue() instanceof Long)) {
										throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT
												.getString("IAM-1020042"), parameterName);
									}
								} else if (jobParameter.getDataType().equalsIgnoreCase("ITResource")) {
									if (!(jobParameter.getValue() instanceof ITResource)) {
										throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT
												.getString("IAM-1020042"), parameterName);
									}
								} else {
									throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT
											.getString("IAM-1020042"), parameterName);
								}
							}
						}
					}
				}
			}
		} else
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020039"));
	}

	/*
	 * Following method fills in non-required String and Boolean parameters that are missing or null in the job api
	 * parameters with an empty string or false.
	 */
	private void includeNonRequiredFieldParameters(String taskName, HashMap<String, JobParameter> parameteres)
			throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException,
			IncorrectScheduleTaskDefinationException {
		// Fills gaps only for optional String and Boolean parameters: a missing entry, a null
		// JobParameter or a null value becomes "" or false. Number and ITResource gaps stay as
		// they are, and nothing happens when the supplied map is null. For a definition with
		// optional String "mode" and optional Number "limit", an empty map gains only mode set to
		// "".
		logger.entering(this.getClass().getName(), "ckScheduleTaskParameters", new Object[] { taskName, parameteres });

		ScheduledTask sch = SchedulerUtil.lookupScheduledTask(taskName);
		if (sch != null) {
			HashMap<String, JobParameter> parametersFromXML = sch.getParameters();
			if (parametersFromXML != null && !(parametersFromXML.size() == 0)) {
				String[] parameterNames = parametersFromXML.keySet().toArray(new String[0]);
				if (parameterNames != null) {
					for (String parameterName : parameterNames) {
						JobParameter jobParameterFromXML = parametersFromXML.get(parameterName);

						if (parameteres != null) {
							JobParameter jobParameterFromAPI = parameteres.get(parameterName);
							if (parameteres.containsKey(parameterName) == false || null == jobParameterFromAPI
									|| (jobParameterFromAPI != null && jobParameterFromAPI.getValue() == null)) {
								if (jobParameterFromXML.isRequired() == false) {
									JobParameter jobParameter = parametersFromXML.get(parameterName);
									if (jobParameter.getDataType().equalsIgnoreCase("String")) {
										// The object placed in the map is the definition's own
										// JobParameter, with its value then set. The choice of
										// default follows the definition's data type.
										parameteres.put(parameterName, jobParameter);
										parameteres.get(parameterName).setValue("");
									}
									if (jobParameter.getDataType().equalsIgnoreCase("Boolean")) {
										parameteres.put(parameterName, jobParameter);
										parameteres.get(parameterName).setValue(new Boolean(false));
									}
								}
							}
						}
					}
				}
			}
		} else
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020039"));

	}

	/**
	 * method to get the job parameters based on the search criteria
	 * 
	 * @param searchCriteria
	 *            filter for the parameters
	 * @param parameterType
	 *            the pluggable parameter type
	 * @return HashMap<String, String>
	 */
	@Override
	public HashMap<String, String> getJobParameters(String searchCriteria, String parameterType) {
		logger.entering(this.getClass().getName(), "getJobParameters", new Object[] { searchCriteria, parameterType });
		// The plugin class is found by matching parameterType, ignoring case, against the
		// pluggable parameter names in the scheduler configuration. The loop does not stop at a
		// match, so the last matching entry wins; with no match, a null class name goes to the
		// plugin registry.
		Configuration config = Platform.getConfiguration();
		SchedulerConfig schedulerConfig = config.getSchedulerConfig();
		PluggableParams params = schedulerConfig.getPluggableParams();
		List<PluggableParam> paramsList = params.getPluggableParam();
		String paramImplClassname = null;
		for (PluggableParam pluggableParam : paramsList) {
			if (pluggableParam.getParameterName().equalsIgnoreCase(parameterType)) {
				paramImplClassname = pluggableParam.getValue();
			}
		}
		try {
			PluggableTaskParameterSupport pluggableTaskParameterSupport = (PluggableTaskParameterSupport) PluginFramework
					.getPluginRegistry().getPluginInstance(PluggableTaskParameterSupport.class.getName(),
							paramImplClassname);
			// A null or empty map from the plugin becomes null, and plugin lookup failures are
			// logged under IAM-1020043 and also become null, so null covers both no data and a
			// plugin failure.
			HashMap<String, String> iTResources = pluggableTaskParameterSupport.getParameters(searchCriteria);
			if (iTResources == null || iTResources.size() == 0) {
				return null;
			}
			return iTResources;
		} catch (PluginStoreException e) {
			logger.log(Level.INFO, "IAM-1020043", e);
			return null;
		} catch (PluginException e) {
			logger.log(Level.INFO, "IAM-1020043", e);
			return null;
		}

	}

	/**
	 * method to get the job parameter based on the given id
	 * 
	 * @param id
	 *            parameter id
	 * @param parameterType
	 *            the pluggable parameter type
	 * @return JobParameter
	 */
	@Override
	public JobParameter getJobParameter(long id, String parameterType) throws JobParameterNotFoundException {
		logger.entering(this.getClass().getName(), "getJobParameter", new Object[] { id, parameterType });
		// Resolves the plugin the same way as getJobParameters. The plugin's getParameter(id) is
		// called twice, first to test for null and again for the value stored, which is cast to
		// Serializable. Only the value of the returned JobParameter is set.
		Configuration config = Platform.getConfiguration();
		SchedulerConfig schedulerConfig = config.getSchedulerConfig();
		PluggableParams params = schedulerConfig.getPluggableParams();
		List<PluggableParam> paramsList = params.getPluggableParam();
		String paramImplClassname = null;
		for (PluggableParam pluggableParam : paramsList) {
			if (pluggableParam.getParameterName().equalsIgnoreCase(parameterType)) {
				paramImplClassname = pluggableParam.getValue();
			}
		}
		try {
			PluggableTaskParameterSupport pluggableTaskParameterSupport = (PluggableTaskParameterSupport) PluginFramework
					.getPluginRegistry().getPluginInstance(PluggableTaskParameterSupport.class.getName(),
							paramImplClassname);
			JobParameter jobParameter = new JobParameter();
			Object value = pluggableTaskParameterSupport.getParameter(id);
			if (value == null) {
				return null;
			}
			jobParameter.setValue((Serializable) pluggableTaskParameterSupport.getParameter(id));
			return jobParameter;
		} catch (PluginStoreException e) {
			logger.log(Level.INFO, "IAM-1020043", e);
			return null;
		} catch (PluginException e) {
			logger.log(Level.INFO, "IAM-1020043", e);
			return null;
		}
	}

	/**
	 * method to get the job parameter based on the given name
	 * 
	 * @param name
	 *            parameter name
	 * @param parameterType
	 *            the pluggable parameter type
	 * @return JobParameter
	 */

	@Override
	public JobParameter getJobParameter(String name, String parameterType) throws JobParameterNotFoundException {
		logger.entering(this.getClass().getName(), "getJobParameter", new Object[] { name, parameterType });
		// Same lookup and double getParameter call as the id overload, keyed by parameter name
		// instead.
		Configuration config = Platform.getConfiguration();
		SchedulerConfig schedulerConfig = config.getSchedulerConfig();
		PluggableParams params = schedulerConfig.getPluggableParams();
		List<PluggableParam> paramsList = params.getPluggableParam();
		String paramImplClassname = null;
		for (PluggableParam pluggableParam : paramsList) {
			if (pluggableParam.getParameterName().equalsIgnoreCase(parameterType)) {
				paramImplClassname = pluggableParam.getValue();
			}
		}
		try {
			PluggableTaskParameterSupport pluggableTaskParameterSupport = (PluggableTaskParameterSupport) PluginFramework
					.getPluginRegistry().getPluginInstance(PluggableTaskParameterSupport.class.getName(),
							paramImplClassname);
			JobParameter jobParameter = new JobParameter();
			Object value = pluggableTaskParameterSupport.getParameter(name);
			if (value == null) {
				return null;
			}
			jobParameter.setValue((Serializable) pluggableTaskParameterSupport.getParameter(name));
			return jobParameter;
		} catch (PluginStoreException e) {
			logger.log(Level.INFO, "IAM-1020043", e);
			return null;
		} catch (PluginException e) {
			logger.log(Level.INFO, "IAM-1020043", e);
			return null;
		}
	}

	@Override
	public void pauseTrigger(String triggerName) throws SchedulerException, SchedulerAccessDeniedException {
		logger.entering(this.getClass().getName(), "pauseTrigger", new Object[] { triggerName });
		// Pausing a trigger is guarded by the PAUSE_JOB permission, and the trigger name travels
		// under the "name" key of a PAUSETRIGGER event.
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.PAUSE_JOB);

		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("PAUSETRIGGER", // event name
				true,
				target); // entity

		orchChange.addParameter("name", new ContextAwareString(triggerName));
		initiateOrchestrationAndHandleException(orchChange);
	}

	@Override
	public HashMap<String, SearchResult> searchJobs(SearchCriteria searchCriteria) throws SchedulerException,
			SchedulerAccessDeniedException {
		logger.entering(this.getClass().getName(), "searchTasks", new Object[] { searchCriteria });
		// SchedulerUtil.getMap turns the criteria into a map that the handlers read under
		// TASK_FILTER, JOB_NAME_FILTER and JOB_STATUS_FILTER. A top-level AND goes to
		// handleANDCondition, which narrows stage by stage; any other operator goes to
		// handleORCondition, which unions the matches.
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.SEARCH_SCHEDULER);
		HashMap<String, SearchResult> searchResultAll = new HashMap<String, SearchResult>();
		Map<String, Object> CriteriaMap = SchedulerUtil.getMap(searchCriteria);
		SearchCriteria.Operator op = searchCriteria.getOperator();
		if (op == SearchCriteria.Operator.AND) {
			searchResultAll = handleANDCondition(CriteriaMap);
		} else {
			searchResultAll = handleORCondition(CriteriaMap);
		}
		return searchResultAll;
	}

	@Override
	public void resetRunningJobStatus() throws SchedulerException, SchedulerAccessDeniedException {
		logger.entering(this.getClass().getName(), "resetRunningJobStatus");
		// Sends a parameterless RESET_STATUS event after the RESET_STATUS permission check.
		SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RESET_STATUS);

		OrchestrationTarget target = new EntityOrchestration("JobDetails");
		Orchestration orchChange = new Orchestration("RESET_STATUS", true, target);

		initiateOrchestrationAndHandleException(orchChange);
	}

	private HashMap<String, SearchResult> handleORCondition(Map<String, Object> criteriaMap)
			throws SchedulerAccessDeniedException {
		// Builds a union: each filter present adds its matches to returnValues, and a filter that
		// matches everything short-circuits to the full set. Every filter reads from the complete
		// set built by getAllSearchResults, keyed by job name.
		logger.entering(this.getClass().getName(), "handleORCondition", new Object[] { criteriaMap });
		HashMap<String, SearchResult> searchResultAll = new HashMap<String, SearchResult>();
		HashMap<String, SearchResult> returnValues = new HashMap<String, SearchResult>();
		HashMap<String, SearchResult> searchResultFilteredByTask = new HashMap<String, SearchResult>();
		String taskSearchCriteria = null;
		String jobSearchCriteria = null;
		int statusSearchCriteria = 0;
		searchResultAll = getAllSearchResults(); // getting all searchresults
		JobDetails td;
		// Job names are gathered in map iteration order for the name filter; the order does not
		// matter, since matches are put into maps.
		String[] allJobNames = new String[searchResultAll.size()];
		int taskCount = 0;
		Iterator iter = searchResultAll.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			SearchResult searchResult = (SearchResult) entry.getValue();
			td = searchResult.getTaskDetail();
			allJobNames[taskCount] = td.getName();
			taskCount++;
		}

		SearchCriteria.Operator taskOperator = null;
		SearchCriteria.Operator jobOperator = null;

		if (criteriaMap.containsKey("TASK_FILTER")) {
			// do the task name search here
			taskSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getSecondArgument();
			taskOperator = ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getOperator();
			// Runs of asterisks collapse to one before comparison, for example "a***b" becomes
			// "a**b" and then "a*b", so a lone "**" counts as the match-all "*".
			for (; taskSearchCriteria.contains("**"); taskSearchCriteria = taskSearchCriteria.replace("**", "*"))
				;
			// An EQUAL "*" task or job filter, or a status of -1, matches every job. Under OR that
			// makes the union the whole set, so it is returned at once and the other filters are
			// skipped.
			if (taskSearchCriteria.equals("*") && (taskOperator.equals(SearchCriteria.Operator.EQUAL)))
				return searchResultAll;
		}
		if (criteriaMap.containsKey("JOB_NAME_FILTER")) {
			// do the job name search here
			jobSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getSecondArgument();
			jobOperator = ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getOperator();
			for (; jobSearchCriteria.contains("**"); jobSearchCriteria = jobSearchCriteria.replace("**", "*"))
				;
			if (jobSearchCriteria.equals("*") && (jobOperator.equals(SearchCriteria.Operator.EQUAL)))
				return searchResultAll;
		}
		if (criteriaMap.containsKey("JOB_STATUS_FILTER")) {
			// do the status search here
			statusSearchCriteria = ((Integer) ((SearchCriteria) criteriaMap.get("JOB_STATUS_FILTER"))
					.getSecondArgument()).intValue();
			if (statusSearchCriteria == -1)
				return searchResultAll;
		}

		if (criteriaMap.containsKey("JOB_NAME_FILTER")) {

			String[] taskList = null;
			if (searchResultAll != null) {
				// With EQUAL, the jobs whose names match are added; otherwise the matched names
				// are removed from a copy of the full set. When the job name filter is the only
				// entry, that is the whole answer.
				taskList = SchedulerUtil.filterEntity(allJobNames, jobSearchCriteria);
			}
			if (jobOperator.equals(SearchCriteria.Operator.EQUAL)) {
				if (taskList != null) {
					for (int retCount = 0; retCount < taskList.length; retCount++) {
						returnValues.put(taskList[retCount], searchResultAll.get(taskList[retCount]));
					}
				}
			} else {
				// For a not-equal job filter, returnValues starts as a copy of searchResultAll, so
				// the removals here leave the set that the status and task filters below read
				// from intact.
				returnValues = new HashMap<String, SearchResult>(searchResultAll);
				if (taskList != null) {
					for (int retCount = 0; retCount < taskList.length; retCount++) {
						returnValues.remove(taskList[retCount]);
					}
				}
			}
			if (criteriaMap.size() == 1)
				return returnValues;
		}
		// Only status 5 or 2 adds jobs here, drawn from the full set; any other value adds
		// nothing. With jobs A (5), B (2) and C (5), an EQUAL "B" name filter plus status 5 gives
		// {A, B, C}.
		if (criteriaMap.containsKey("JOB_STATUS_FILTER")) {

			// status 5 is running, status 2 is scheduled
			if (statusSearchCriteria == 5) {
				Iterator iter1 = searchResultAll.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					String key = (String) entry.getKey();
					SearchResult value = (SearchResult) entry.getValue();
					if (value.getTaskStatus() == 5) {
						returnValues.put(key, value);
					}
				}
			} else if (statusSearchCriteria == 2) {
				Iterator iter1 = searchResultAll.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					String key = (String) entry.getKey();
					SearchResult value = (SearchResult) entry.getValue();
					if (value.getTaskStatus() == 2) {
						returnValues.put(key, value);
					}
				}
			}
		}

		// EQUAL adds the jobs that filterEntity keeps for the task criteria. Otherwise those jobs
		// are removed from searchResultAll, which is not read again, and every remaining job is
		// added.
		if (criteriaMap.containsKey("TASK_FILTER")) {

			if (searchResultAll != null) {
				searchResultFilteredByTask = SchedulerUtil.filterEntity(searchResultAll, taskSearchCriteria);
			}
			if (taskOperator == SearchCriteria.Operator.EQUAL) {
				Iterator iter1 = searchResultFilteredByTask.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					String key = (String) entry.getKey();
					returnValues.put(key, (SearchResult) entry.getValue());
				}
			} else {
				Iterator iter1 = searchResultFilteredByTask.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					String key = (String) entry.getKey();
					searchResultAll.remove(key);
				}
				Iterator iter2 = searchResultAll.entrySet().iterator();
				while (iter2.hasNext()) {
					Map.Entry entry = (Map.Entry) iter2.next();
					String key = (String) entry.getKey();
					returnValues.put(key, (SearchResult) entry.getValue());
				}
			}
		}
		return returnValues;
	}

	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	private HashMap<String, SearchResult> handleANDCondition(Map<String, Object> criteriaMap)
			throws SchedulerAccessDeniedException {
		// Narrows in three stages, each reading the previous stage's map: job name, then status,
		// then task. A stage whose filter is absent passes its input through unchanged. Several
		// maps are assigned to one another rather than copied, so removals in the not-equal
		// branches change the very map the next stage reads.
		logger.entering(this.getClass().getName(), "handleANDCondition", new Object[] { criteriaMap });
		HashMap<String, SearchResult> searchResultAll = new HashMap<String, SearchResult>();
		HashMap<String, SearchResult> returnValues = new HashMap<String, SearchResult>();
		HashMap<String, SearchResult> searchResultFilteredByTask = new HashMap<String, SearchResult>();
		HashMap<String, SearchResult> searchResultFilteredByJob = new HashMap<String, SearchResult>();
		HashMap<String, SearchResult> searchResultFilteredByStatus = new HashMap<String, SearchResult>();
		searchResultAll = getAllSearchResults(); // getting all searchresults
		JobDetails td;
		String[] allJobNames = new String[searchResultAll.size()];
		int taskCount = 0;
		Iterator iter = searchResultAll.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			SearchResult searchResult = (SearchResult) entry.getValue();
			td = searchResult.getTaskDetail();
			allJobNames[taskCount] = td.getName();
			taskCount++;
		}

		String[] taskList = null;
		// With the job name filter as the only entry, the name stage is the whole answer and is
		// returned at once; its not-equal branch removes matches from searchResultAll itself.
		if (criteriaMap.containsKey("JOB_NAME_FILTER") && criteriaMap.size() == 1) {
			String jobSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER"))
					.getSecondArgument();
			SearchCriteria.Operator operator = ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getOperator();
			if (searchResultAll != null) {
				taskList = SchedulerUtil.filterEntity(allJobNames, jobSearchCriteria);
			}
			if (operator == SearchCriteria.Operator.EQUAL) {
				if (taskList != null) {
					for (int retCount = 0; retCount < taskList.length; retCount++) {
						returnValues.put(taskList[retCount], searchResultAll.get(taskList[retCount]));
					}
				}
			} else {
				returnValues = searchResultAll;
				if (taskList != null) {
					for (int retCount = 0; retCount < taskList.length; retCount++) {
						returnValues.remove(taskList[retCount]);
					}
				}
			}
			return returnValues;
		} else if (criteriaMap.containsKey("JOB_NAME_FILTER") && criteriaMap.size() > 1) {
			// With other filters present, the name stage result moves on as
			// searchResultFilteredByJob; without a name filter, the full set moves on unchanged
			// through the last branch.
			String taskSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER"))
					.getSecondArgument();
			SearchCriteria.Operator operator = ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getOperator();
			if (searchResultAll != null) {
				taskList = SchedulerUtil.filterEntity(allJobNames, taskSearchCriteria);
			}
			if (operator == SearchCriteria.Operator.EQUAL) {
				if (taskList != null) {
					for (int retCount = 0; retCount < taskList.length; retCount++) {
						searchResultFilteredByJob.put(taskList[retCount],
								searchResultAll.get(taskList[retCount]));
					}
				}
			} else {
				searchResultFilteredByJob = searchResultAll;
				if (taskList != null) {
					for (int retCount = 0; retCount < taskList.length; retCount++) {
						searchResultFilteredByJob.remove(taskList[retCount]);
					}
				}
			}
			searchResultAll = null;
		} else if (!criteriaMap.containsKey("JOB_NAME_FILTER")) {
			searchResultFilteredByJob = searchResultAll;
			searchResultAll = null;
		}

		if (criteriaMap.containsKey("JOB_STATUS_FILTER")) {
			// do the status search here
			int statusSearchCriteria = ((Integer) ((SearchCriteria) criteriaMap.get("JOB_STATUS_FILTER"))
					.getSecondArgument()).intValue();
			if (searchResultFilteredByJob == null) {
				return null;
			}
			// status 5 is running, status 2 is scheduled
			if (statusSearchCriteria == 5) {
				Iterator iter1 = searchResultFilteredByJob.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					String key = (String) entry.getKey();
					SearchResult value = (SearchResult) entry.getValue();
					if (value.getTaskStatus() == 5) {
						searchResultFilteredByStatus.put(key, value);
					}
				}
			} else if (statusSearchCriteria == 2) {
				Iterator iter1 = searchResultFilteredByJob.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					String key = (String) entry.getKey();
					SearchResult value = (SearchResult) entry.getValue();
					if (value.getTaskStatus() == 2) {
						searchResultFilteredByStatus.put(key, value);
					}
				}
			} else {
				searchResultFilteredByStatus = searchResultFilteredByJob;
			}
			searchResultFilteredByJob = null;
		} else if (!criteriaMap.containsKey("JOB_STATUS_FILTER")) {
			searchResultFilteredByStatus = searchResultFilteredByJob;
		}

		if (criteriaMap.containsKey("TASK_FILTER")) {
			// EQUAL keeps the jobs filterEntity matches for the task criteria. Otherwise those
			// matches are removed from the status stage's map by job name, which works because
			// every map here is keyed by job name. Continuing the example, if A belongs to task T1
			// and C to T2, an EQUAL "T1" filter leaves {A}.
			String jobSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getSecondArgument();
			SearchCriteria.Operator operator = ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getOperator();
			if (searchResultFilteredByStatus == null) {
				return null;
			}
			HashMap<String, SearchResult> searchResultFilteredByJobFiltered = new HashMap<String, SearchResult>();
			if (searchResultFilteredByStatus != null) {
				searchResultFilteredByJobFiltered = SchedulerUtil.filterEntity(searchResultFilteredByStatus,
						jobSearchCriteria);
			}
			if (operator == SearchCriteria.Operator.EQUAL) {
				searchResultFilteredByTask = searchResultFilteredByJobFiltered;
				searchResultFilteredByJobFiltered = null;
			} else {
				searchResultFilteredByTask = searchResultFilteredByStatus;
				Iterator iter1 = searchResultFilteredByJobFiltered.entrySet().iterator();
				while (iter1.hasNext()) {
					Map.Entry entry = (Map.Entry) iter1.next();
					String key = (String) entry.getKey();
					SearchResult value = (SearchResult) entry.getValue();
					searchResultFilteredByTask.remove(value.getTaskDetail().getName());
				}
			}
		} else {
			searchResultFilteredByTask = searchResultFilteredByStatus;
		}
		returnValues = searchResultFilteredByTask;
		searchResultFilteredByStatus = null;
		return returnValues;
	}

	/**
	 * Starts from the scheduler's own searchJobs with null criteria and fills in each entry in
	 * place. If that call throws, the error is logged and the loop runs over the empty map, so the
	 * result is empty. Every entry costs a history query, a status call and a trigger lookup.
	 */
	private HashMap<String, SearchResult> getAllSearchResults() throws SchedulerAccessDeniedException {
		HashMap<String, SearchResult> searchResultAll = new HashMap<String, SearchResult>();
		HashMap<String, SearchResult> returnValues = new HashMap<String, SearchResult>();
		SchedulerService scheduler = SchedulerFactory.getInstance().getScheduler();
		try {
			searchResultAll = scheduler.searchJobs(null);
		} catch (SchedulerException e1) {
			logger.log(Level.INFO, e1.getMessage(), e1);
		}
		JobDetails td;
		int taskCount = 0;
		Iterator iter = searchResultAll.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			SearchResult searchResult = (SearchResult) entry.getValue();
			td = searchResult.getTaskDetail();
			try {
				// A job with a last history gets that history and the scheduler's status, or 0
				// when the status lookup fails. A job without history gets status 2 and no
				// history. An invalid name makes getLastHistoryOfJob return null, which is stored
				// along with the looked-up status.
				JobHistory jobHistory = getLastHistoryOfJob(td.getName());
				int status = 0;
				try { // get the status of the job
					status = getStatusOfJob(td.getName());
				} catch (SchedulerException e) {
					logger.log(Level.INFO, e.getMessage(), e);
				}
				searchResult.setJobHistory(jobHistory);
				searchResult.setTaskStatus(status);
			} catch (NoJobHistoryFoundException e) {
				// without history the job counts as scheduled (status 2)
				searchResult.setTaskStatus(2);
			}
			Trigger[] triggersOfJob = null;
			try {
				// A failed trigger lookup is logged and stored as null triggers rather than ending
				// the search.
				triggersOfJob = getTriggersOfJob(td.getName());
			} catch (SchedulerException e) {
				logger.log(Level.INFO, e.getMessage(), e);
			}
			searchResult.setTaskTriggers(triggersOfJob);
			// Entries are re-keyed by job name; the name filters and the task-based removal in
			// handleANDCondition depend on this key.
			returnValues.put(td.getName(), searchResult);
			taskCount++;
		}
		searchResultAll = null;
		return returnValues;
	}

	private String getJobKey(JobDetails job) throws SchedulerException {

		// Draws from the jobdetail_seq sequence until it gets a value no current job uses. For
		// example, if 101 is taken and 102 is free, two draws return "102".
		String newTaskKey = SchedulerConstants.getNextValueFromSequence("jobdetail_seq");
		while (existsJobKey(newTaskKey))
		{
			newTaskKey = SchedulerConstants.getNextValueFromSequence("jobdetail_seq");	
		
		}
		return newTaskKey;
	}

	private String getJobParamKey() {
		// Parameter keys come from jobparameter_seq without the check against existing keys that
		// job keys get.
		return SchedulerConstants.getNextValueFromSequence("jobparameter_seq");
	}

	/**
	 * Every event-raising operation in this class ends here. The engine is looked up from Platform
	 * on each call, and a failure arrives either as an exception thrown by orchestrate or as a
	 * failure reason recorded for the returned process id.
	 */
	private void initiateOrchestrationAndHandleException(Orchestration orchChange) throws SchedulerException {
		OrchestrationEngine engine = null;
		OrchestrationResult result = null;

		try {
			engine = Platform.getService(OrchestrationEngine.class);
			result = engine.orchestrate(orchChange);
		} catch (Throwable e) {
			Throwable exception = e;
			if (exception instanceof EventFailedException) {

				exception = exception.getCause();
				if (exception != null) {
					if (exception instanceof SchedulerException) {
						throw new SchedulerException(exception.getMessage(), exception);
					}
					if (exception instanceof StaleDataException) {
						throw new StaleDataException(exception.getMessage(), exception);
					}
				}
			}
			throw new SchedulerException(exception.getMessage(), exception);
		}

		if (((engine != null) && (result != null))) {
			// A failure can be recorded by process id even though orchestrate returned normally,
			// so it is looked up here. SchedulerException and StaleDataException causes are
			// rethrown as that type, and any other failure is wrapped in a SchedulerException.
			Throwable exception = engine.getFailureReason(result.getProcessId());
			if (exception != null) {
				if (exception instanceof EventFailedException) {
					exception = exception.getCause();
					if (exception != null) {
						if (exception instanceof SchedulerException) {
							throw new SchedulerException(exception.getMessage(), exception);
						}
						if (exception instanceof StaleDataException) {
							throw new StaleDataException(exception.getMessage(), exception);
						}
					}
				}
				throw new SchedulerException(exception != null ? exception.getMessage() : null, exception);
			}
		}

	}

}

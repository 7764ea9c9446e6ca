package oracle.iam.scheduler.impl.quartz;

import java.lang.reflect.Method;
import java.security.PrivilegedAction;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.reconciliation.api.ReconOperationsService;
import oracle.iam.scheduler.api.CustomTaskLoader;
import oracle.iam.scheduler.api.SchedulerServiceInternal;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.impl.SchedulerFactory;
import oracle.iam.scheduler.impl.util.SchedulerUtil;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.StoppableTask;
import oracle.iam.scheduler.vo.Task;
import oracle.iam.scheduler.vo.TaskSupport;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionDefinition;

/**
 * Quartz Job Implementation.
 */
public class QuartzJob implements  InterruptableJob
{
	/**
	 * Replaced by each loaded task in run(); interrupt() reads it to stop the task now in
	 * progress, so it points at the last task loaded, not a fixed one.
	 */
	private  Task targetObject;
	/**
	 * Set by interrupt() and checked in run() before the loop, before each invoke and after it;
	 * once true, no further task in the list is started.
	 */
	private boolean stop;
	/**
	 * Constructor. 
	 */
	public QuartzJob() {
		LogHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " QuartzJob");
	}
	/**
	 * overridden Job execution.
	 */
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		JobExecutionException ex = null;

		OIMInternalClient oimClient = null;
		try {
			LogHolder.LOGGER.entering(this.getClass().getName(), "execute", new Object[]{ctx});
			oimClient = new OIMInternalClient();
			oimClient.loginAsOIMInternal();
			// The task runs under the OIM internal login; run() returns a JobExecutionException
			// instead of throwing it, and it is rethrown here.
			ex = (JobExecutionException) oimClient.getLoginSession().runAs(new TaskExecutionAction(ctx,targetObject));
			if (ex != null) {
				throw ex;
			}
		}catch(JobExecutionException ex1){
			LogHolder.LOGGER.log(Level.FINE, "IAM-1020021", " Error while running scheduled task ");
			throw ex1;
		} catch(Exception ex2){
			LogHolder.LOGGER.log(Level.FINE, "IAM-1020021", " Error while running scheduled task ");
			throw new JobExecutionException(ex2);
		} finally{
			try {
				// If the OIMInternalClient constructor threw, oimClient is still null here; any
				// failure in logout is only logged so it never hides the job's own exception.
				oimClient.logout();
			} catch (Throwable e1) {
				LogHolder.LOGGER.log(Level.WARNING, e1.getMessage(), e1);
			}
		}
	}

	@Override
	public void interrupt() throws UnableToInterruptJobException {
		LogHolder.LOGGER.entering(this.getClass().getName(), "interrupt");
		LogHolder.LOGGER.log(Level.INFO, "IAM-1020009", "interrupt called .");
		/*
		 * First set stop flag to the current instance stop. Then check for 
		 * the target class if it supports stoppable task descriptor, if so 
		 * stop the target object .
		 */
		this.stop = true;
		// Only tasks implementing StoppableTask can be halted mid-run; others finish their current
		// method and the stop flag just skips the rest.
		if(targetObject instanceof StoppableTask ){
			LogHolder.LOGGER.log(Level.INFO, "IAM-1020009", "stop flag status inside interrupt: ");
			((StoppableTask)targetObject).stop();
		}
	}
	public Task getTask(){
		return this.targetObject;
	}
	/**
	 * task execution.
	 */
	private class TaskExecutionAction implements PrivilegedAction {
		JobExecutionContext ctx;
		Task targetObject;
		public TaskExecutionAction(final JobExecutionContext context,Task tObject) {
			ctx = context;
			this.targetObject= tObject;
		}

		/**
		 * Runs each JobDetails in order; returns null on success, on stop, or when every job is
		 * skipped, and a JobExecutionException for the first failing invocation, which also skips
		 * the remaining jobs.
		 */
		public Object run() {
			LogHolder.LOGGER.entering(this.getClass().getName(), "TaskExecutionAction.run", new Object[]{ctx});
			JobDataMap dataMap = ctx.getMergedJobDataMap();
			// A missing "jobs" entry makes job null, and job.length then throws a
			// NullPointerException.
			JobDetails[] job = (JobDetails[]) dataMap.get("jobs");
			/*
			 * Do not run anything if the job has already been interrupted.
			 */
			if(stop){
				LogHolder.LOGGER.log(Level.INFO, "IAM-1020008", " Job detection");
				return null;
			}
			int jobNums = job.length;
			JobDetails[] taskDetailList = new JobDetails[jobNums];;

			boolean taskDetaillistUpdated = false;
			boolean disabled = false;
			for(int i=0;i<jobNums;i++) {
				/*
				 *  First get list of JobDetails object associated in the JobExecutionContext ,
				 *  then get name of method to execute, param specified in
				 * the job config along with param types.
				 */
				JobDetails jd = job[i];
				String targetMethod = jd.getMethod();
				HashMap<String, JobParameter> jobParams  = jd.getParams();
				Object[] params = null;
				
				// Always one argument: the parameter map when it has entries, otherwise null, so
				// the task method must accept exactly one argument.
				params = new Object[1];
				// Check if job params number is greater than zero.
				if(null != jobParams && jobParams.size() > 0){
					params[0] = jobParams;
				}
				Class[] paramTypes = jd.getParamTypes();
				disabled=!jd.isTaskStatus();
				String jobName = jd.getName();
				JobHistory jobHistory = SchedulerUtil.getLastHistoryOfJob(jobName);
				boolean isJobRunning = false;
				if(jobHistory != null){
					// getStatus() must hold an integer; a non-numeric status throws
					// NumberFormatException and aborts the whole run.
					int jobStatus = Integer.parseInt(jobHistory.getStatus());
					LogHolder.LOGGER.log(Level.INFO, " Job Name : "+jobName+" ,Status : "+jobStatus);	
					// status 5 marks a job that is still running
					if(jobHistory != null && jobStatus == 5){
						isJobRunning = true;
					}	
				}
				// Disabled jobs run only on a manual trigger; running jobs are never started again.
				if((!ctx.getTrigger().getGroup().equals("MANUAL_TRIGGER") && disabled) || isJobRunning){
					continue;
				}
				LogHolder.LOGGER.log(Level.INFO, " Instantiating Job Run..!");
				OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
				// Propagation behavior 4 is passed as a raw number; the lookup below runs inside
				// whatever transaction this setting yields.
				txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
				Boolean result= (Boolean) txMgr.executeTransaction(new OIMTransactionCallback<Boolean>() {
					@Override	
					public Boolean process(TransactionStatus txStatus) throws Throwable{
						try{
                           // The plugin registry is tried first; the CustomTaskLoader is the
                           // fallback when it finds no instance.
                           targetObject= (Task) PluginFramework.getPluginRegistry().getPluginInstance(TaskSupport.class.getName(),jd.getTaskClassName());
						   if(targetObject ==null){
							   CustomTaskLoader taskLoader= (CustomTaskLoader) PluginFramework.getPluginRegistry().getPluginInstance(CustomTaskLoader.class.getName(),"oracle.iam.transUI.impl.CustomTaskLoaderImpl");
							   targetObject= taskLoader.getClassInstance(jd.getTaskClassName());
						   }
						   if(targetObject == null )
						   {	
							LogHolder.LOGGER.log(Level.FINE, "IAM-1020014", " Not able to load scheduled task");
							return Boolean.FALSE;
						   }
							QuartzJob.this.targetObject = targetObject;
							return Boolean.TRUE;
						}catch(Throwable t) {
							txStatus.setRollbackOnly();
							LogHolder.LOGGER.log(Level.FINE, "IAM-1020021", " Error while finding the target class ");
							return Boolean.FALSE;
						}
					}
				});
				// A false result means the task class could not be loaded; that job is skipped
				// silently and the loop goes on.
				if(result){
					Method method;
					JobHistory history = null;
					try {
						targetObject.setName(job[i].getName());
						targetObject.setTaskName(job[i].getTaskName());
						targetObject.setImplementation(job[i].getTaskName());
						if(job[i].getEmailConfig() != null) {
							targetObject.setEmailConfig(job[i].getEmailConfig());
						}
						// The method is looked up by name and the job's declared parameter types;
						// a mismatch throws NoSuchMethodException, which is returned as a
						// JobExecutionException.
						method = targetObject.getClass().getMethod(targetMethod, paramTypes);
						LogHolder.LOGGER.log(Level.INFO, "IAM-1020014", " Method details: "+targetObject.getClass().getMethod(targetMethod, paramTypes).getName());
						/*
						 * if stop flag is set then stop execution.
						 */
						if(stop){
							LogHolder.LOGGER.log(Level.INFO, "IAM-1020008", " Method detection");
							return null;
						}
						// Exceptions from the task arrive wrapped in InvocationTargetException and
						// are returned, not thrown.
						history = recordRun(null, jd, "5", null);
						method.invoke(targetObject, params);
						endReconciliationJob();
						recordRun(history, jd, stop ? "7" : "2", null);
						/*
						 * if stop flag is set then stop execution.
						 */
						if(stop){
							LogHolder.LOGGER.log(Level.INFO, "IAM-1020008", " Method invocation");
							return null;
						}
					} catch (Exception e) {
						if (history != null) {
							recordRun(history, jd, "3", e.getCause() != null ? e.getCause() : e);
						}
						return new JobExecutionException(e);
					}
				}

			}
			return null;
		}
		/**
		 * Ends the reconciliation job of a run that made reconciliation events (the reconciliation
		 * service keeps its job in the run's context): its batches are handed to processing.
		 */
		private void endReconciliationJob() throws Exception {
			if (ContextManager.getValue("JOBHISTORYID") != null) {
				Platform.getService(ReconOperationsService.class).callingEndOfJobAPI();
			}
		}

		/**
		 * Records a run of the job in its history: a row at its start, running (5), whose id the
		 * task is given; at its end (no row given) its end time, status (2 ended, 7 stopped, 3
		 * failed, as the trigger states number an error) and error. A failure to record is only
		 * logged, so the run goes on.
		 */
		private JobHistory recordRun(JobHistory history, JobDetails jd, String status, Throwable error) {
			try {
				SchedulerServiceInternal internal = Platform.getService(SchedulerServiceInternal.class);
				if (history == null) {
					history = new JobHistory();
					history.setJobName(jd.getName());
					history.setJobStartTime(new Timestamp(System.currentTimeMillis()));
					history.setStatus(status);
					history = internal.addJobHistory(history);
					if (targetObject instanceof TaskSupport) {
						((TaskSupport) targetObject).setJobID(history.getId());
					}
					return history;
				}
				history.setStatus(status);
				history.setJobEndTime(new Timestamp(System.currentTimeMillis()));
				history.setErrorData(error == null ? null : error.toString());
				if (targetObject instanceof TaskSupport) {
					history.setCustomStatus(((TaskSupport) targetObject).getCustomStatus());
				}
				return internal.updateJobHistory(history);
			} catch (Exception e) {
				LogHolder.LOGGER.log(Level.WARNING, "IAM-1020021", e);
				return history;
			}
		}

		/**
		 * Updates the fail count and status of a Job based on the configured fail count.
		 * @param job JobDetails object
		 * @param success boolean value
		 */
		private void updateFailCount(JobDetails job, boolean success){
			JobDetails taskDetail = null;

			SchedulerServiceInternal qrtzSchedulerInternal = null;
			qrtzSchedulerInternal = SchedulerFactory.getInstance().getSchedulerInernal();

			try {
				taskDetail = qrtzSchedulerInternal.getJobDetail(job.getName());
				int failCount = 0;
				int oldFailCount = 0;
				if(ctx.getMergedJobDataMap().containsKey("failcount"))
					oldFailCount  = (Integer)ctx.getMergedJobDataMap().get("failcount");
				if(success){
					failCount = 0;
				} else {
					failCount = oldFailCount + 1;
					if (failCount >= taskDetail.getRetrycount()) {
						//Disable Job
						taskDetail.setTaskStatus(false);
					}
				}
				// Stale data and scheduler errors are only logged, so the count may stay unsaved.
				qrtzSchedulerInternal.updateJobWithFailCount(taskDetail, failCount);
			} catch (SchedulerException e) {
				LogHolder.LOGGER.log(Level.INFO, e.getMessage(), e);
			} catch (StaleDataException e) {
				LogHolder.LOGGER.log(Level.INFO, e.getMessage(), e);
			}
		}
	}
}

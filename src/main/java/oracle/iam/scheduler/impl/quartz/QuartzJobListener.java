/*
 * Quartz job listener that reads the "jobs" array of JobDetails from the merged job data map
 * around each firing and calls the task listener plugins named there. Before a run, only entries
 * whose isTaskStatus() is false are logged and have beforeCall sent to their named TaskListener.
 * After a run, jobWasExecuted logs those same entries, logs in as the internal client and runs
 * TaskExecutionAction in that session. That action calls afterCall on every GlobalTaskListener
 * plugin and then on each entry's own TaskListener, and clears the context at the end. Errors are
 * logged and not thrown back to Quartz.
 */
package oracle.iam.scheduler.impl.quartz;

import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.scheduler.vo.GlobalTaskListener;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.TaskContext;
import oracle.iam.scheduler.vo.TaskListener;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Implementation of quartz job listener, It will load plugin listener
 * if it is set in the tasks. 
 *
 *
 */
public class QuartzJobListener implements JobListener
{

	/**
	 * Quartz registers this listener under the fixed name returned here.
	 */
	public String getName() {
		return "quartzJobListener";
	}

	public void jobExecutionVetoed(JobExecutionContext ctx){
		LogHolder.LOGGER.log(Level.INFO, "IAM-1020003", "QuartzJobListener.jobExecutionVetoed "+getDescription(ctx));
	}

	/**
	 * Builds one log string from the Quartz JobDetail's description, full name and name.
	 */
	private String getDescription(JobExecutionContext ctx)
	{
	   JobDetail jd = ctx.getJobDetail();
	   return "Description " + jd.getDescription() + " FullName " + jd.getFullName() + " Name " + jd.getName(); 
	}

	/**
	 * A missing "jobs" entry returns from inside the try, so the exiting log line at the end is
	 * skipped. An enabled entry gets no beforeCall.
	 */
	public void jobToBeExecuted(JobExecutionContext ctx) {
		JobDataMap dataMap = ctx.getMergedJobDataMap();
		JobDetails[] jobs = (JobDetails[]) dataMap.get("jobs");
		try{
		if(null == jobs){
			return;
		}
			for(int i=0;i < jobs.length;i++){

				if(!jobs[i].isTaskStatus()){
					   LogHolder.LOGGER.log(Level.INFO, "IAM-1020004", getDescription(ctx));
					   LogHolder.LOGGER.entering(this.getClass().getName(), "jobToBeExecuted", new Object[]{ctx});
					   TaskContext jobCtx = new TaskContext();
					   jobCtx.setTaskDetail(jobs[i]);
					   String jobListener = jobs[i].getJobListener();
					   //Load plugin from the OIM config, OIM will figure out which one of the listener 
					   //it needs to load.
					   if(null != jobListener && !jobListener.equalsIgnoreCase("")){
						   // The TaskListener is looked up by its class name and the configured
						   // listener name. Store, plugin and other failures each log their own
						   // message key and move on to the next entry.
						   try {
							   TaskListener tlistener= (TaskListener) PluginFramework.getPluginRegistry()
															.getPluginInstance(TaskListener.class.getName(),jobListener);
							   tlistener.beforeCall(jobCtx);
						   } catch(PluginStoreException e){
							   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020015", jobListener);							   
						   } catch(PluginException e){
							   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020016", jobListener);							   
						   }catch(Exception ex){
							   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020029", ex.getMessage());							   
						  }
					   }
				}
			}
		}catch(Throwable e){
			/*
			 * If exception occurs then no exception should be thrown from listener 
			 * so that it won't break function of the scheduler.
			 */
			LogHolder.LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
		LogHolder.LOGGER.exiting(this.getClass().getName(), "jobToBeExecuted");
	}

	/**
	 * The logging loop here touches only entries whose task status is false, while the afterCall
	 * dispatch in TaskExecutionAction covers every entry.
	 */
	public void jobWasExecuted(JobExecutionContext ctx, JobExecutionException jobException){
		JobDataMap dataMap = ctx.getMergedJobDataMap();
		JobDetails[] jobs = (JobDetails[]) dataMap.get("jobs");
		for(int i=0;i < jobs.length;i++){
			if(!jobs[i].isTaskStatus()){
				LogHolder.LOGGER.entering(this.getClass().getName(), "jobWasExecuted", new Object[]{ctx,jobException});
				LogHolder.LOGGER.log(Level.INFO, "IAM-1020005", " QuartzJobListener.jobWasExecuted "+getDescription(ctx));
			}	
		}
		OIMInternalClient oimClient = null;
		try {
			JobExecutionException ex = null;

			// The action runs inside the internal login session, so the plugin lookups and
			// afterCall calls happen under that login. A non-null result is rethrown and then
			// logged by the catch below.
			oimClient = new OIMInternalClient();
			oimClient.loginAsOIMInternal();
			ex = (JobExecutionException) oimClient.getLoginSession().runAs(new TaskExecutionAction(ctx));
			if (ex != null) {
				throw ex;
			}

		} catch(Exception ex){
			LogHolder.LOGGER.log(Level.FINE, "IAM-1020021", " Error while running scheduled task ");
			LogHolder.LOGGER.log(Level.WARNING, " Error while Executing End of job listener."
					, ex);
		} finally {
			try {
				// If creating the client or logging in failed first, the error raised here is
				// caught and only logged as a warning.
				oimClient.logout();
			} catch (Throwable e1) {
				LogHolder.LOGGER.log(Level.WARNING, e1.getMessage(), e1);
		      }
		}
		LogHolder.LOGGER.exiting(this.getClass().getName(), "jobWasExecuted");
	}
	
/**
 * Runs as the PrivilegedAction of jobWasExecuted and returns null on every path.
 */
private class TaskExecutionAction implements PrivilegedAction {
		
		JobExecutionContext ctx;
		public TaskExecutionAction(final JobExecutionContext context) {
			this.ctx = context;
		}
		
		@SuppressWarnings("unchecked")
		public Object run() {
			JobDataMap dataMap = ctx.getMergedJobDataMap();
			final JobDetails[] jobs = (JobDetails[]) dataMap.get("jobs");
			if(null == jobs){
				return null;
			}
				for(int i=0;i < jobs.length;i++){
					TaskContext jobCtx = new TaskContext();
				    jobCtx.setTaskDetail(jobs[i]);
				    List<GlobalTaskListener> globalJobListenerList = null ;
					// The list is rebuilt for each entry, so every GlobalTaskListener plugin is
					// instantiated once per entry. A plugin whose instance cannot be made is
					// logged and left out, and the rest still run.
					globalJobListenerList = new ArrayList<GlobalTaskListener>();
				    try
				    {
				    	List<Plugin> plugins =
				    		PluginFramework.getPluginRegistry().getPlugins(GlobalTaskListener.class.getName());
				    	for (Plugin plugin : plugins)
				    	{
				    		try
				    		{
				    			globalJobListenerList.add((GlobalTaskListener)plugin.getInstance());
				    		}
				    		catch (PluginException e)
				    		{
				    			LogHolder.LOGGER.log(Level.WARNING, "IAM-1020016", plugin);
				    		}
				    		catch(Exception e){
				    			LogHolder.LOGGER.log(Level.WARNING, "IAM-1020029", "during getting instance of GlobalTaskListener"
				    					+" "+plugin+" from PluginFramework. Exception is: "+e.getMessage());
				    		}
				       }
				    		
				    	for (GlobalTaskListener globalTaskListener : globalJobListenerList)
				    		{ 
		      			   try
		      			   {
		      				 // Each afterCall has its own catch, so a failing global listener does
		      				 // not stop the others.
		      				 globalTaskListener.afterCall(jobCtx);	
		      			   }
		      			   catch (Throwable e){
		      				   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020029", "during before call of "
		      						    +globalTaskListener+" task listener. Exception is:"+e.getMessage());		   
		      			   }
		      		}
				   }catch(PluginStoreException e){
					  // A registry failure skips all global listeners for this entry, but the
					  // entry's own listener below is still called.
					  LogHolder.LOGGER.log(Level.WARNING, "IAM-1020015", GlobalTaskListener.class.getName());
				   }
				   catch(Exception e){
					   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020029", e.getMessage());
				   }
				   //Load plugin from the OIM config, OIM will figure out which one of the listener 
				   //it needs to load.
				   String jobListener = jobs[i].getJobListener();
				   // A null or empty name means the entry has no per-task listener.
				   if(null != jobListener && !jobListener.equalsIgnoreCase("")){
					   try {
						   TaskListener tlistener= (TaskListener) PluginFramework.getPluginRegistry().getPluginInstance(TaskListener.class.getName(),
								   							jobListener);
						   tlistener.afterCall(jobCtx);
					   } catch(PluginStoreException e){
						   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020015", jobListener);
					   } catch(PluginException e){
						   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020016", jobListener);
					   } catch(Exception ex){
						   LogHolder.LOGGER.log(Level.WARNING, "IAM-1020029", jobListener);						   
					   }
				   }
				}
			// Clears the context once every entry is handled, after both the global and the
			// per-task calls.
			ContextManager.clearContext();
			LogHolder.LOGGER.exiting(this.getClass().getName(), "jobWasExecuted");
			return null;
		}
	}
}

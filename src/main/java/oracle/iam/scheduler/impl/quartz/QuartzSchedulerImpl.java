/*
 * Adapts a Quartz scheduler to the platform's SchedulerService, always working in the Quartz group
 * DEFAULT. The constructor builds a JDBC-backed Quartz instance from the platform scheduler
 * configuration and registers global job and trigger listeners. Each public method then translates
 * between the service's JobDetails/Trigger value objects and Quartz objects, keeping the service
 * objects inside Quartz data maps (the JobDetails array under JOBS, the service Trigger under
 * TRIGGER) so reads can unpack them again. Deletes, updates and reschedules first compare
 * lastModifyDate with the stored copy to reject stale edits, and the schedulerStatus field set by
 * start, stop and shutDown decides whether triggerNow may fire.
 */
package oracle.iam.scheduler.impl.quartz;

import com.thortech.util.logging.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.Property;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.scheduler.api.SchedulerConstants;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.JobParameterNotFoundException;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.impl.TaskDetailList;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.CronTrigger;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.StoppableTask;
import oracle.iam.scheduler.vo.Task;
import oracle.iam.scheduler.vo.TaskListener;
import oracle.iam.scheduler.vo.Trigger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.UpdateAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.jdbcjobstore.LockException;
import org.quartz.listeners.JobChainingJobListener;
import org.quartz.utils.Key;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;
import org.springframework.transaction.TransactionDefinition;

public class QuartzSchedulerImpl implements SchedulerService {

    /**
     * Data-map key under which convertToQuartzTrigger stores the original service Trigger in each
     * Quartz trigger; convertFromQuartzTrigger reads it back, so a Quartz trigger created any
     * other way converts to null.
     */
    private static final String TRIGGER = "Trigger";

    /**
     * Data-map key for the JobDetails array of a Quartz job. A single job stores a one-element
     * array, a chained list stores one entry per task name, and every reader here takes element 0.
     */
    public static final String JOBS = "jobs";
    /**
     * Data-map key holding the job's retry count; it is stored next to a "failcount" entry, which
     * the one-argument getJobDetail sets to 0.
     */
    public static final String MAX_SUCESSIVE_FAILURES = "max_failures";
    /**
     * Group name used when getJobDetail looks up the member jobs of a TaskDetailList; it has the
     * same value as the literal "DEFAULT" written elsewhere, so both must change together.
     */
    public static final String group = "DEFAULT";

    /**
     * Initialized exactly once, in the constructor, with the properties built by
     * getSchedulerProperties, before any scheduler is requested from it.
     */
    private StdSchedulerFactory factory = new StdSchedulerFactory();

    /**
     * Both listeners are created by the constructor and registered as global listeners, so they
     * observe every job and trigger this scheduler runs, including ones added later.
     */
    private QuartzJobListener globalJobListener;
    private QuartzTriggerListener globalTriggerListener;
    /**
     * The Quartz instance behind every method; package-private, so classes in this package can
     * reach it directly, and also returned by getScheduler.
     */
    Scheduler scheduler;

    /**
     * 0 after construction (Java default) and after a successful shutDown, 1 after start confirms
     * the scheduler is running, 2 after stop puts it into standby; triggerNow refuses only status
     * 2.
     */
    private int schedulerStatus;

    protected static Logger logger = Logger.getLogger("Xellerate.Scheduler");

    /**
     * Steps must run in this order: the factory needs its properties before getScheduler can build
     * the instance, and listeners can only be attached to that instance afterwards. A failure of
     * getScheduler itself is logged at INFO and not rethrown, while Quartz exceptions from
     * initialize or listener registration are wrapped in the service SchedulerException.
     */
    public QuartzSchedulerImpl() throws SchedulerException {
        LogHolder.LOGGER.entering(getClass().getName(), "QuartzSchedulerImpl");
        globalJobListener = new QuartzJobListener();
        globalTriggerListener = new QuartzTriggerListener();

        try {
            Properties props = this.getSchedulerProperties();
            factory.initialize(props);
            try {
                scheduler = factory.getScheduler();
            } catch (Exception e) {
               LogHolder.LOGGER.log(Level.INFO,e.getMessage(),e);
            }
            scheduler.addGlobalJobListener(globalJobListener);
            scheduler.addGlobalTriggerListener(globalTriggerListener);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Assembles the Quartz configuration from fixed values plus the platform SchedulerConfig.
     * Configured extra properties are copied last, so any of them with the same key replaces a
     * built-in value; for example a configured org.quartz.threadPool.threadPriority overrides the
     * hard-coded 5.
     */
    private Properties getSchedulerProperties() {

       LogHolder.LOGGER.entering(getClass().getName(), "getSchedulerProperties");

        Properties props = new Properties();

        Configuration config = Platform.getConfiguration();
        SchedulerConfig schedulerConfig = config.getSchedulerConfig();
        config.getDirectDBConfig();

        // quartz scheduler props
        props.put("org.quartz.scheduler.instanceName", "OIMQuartzScheduler");
        props.put("org.quartz.scheduler.rmi.export", "false");

        // quartz thread pool props
        props.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        // Concatenating with "" turns the int into a String; Properties.getProperty returns null
        // for non-String values, so Quartz would not see a raw Integer here.
        props.put("org.quartz.threadPool.threadCount", "" + schedulerConfig.getThreadPoolSize());
        props.put("org.quartz.threadPool.threadPriority", "5");
        
        props.put("org.quartz.scheduler.xaTransacted",  "true"  );

        // quartz job store props
        props.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreCMT");
        
        // JobStoreCMT takes part in container-managed transactions on the main data source and
        // needs a second, non-managed data source for its own work; both names defined here are
        // bound to JNDI URLs from the configuration just below.
        props.put("org.quartz.jobStore.nonManagedTXDataSource" ,"noTXDS");
        props.put("org.quartz.jobStore.driverDelegateClass", schedulerConfig.getDatabaseDelegate());
        props.put("org.quartz.jobStore.dataSource", "OracleDS");
        props.put("org.quartz.jobStore.tablePrefix", schedulerConfig.getQuartzTablePrefix());
        props.put("org.quartz.dataSource.OracleDS.jndiURL", schedulerConfig.getDSJndiURL());
        props.put("org.quartz.dataSource.noTXDS.jndiURL", schedulerConfig.getNonTxnDSJndiURL());
        // Keeps Quartz from calling setAutoCommit(false) on connections it obtains from the
        // non-managed data source.
        props.put("org.quartz.jobStore.dontSetAutoCommitFalse" ,"true"  );       
        
        // The instance id and the clustered flag come from configuration; the same clustered
        // setting, read through SchedulerConstants, also selects the database-backed paths in
        // stopJob and getStatusOfJob.
        props.put("org.quartz.scheduler.instanceId", "" + schedulerConfig.getInstanceID());
        props.put("org.quartz.jobStore.isClustered", "" + schedulerConfig.isClustered());

        // Applied after every fixed property so configuration wins on duplicate keys.
        List<Property> propsList = schedulerConfig.getProperties()
                .getProperty();
        for (Property property : propsList) {
            props.put(property.getName(), property.getValue());
        }

        return props;
    }

    /**
     * Stores a new job and its first trigger in a single Quartz call. Missing modify dates are
     * stamped before conversion so the stored copies carry a date for later staleness checks. When
     * the task status is false the job is paused right after being scheduled, so a disabled job
     * still exists with its trigger but does not fire.
     */
    @Override
    public void scheduleJob(JobDetails taskDetail, Trigger trigger) throws SchedulerException {
        LogHolder.LOGGER.entering(getClass().getName(), "scheduleJob", new Object[] {taskDetail, trigger});

        if ( null == taskDetail.getLastModifyDate() ) taskDetail.setLastModifyDate(new Date());
        if ( null == trigger.getLastModifyDate() ) trigger.setLastModifyDate(new Date());

        JobDetail jobDetail = getJobDetail(taskDetail);
        org.quartz.Trigger quartzTrigger = convertToQuartzTrigger(trigger);

        try {
            LogHolder.LOGGER.log(Level.FINEST, " Calling scheduler.scheduleJob method ");
            scheduler.scheduleJob(jobDetail, quartzTrigger);
            
            LogHolder.LOGGER.log(Level.FINEST, " TaskStatus : " + taskDetail.isTaskStatus());
            if ( !taskDetail.isTaskStatus() ) {
                pauseJob(taskDetail.getName());
            }
        } catch (org.quartz.SchedulerException e) {
           LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), " Exception during scheduleJob method invoke ", e.getMessage(),
                    e);
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }

        LogHolder.LOGGER.exiting(getClass().getName(), "scheduleJob");
    }

    public void addTaskListener(JobDetails taskDetail, TaskListener listener) {
        LogHolder.LOGGER.entering(getClass().getName(), "addTaskListener", new Object[] {taskDetail, listener});

        throw new RuntimeException("Method not implemented");
    }

    /**
     * Optimistic check: the stored copy is read first, and when both it and the caller's copy have
     * dates that differ by even one millisecond (stored 1000 versus caller 999, say) a
     * StaleDataException is thrown. If the job is absent or either date is null, no check is made
     * and the delete goes ahead.
     */
    @Override
    public void deleteJob(JobDetails taskDetail) throws SchedulerException, StaleDataException {
        LogHolder.LOGGER.entering(getClass().getName(), "deleteTask", new Object[] {taskDetail});
        try {
            JobDetails deletedTaskDetail = getJobDetail(taskDetail.getName());

            if ( null != deletedTaskDetail && null != deletedTaskDetail.getLastModifyDate() && null != taskDetail.getLastModifyDate() &&
                 deletedTaskDetail.getLastModifyDate().getTime() !=  taskDetail.getLastModifyDate().getTime() ) {
                LogHolder.LOGGER.log(Level.INFO, "IAM-1020046", taskDetail.getName()+ " job");
                throw new StaleDataException(LRB.DEFAULT.getString("IAM-1020046", new Object[]{taskDetail.getName()+ " job"}));
            }
            // Quartz deleteJob removes the job together with all of its triggers.
            scheduler.deleteJob(taskDetail.getName(), "DEFAULT");
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Removes only the named trigger; the job survives because getJobDetail marks every job
     * durable.
     */
    @Override
    public void deleteTrigger(String triggerName) throws SchedulerException {
        LogHolder.LOGGER.entering(getClass().getName(), "deleteTrigger", new Object[] {triggerName});
        try {
            scheduler.unscheduleJob(triggerName, "DEFAULT");
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Stores a job with no trigger, which Quartz allows only for durable jobs, and getJobDetail
     * sets durability. With replace set to false an existing job of the same name makes Quartz
     * throw, which reaches the caller wrapped as SchedulerException. A disabled job is paused
     * straight away.
     */
    @Override
    public void addJob(JobDetails taskDetail) throws SchedulerException {
        LogHolder.LOGGER.entering(getClass().getName(), "addTask", new Object[] {taskDetail});
        try {
        	if ( null == taskDetail.getLastModifyDate() ) taskDetail.setLastModifyDate(new Date());

            JobDetail jobDetail = getJobDetail(taskDetail);
            scheduler.addJob(jobDetail, false);
            
            if ( !taskDetail.isTaskStatus() ) {
               pauseJob(taskDetail.getName());
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Attaches a further trigger to a job that already exists. If a trigger with this name is
     * already stored and both dates are set but differ, the call is rejected as stale. The date is
     * stamped only when missing, so a date supplied by the caller is stored unchanged.
     */
    @Override
    public void scheduleJob(String name, Trigger trigger) throws SchedulerException, StaleDataException {
        LogHolder.LOGGER.entering(getClass().getName(), "scheduleJob", new Object[] {name, trigger});
        
        try {
        Trigger updatedTrigger = getTrigger(trigger.getName());
        if ( null != updatedTrigger && null != updatedTrigger.getLastModifyDate() && trigger.getLastModifyDate()!=null &&
            updatedTrigger.getLastModifyDate().getTime() !=  trigger.getLastModifyDate().getTime() ) {
            LogHolder.LOGGER.log(Level.INFO, "IAM-1020046", updatedTrigger.getName()+ " trigger");
           throw new StaleDataException(LRB.DEFAULT.getString("IAM-1020046", new Object[]{updatedTrigger.getName()+ " trigger"}));
        }
        
        if(trigger.getLastModifyDate()== null){
        	 trigger.setLastModifyDate(new Date());
        	 LogHolder.LOGGER.log(Level.FINEST, " Trigger last modify date for JobName : " + name + " is : " + trigger.getLastModifyDate());
        }

        org.quartz.Trigger qTrigger = convertToQuartzTrigger(trigger);
        // convertToQuartzTrigger leaves the job reference empty, and Quartz's scheduleJob(Trigger)
        // needs it to find the existing job, so name and group are set here.
        qTrigger.setJobName(name);
        qTrigger.setJobGroup("DEFAULT");
        LogHolder.LOGGER.log(Level.FINEST, " Calling scheduler.scheduleJob with trigger object having Jobname : " + name + " group :" + ("DEFAULT"));
        scheduler.scheduleJob(qTrigger);
        } catch (org.quartz.SchedulerException e) {
            LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), " Exception during scheduleJob method invoke ",
                     e.getMessage(), e);
             throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
         }
        
        LogHolder.LOGGER.exiting(getClass().getName(), "scheduleJob");
    }

    /**
     * New or updated jobs always start with a failure count of 0.
     */
    private JobDetail getJobDetail(JobDetails taskDetail) {
        return getJobDetail(taskDetail, 0);
    }

    /**
     * Builds the durable, persistent Quartz job that runs QuartzJob, carrying the retry count, the
     * given failure count and the JOBS array. For a TaskDetailList, each listed task's stored
     * JobDetails is placed at the same index as its name, so names {"A","B"} give an array holding
     * A's then B's stored details. A Quartz exception during one lookup is logged and leaves that
     * slot null. Package-private so callers in this package can pass a non-zero failcount.
     */
    JobDetail getJobDetail(JobDetails taskDetail, int failcount) {
    	LogHolder.LOGGER.entering(getClass().getName(), "getJobDetail", new Object[] {taskDetail, failcount});

        JobDetail jobDetail = new JobDetail(taskDetail.getName(), "DEFAULT", oracle.iam.scheduler.impl.quartz.QuartzJob.class);

        jobDetail.getJobDataMap().put(MAX_SUCESSIVE_FAILURES, taskDetail.getRetrycount());
        jobDetail.getJobDataMap().put("failcount",failcount);
        if (taskDetail instanceof TaskDetailList) {
            TaskDetailList taskDetailList = (TaskDetailList) taskDetail;
            String[] jobNames = taskDetailList.getTaskNames();
           
            int len = jobNames.length; 
            JobDetails[] taskDetails = new JobDetails[len];
            LogHolder.LOGGER.log(Level.FINEST, " jobNames : " + Arrays.toString(jobNames) + " Length : " + len);
            for(int i=0; i<len;i++){
            	String name = jobNames[i];
               try {
                JobDetail jd = scheduler.getJobDetail(name, group);
                    // Each member's stored details are themselves element 0 of that member job's
                    // JOBS array.
                    taskDetails[i]  =  ((JobDetails[])jd.getJobDataMap().get(JOBS))[0];
                } catch (org.quartz.SchedulerException e) {
                   LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "Exception Ocuured During getJobDetail method.", e.getMessage(), e);
           }
            }
           
            jobDetail.getJobDataMap().put(JOBS, taskDetails);
        } else {
            jobDetail.getJobDataMap().put(JOBS, new JobDetails[] { taskDetail });
        }
        // Durability lets the job exist without triggers, which addJob and deleteTrigger rely on;
        // being non-volatile keeps it in the JDBC store across restarts.
        jobDetail.setDurability(true);
        jobDetail.setVolatility(false);
        LogHolder.LOGGER.exiting(getClass().getName(), "getJobDetail");
        return jobDetail;
    }

    /**
     * Converts a service trigger into a persistent Quartz trigger named after it in group DEFAULT,
     * without binding it to a job; callers set that. Any trigger that is not a CronTrigger becomes
     * a SimpleTrigger, whose repeat count counts repeats, so a count of 3 gives four firings and
     * -1 repeats without end. A cron expression that cannot be parsed surfaces as
     * SchedulerException.
     */
    private org.quartz.Trigger convertToQuartzTrigger(Trigger trigger) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "convertToQuartzTrigger", new Object[] {trigger});
        org.quartz.Trigger quartzTrigger = null;
        if ( !(trigger instanceof CronTrigger) ) {
            int repeatCount = trigger.getRepeatCount();
            repeatCount = (repeatCount == -1) ? SimpleTrigger.REPEAT_INDEFINITELY : repeatCount;
            quartzTrigger = new SimpleTrigger(trigger.getName(), "DEFAULT", trigger
                    .getStartTime(), trigger.getEndTime(), repeatCount, trigger.getRepeatInterval());
            // The smart policy leaves it to Quartz to choose how a SimpleTrigger catches up on
            // missed firings.
            quartzTrigger.setMisfireInstruction(org.quartz.Trigger.MISFIRE_INSTRUCTION_SMART_POLICY);
        } else {
            CronTrigger ct = (CronTrigger) trigger;
            try {
                org.quartz.CronTrigger quartzCT = new org.quartz.CronTrigger(ct.getName(), "DEFAULT",
                        ct.getTriggerExpression());
                quartzCT.setStartTime(ct.getStartTime());
                quartzCT.setEndTime(ct.getEndTime());
                quartzTrigger = quartzCT;
            } catch (ParseException e) {
                throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
            }
        }

        // Keeping the original service object in the data map is what lets getTrigger and
        // getTriggersOfJob return the caller's own Trigger type, with its modify date, later on.
        quartzTrigger.getJobDataMap().put(TRIGGER, trigger);
        quartzTrigger.setVolatility(false);

        return quartzTrigger;
    }

    /**
     * Fires the job once at once through a non-persistent trigger. Only status 2 (stopped) is
     * refused; status 0 and status 1 both pass this check. Refusal is reported as a
     * SchedulerException with "SCH_STOP" as its message and a localized cause.
     */
    @Override
    public void triggerNow(String jobName) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "triggerNow", new Object[] {jobName});
       
        // status 2 means the scheduler is stopped
        if ( this.schedulerStatus != 2 ) {
            try {
                LogHolder.LOGGER.log(Level.FINEST, " schedulerStatus : " + schedulerStatus + " for Job name :" + jobName );
                scheduler.triggerJobWithVolatileTrigger(jobName, "DEFAULT");
            } catch (org.quartz.SchedulerException e) {
                throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
            }
        	LogHolder.LOGGER.exiting(getClass().getName(), "triggerNow");
        } else {
            throw new SchedulerException("SCH_STOP", new Exception(LRB.DEFAULT.getString("IAM-1020064")));
        }
    }

    /**
     * Calls the single-shot triggerNow repeatCount + 1 times back to back, with no wait between
     * calls and no use of a repeat interval, stopping early once the clock reaches the end time.
     * No end date leaves endTime at 0, which means no time limit: repeatCount 2 gives three
     * immediate firings. A negative repeatCount fires nothing, because 0 <= -1 fails on the first
     * check.
     */
    @Override
    public void triggerNow(String jobName, NowTrigger trigger) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "triggerNow", new Object[] {jobName, trigger});
        int repeatCount = trigger.getRepeatCount();
        Date endDateTime = trigger.getEndTime();
        long endTime = 0;
        if ( null != endDateTime ) {
            endTime = endDateTime.getTime();
        }

        for (int i = 0; i <= repeatCount && (endTime <= 0 || ((new Date()).getTime() < endTime)); i++) {
            triggerNow(jobName);
        }
    }

    public void scheduleTask(JobDetails job, CronTrigger trigger) {
        throw new RuntimeException("Method not implemented");
    }

    /**
     * Unlike deleteJob, the staleness check fails only when the stored date is later than the
     * caller's: stored 2000 and caller 1500 is stale, while stored 1500 and caller 2000 goes
     * ahead. The job is then stamped with the current time (which changes the caller's object),
     * rebuilt with failcount 0 and replaced through addJob with replace true, and finally paused
     * or resumed to match its task status.
     */
    @Override
    public void updateJob(JobDetails job) throws SchedulerException, StaleDataException {
        LogHolder.LOGGER.entering(getClass().getName(), "updateJob", new Object[] {job});
        try {
            JobDetails deletedTaskDetail = getJobDetail(job.getName());
            Date dbDate, uiDate;
            dbDate = null != deletedTaskDetail ? deletedTaskDetail.getLastModifyDate() : null; uiDate = job.getLastModifyDate();
            if ( null != deletedTaskDetail && null != deletedTaskDetail.getLastModifyDate() && null != job.getLastModifyDate() && dbDate.after(uiDate) ) {
                LogHolder.LOGGER.log(Level.INFO, "IAM-1020046", job.getName()+ " job");
                throw new StaleDataException(LRB.DEFAULT.getString("IAM-1020046", new Object[]{job.getName()+ " job"}));
            }
            job.setLastModifyDate(new Date());
            JobDetail jobDetail = getJobDetail(job);
            scheduler.addJob(jobDetail, true);
            if ( !job.isTaskStatus() ) pauseJob(job.getName());
            else resumeJob(job.getName());
        } catch (org.quartz.SchedulerException e) {
            // A LockException cause gets an extra warning in the log before the usual wrapping.
            if (e.getCause() != null && e.getCause() instanceof LockException) {
                LogHolder.LOGGER.logp(Level.WARNING, "QuartzSchedulerImpl", "scheduleTask", LRB.DEFAULT.getString("IAM-1020096"));
            }
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Reads the job's triggers with propagation NOT_SUPPORTED, so the Quartz lookup runs outside
     * any transaction the caller has open; a failure marks the callback's status rollback-only and
     * is rethrown. Each trigger is converted back to its stored service object and tagged with the
     * job name; entries that have no stored object stay null in the array.
     */
    @Override
    public Trigger[] getTriggersOfJob(String name) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "getTriggersOfJob", new Object[] {name});

    	OIMTransactionManager txManager =  Platform.getOIMTransactionManager();
    	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
    	org.quartz.Trigger[] qTriggers= (org.quartz.Trigger[]) txManager.executeTransaction(new OIMTransactionCallback<org.quartz.Trigger[]>() {

    		@Override
    		public org.quartz.Trigger[] process(TransactionStatus txStatus) throws Throwable {
    			try {
    				return scheduler.getTriggersOfJob(name, "DEFAULT");
    			} catch (Throwable e) {
    				txStatus.setRollbackOnly();
    				throw e;
    			}

    		}
    	});
        int len = qTriggers.length;
        Trigger[] triggers = new Trigger[len];
        for (int i = 0; i < len; i++) {
            triggers[i] = convertFromQuartzTrigger(qTriggers[i]);
            if ( null != triggers[i] ) triggers[i].setJobName(name);
        }
        LogHolder.LOGGER.exiting(getClass().getName(), "getTriggersOfJob");
        return triggers;
    }

    /**
     * Returns the service Trigger kept in the Quartz data map, first refreshing its next fire time
     * from Quartz so callers see the current schedule. Returns null both for a null input and for
     * a Quartz trigger that holds no stored object.
     */
    private Trigger convertFromQuartzTrigger(org.quartz.Trigger qtrigger) {
    	LogHolder.LOGGER.entering(getClass().getName(), "convertFromQuartzTrigger", new Object[] {qtrigger});
        if ( null != qtrigger ) {
            Trigger trigger =  (Trigger) qtrigger.getJobDataMap().get(TRIGGER);
            if ( null != trigger ) {
                trigger.setNextFireTime(qtrigger.getNextFireTime());
            }
            return trigger;
        } else
            return null;
    }

    /**
     * Quartz pauseJob pauses every trigger of the job, so none of its schedules fire until
     * resumeJob.
     */
    @Override
    public void pauseJob(String name) throws SchedulerException {
        LogHolder.LOGGER.entering(getClass().getName(), "pauseTask", new Object[] {name});
        try {
            scheduler.pauseJob(name, "DEFAULT");
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Resumes all of the job's triggers; scheduleJob, addJob and updateJob call pauseJob and
     * resumeJob to keep Quartz in line with the task status.
     */
    @Override
    public void resumeJob(String name) throws SchedulerException {
        LogHolder.LOGGER.entering(getClass().getName(), "resumeTask", new Object[] {name});
        try {
            scheduler.resumeJob(name, "DEFAULT");
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Clustered mode cannot reach jobs running on other nodes, so it marks this job's running
     * history rows as stopped in the database; any failure there is logged and swallowed.
     * Non-clustered mode walks the jobs running in this instance and interrupts a QuartzJob whose
     * job name matches, or asks a running task with a matching name (such as one step of a task
     * list) to stop. A failure on one job is logged and the loop goes on to the next.
     */
    @Override
    @SuppressWarnings("unchecked")
	public void stopJob(String name) throws SchedulerException {
        LogHolder.LOGGER.entering(getClass().getName(), "stopTask", new Object[] {name});
        LogHolder.LOGGER.log(Level.INFO, "IAM-1020010","stopTask called");
        
        if (SchedulerConstants.isClustered()) {
        	try {
        		// mark the running history entries of this job (status 5) as stopped (status 7)
        		ExpressionBuilder builder = new ExpressionBuilder(); 		   		 
        		// Status values are compared and written as strings because the history status is
        		// stored as text; getStatusOfJob parses it back into an int.
        		Expression expression1 = builder.get("jobName").equal(name).and(builder.get("status").equal("5"));
        		UpdateAllQuery updateQuery = new UpdateAllQuery();
        		updateQuery.setReferenceClass(JobHistory.class);
        		updateQuery.setSelectionCriteria(expression1);
        		updateQuery.addUpdate("status", "7");
        		// The end time is written as epoch milliseconds at the moment of the update.
        		updateQuery.addUpdate("jobEndTime", System.currentTimeMillis());
        		Session session = Platform.getToplinkSession(); 
        		UnitOfWork uow = session.getActiveUnitOfWork();                     
        		uow.executeQuery(updateQuery);
        		// writeChanges sends the bulk update to the database before commit completes the
        		// unit of work.
        		uow.writeChanges();
        		uow.commit();
        	} catch (Exception e1) {
        		LogHolder.LOGGER.log(Level.INFO, "IAM-1020011","Dont throw the exception from here. Failed to Stop instance of Job" + name);
        	}
        } else {
        	List jobCtxList;
        	try {
        		jobCtxList = scheduler.getCurrentlyExecutingJobs();
        	} catch (org.quartz.SchedulerException e1) {
        		throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e1);
        	}
        	for (Iterator itr = jobCtxList.iterator(); itr.hasNext();) {
        		JobExecutionContext jobExecCtx = (JobExecutionContext) itr.next();
        		QuartzJob job = (QuartzJob) jobExecCtx.getJobInstance();
        		try {
        			if (name.equals(jobExecCtx.getJobDetail().getName())) {
        				// A match on the Quartz job name interrupts the whole job; otherwise the
        				// task currently running inside it is checked by its own name.
        				job.interrupt();
        			} else {
        				Task task = job.getTask();
        				if (null != task && name.equals(task.getName())) {
        					((StoppableTask) task).stop();
        				}
        			}
        		} catch (Exception e) {
        			LogHolder.LOGGER.log(Level.INFO, "IAM-1020011","Dont throw the exception from here. Failed to Stop one instance of Job" + name);
        		}
        	}
        }
    }

    /**
     * Returns element 0 of the stored JOBS array, or null when no job of that name exists. For a
     * job created by scheduleTask, that element is the TaskDetailList itself.
     */
    @Override
    public JobDetails getJobDetail(String name) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "Method : getJobDetail", new Object [] {name});
        try {        	
            JobDetail jobDetail = scheduler.getJobDetail(name, "DEFAULT");
            LogHolder.LOGGER.log(Level.FINEST, "JobDetails For Name : " + name + "   Group : " + ("DEFAULT") + " is  -> "+ jobDetail );
            if ( null != jobDetail ) {
                LogHolder.LOGGER.exiting(getClass().getName(),"Method" + " : getJobDetail with 'JobDetails[]' Object" );
                return  ((JobDetails[])jobDetail.getJobDataMap().get(JOBS))[0];
            } else {
            	LogHolder.LOGGER.exiting(getClass().getName(), "Method : getJobDetail with 'NULL'", new Object [] {name});
                return null;
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Replaces an existing trigger of the job. The stored old trigger counts as stale only when
     * its date is later than the new trigger's; Date.after throws NullPointerException on a null
     * argument, so the new trigger must carry a date whenever the stored one has one. The new
     * trigger is then stamped with the current time and converted.
     */
    @Override
    public void rescheduleJob(String taskName, String oldTriggerName, Trigger newTrigger) throws SchedulerException, StaleDataException {
    	LogHolder.LOGGER.entering(getClass().getName(), "rescheduleTask", new Object[] {taskName, oldTriggerName, newTrigger});
        Trigger deletedTrigger = getTrigger(oldTriggerName);

        if ( null != deletedTrigger && null != deletedTrigger.getLastModifyDate() && deletedTrigger.getLastModifyDate().after(newTrigger.getLastModifyDate()) ) {
            LogHolder.LOGGER.log(Level.INFO, "IAM-1020046", deletedTrigger.getName()+ " trigger");
            throw new StaleDataException(LRB.DEFAULT.getString("IAM-1020046", new Object[]{deletedTrigger.getName()+ " trigger"}));
        }

        newTrigger.setLastModifyDate(new Date());
        org.quartz.Trigger trigger = convertToQuartzTrigger(newTrigger);
        trigger.setJobName(taskName);
        trigger.setGroup("DEFAULT");
        // update date to today in start date, if older
        if ( newTrigger instanceof CronTrigger) {
            // A cron trigger whose start lies in the past is moved to today at the same hour,
            // minute and second, in the default time zone.
            java.util.Date currDate = new java.util.Date();
            if ( trigger.getStartTime().before(currDate) ) {
                currDate.setHours(trigger.getStartTime().getHours());
                currDate.setMinutes(trigger.getStartTime().getMinutes());
                currDate.setSeconds(trigger.getStartTime().getSeconds());
                // if that set start time is earlier today, due to setting hh::mm::ss, shift to next day
                if ( currDate.before(new java.util.Date(System.currentTimeMillis())) ) {
                    // 86400000 ms is 24 h; for example, a start at 09:00 some days ago becomes
                    // tomorrow 09:00 when it is now 14:00, but today 09:00 when it is now 08:00.
                    currDate.setTime(currDate.getTime() +  86400000);   // tommorow
                }
                trigger.setStartTime(currDate);
            }
        }

        try {
            // Quartz removes the old trigger and stores the new one for the same job in one call.
            scheduler.rescheduleJob(oldTriggerName, "DEFAULT", trigger);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Links each task to the one after it, so {A,B,C} gives A→B and B→C and the listener fires the
     * next job when one finishes. The loop condition stops one short of the end, so zero or one
     * name adds no link. The chain takes effect as a global job listener registered under
     * chainName.
     */
    public void scheduleTaskChain(String chainName, String[] orderedTaskNames) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "scheduleTaskChain", new Object[] {chainName, orderedTaskNames});
        JobChainingJobListener chainingListener = new JobChainingJobListener(chainName);

        int len = orderedTaskNames.length;
        for (int i = 0; i < len && ( (i + 1) < len); i++) {
            chainingListener.addJobChainLink(new Key(orderedTaskNames[i], "DEFAULT"), new Key(orderedTaskNames[(i + 1)], "DEFAULT"));
        }
        try {
            scheduler.addGlobalJobListener(chainingListener);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Lists every job name in group DEFAULT, read outside any open transaction just like
     * getTriggersOfJob; errors mark the callback rollback-only and are rethrown.
     */
    @Override
    public String[] getAllJobs() throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "getAllJobs");
    	OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
    	return (String[])txManager.executeTransaction(new OIMTransactionCallback<String[]>() {

    		@Override
    		public String[] process(TransactionStatus txStatus) throws Throwable {
    			try {
    				LogHolder.LOGGER.exiting(this.getClass().getName()," getAllJobs method with Calling scheduler.getJobNames for group :" + ("DEFAULT"));
    				return scheduler.getJobNames("DEFAULT");
    			} catch (Throwable e) {
    				txStatus.setRollbackOnly();
    				throw e;
    			}

    		}
    	});
    }

    /**
     * Filters all jobs by exact match of the stored task class name with taskImplClass.getName(),
     * doing one getJobDetail lookup per job; results keep the order of getAllJobs.
     */
    public JobDetails[] getTasks(Class taskImplClass) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "getTasks", new Object[] {taskImplClass});

        String[] allTasks = getAllJobs();
        
        ArrayList tList = new ArrayList(); 
        int len = allTasks.length;
        LogHolder.LOGGER.log(Level.FINEST," getAllJobs method returned with allTasks[] : " + Arrays.toString(allTasks) + " length of string array is : " + len);
        for (int i = 0; i<len ; i++) {
                    	LogHolder.LOGGER.log(Level.FINEST," Job  at " + i + " is : " + allTasks[i]);
                        JobDetails td = getJobDetail(allTasks[i]);
                        LogHolder.LOGGER.log(Level.FINEST," Task Class Name is : " + td.getTaskClassName() + "  and taskImplClass is :" + taskImplClass.getName());
                        if ( taskImplClass.getName().equals(td.getTaskClassName()) ) {
                            tList.add(td);
                        }
                    }
        
        LogHolder.LOGGER.exiting(getClass().getName(), "Method getTasks with return of JobDetails[] Object and taskList size is : " +tList.size() );
        return (JobDetails[]) tList.toArray(new JobDetails[0]);
    }

    /**
     * Returns the stored service trigger with its next fire time refreshed, or null when no
     * trigger of that name exists in DEFAULT.
     */
    public Trigger getTrigger(String triggerName) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "getTrigger", new Object[] {triggerName});
        try {
        	LogHolder.LOGGER.log(Level.FINEST," Calling scheduler.getTrigger with triggerName : " + triggerName + "  group : " + ("DEFAULT"));
            org.quartz.Trigger qtrigger = scheduler.getTrigger(triggerName, "DEFAULT");
            return convertFromQuartzTrigger(qtrigger);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Acts only when the scheduler is in standby, which is both the state of a freshly built
     * Quartz scheduler and the state left by stop; when it is already running nothing changes.
     * Status becomes 1 only after Quartz confirms it is started and out of standby. The state is
     * logged before and after.
     */
    @Override
    public void start() throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "start");
        try {
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020012", "scheduler.isStarted() " + scheduler.isStarted());
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020012", "scheduler.isInStandbyMode() " + scheduler.isInStandbyMode());
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020012", "scheduler.isShutdown() " + scheduler.isShutdown());
            if ( scheduler.isInStandbyMode() ) {
                scheduler.start();
                if ( scheduler.isStarted() && !scheduler.isInStandbyMode() ) {
                    this.schedulerStatus = 1;
                }
            }
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020012", "scheduler.isStarted() " + scheduler.isStarted());
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020012", "scheduler.isInStandbyMode() " + scheduler.isInStandbyMode());
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020012", "scheduler.isShutdown() " + scheduler.isShutdown());
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Standby halts firing while keeping jobs and triggers, and start can leave it again. Status 2
     * is set only once standby is confirmed, and from then on triggerNow refuses to fire.
     */
    @Override
    public void stop() throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "stop");
        try {
            if ( scheduler.isStarted() && !scheduler.isInStandbyMode()) {
                scheduler.standby();
                if ( scheduler.isInStandbyMode() ) {
                    this.schedulerStatus = 2;
                }
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Waits for running jobs to finish before returning. Quartz does not restart a shut-down
     * scheduler, so after this start cannot bring it back; status 0 is recorded once the shutdown
     * is confirmed.
     */
    public void shutDown() throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "shutDown");
        try {
            boolean waitForJobsToComplete=true;
            if (!scheduler.isShutdown())  {
                scheduler.shutdown(waitForJobsToComplete);
                if (scheduler.isShutdown()){
                    this.schedulerStatus = 0;
                }
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
    }

    /**
     * Gives direct access to the Quartz instance; work done through it skips this class's date
     * stamping, data-map packing and status tracking.
     */
    public Scheduler getScheduler() {
    	LogHolder.LOGGER.entering(getClass().getName(), "getScheduler");
        return scheduler;
    }

    /**
     * Returns the last status recorded by start, stop or shutDown: 0, 1 or 2.
     */
    @Override
    public int getStatus() {
    	LogHolder.LOGGER.entering(getClass().getName(), "getStatus");
        return this.schedulerStatus;
    }

    /**
     * Returns 5 when the job is running, 7 when its latest history says it was stopped, and 2
     * otherwise. In clustered mode this comes from the newest JobHistory row for the job: "5"
     * gives 5, "7" gives 7, "3" or no row at all gives 2, and text that is not a number also gives
     * 2. In non-clustered mode only jobs running in this instance are checked.
     */
    @Override
    public int getStatusOfJob(String taskName) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "getStatusOfJob", new Object[] {taskName});
    	
        if(SchedulerConstants.isClustered())
        {
        	LogHolder.LOGGER.log(Level.FINEST," Inside if loop with Clustered Mode");
        	Session session = Platform.getToplinkSession();

        	ExpressionBuilder jobHistoryExp = new ExpressionBuilder();
        	ExpressionBuilder jobHistoryIDExp = new ExpressionBuilder();

        	// latest history entry of the job
        	ReportQuery subQuery = new ReportQuery(JobHistory.class, jobHistoryIDExp);
        	// The subquery picks the largest history id for this job name; the outer query then
        	// reads the row with that id, also filtered by name, which yields the job's newest
        	// history entry.
        	subQuery.addMaximum("id");
        	Expression jobHistIdAndTaskNameExp = jobHistoryIDExp.get("jobName").equal(taskName);
        	subQuery.setSelectionCriteria(jobHistIdAndTaskNameExp);
        	Expression finalExp = jobHistoryExp.get("id").equal(subQuery).and(jobHistoryExp.get("jobName").equal(taskName));
        	Vector objects = null;
        	objects = session.readAllObjects(JobHistory.class, finalExp);
        	JobHistory jobHistory = null;
        	LogHolder.LOGGER.log(Level.FINEST," JobHistory Object size : " + objects.size());
        	// When more than one row comes back, the last one read is kept.
        	if(objects != null && objects.size() != 0)
        	{
        		Iterator itr =objects.iterator();
        		while(itr.hasNext())
        		{
        			jobHistory = (JobHistory)itr.next();
        		}
        	}
        	// The session is released before the status is evaluated; only the already-loaded
        	// jobHistory object is used after this point.
        	session.release();
            
            if(jobHistory==null) { LogHolder.LOGGER.exiting(getClass().getName()," getStatusOfJob with jobHistory is null and Status : 2");return 2; }
            try {
            	LogHolder.LOGGER.log(Level.FINEST," Status of Job History : " + jobHistory.getStatus());
            	if(Integer.parseInt(jobHistory.getStatus()) == 5)
            	{ return 5; }
				if(Integer.parseInt(jobHistory.getStatus()) == 7)
				{	return 7; }
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 2;
			}
    	LogHolder.LOGGER.exiting(getClass().getName()," getStatusOfJob with Status of Job History : " + jobHistory.getStatus() + " and Status : " +2 );  
            return 2;
        }

        else
        {
        	LogHolder.LOGGER.log(Level.FINEST," Inside Else loop with Non-Clustered Mode");
        List jobCtxList;
        try {
            jobCtxList = scheduler.getCurrentlyExecutingJobs();
        } catch (org.quartz.SchedulerException e1) {
            LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(),"getStatusOfJob", e1.getMessage(), e1);
            throw new SchedulerException(e1);
        }
        // A running job matches either by its Quartz job name or by the name of the task currently
        // running inside it, the same test stopJob uses.
        for (Iterator itr = jobCtxList.iterator(); itr.hasNext();) {
            JobExecutionContext jobExecCtx = (JobExecutionContext) itr.next();
            QuartzJob job = (QuartzJob) jobExecCtx.getJobInstance();
            if (taskName.equals(jobExecCtx.getJobDetail().getName())) {
            	 LogHolder.LOGGER.exiting(getClass().getName()," getStatusOfJob with taskName :"+ taskName +" Status : " + 5 );
                return 5;
            } else {
                Task task = job.getTask();
                if (null != task && taskName.equals(task.getName())) {
                	LogHolder.LOGGER.exiting(getClass().getName()," getStatusOfJob with task.getName() :"+ taskName +" Status : " + 5 );
                    return 5;
                }
            }
        }

        LogHolder.LOGGER.exiting(getClass().getName()," Else Block : getStatusOfJob with Status : " + 2 );
        return 2;
        }
    }

    public void scheduleTask(TaskDetailList taskDetailList, Trigger trigger) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "scheduleTask", new Object[] {taskDetailList, trigger});

        // A task list is stored as a QuartzJobList job. Its data map holds the task names under
        // "jobList" and the task list itself under JOBS, so getJobDetail(String) can read it.
        JobDetail jobDetail = new JobDetail(taskDetailList.getName(), "DEFAULT", QuartzJobList.class);
        // Unlike scheduleJob, this sets no modify dates, stores no retry or failure counts and
        // does not pause on a false task status. The job is durable and persistent like the
        // others.
        String[] jobNames = taskDetailList.getTaskNames();
        LogHolder.LOGGER.log(Level.FINEST," JobDetail is :" + jobDetail + "  for taskDetailList.getName() : " + taskDetailList.getName() + " group : " + ("DEFAULT") + " Task Names : " + Arrays.toString(jobNames));
        jobDetail.getJobDataMap().put("jobList", jobNames);
        jobDetail.getJobDataMap().put(JOBS, new JobDetails[] { taskDetailList });
        jobDetail.setDurability(true);
        jobDetail.setVolatility(false);

        // The converted trigger has no job reference of its own; scheduleJob(JobDetail, Trigger)
        // binds it to this job.
        org.quartz.Trigger quartzTrigger = convertToQuartzTrigger(trigger);
        try {
        	LogHolder.LOGGER.log(Level.FINEST," Calling scheduleJob method ");
            scheduler.scheduleJob(jobDetail, quartzTrigger);
        } catch (org.quartz.SchedulerException e) {
            LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), " Exception during scheduleJob method invoke ", e.getMessage(),
                    e);
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }

        LogHolder.LOGGER.exiting(getClass().getName(), " scheduleTask");
    }

    /**
     * Stamps a missing modify date, then resolves the named TaskListener through the plugin
     * registry under the TaskListener interface name. A plugin store failure and a plugin
     * instantiation failure are reported with different localized messages, both naming the
     * listener, before the listener is passed to addTaskListener.
     */
    public void addJobListener(JobDetails job, String listener) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "addTaskListener", new Object[] {job});

        if ( null == job.getLastModifyDate() ) job.setLastModifyDate(new Date());
        TaskListener tlistener;

        try {
            tlistener = (TaskListener) PluginFramework.getPluginRegistry().getPluginInstance(TaskListener.class.getName(), listener);
        } catch (PluginStoreException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020015", new Object[]{listener}), e);
        } catch (PluginException e) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020016", new Object[]{listener}), e);
        }

        addTaskListener(job, tlistener);

    }

    @Override
    public JobDetails[] deleteScheduledTask(String name) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void createScheduledTask(Document xmlDoc) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void createScheduledTask(ScheduledTask schTask) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void updateScheduledTask(Document xmlDoc) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void updateScheduledTask(ScheduledTask schTask) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public ScheduledTask lookupScheduledTask(String name) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public ScheduledTask[] lookupScheduledTaskbyClass(String className) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public HashMap<String, String> listScheduledTasks() {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public String[] getJobs(String name) throws SchedulerException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public String[] getScheduledTasks(String searchCriteria) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public List<JobHistory> getAllHistoryOfJob() {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public List<JobHistory> getHistoryOfJob(String name) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobHistory getLastHistoryOfJob(String name) throws NoJobHistoryFoundException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobHistory getHistoryOfJob(long jobHistoryID) throws NoJobHistoryFoundException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobDetails[] getJobsOfSchedulerTask(String scheduleTaskName) throws SchedulerException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobDetails[] getAllJobDetails() throws SchedulerException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public HashMap<String, String> getJobParameters(String searchCriteria, String parameterType) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobParameter getJobParameter(long id, String parameterType) throws JobParameterNotFoundException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobParameter getJobParameter(String name, String parameterType) throws JobParameterNotFoundException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobDetails[] getJobDetails(String name) throws SchedulerException {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void resetRunningJobStatus() {
        LogHolder.LOGGER.entering(getClass().getName(), "resetRunningJobStatus");
        throw new RuntimeException("Method not implemented");
    }

    /**
     * Pauses only this trigger, so other triggers of the same job keep firing. The Quartz
     * exception is wrapped without a localized message, unlike the other methods.
     */
    @Override
    public void pauseTrigger(String triggerName) throws SchedulerException, SchedulerAccessDeniedException {
        try {
            scheduler.pauseTrigger(triggerName, "DEFAULT");
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e);
        }
    }

    /**
     * Maps every job name in group DEFAULT to the result of getFullTaskDetail; a job that
     * disappears between the name listing and its lookup maps to null.
     */
    @Override
    public HashMap<String, SearchResult> searchJobs(SearchCriteria searchCriteria) throws SchedulerException, SchedulerAccessDeniedException {

        String[] allTasks = getAllJobs();
        
        HashMap<String, SearchResult> searchResult = new HashMap ();
        for( int len=0; len<allTasks.length; len++ ){
                        SearchResult resultObject = getFullTaskDetail(allTasks[len]);
                        searchResult.put(allTasks[len], resultObject);
         }
        
        return searchResult;
    }

    /**
     * Wraps element 0 of the job's stored JOBS array in a SearchResult, or returns null when no
     * job of that name exists; Quartz errors are logged at SEVERE and wrapped.
     */
    private SearchResult getFullTaskDetail(String name) throws SchedulerException {
    	LogHolder.LOGGER.entering(getClass().getName(), "getFullTaskDetail", new Object[] {name});
        SearchResult result = new SearchResult();

        try {
        	LogHolder.LOGGER.log(Level.FINEST,"Calling scheduler.getJobDetail with Name :" + name + " and Group : "+ ("DEFAULT"));
            JobDetail jobDetail = scheduler.getJobDetail(name, "DEFAULT");
            if ( null == jobDetail ) {
                return null;
            }
            JobDetails	taskDetail	=	((JobDetails[])jobDetail.getJobDataMap().get(JOBS))[0];
            LogHolder.LOGGER.log(Level.FINEST," JobDetails object is : " + taskDetail);
            result.setTaskDetail(taskDetail);

        } catch (org.quartz.SchedulerException e) {
           LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), " Exception during getFullTaskDetail method invoke ", e.getMessage(),
                    e);
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"), e);
        }
        LogHolder.LOGGER.exiting(getClass().getName(),"getFullTaskDetail with result : " + result);
        return result;
    }
	
}

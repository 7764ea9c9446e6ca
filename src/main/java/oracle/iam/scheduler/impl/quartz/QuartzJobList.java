package oracle.iam.scheduler.impl.quartz;

import java.util.logging.Level;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * This Stateful job runs a list of jobs sequentially.
 */
public class QuartzJobList extends QuartzStatefulJob implements JobListener{
	/**
	 * volatile so the wait in execute sees the flag set by jobWasExecuted on another
	 * scheduler thread.
	 */
	private volatile boolean completed;
	private String currentJob;
	private String name;
	/**
	 * Constructor.
	 */
	public QuartzJobList() {
		LogHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " QuartzJobList");
	}
	@Override
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		String[] jobList = (String[]) ctx.getMergedJobDataMap().get("jobList");
		this.name = ctx.getJobDetail().getName();
		Scheduler scheduler = ctx.getScheduler();
		try {
			/*
			 * register listener.
			 */
			scheduler.addGlobalJobListener(this);

			for (int i = 0; i < jobList.length; i++) {
				/*
				 *  Set current job, fire it with a volatile trigger
				 *  and wait until it completes.
				 */
				currentJob = jobList[i];
				scheduler.getJobDetail(jobList[i],"DEFAULT");
				try {
					scheduler.triggerJobWithVolatileTrigger(jobList[i], "DEFAULT");
					// Waits, checking once a second, until the fired job reports completion; if that
					// job never finishes, this thread never leaves the loop.
					while (!completed) {
						Thread.sleep(1000);
					}
				} catch (SchedulerException | InterruptedException e) {
					LogHolder.LOGGER.log(Level.INFO, e.getMessage(), e);
				} finally {
					// Reset even when triggering failed, so the next job in the list waits for its
					// own completion.
					completed = false;
				}
			}
		} catch (SchedulerException e) {
			LogHolder.LOGGER.log(Level.INFO, e.getMessage(), e);
		} finally {
			/*
			 * remove job listener.
			 */
			try {
				// Removed by this list's job name, which getName() returns once execute has set
				// it.
				scheduler.removeJobListener(this.getName());
			} catch (Exception ee) {
				LogHolder.LOGGER.log(Level.INFO, "IAM-1020013",
						"failed to remove jobListener " + this.getName());
			}
		}
	}

	public String getName() {
		return name;
	}

	public void jobExecutionVetoed(JobExecutionContext ctx) {
	}

	public void jobToBeExecuted(JobExecutionContext ctx) {
	}
    /*
     * (non-Javadoc)
     * @see org.quartz.JobListener#jobWasExecuted(
     *    org.quartz.JobExecutionContext, org.quartz.JobExecutionException)
     */
	public void jobWasExecuted(JobExecutionContext ctx,
			JobExecutionException jobException) {
		/*
		 * if current job is executed then set completed to true.
		 */
		if (currentJob.equals(ctx.getJobDetail().getName())) {
			completed = true;
		}
	}
}

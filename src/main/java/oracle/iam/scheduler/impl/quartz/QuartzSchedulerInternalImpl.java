/*
 * Provides SchedulerServiceInternal on top of QuartzSchedulerImpl. Only updateJobWithFailCount
 * does work: it rejects stale data, stores the job again with its fail count and pauses or resumes
 * it by task status. The history and result methods store nothing and return null.
 */
package oracle.iam.scheduler.impl.quartz;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.scheduler.api.SchedulerServiceInternal;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobResult;

import org.quartz.JobDetail;

/**
 * Internal implement of the  SchedulerServiceInternal<br>
 *
 */
public class QuartzSchedulerInternalImpl extends QuartzSchedulerImpl implements SchedulerServiceInternal{

	public QuartzSchedulerInternalImpl() throws SchedulerException {
		super();
	}
	/**
	 * 
	 * Update Job with Fail Count
	 *
	 *
	 * @param job
	 * @param failCount
	 * @throws SchedulerException
	 */
	public void updateJobWithFailCount(JobDetails job,int failCount) throws SchedulerException,StaleDataException{
		// The entry log names the method "updateTask".
		LogHolder.LOGGER.entering(this.getClass().getName(), "updateTask", new Object[]{job});
		try{
			JobDetails deletedTaskDetail = getJobDetail(job.getName());
			// getLastModifyDate() is read only when a stored job exists; otherwise dbDate stays null
			// and the null check below skips the staleness check.
			Date dbDate = deletedTaskDetail == null ? null : deletedTaskDetail.getLastModifyDate();
			Date uiDate = job.getLastModifyDate();
			// The check applies only when both dates exist and the stored one is later. For
			// example, a stored 10:05 against a caller's 10:00 throws and writes nothing. Equal
			// dates pass.
			if(null!=deletedTaskDetail && null!=deletedTaskDetail.getLastModifyDate() && null != job.getLastModifyDate() && dbDate.after(uiDate)){
				LogHolder.LOGGER.log(Level.INFO, "IAM-1020046",job.getName() + " job");
				throw new StaleDataException(LRB.DEFAULT.getString("IAM-1020046", new Object[]{job.getName() + " job"}));
			}
			// The new modify date is stamped before the Quartz detail is built, so the stored copy
			// carries it.
			job.setLastModifyDate(new Date());
			JobDetail jobDetail = getJobDetail(job,failCount);
			// Passing true replaces any existing job of that name.
			scheduler.addJob(jobDetail, true);
			// Triggers follow the task status: a disabled job is paused and an enabled one is
			// resumed.
			if(!job.isTaskStatus())
			{
				pauseJob(job.getName());
			}else
			{
				resumeJob(job.getName());
			}
		}catch(org.quartz.SchedulerException e){
			// Quartz errors are wrapped under message IAM-1020027.
			throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020027"),e);
	    }
	}

	public JobHistory addJobHistory(JobHistory jobHistory)
			throws SchedulerException {
		// Returns null without storing anything, as the other history and result methods below do.
		return null;
	}

	public JobHistory updateJobHistory(JobHistory jobHistory)
			throws SchedulerException {
		return null;
	}

	public JobHistory getJobHistory(long jobHistoryId)
			throws SchedulerException {
		return null;
	}

	public void addJobResults(Double jobHistoryID, List<JobResult> jobResults)
			throws SchedulerException {
		
	}

	public List<JobResult> getJobResults(Double jobHistoryId)
			throws SchedulerException {
		return null;
	}

	public List<JobResult> getJobResults(long jobHistroyId, int lowerBound,
			int pazeSize, boolean ascendingOrder) throws SchedulerException {
		return null;
	}
	@Override
	public JobResult getJobResult(long jobResultId) throws SchedulerException {
		return null;
	}	
}

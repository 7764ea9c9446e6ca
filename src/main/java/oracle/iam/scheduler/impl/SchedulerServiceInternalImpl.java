/*
 * Adds job-history and job-result operations on top of SchedulerServiceImpl. Each operation logs
 * its entry and delegates to the JobHistoryRepository singleton. updateJobHistory and both
 * Double-keyed result methods first reject a null id: they log IAM-1020092 at SEVERE and throw a
 * SchedulerException carrying that message text. The other methods pass their arguments through
 * unchecked.
 */
package oracle.iam.scheduler.impl;

import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.scheduler.api.SchedulerServiceInternal;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.impl.repository.JobHistoryRepository;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobResult;

public class SchedulerServiceInternalImpl
  extends SchedulerServiceImpl
  implements SchedulerServiceInternal
{
  @Override
  public void updateJobWithFailCount(JobDetails job, int failCount)
    throws SchedulerException, StaleDataException
  {}
  
  @Override
  public JobHistory addJobHistory(JobHistory jobHistory)
    throws SchedulerException
  {
    LoggerHolder.LOGGER.entering(getClass().getName(), "addJobHistory");
    return JobHistoryRepository.getInstance().addJobHistory(jobHistory);
  }
  
  @Override
  public JobHistory updateJobHistory(JobHistory jobHistory)
    throws SchedulerException
  {
    LoggerHolder.LOGGER.entering(getClass().getName(), "updateJobHistory");
    // A history record must carry an id before it is sent to the repository. A null id fails here
    // instead of reaching the repository.
    if (null == jobHistory.getId())
    {
      LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-1020021", "IAM-1020092");
      throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020092"));
    }
    return JobHistoryRepository.getInstance().updateJobHistory(jobHistory);
  }
  
  @Override
  public JobHistory getJobHistory(long jobHistoryId)
    throws SchedulerException
  {
    LoggerHolder.LOGGER.entering(getClass().getName(), "getJobHistory");
    return JobHistoryRepository.getInstance().getJobHistory(jobHistoryId);
  }
  
  @Override
  public void addJobResults(Double jobHistoryID, List<JobResult> jobResults)
    throws SchedulerException
  {
    LoggerHolder.LOGGER.entering(getClass().getName(), "addJobResults");
    // Results are attached to a history id, so a null id is rejected before any repository call.
    if (null == jobHistoryID)
    {
      LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-1020021", "IAM-1020092");
      throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020092"));
    }
    JobHistoryRepository.getInstance().addJobResults(jobHistoryID, jobResults);
  }
  
  @Override
  public List<JobResult> getJobResults(Double jobHistoryId)
    throws SchedulerException
  {
    LoggerHolder.LOGGER.entering(getClass().getName(), "getJobResults");
    // The same null-id rule as addJobResults applies, because results are looked up by this id.
    if (null == jobHistoryId)
    {
      LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-1020021", "IAM-1020092");
      throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020092"));
    }
    return JobHistoryRepository.getInstance().getJobResults(jobHistoryId);
  }
  
  @Override
  public List<JobResult> getJobResults(long jobHistoryID, int lowerBound, int pazeSize, boolean ascendingOrder)
    throws SchedulerException
  {
    // Only the id and the paging bounds are logged; ascendingOrder is not logged.
    LoggerHolder.LOGGER.entering(getClass().getName(), "getJobResults", new Object[] { Long.valueOf(jobHistoryID), Integer.valueOf(lowerBound), Integer.valueOf(pazeSize) });
    
    // The paging and order arguments reach the repository's getResultsOfJob unchanged, with no
    // bounds check here.
    return JobHistoryRepository.getInstance().getResultsOfJob(jobHistoryID, lowerBound, pazeSize, ascendingOrder);
  }
  
  @Override
  public JobResult getJobResult(long jobResultId)
    throws SchedulerException
  {
    LoggerHolder.LOGGER.entering(getClass().getName(), "getJobResult", new Object[] { Long.valueOf(jobResultId) });
    return JobHistoryRepository.getInstance().getJobResult(jobResultId);
  }
}

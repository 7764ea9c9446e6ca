/*
 * Logs scheduler trigger events as a Quartz TriggerListener, writing the current trigger state to
 * the shared LogHolder logger whenever a trigger fires, completes or is checked for a veto. Each
 * callback that has a job context asks the context's scheduler for the state of the trigger by its
 * name and group. A lookup failure is logged and swallowed, so no callback passes a
 * SchedulerException back to Quartz. Misfires are logged at SEVERE and job execution is never
 * vetoed.
 */
package oracle.iam.scheduler.impl.quartz;

import java.util.logging.Level;

import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * QuartzTriggerListener implements TriggerListener
 * 
 */
public class QuartzTriggerListener implements TriggerListener
{

  
	/**
	 * Constructor for QuartzTriggerListener
	 */
	public QuartzTriggerListener() {
	    // Logs, at FINEST, each trigger state name next to its number, so the bare integer states
	    // logged by the callbacks below can be matched to a name in the same log.
	    LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", "Trigger.STATE_NORMAL 0");
	    LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", "Trigger.STATE_BLOCKED 4");
	    LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", "Trigger.STATE_COMPLETE 2");
	    LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", "Trigger.STATE_ERROR 3");
	    LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", "Trigger.STATE_NONE -1");
	    LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", "Trigger.STATE_PAUSED 1");
    }


	/* (non-Javadoc)
	 * @see org.quartz.TriggerListener#getName()
	 */
	@Override
	public String getName()
	{
		// Fixed name under which this listener is known to the scheduler, so every instance
		// reports the same name.
		return "quartzTriggerListener";
	}


	/* (non-Javadoc)
	 * @see org.quartz.TriggerListener#triggerComplete(org.quartz.Trigger, org.quartz.JobExecutionContext, int)
	 */
	@Override
	public void triggerComplete(Trigger trigger,
			JobExecutionContext ctx,
			int triggerInstructionCode)
	{
        try
        {
            // Quartz returns the trigger state as an int, so the log gets a bare number that the
            // key written by the constructor explains.
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", ctx.getScheduler().getTriggerState(trigger.getName(), trigger.getGroup()));
        }
        catch (SchedulerException e)
        {
            // The failure is logged at INFO and dropped, so the end-of-method log line still runs
            // and Quartz sees a normal return.
            LogHolder.LOGGER.log(Level.INFO, "IAM-1020027");
        }
        LogHolder.LOGGER.log(Level.FINEST, "IAM-1020007","QuartzTriggerListener.triggerComplete(Trigger trigger, JobExecutionContext ctx, int triggerInstructionCode)");		

	}


	/* (non-Javadoc)
	 * @see org.quartz.TriggerListener#triggerFired(org.quartz.Trigger, org.quartz.JobExecutionContext)
	 */
	@Override
	public void triggerFired(Trigger trigger,
			JobExecutionContext ctx)
	{
        try
        {
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", ctx.getScheduler().getTriggerState(trigger.getName(), trigger.getGroup()));
        }
        catch (SchedulerException e)
        {
            LogHolder.LOGGER.log(Level.INFO, "IAM-1020027");
        }
        LogHolder.LOGGER.log(Level.FINEST, "IAM-1020007","QuartzTriggerListener.triggerFired(Trigger trigger, JobExecutionContext ctx)");		

	}


	/* (non-Javadoc)
	 * @see org.quartz.TriggerListener#triggerMisfired(org.quartz.Trigger)
	 */
	@Override
	public void triggerMisfired(Trigger trigger)
	{
	    // Misfires are logged at SEVERE, unlike the FINEST tracing in the other callbacks, and
	    // nothing else is done about them.
	    LogHolder.LOGGER.log(Level.SEVERE, "IAM-1020007","QuartzTriggerListener.triggerMisfired(Trigger trigger)");		

	}


	/* (non-Javadoc)
	 * @see org.quartz.TriggerListener#vetoJobExecution(org.quartz.Trigger, org.quartz.JobExecutionContext)
	 */
	@Override
	public boolean vetoJobExecution(Trigger trigger,
			JobExecutionContext ctx)
	{
        try
        {
            LogHolder.LOGGER.log(Level.FINEST, "IAM-1020006", ctx.getScheduler().getTriggerState(trigger.getName(), trigger.getGroup()));
        }
        catch (SchedulerException e)
        {
            LogHolder.LOGGER.log(Level.INFO, "IAM-1020027");
        }
		LogHolder.LOGGER.log(Level.FINEST, "IAM-1020007","QuartzTriggerListener.vetoJobExecution(Trigger trigger, JobExecutionContext ctx)");
		// Returning false lets the job run every time; this listener only observes.
		return false;
	}

}

package oracle.iam.transUI.impl.handlers;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.transUI.impl.handlers.task.ASyncUserProcessTask;
import oracle.iam.transUI.impl.util.TriggerUserProcessesHelper;

/**
 * Post-process handler that runs user processes through TriggerUserProcessesHelper. A helper flag
 * chooses between submitting an ASyncUserProcessTask to AsyncService and running inline.
 */
public class TriggerUserProcesses implements PostProcessHandler
{
	public TriggerUserProcesses()
	{
	}

	/**
	 * Initializes the EventHandler with parameter values specified through the Event Handler Manager.
	 * @param parameters Name value pairs of event handler parameters
	 */
	public void initialize(HashMap<String, String> parameters)
	{
	}

	/**
	 * Handles cancellation of the event, if required.
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 * @return false - No cancellation action was performed.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
	{
		return false;
	}

	/**
	 * Handles compensation if any of the handlers fails and the user initiates a retry.
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
	{
	}

	/**
	 * Executes the post processing event handler.
	 * 
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 * @return EventResult
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration)
	{
		__.LOGGER.log(Level.WARNING, "Executing TriggerUserProcesses.execute()");
		if (TriggerUserProcessesHelper.isTriggerUserProcessesAsync())
		{
			__.LOGGER.log(Level.FINE, "TriggerUserProcesses/Execute :  Calling ASyncUserProcessTask");

			// In async mode the returned EventResult is empty, so failures inside the submitted
			// task cannot show up in it.
			ASyncUserProcessTask asyncProcesstask = new ASyncUserProcessTask(processId, eventId, orchestration);
			AsyncService asyncService = Platform.getService(AsyncService.class);
			asyncService.submit(asyncProcesstask);

			__.LOGGER.log(Level.FINE, "TriggerUserProcesses/Execute :  End calling ASyncUserProcessTask");

		} // AsyncService handling ends
		else
		{
			__.LOGGER.log(Level.FINE,
					"TriggerUserProcesses/Execute :  Calling TriggerUserProcessesHelper.runProcesses in sync mode");
			TriggerUserProcessesHelper.runProcesses(processId, eventId, orchestration);

			__.LOGGER.log(Level.FINE,
					"TriggerUserProcesses/Execute :  End calling TriggerUserProcessesHelper.runProcesses in sync mode");
		}

		return new EventResult();

	}

	/**
	 * Executes the post processing event handler for bulk operations.
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 * @return BulkEventResult
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
	{
		__.LOGGER.log(Level.FINE, "Executing TriggerUserProcesses.execute() in bulk ");
		BulkEventResult bulkEventResult = new BulkEventResult();
		if (TriggerUserProcessesHelper.isTriggerUserProcessesAsync())
		{
			__.LOGGER.log(Level.FINE, "TriggerUserProcesses/Execute :  Calling ASyncUserProcessTask for bulk");

			ASyncUserProcessTask asyncProcesstask = new ASyncUserProcessTask(processId, eventId, orchestration);
			AsyncService asyncService = Platform.getService(AsyncService.class);
			asyncService.submit(asyncProcesstask);

			__.LOGGER.log(Level.FINE, "TriggerUserProcesses/Execute :  Called ASyncUserProcessTask for bulk");

		} // AsyncService handling ends
		else
		{
			__.LOGGER.log(Level.FINE,
					"TriggerUserProcesses/Execute :  Calling TriggerUserProcessesHelper.runBulkProcesses");

			// The sync bulk path stores the helper's map of failed orchestrations to their
			// results. The async bulk path returns an empty BulkEventResult.
			HashMap<AbstractGenericOrchestration, EventResult> failedEntitiesInfo = TriggerUserProcessesHelper.runBulkProcesses(
					processId, eventId, orchestration);

			bulkEventResult.setResultMap(failedEntitiesInfo);

			__.LOGGER.log(Level.FINE,
					"TriggerUserProcesses/Execute :  Finished TriggerUserProcessesHelper.runBulkProcesses");
		}

		return bulkEventResult;

	}

}

package oracle.iam.transUI.impl.handlers.task;

import com.thortech.util.logging.Logger;

import java.io.Serializable;

import oracle.dms.instrument.Noun;
import oracle.dms.instrument.PhaseEvent;
import oracle.iam.platform.async.ManagedAsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.transUI.impl.util.TriggerUserProcessesHelper;

/**
 * Asynchronous task definition which will be inserted into Task Scheduler to
 * process User Upadte Events for TriggerUserProcesses
 */

public class ASyncUserProcessTask extends ManagedAsyncTask implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private static final String CATEGORY = "Change User Attribute"; 

	private long processId ; 
	
	private long eventId;
	
	private Orchestration orchestration;

	private BulkOrchestration bulkorchestration;
	
	private String userKey;
	
	private String operation;
	
	private boolean isBulk;


	/**
	 * Constructor to initialize ASyncUserProcessTask with necessary context
	 * data like Orchestration etc
	 * 
	 * @param processId
	 * @param eventId
	 * @param orch
	 */
	public ASyncUserProcessTask(long processId, long eventId, Orchestration orch) {
		// Only orchestration is set here; bulkorchestration stays null, and isBulk=false makes
		// execute read the single orchestration.
		this.orchestration = orch;
		this.processId = processId;
		this.eventId = eventId;
		this.isBulk=false;
	}
	
	/**
	 * Constructor to initialize ASyncUserProcessTask with necessary context
	 * data like Orchestration etc
	 * 
	 * @param processId
	 * @param eventId
	 * @param orch
	 */
	public ASyncUserProcessTask(long processId, long eventId, BulkOrchestration orch) {
		// Only bulkorchestration is set here; orchestration stays null, and isBulk=true makes
		// execute take the bulk path.
		this.bulkorchestration = orch;
		this.processId = processId;
		this.eventId = eventId;
		this.isBulk=true;
	}

	private static Logger logger = Logger.getLogger("Xellerate.JavaClient");


	/**
	 * @return Returns the category of the task - Attribute Change Event occurs
	 *         during the process
	 */
	public String getCategory() {
		return CATEGORY;
	}

	/**
	 * @return Returns the PROCESS ID as the Instance Identifier.
	 */
	public String getInstanceID() {
		// The process id doubles as the instance identifier, so tasks built with the same process
		// id report the same instance.
		return String.valueOf(processId);
	}

	/**
	 * <p>
	 * The User can get both local/target managed attributes changes, this task
	 * will call TriggerUserProcessHelper, which processes the generation of
	 * eligible tasks for User Create/Update/Modify/Delete operations.
	 * </p>
	 * <p>
	 * If any exception occurs during task invokation then TaskExecutionException
	 * will be thrown.
	 * </p>
	 */
	public void execute() throws TaskExecutionException {
		final String METHOD_NAME = "execute";

		// The flag is baked into the DMS noun path so bulk and single runs are measured under
		// separate metrics.
		String isBulkExecute = isBulk ? "BulkExecute" : "Execute";
		String operation = isBulk ? bulkorchestration.getOperation() : orchestration.getOperation();

		PhaseEvent phaseEvent = null;
		long token = 0;
		// Metric setup is best effort: any failure here is only logged, and the task still runs
		// without timing.
		try {
			Noun userProcessTaskNoun = Noun
					.create("/TriggerUserProcesses_" + isBulkExecute + "_USER_"+ operation, "OIM_ASYNC_HANDLERS");

			phaseEvent = PhaseEvent.create(userProcessTaskNoun, "processTime",
					"Time taken to process");
			phaseEvent.deriveMetric(511);

			token = phaseEvent.start();

		} catch (Exception e) {
			logger.info(""+"DMS Exception during ASyncUserProcessTask."+METHOD_NAME);
		}

		try {
			if (isBulk) {
				logger.info(
						"Invoking TriggerUserProcessesHelper.runBulkProcesses in Async mode");
				long startTime = System.currentTimeMillis();
				TriggerUserProcessesHelper.runBulkProcesses(processId, eventId, bulkorchestration);
				logger.info(
						"Completed  TriggerUserProcessesHelper.runBulkProcesses in Async mode. [Time taken(ms) = "
								+ (System.currentTimeMillis() - startTime)
								+ "]");
			} else {
				logger.info("Invoking TriggerUserPostProcess logic as Aync Task");
				long startTime = System.currentTimeMillis();
				TriggerUserProcessesHelper.runProcesses(processId, eventId, orchestration);
			logger.info("Completed  TriggerUserPostProcess logic as Aync Task. [Time taken(ms) = "
							+ (System.currentTimeMillis() - startTime) + "]");
			}
		} catch (Exception e) {
			// Every failure from the helper is wrapped so the scheduler sees a
			// TaskExecutionException; the original exception is kept as the cause.
			throw new TaskExecutionException(e);
		} finally {
			// phaseEvent stays null if the DMS setup failed, so stop is only called on an event
			// that was actually created and started.
			if (null != phaseEvent) {
				phaseEvent.stop(token);
			}
		}
	}
}

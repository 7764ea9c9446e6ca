/*
 * Runs self-service user notifications as a managed asynchronous platform task. One constructor
 * takes a single Orchestration and the other takes a BulkOrchestration, and each records which
 * kind it holds. execute reads the operation and wraps the work in a DMS phase event for timing.
 * For a single orchestration it passes processId, eventId and the orchestration to
 * SelfServiceNotificationHelper.runProcesses; for bulk input it only logs that bulk is
 * unsupported. A failure in the work is rethrown as TaskExecutionException, while a failure in the
 * instrumentation is only logged.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.task;

import com.thortech.util.logging.Logger;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.dms.instrument.Noun;
import oracle.dms.instrument.PhaseEvent;
import oracle.iam.platform.async.ManagedAsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.selfservice.uself.uselfmgmt.impl.util.SelfServiceNotificationHelper;

public class ASyncSelfServiceNotificationTask extends ManagedAsyncTask implements Serializable {

    private static final long     serialVersionUID = 1L;
    private static final String   CATEGORY         = "Change User Attribute";
    private long                  processId;
    private long                  eventId;
    /**
     * Only one of orchestration and bulkorchestration is set, depending on the constructor used.
     * isBulk records which one, and execute dereferences only the matching field.
     */
    private Orchestration         orchestration;
    private BulkOrchestration     bulkorchestration;
    private String                userKey;
    private String                operation;
    private boolean               isBulk;

    public ASyncSelfServiceNotificationTask(long taskId, long eventId, Orchestration inputData) {
        orchestration = inputData;
        processId = taskId;
        this.eventId = eventId;
        isBulk = false;
    }
    
    public ASyncSelfServiceNotificationTask(long taskId, long eventId, BulkOrchestration inputData) {
        this.bulkorchestration = inputData;
        this.processId = taskId;
        this.eventId = eventId;
        this.isBulk = true;
    }


    private static Logger logger     = Logger.getLogger("Xellerate.JavaClient");

    /**
     * Fixed category reported to the async framework for every instance of this task.
     */
    public String getCategory() {
        return CATEGORY;
    }

    /**
     * Instance id is the task id given to the constructor, as text; for example, taskId 42 gives
     * "42".
     */
    public String getInstanceID() {
        return String.valueOf(processId);
    }

    public void execute() throws TaskExecutionException {
        final String METHOD_NAME = "execute";
        String isBulkExecute = isBulk? "BulkExecute" : "Execute";
        //Fetch operation from the orchestration
		String operation = isBulk ? bulkorchestration.getOperation() : orchestration.getOperation();
		PhaseEvent phaseEvent = null;
		long token = 0L;
		try
		{	
			// The noun path combines mode and operation; for example, a single CREATE gives
			// /SelfServiceNotification_Execute_USER_CREATE.
			Noun noun =  Noun.create("/SelfServiceNotification_"+ isBulkExecute +"_USER_"+operation, "OIM_ASYNC_HANDLERS");
	        phaseEvent = PhaseEvent.create(noun, "processTime", "Time taken to process");
	        phaseEvent.deriveMetric(511);
	        token = phaseEvent.start();
		}
		catch(Exception e)
		{
			// An instrumentation failure is logged and ignored so the notification work still
			// runs; phaseEvent may then be null.
			logger.info("DMS Exception during ASyncUserProcessTask.execute");
		}
        try {
            if(isBulk)
                LoggerHolder.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "Bulk Processing is not supported by this task");
            else
            {
            	LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Invoking SelfServiceNotificationHelper logic as Aync Task");
            	long start = System.currentTimeMillis();
            	SelfServiceNotificationHelper.runProcesses(processId, eventId, orchestration);
            	LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Completed  SelfServiceNotificationHelper logic as Aync Task. [Time taken(ms) = "+(System.currentTimeMillis()-start)+"]");
            }
        } catch (Exception ex) {
            // Every failure in the work, including runtime exceptions from the helper, reaches the
            // framework as TaskExecutionException.
            throw new TaskExecutionException(ex);
        }
        finally
        {
			// Stops timing whether the work succeeded or threw. The null check covers the case
			// where creating the phase event failed.
			if(null != phaseEvent) phaseEvent.stop(token);
		}

    }
}

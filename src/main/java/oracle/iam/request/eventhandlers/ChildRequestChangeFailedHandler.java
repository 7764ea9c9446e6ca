package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;

/**
 * This class is an implementation of the FailedHandler for the Change event relating to Child Request
 * <br>It is used to update the request and process details of the child request upon failure.
 */
public class ChildRequestChangeFailedHandler extends RequestEventHandler implements FailedHandler
{
    /**
     * Not implemented. Cancellation of the child is not handled
     * @param processid
     * @param eventid
     * @return never returns, always throws RuntimeException
     */
    public boolean cancel(long processid, long eventid)
    {   
        // Any cancel routed here fails with an unchecked exception.
        throw new RuntimeException("method not implemented");
    }

    /**
     * Gets request key from context and marks the child request as failed (invalid if validation failed),
     * then updates the process id and end date of the child request
     * @param  processid, eventid, orchestration
     * @return FailedEventResult.Response.CANCEL always
    */
     public FailedEventResult execute(long processid, long eventid, Orchestration orchestration)
     {
         RequestRepository reqRepository = RequestRepository.getInstance();
         // The request key comes from the current context, not from the orchestration passed in.
         long reqKey=getRequestKeyFromContext();
         try 
         {
             // Failure during validation marks the request as invalid; any later stage gets the
             // plain failed status.
             if(hasValidationFailed(processid))
             {
                 RequestEngine.updateRequestStageAndStatus(reqKey,"Request Failed","Request Invalid");   
             }
             else
             {
                 RequestEngine.updateRequestStageAndStatus(reqKey,"Request Failed");
             }
             // The orchestration id and end date are written only after the stage and status
             // update; a repository error stops the remaining writes.
             reqRepository.updateRequestOrchID(reqKey,processid);
             reqRepository.updateRequestEndDate(reqKey, new Date(System.currentTimeMillis()));
         } 
         catch (RequestServiceException rse) 
         {
             String errorMessage =LRB.DEFAULT.getString("IAM-2050050",new Serializable[]{ rse.getMessage()});
             RequestLogger.LOGGER.log(Level.SEVERE,errorMessage,rse);
             // Repository errors are logged and turned into EventFailedException tied to this
             // process id.
             throw new EventFailedException(processid, "Failed in ChildRequestChangeFailed Handler", rse);
         }
         // Always asks the kernel to cancel the failed event; no retry is requested.
         return new FailedEventResult(FailedEventResult.Response.CANCEL);
     }

    /**
     * Not implemented; always throws RuntimeException
     * @param processid
     * @param eventid
     * @param orchestration
     */
    public FailedEventResult execute(long processid, long eventid, BulkOrchestration orchestration)
    {
        throw new RuntimeException("method not implemented");
    }
    
    /**
     * Does nothing
     * @param  hashMap
     */
    public void initialize(HashMap<String, String> hashMap)
    {
    }

    private boolean hasValidationFailed(long processId)
    {
        boolean retValue = false;
        //Check the stage of the current orchestration.
        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
        Stage processStage = orchEngine.getProcessState(processId).getStage();
        // Both VALIDATE and VALIDATIONFAILED count as validation failure, so a failure raised
        // while validation is still running is treated the same way.
        if((processStage == Stage.VALIDATE) || (processStage == Stage.VALIDATIONFAILED))
        {
            retValue = true;
        }
        return retValue;
    }
}

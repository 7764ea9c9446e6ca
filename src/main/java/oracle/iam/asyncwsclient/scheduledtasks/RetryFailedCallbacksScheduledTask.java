/*
 * Scheduled job that replays failed callbacks, up to 1000 per run, but only when system property
 * OIM.RetryFailedCallbacks is true. For each stored destination it fetches failed callbacks up to
 * the remaining budget and invokes each payload. After each successful invoke it marks the record
 * done and deletes the callback and payload rows. A destination is deleted once its queue is
 * drained. The enable flag is read once and kept in static state that every instance shares.
 */
package oracle.iam.asyncwsclient.scheduledtasks;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.asyncwsclient.eventhandlers.AsyncHandler;
import oracle.iam.asyncwsclient.utils.DBHelper;
import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.common.CallbackLogger;
import oracle.iam.callbacks.dao.CallbacksDAO;
import oracle.iam.callbacks.vo.CallbackDestinations;
import oracle.iam.callbacks.vo.CallbackPayload;
import oracle.iam.callbacks.vo.FailedCallbacks;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.vo.TaskSupport;

public class RetryFailedCallbacksScheduledTask extends TaskSupport
{
  private static int MAX_SIZE = 1000;
  private static boolean retryEnabled = false;
  private static boolean initializaed = false;

  private static boolean isRetryEnabled() {
    if (!initializaed) {
      // The flag is set before the lookup, so a failed lookup is never retried and later calls
      // return the stored false.
      initializaed = true;
      SystemConfigurationService scs;
      try { scs = Platform.getService(SystemConfigurationService.class);
        SystemProperty prop = scs.getSystemProperty("OIM.RetryFailedCallbacks");
        String rEnabled = prop.getPtyValue();
        Object[] params = { retryEnabled };
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030178", params);

        retryEnabled = false;
        // Boolean.valueOf accepts only "true", in any letter case; any other value leaves retry
        // off.
        if ((rEnabled != null) && (Boolean.valueOf(rEnabled).booleanValue()))
          retryEnabled = true; 
      }
      catch (SystemConfigurationServiceException e)
      {
        Object[] params = { e.getMessage() };
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030177", params);

        return false;
      }
    }
    return retryEnabled;
  }

  public void execute(HashMap attributes)
  {
    int tryCount = 0;

    if (!isRetryEnabled()) {
      return;
    }
    CallbacksDAO dao = CallbackHelper.getCallbacksDAO();
    List<CallbackDestinations> allDests = dao.getCallbackDestinations();

    DBHelper dbHelper = new DBHelper();

    for (CallbackDestinations dest : allDests)
    {
      // Once the budget is spent, later destinations are skipped and kept.
      if (MAX_SIZE - tryCount > 0) {
        long readSize = 0L;
        long requiredSize = 0L;

        requiredSize = MAX_SIZE - tryCount;

        List<FailedCallbacks> callbacks = dao.getFailedCallbacks(dest.getCallbackDestinationId(), MAX_SIZE - tryCount);
        try
        {
          if (callbacks != null)
          {
            for (FailedCallbacks callback : callbacks) {
              CallbackPayload payload = dao.getCallbackPayload(callback.getCallbackPayloadId());
              // Counted before the invoke, so a callback whose invoke throws still uses up budget.
              tryCount++;
              AsyncHandler.invokeCallbacks(payload);

              // Cleanup runs only after invokeCallbacks returns; if it throws, the rows stay for
              // the next run.
              dbHelper.updateRecordWithSuccess(callback.getCorrelationId());
              dao.deleteFailedCallbacks(callback.getCorrelationId());
              dao.deleteCallbackPayload(callback.getCallbackPayloadId());
            }

            readSize = callbacks.size();

            // This reduces to readSize < requiredSize, since requiredSize is at least 1 here.
            // Example: with 700 left, reading 300 means the queue is empty and the destination is
            // deleted. Reading all 700 means more may remain, so the else branch probes.
            if ((readSize < requiredSize) && (readSize != 0L) || (readSize == 0L))
            {
              dao.deleteCallbackDestination(dest.getCallbackDestinationId());
            } else {
              // the destination is dropped only when no failed callbacks remain
              callbacks = dao.getFailedCallbacks(dest.getCallbackDestinationId(), 1);
              if ((callbacks == null) || (callbacks.size() == 0)) {
                dao.deleteCallbackDestination(dest.getCallbackDestinationId());
              }
            }
          }
          else {
            dao.deleteCallbackDestination(dest.getCallbackDestinationId());
          }
        }
        catch (Exception ex) {
          // A failure ends this destination's loop and keeps the destination, so its leftover
          // callbacks are retried on the next run.
          Serializable[] params = { dest.getCallbackDestinationUrl() };
          CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030405", params);
        }
      }

      // Logged for the destination that hit the budget and again for each later one, because
      // tryCount stays at MAX_SIZE.
      if (tryCount != MAX_SIZE)
        continue;
      Serializable[] params = new Serializable[0];
      CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030406", params);
    }
  }

  public HashMap getAttributes()
  {
    return null;
  }

  public void setAttributes() {
  }
}

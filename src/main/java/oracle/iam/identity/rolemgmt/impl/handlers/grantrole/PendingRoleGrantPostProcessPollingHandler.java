/*
 * Decides whether a pending role grant event raised from a request needs post-processing and, when
 * a flag asks for it, marks the request and its parent as "Request Approved Fulfillment Pending".
 * isApplicable enables the handler only in a REQUEST context, for requests whose model isn't
 * "Modify Role Grant". Even then, it excludes PendingRoleUser entity events whose start date is
 * absent or already reached. The execute methods check for "UpdateRequestToPending" in the
 * orchestration parameters or the context and then call
 * RoleManagerUtils.updateRequestForPendingGrant. Failures are logged as warnings, not thrown.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;

public class PendingRoleGrantPostProcessPollingHandler
  implements PostProcessHandler, ConditionalEventHandler {

  /**
   * Returns false outside a REQUEST context and for "Modify Role Grant" requests.
   */
  public boolean isApplicable(AbstractGenericOrchestration orchestration) {
    
    boolean isApplicable = false;
    
    ContextManager.ContextTypes context = ContextManager.getContextType();

    if (ContextManager.ContextTypes.REQUEST == context) {
      String requestId = RoleManagerUtils.fetchRequestIdFromContext();
      
      try {
        RequestService reqService = Platform.getService(RequestService.class);
        Request request = reqService.getBasicRequestData(requestId);
        // Example: on a PendingRoleUser target, a start date one day ahead keeps the result true,
        // while a null start date or one equal to now sets it back to false. On any other target
        // the result stays true whatever the start date.
        if (!request.getRequestModelName().equals("Modify Role Grant")) {
          isApplicable = true;
          Date startDate = (Date)orchestration.getParameters().get("startDate");
          Calendar cal = Calendar.getInstance();
          Date currentDate = cal.getTime();
          if ((startDate == null || startDate.compareTo(currentDate)  <= 0)
              && orchestration.getTarget() instanceof EntityOrchestration
              && "PendingRoleUser".equals(((EntityOrchestration)orchestration.getTarget()).getEntityType())) {
            isApplicable = false;
          }
        }
      } catch (RequestServiceException e) {
        // If getBasicRequestData throws, isApplicable is still false, so the handler is skipped
        // and the event goes on.
        RoleManagerUtils.logger(Level.WARNING, this.getClass().toString(), "execute",
                                "IAM-3056190",
                                new Object[] { "Request Approved Fulfillment Pending", requestId, e });

      } catch (NoRequestPermissionException e) {
        RoleManagerUtils.logger(Level.WARNING, this.getClass().toString(), "execute",
                                "IAM-3056190",
                                new Object[] { "Request Approved Fulfillment Pending", requestId, e });
      }
    }

    return isApplicable;
  }

  public void initialize(HashMap<String, String> params) {
  }

  public boolean cancel(long processId, long eventId,
                        AbstractGenericOrchestration orchestration) {
    return false;
  }

  public void compensate(long processId, long eventId,
                         AbstractGenericOrchestration orchestration) {
  }

  public EventResult execute(long processId, long eventId,
                             Orchestration orchestration) {
    String METHOD_NAME = "execute";
    EventResult result = execute(METHOD_NAME, processId, eventId, orchestration);

    return result;
  }

  /**
   * Returns a fresh BulkEventResult; the EventResult built by the private execute is not carried
   * over.
   */
  public BulkEventResult execute(long processId, long eventId,
                                 BulkOrchestration orchestration) {

    String METHOD_NAME = "execute (bulk)";
    BulkEventResult result = new BulkEventResult();
    execute(METHOD_NAME, processId, eventId, orchestration);
    return result;
  }

  private EventResult execute(String METHOD_NAME, long processId, long eventId,
                              AbstractGenericOrchestration orchestration) {
    RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });
    EventResult result = new EventResult();
    ContextManager.ContextTypes context = ContextManager.getContextType();
    String requestId = null;

    // Outside a REQUEST context requestId stays null, and no request is updated even when the flag
    // is present.
    if (ContextManager.ContextTypes.REQUEST == context) {
      requestId = RoleManagerUtils.fetchRequestIdFromContext();
    }

    boolean contextFlag = false;

    // The parameter counts by key presence alone, whatever its value. The context value counts
    // when it is non-null.
    if (orchestration.getParameters().containsKey("UpdateRequestToPending")) {
     contextFlag = true;
    } else {
      Object o = ContextManager.getValue("UpdateRequestToPending");
      if (o != null) {
        contextFlag = true;
      }
    }

    // Without the flag, processing wait is set to false explicitly. With the flag, the EventResult
    // keeps its defaults.
    if (!contextFlag) {
      result.setProcessingWait(false);
    } else {
      if (requestId != null) {
        try {
          // Both updates share one try block: if the first throws, the parent request is not
          // updated, and the exception is only logged with the child request id.
          RoleManagerUtils.updateRequestForPendingGrant(requestId, "Request Approved Fulfillment Pending");
          // Mark the parent request as pending too
          RoleManagerUtils.updateRequestForPendingGrant(RoleManagerUtils.getParentRequestId(requestId), "Request Approved Fulfillment Pending");

        } catch (Exception e) {
          RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), "execute",
                                  "IAM-3056190",
                                  new Object[] { "Request Approved Fulfillment Pending", requestId, e });
        }
      }

    }

    return result;
  }

}

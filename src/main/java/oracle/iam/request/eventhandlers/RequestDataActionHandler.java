/*
 * Pre-process handler that links a submitted request to the orchestration process running it, then
 * passes the request to the post-submission handlers. The inherited isApplicable runs it only when
 * the "requestData" context holds a non-empty request key. The request is loaded from the
 * repository by that key, and the process ID is stored as its orchestration ID. A repository
 * failure becomes an EventFailedException. Bulk orchestration is not supported.
 */
package oracle.iam.request.eventhandlers;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;

public class RequestDataActionHandler extends RequestEventHandler implements PreProcessHandler {
  public RequestDataActionHandler() {
    super();
  }

  @Override
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration abstractGenericOrchestration) {
    // Always declines cancellation, so the framework cannot cancel this event through this
    // handler.
    return false;
  }

  @Override
  public void compensate(long processId, long eventId, AbstractGenericOrchestration abstractGenericOrchestration) {
  }

  /*updates the request orchestration ID and executes the post submission handlers */
  @Override
  public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    RequestLogger.LOGGER.logp(Level.FINEST, "RequestDataActionHandler", "execute",
      "Starting RequestDataActionHandler/execute");
    // The inherited helper parses the context's "requestKey" string and yields 0 when the context
    // or the key is missing or empty.
    long reqKey = this.getRequestKeyFromContext();
    RequestLogger.LOGGER.logp(Level.FINEST, "RequestDataActionHandler", "execute", "Request Key : " + reqKey);
    RequestRepository requestRepository = RequestRepository.getInstance();
    try {
      Request request = requestRepository.getRequest(reqKey);
      // The orchestration ID is persisted first and then set on the loaded object, so the handlers
      // called below see the same process ID that was stored.
      requestRepository.updateRequestOrchID(request.getRequestKey(), processId);
      request.setOrchID(processId);
      RequestLogger.LOGGER.logp(Level.FINEST, "RequestDataActionHandler", "execute", "Process ID : " + processId +
        ", orch ID : " + request.getOrchID());
      RequestEngine engine = RequestEngine.getfeatureEngine();
      engine.processPostSubmissionHandlerEvent(request, orchestration);

    } catch (RequestServiceException e) {
      RequestLogger.LOGGER.logp(Level.SEVERE, "RequestDataActionHandler", "execute", e.getMessage(), e);
      // The original error code and error data are carried over, so the framework's failure keeps
      // the repository's diagnosis.
      throw new EventFailedException(e.getErrorCode(), e.getErrorData(), e);
    }


    return new EventResult();
  }

  @Override
  public void initialize(HashMap<String, String> parameters) {

  }

  @Override
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration bulkOrchestration) {
    // Any bulk orchestration routed here fails immediately with a RuntimeException.
    throw new RuntimeException("method not implemented");
  }
}

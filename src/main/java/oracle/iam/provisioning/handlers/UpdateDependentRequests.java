/*
 * Runs after a request event to update the requests that depend on the current request with the
 * account key of the orchestration's target. It finds the current request id through
 * ProvisioningUtil and fetches dependent requests from the request service. Only when some exist
 * does it read the account key and hand both to ProvisioningUtil.updateDependentRequests. The
 * encrypted user key is set in the thread context for the work and cleared in a finally block.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.eventhandlers.RequestEventHandler;
import oracle.iam.request.vo.Request;

public class UpdateDependentRequests extends RequestEventHandler implements PostProcessHandler {

  public UpdateDependentRequests() {
    super();
  }

  /**
   * Cancellation is never supported by this handler.
   */
  @Override
  public boolean cancel(long processId, long eventId,
                        AbstractGenericOrchestration orchestration) {
    return false;
  }

  /**
   * There is no compensation; work already done on dependent requests is not undone.
   */
  @Override
  public void compensate(long processId, long eventId,
                         AbstractGenericOrchestration orchestration) {
  }

  @Override
  public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    final String METHOD_NAME = "execute";
    __.LOGGER.entering(this.getClass().getName(), "execute",
                       new Object[]{processId, eventId, orchestration});
    Serializable[] params = null;
    String requestId = null;
    try {

      APIUtils.setEncryptedUserKeyInContext();
      RequestService requestService =
        Platform.getService(RequestService.class);
      requestId = ProvisioningUtil.getRequestId();
      // A missing or empty request id raises a plain exception with message IAM-4060042. The
      // generic catch below turns that into an event failure coded IAM-4060034.
      if (requestId == null || requestId.equals("")) {
        String errorCode = "IAM-4060042";
        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode);
        throw new Exception(errorCode);
      }
      List<Request> depRequestList = requestService.getDependentRequests(requestId);
      // Having no dependent requests is a normal outcome: an empty result is returned and the
      // account key is never read.
      if (depRequestList == null || depRequestList.size() == 0) {
        __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
        return new EventResult();
      }
      String accountKey = getAccountKey(orchestration);
      ProvisioningUtil.updateDependentRequests(depRequestList, accountKey);
      __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
      return new EventResult();

    } catch (EventFailedException efe) {
      // An EventFailedException is rethrown unchanged, so its original code is kept instead of
      // being replaced by IAM-4060034.
      throw efe;
    } catch (Exception e) {
      String errorCode = "IAM-4060034";
      params = new Serializable[]{this.getClass().getName(), requestId, e.getMessage()};
      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
      throw ProvisioningUtil.createEventFailedException(errorCode, null,
                                                        this.getClass().getName(), e, params);
    } finally {
      APIUtils.clearEncryptedUserKeyFromContext();
    }
  }

  /**
   * Bulk orchestrations are not handled and yield a null result.
   */
  @Override
  public BulkEventResult execute(long processId, long eventId,
                                 BulkOrchestration bulkOrchestration) {
    return null;
  }

  @Override
  public void initialize(HashMap<String, String> parameters) {
  }

  /**
   * Reads the account key from the orchestration target's entity id. A null or empty value becomes
   * an event failure coded IAM-4060035.
   */
  private String getAccountKey(Orchestration orchestration) {
    final String METHOD_NAME = "getAccountKey";
    __.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
    String accountKey = null;
    Serializable[] params = null;
    try {

      accountKey = orchestration.getTarget().getEntityId();
      __.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
                     "Account Key: " + accountKey);
      if (accountKey == null || accountKey.equals("")) {
        throw new Exception("Account key is null or empty");
      }
    } catch (Exception e) {
      String errorCode = "IAM-4060035";
      params = new Serializable[]{this.getClass().getName(), e.getMessage()};
      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
      throw ProvisioningUtil.createEventFailedException(errorCode, null,
                                                        this.getClass().getName(), e, params);
    }
    __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
    return accountKey;
  }
}

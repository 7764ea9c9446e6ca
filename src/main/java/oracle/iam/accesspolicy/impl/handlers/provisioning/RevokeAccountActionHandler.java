/*
 * Revokes one provisioned account as an orchestration action. It takes the account key from the
 * OIU_KEY parameter or, when that is absent, from the orchestration target, and asks the
 * provisioning service to revoke it. Access-denied, account-not-found and generic provisioning
 * failures from the revoke call become IAM-4030310 events. Any other exception inside the outer
 * try becomes an IAM-4030401 event, and both are thrown as EventFailedException. The encrypted
 * user key is placed in the context before the work and cleared in a finally block. Bulk
 * execution, cancel and compensation do nothing.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.DMSUtil;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.GenericProvisioningException;

public class RevokeAccountActionHandler implements ActionHandler {
  private static final String EVENT_NAME = "RevokeAccountActionHandler";

  /**
   * Always reports that the event was not cancelled.
   */
  public boolean cancel(long processId, long eventId,
                        AbstractGenericOrchestration orchestration) {
    return false;
  }

  /**
   * A revoke that has completed is not undone here; the method has no body.
   */
  public void compensate(long processId, long eventId,
                         AbstractGenericOrchestration orchestration) {
  }

  @Override
  public ContextAware execute(long processId, long eventId,
                              Orchestration orchestration) {
    String METHOD_NAME = "execute";
    LoggerHolder.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
                                 " processId: " + processId + " eventId: " +
                                 eventId);
    // Declared outside the try so the error handlers and the exit log can report it; it stays null
    // if a failure happens before the parameter is read.
    String userAccountKey = null;
    String operation = orchestration.getOperation();
    ProvisioningService provisioningService =
      Platform.getService(ProvisioningService.class);
    HashMap<String, Serializable> orchestrationParams =
      orchestration.getParameters();


    // Message arguments shared by the three revoke-failure handlers: class name, account key, then
    // the caught exception's message.
    Object[] params = null;
    AccountChange accountChange = null;
    try {
      // Every step from here on runs with the encrypted user key in the context, and the finally
      // block clears it on both success and failure paths.
      APIUtils.setEncryptedUserKeyInContext();
      // OIU_KEY (else the target's key) must be a numeric string. A non-numeric value makes Long.valueOf throw
      // NumberFormatException, which the outer catch turns into IAM-4030401.
      userAccountKey = (String)orchestrationParams.get("OIU_KEY");
      if (userAccountKey == null) {
        // a request's revoke (Revoke Account) names the account as its target
        userAccountKey = orchestration.getTarget().getEntityId();
      }
      // Only the revoke call sits in this inner try, so just its three provisioning exceptions get
      // the IAM-4030310 code. A parse failure of the key is thrown from the same line but falls
      // through to the outer handler instead.
      try {
        provisioningService.revoke(Long.valueOf(userAccountKey));

      } catch (AccessDeniedException e) {
        // log error message and throw eventFailedException
        params =
            new Object[] { this.getClass().getName(), userAccountKey, e.getMessage() };
        LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                 " processId: " + processId + " eventId: " +
                                 eventId +
                                 " operation: " + operation + " entityType: " +
                                 orchestration.getTarget().getType() +
                                 " userAccountKey:" + userAccountKey +
                                 " " + "*** FAILED TO REVOKE *** ");
        EventFailedException eventFailedException;
        eventFailedException =
            AccessPolicyUtil.createEventFailedException("IAM-4030310", null,
                                                        this.getClass().getName(),
                                                        null, params);
        // This exception leaves the inner try and reaches the outer EventFailedException catch,
        // which rethrows it unchanged, so the IAM-4030310 code is not replaced by the generic
        // IAM-4030401 wrapping.
        throw eventFailedException;
      } catch (AccountNotFoundException e) {
        // log error message and throw eventFailedException
        params =
            new Object[] { this.getClass().getName(), userAccountKey, e.getMessage() };
        LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                 " processId: " + processId + " eventId: " +
                                 eventId +
                                 " operation: " + operation + " entityType: " +
                                 orchestration.getTarget().getType() +
                                 " userAccountKey:" +
                                 userAccountKey + " " +
                                 "*** FAILED TO REVOKE *** ");
        EventFailedException eventFailedException;
        // As in the access-denied case, no cause is passed, so only the message text in params
        // records what went wrong.
        eventFailedException =
            AccessPolicyUtil.createEventFailedException("IAM-4030310", null,
                                                        this.getClass().getName(),
                                                        null, params);
        throw eventFailedException;
      } catch (GenericProvisioningException e) {
        // log error message and throw eventFailedException
        params =
            new Object[] { this.getClass().getName(), userAccountKey, e.getMessage() };
        LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                 " processId: " + processId + " eventId: " +
                                 eventId +
                                 " operation: " + operation + " entityType: " +
                                 orchestration.getTarget().getType() +
                                 " userAccountKey:" +
                                 userAccountKey + " " +
                                 "*** FAILED TO REVOKE *** ");
        EventFailedException eventFailedException;
        // Unlike the two handlers above, this one passes the caught exception as the cause of the
        // event failure.
        eventFailedException =
            AccessPolicyUtil.createEventFailedException("IAM-4030310", null,
                                                        this.getClass().getName(),
                                                        e, params);
        throw eventFailedException;

      }
      // The counter is incremented only after revoke has returned without throwing.
      DMSUtil.eventOccured("No. of account revoke calls from access policy ",
                           "OIM_AccessPolicy");
      // This line logs the target's entity id, which can differ from the revoked key when the
      // OIU_KEY parameter was supplied.
      LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                               " processId: " + processId + " eventId: " +
                               eventId +
                               " operation: " + operation + " entityType: " +
                               orchestration.getTarget().getType() +
                               " entityId-OIU_KEY: " +
                               orchestration.getTarget().getEntityId() +
                               " " + "Successfully completed! ");
    } catch (EventFailedException e) {
      // just throw the exception.
      throw e;
    } catch (Exception e) {
      // all other exceptions. log error message and throw eventFailedException
      LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-4030401",
                              new Object[] { userAccountKey });
      // The key in the message is whatever was read before the failure. For example, an OIU_KEY of
      // "abc" makes Long.valueOf throw NumberFormatException, and the message is built with "abc".
      // A failure before the key was read gives null.
      String errMessage =
        LRB.DEFAULT.getString("IAM-4030401", new Object[] { userAccountKey });
      LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                               " processId: " + processId + " eventId: " +
                               eventId +
                               " operation: " + operation + " entityType: " +
                               orchestration.getTarget().getType() +
                               " entityId-OIU_KEY: " +
                               orchestration.getTarget().getEntityId() +
                               " " + "Got Error: " + errMessage);
      // The original exception is kept as the cause so its stack trace survives the wrapping.
      throw new EventFailedException(processId, "IAM-4030401", errMessage, "",
                                     "RevokeAccountActionHandler", e);

    } finally {
      // Runs on every exit, including the rethrown EventFailedException, so the context never
      // keeps the encrypted key after this handler.
      APIUtils.clearEncryptedUserKeyFromContext();
    }
    // Reached only on success, because both catch blocks end by throwing.
    LoggerHolder.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
                                " processId: " + processId + " eventId: " +
                                eventId +
                                " userAccountKey: " + userAccountKey);
    // No context object is handed back to the orchestration.
    return null;

  }


  /**
   * Bulk orchestrations are not processed; the method returns null without revoking anything.
   */
  public BulkResult execute(long processId, long eventId,
                            BulkOrchestration orchestration) {
    return null;
  }

  public void initialize(HashMap<String, String> parameters) {
  }
}

/*
 * Applies an AccountChange to an existing provisioned account as an orchestration action. It reads
 * the change from the ACCOUNT_CHANGE parameter and loads the current Account through the
 * provisioning service. For each part of the change that is present, it passes the account through
 * AccountUpdateUtil, then saves the result with modify. The encrypted user key is set in the
 * context before this work and cleared in a finally block. Any exception inside that block is
 * logged and rethrown as an EventFailedException with code IAM-4030401. Bulk execution, cancel and
 * compensation do nothing.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.handlers.provisioning.util.AccountUpdateUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.DMSUtil;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;

public class ModifyAccountActionHandler implements ActionHandler {
  private static final String EVENT_NAME = "ModifyAccountActionHandler";

  /**
   * Always reports that the event was not cancelled.
   */
  public boolean cancel(long processId, long eventId,
                        AbstractGenericOrchestration orchestration) {
    return false;
  }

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
    ContextAware result = null;

    String operation = orchestration.getOperation();
    HashMap<String, Serializable> orchestrationParams =
      orchestration.getParameters();
    // This cast runs before the try, so a value of another type under ACCOUNT_CHANGE throws
    // ClassCastException straight to the caller, without the IAM-4030401 wrapping and before the
    // context key is set.
    AccountChange accountChange =
      (AccountChange)orchestrationParams.get("ACCOUNT_CHANGE");


    // obtain a reference to the Provisioning service
    ProvisioningService provisioningService =
      Platform.getService(ProvisioningService.class);
    try {
      // Every step from here on runs with the encrypted user key in the context, and the finally
      // block clears it whether the modify succeeds or fails.
      APIUtils.setEncryptedUserKeyInContext();
      AccountUpdateUtil accountUpdateUtil = new AccountUpdateUtil();
      Long accountKey = Long.valueOf(accountChange.getUserAccountKey());
      // The freshly loaded account is the starting state that each update below builds on.
      Account existingAccount =
        provisioningService.getAccountDetails(accountKey.longValue());

      if (accountChange != null) {
        LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(),
                                 METHOD_NAME,
                                 " processId: " + processId + " eventId: " +
                                 eventId +
                                 " operation: " + operation + " entityType: " +
                                 orchestration.getTarget().getType() +
                                 " entityID-OIU_KEY:" +
                                 orchestration.getTarget().getEntityId() +
                                 " " + "accountChange: " +
                                 accountChange.toString());

        // Each present part is applied in a fixed order: user account, then parent data, then
        // child data. Each step receives the Account returned by the previous one, so child data
        // changes are applied on top of the earlier edits.
        if (accountChange.hasUserAccount()) {
          existingAccount =
              accountUpdateUtil.updateUserAccount(accountChange, existingAccount);
        }

        if (accountChange.hasParentData()) {
          existingAccount =
              accountUpdateUtil.updateParentDataChange(accountChange, existingAccount);
        }
        if (accountChange.hasChildDataChanges()) {
          existingAccount =
              accountUpdateUtil.updateChildDataChanges(accountChange, existingAccount);
        }

      }
      // The whole account as last updated is saved; if the change carried none of the three parts,
      // the account is saved exactly as loaded.
      provisioningService.modify(existingAccount);
      // The counter is incremented only after modify has returned without throwing.
      DMSUtil.eventOccured("No. of account modification calls from access policy ",
                           "OIM_AccessPolicy");
      LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                               " processId: " + processId + " eventId: " +
                               eventId +
                               " operation: " + operation + " entityType: " +
                               orchestration.getTarget().getType() +
                               " entityId-OIU_KEY: " +
                               orchestration.getTarget().getEntityId() +
                               " " + "Successfully completed! ");
    } catch (Exception e) {
      LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-4030401",
                              new Object[] { accountChange.getUserAccountKey() });
      // The same message code is resolved to text, with the account key as its argument, so the
      // thrown exception carries a readable message and the original exception as its cause.
      String errMessage =
        LRB.DEFAULT.getString("IAM-4030401", new Object[] { accountChange.getUserAccountKey() });
      LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                               " processId: " + processId + " eventId: " +
                               eventId +
                               " operation: " + operation + " entityType: " +
                               orchestration.getTarget().getType() +
                               " entityId-OIU_KEY: " +
                               orchestration.getTarget().getEntityId() +
                               " " + "Got Error: " + errMessage);

      throw new EventFailedException(processId, "IAM-4030401", errMessage, "",
                                     "ModifyAccountActionHandler", e);

    } finally {
      APIUtils.clearEncryptedUserKeyFromContext();
    }

    LoggerHolder.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
                                " processId: " + processId + " and eventId: " +
                                eventId);
    // Nothing ever assigns result, so a successful run returns null.
    return result;

  }


  /**
   * Bulk orchestrations are not processed; the method returns null without doing any work.
   */
  public BulkResult execute(long processId, long eventId,
                            BulkOrchestration orchestration) {
    return null;
  }

  public void initialize(HashMap<String, String> parameters) {
  }
}

/*
 * Disables one provisioned account as an orchestration action step, after first saving any account
 * changes that arrived with the event. The single-entity execute takes the account key from the
 * OIU_KEY parameter or the event target, loads the account, applies an optional AccountChange
 * through AccountUpdateUtil and saves it with modify, then calls disable and counts the call as a
 * DMS event. A failure of the disable call becomes IAM-4030309, and any other exception becomes
 * IAM-4030401. An encrypted user key is placed in the context at the start and cleared in a
 * finally block on every path.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.handlers.provisioning.util.AccountUpdateUtil;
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
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.vo.Account;

public class DisableAccountActionHandler implements ActionHandler {
    /**
     * Event name passed to the EventFailedException built in the generic IAM-4030401 case.
     */
    private static final String EVENT_NAME = "DisableAccountActionHandler";
    
    /**
     * Returns false on every call, so this handler never agrees to cancel a running disable.
     */
    public boolean cancel(long processId,long eventId,
              AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Performs no rollback, so an account modified or disabled by execute is not restored by this
     * handler.
     */
    public void compensate(long processId,long eventId,
                           AbstractGenericOrchestration orchestration) {
    }

    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        LoggerHolder.LOGGER.entering(this.getClass().getName(), METHOD_NAME , " processId: " + processId + " eventId: " + eventId);
        String userAccountKey = null;
        String operation = orchestration.getOperation();
        HashMap<String, Serializable> orchestrationParams = orchestration.getParameters();
        // One service reference serves the account read, the optional modify and the disable call.
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
        AccountChange accountChange = null;
        Object[] params = null;
        boolean successfullyAudited = false;

        try {
            // Set inside the try so that the finally block clears it on every exit, including
            // failures that happen before any service call.
            APIUtils.setEncryptedUserKeyInContext();
            // A missing OIU_KEY (and target) gives null, and Long.valueOf then throws NumberFormatException,
            // which the generic catch reports as IAM-4030401.
            userAccountKey = (String)orchestrationParams.get("OIU_KEY");
            if (userAccountKey == null) {
                // a request's disable (Disable Account) names the account as its target
                userAccountKey = orchestration.getTarget().getEntityId();
            }
            // This lookup sits outside the inner try, so an AccountNotFoundException here reaches
            // the generic catch and is reported as IAM-4030401, not IAM-4030309. For example, an
            // OIU_KEY of "42" is parsed to 42 here and parsed again for the disable call.
            Account existingAccount = provisioningService.getAccountDetails(Long.valueOf(userAccountKey));
            // Without an ACCOUNT_CHANGE entry, accountChange stays null and the account is
            // disabled with no changes written.
            if (orchestrationParams.containsKey("ACCOUNT_CHANGE")) {
            accountChange = (AccountChange)orchestrationParams.get("ACCOUNT_CHANGE");
            }
            if (accountChange != null) {
                LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                                " eventId: " + eventId + " operation: " + operation +" entityType: " + orchestration.getTarget().getType() + 
                               " entityId-OIU_KEY: " + orchestration.getTarget().getEntityId() +
                               " accountChange: " + accountChange.toString());

                AccountUpdateUtil accountUpdateUtil = new AccountUpdateUtil();
                // Each update receives the account returned by the step before it, so user-account
                // fields apply first, then parent data, then child data, and each later step
                // builds on the earlier results.
                if (accountChange.hasUserAccount()) {
                    existingAccount = accountUpdateUtil.updateUserAccount(accountChange, existingAccount);
                } 
                if (accountChange.hasParentData()) {
                    existingAccount = accountUpdateUtil.updateParentDataChange(accountChange, existingAccount);
                } 
                if (accountChange.hasChildDataChanges()) {
                    existingAccount = accountUpdateUtil.updateChildDataChanges(accountChange, existingAccount);
                } 
                // Runs before disable; if modify throws, disable is never attempted and the
                // generic catch reports IAM-4030401.
                provisioningService.modify(existingAccount);
            } 
            // Only the disable call is guarded here, so only its four listed exceptions map to
            // IAM-4030309, with the class name and account key as the message parameters.
            try {
                provisioningService.disable(Long.valueOf(userAccountKey));
                // Counted only after disable returns without throwing.
                DMSUtil.eventOccured("No. of account disable calls from access policy ", "OIM_AccessPolicy");
            } catch (AccessDeniedException e) {
                params = new Object[] { this.getClass().getName(), userAccountKey };
                LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                               " eventId: " + eventId + " operation: " + operation +
                               " entityType: " + orchestration.getTarget().getType() +
                               " userAccountKey:" + userAccountKey + " *** FAILED TO DISABLE ACCOUNT***");
                throw AccessPolicyUtil.createEventFailedException("IAM-4030309", null, this.getClass().getName(), 
                                                                  null, params); 
            } catch (AccountNotFoundException e) {
                params = new Object[] { this.getClass().getName(), userAccountKey };
                LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                                " eventId: " + eventId + " operation: " + operation + 
                                " entityType: " + orchestration.getTarget().getType() + 
                                " userAccountKey:" + userAccountKey + " *** FAILED TO DISABLE ACCOUNT***");
                throw AccessPolicyUtil.createEventFailedException("IAM-4030309", null, this.getClass().getName(), 
                                                                  null, params);
            } catch (GenericProvisioningException e) {
                params = new Object[] { this.getClass().getName(), userAccountKey };
                LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                                " eventId: " + eventId + " operation: " + operation + 
                                " entityType: " + orchestration.getTarget().getType() + 
                                " userAccountKey:" + userAccountKey + " *** FAILED TO DISABLE ACCOUNT***");
                // Unlike the other three branches, this one passes the caught exception along as
                // the cause.
                throw AccessPolicyUtil.createEventFailedException("IAM-4030309", null, this.getClass().getName(), 
                                                                  e, params);
            } catch (ImproperAccountStateException e) {
                params = new Object[] { this.getClass().getName(), userAccountKey };
                LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                                " eventId: " + eventId + " operation: " + operation + 
                                " entityType: " + orchestration.getTarget().getType() + 
                                " userAccountKey:" + userAccountKey + " *** FAILED TO DISABLE ACCOUNT***");
                throw AccessPolicyUtil.createEventFailedException("IAM-4030309", null, this.getClass().getName(), 
                                                                  null, params);
            }
            
            LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                                    " eventId: " + eventId + " operation: " + operation +" entityType: " + orchestration.getTarget().getType() + 
                                   " entityId-OIU_KEY: " + orchestration.getTarget().getEntityId() + 
                                   " Successfully completed! ");
            successfullyAudited = true;
        } catch (EventFailedException e) {
            throw e;
        } catch (Exception e) {
            LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-4030401", new Object[] { userAccountKey });
            String errMessage = LRB. DEFAULT.getString("IAM-4030401", new Object[] { userAccountKey });
            LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                            " eventId: " + eventId + " operation: " + operation +" entityType: " + orchestration.getTarget().getType() + 
                           " entityId-OIU_KEY: " + orchestration.getTarget().getEntityId() + " Got Error: " +
                           errMessage);
            throw new EventFailedException(processId, "IAM-4030401", errMessage, "", EVENT_NAME, e);
        } finally {
            // Runs on success and on every failure, so the key set at the start does not remain in
            // the context after this call.
            APIUtils.clearEncryptedUserKeyFromContext();            
        }
        LoggerHolder.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " processId: " + processId + 
                                                " eventId: " + eventId + " userAccountKey: " + userAccountKey);
        // Success returns no ContextAware object, and every failure leaves by exception.
        return null;
    }

    public BulkResult execute(long processId,long eventId,
                              BulkOrchestration bulkOrchestration) {
        return null;
    }
    /**
     * Reads no configuration from the parameters.
     */
    public void initialize(HashMap<String, String> parameters) {
    }

}

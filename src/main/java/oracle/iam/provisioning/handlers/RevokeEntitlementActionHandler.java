/*
 * Revokes an entitlement instance taken from the orchestration parameters and returns its account
 * key as the event result. Before the revoke, the account is updated with SoD data from the same
 * parameters and the current process is saved; afterwards the request status is written back into
 * the orchestration. A failure from these steps that is an EntitlementNotProvisionedException is
 * only logged as a warning, and the event still succeeds. Any other failure becomes an
 * event-failed exception that names the entitlement.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.kernel.CurrentProcess;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.EntitlementInstance;

public class RevokeEntitlementActionHandler implements ActionHandler {
    
    public RevokeEntitlementActionHandler() {
        super();
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {}

    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        // Returning false reports that this handler does not support cancelling an in-flight
        // revoke.
        return false;
    }

    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME =
            "execute";
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });        
        Object[] params = null;
        
        String userId = "";
        long accountId = 0;

        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
               
        EntitlementInstance objEntitlementInstance = null;
        HashMap orchParameters = orchestration.getParameters();  
        try {
            APIUtils.setEncryptedUserKeyInContext();
            
            // The parameter must hold an EntitlementInstance; its account key becomes the value
            // that execute returns.
            objEntitlementInstance = (EntitlementInstance) orchParameters.get("EntitlementInstance");
            __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "objEntitlementInstance: " + objEntitlementInstance);
            accountId = objEntitlementInstance.getAccountKey();
            __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "accountId: " + accountId);

            __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Calling provisioningService/revokeEntitlement for accountId: " + accountId);
            // The SoD account update and CurrentProcess.save run before revokeEntitlement, so
            // whatever the current process holds is saved before the revoke starts.
            ProvisioningUtil.updateAccountWithSoDForEntitlement(accountId, orchParameters);
            CurrentProcess.save();
            provisioningService.revokeEntitlement(objEntitlementInstance);

            // This runs only after a successful revoke, because any exception thrown earlier jumps
            // to the catch.
            APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration); 
        } catch (Exception e) {
            params = new Object[] { this.getClass().getName(), objEntitlementInstance.getEntitlementInstanceKey(), userId, e.getMessage() };
            // An EntitlementNotProvisionedException is logged but not rethrown, so execution falls
            // through to return the account key. Every other exception is logged under
            // IAM-40600015 and rethrown under IAM-4060050, with only the entitlement display name
            // as its parameter.
            if(!(e instanceof EntitlementNotProvisionedException)) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-40600015", params);
                String entitlementName = objEntitlementInstance.getEntitlement().getDisplayName();
                Object[] simplifiedparams = { entitlementName };
                throw ProvisioningUtil.createEventFailedException("IAM-4060050", null, this.getClass().getName(), e, simplifiedparams);
            } else {
                __.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, e.getMessage());
            }
        } finally {
            APIUtils.clearEncryptedUserKeyFromContext();
        }
        __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });         
        // On success or on the not-provisioned path, this returns the account key read from the
        // entitlement instance.
        return new ContextAwareNumber(accountId);
    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    @Override
    public BulkResult execute(long processId,
                              long eventId,
                              BulkOrchestration orchestration) {
        return null;
    }
    
}

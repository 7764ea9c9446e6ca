/*
 * Sets a new password on one account as an orchestration action step. execute reads the user key,
 * account key and encrypted password from the orchestration parameters, rejects an account that
 * DOBProvisioningUtil reports as invalid, and decrypts the password. It then writes the password
 * through the tcPasswordOperationsIntf service inside a legacy login that is ended in a finally
 * block. Failures are logged and raised as event-failed exceptions built by ProvisioningUtil, and
 * the bulk, compensate and cancel entry points do no work.
 */
package oracle.iam.provisioning.handlers;

import Thor.API.Operations.tcPasswordOperationsIntf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;

public class ChangeAccountPasswordActionHandler implements ActionHandler {
    
	/**
	 * Default constructor
	 */
    public ChangeAccountPasswordActionHandler() {
		super();
	}
    
	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#initialize(java.util.HashMap)
	 */
    public void initialize(HashMap<String, String> parameters) {}
    
    /* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		HashMap orchParameters = orchestration.getParameters();
		// All three values are cast to String, so each parameter must be put into the
		// orchestration as a String; any other type throws ClassCastException here.
		final String usrKey = (String) orchParameters.get("usr_key");
		final String accountId = (String)orchParameters.get("AccountKey");
		final String encryptedPwd = (String)orchParameters.get("AccountPassword");
        //check for valid accountId
        try {
            // A null or non-numeric AccountKey throws NumberFormatException from Long.valueOf,
            // which the GenericProvisioningException catch below does not handle.
            if(!DOBProvisioningUtil.isAccountValid(Long.valueOf(accountId))) {
                String errorCode = "IAM-4065033";
                Serializable[] params = {accountId};
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
                throw ProvisioningUtil.createEventFailedException(errorCode, null, this.getClass().getName(), null, params);
            }
        } catch (GenericProvisioningException e) {
            // A lookup error during the account check is logged and rewrapped as IAM-4065014, with
            // the original exception kept as the cause.
            String errorCode = "IAM-4065014";
            Serializable[] params = {this.getClass()+"/"+METHOD_NAME, accountId, e.getMessage()};
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
            throw ProvisioningUtil.createEventFailedException(errorCode, null, this.getClass().getName(), e, params);
        }
 
        char[] newPassword = null;
        // decrypt the password
        try{
            // A CryptoException is only logged as a warning, so execution continues with
            // newPassword still null.
            newPassword = CryptoUtil.getDecryptedPassword(encryptedPwd, null);
        }catch(CryptoException e){
            __.LOGGER.log(Level.WARNING, "IAM-4065014",
                    new Serializable[]{this.getClass().getName()+"/"+"validate", accountId, e.getMessage()});
        }
        //save logged in user name.
		String loggedInUserName = ContextManager.getOIMUser();
		// The user name read just above is handed to endLegacyAuth in the finally block, which
		// restores the caller's identity after the legacy login.
		OIMInternalClient oimClient = null;
		tcPasswordOperationsIntf tcPwdOp = null;

        try {
            oimClient = CommonUtil.beginLegacyAuth();
            tcPwdOp = oimClient.getService(tcPasswordOperationsIntf.class);
            // The account key goes in a one-element array, so only that account of the given user
            // is changed.
            tcPwdOp.setObjectPasswords(
                        Long.valueOf(usrKey).longValue(), 
                        new long[] {Long.valueOf(accountId).longValue() }, 
                        new String(newPassword));
        } catch (Exception e) {
            // Any exception from the login, the service lookup, parsing usr_key or the password
            // call becomes an event failure, and the finally block still ends the legacy session.
            Serializable[] params = {this.getClass().getName()+"/"+METHOD_NAME, accountId};
            throw ProvisioningUtil.createEventFailedException("IAM-4065014", null, this.getClass().getName(),
                                                                e, params);
        } finally {
			// restore logged in user.
			CommonUtil.endLegacyAuth(oimClient, loggedInUserName);
		}

		return new ContextAwareString("");
	}

    
    /* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// Bulk orchestrations are not handled; the method returns null.
		return null;
	}

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        // Nothing to compensate
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}

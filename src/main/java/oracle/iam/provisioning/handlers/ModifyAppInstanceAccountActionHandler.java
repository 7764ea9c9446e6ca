/*
 * Applies a modify-account orchestration to an existing account through ProvisioningService.
 * execute takes the Account that the matching validation handler stored under the Account
 * parameter, or loads it by AccountKey if it is absent. updateExistingAccount then overlays parent
 * form data, child table data, the service-account flag and the start and end dates from the
 * parameters before modify is called. The encrypted user key is placed in the context for the
 * whole call and cleared in finally. Two provisioning error codes are logged as warnings and let
 * the step succeed; other failures become event-failed exceptions.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ChildTableRecord;

public class ModifyAppInstanceAccountActionHandler implements ActionHandler {    

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#initialize(java.util.HashMap)
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		__.LOGGER.entering(this.getClass().getName(), "execute",
                                new Object[] { processId, eventId, orchestration });
		final String METHOD_NAME = "execute";
        // oiuKey and userId are declared outside the try so the catch blocks can put them in error
        // parameters; they stay 0 and empty if the account lookup fails.
        Account existingAccount = null; 
		Object[] params = null;
        String appInstanceId = "";
        long oiuKey = 0;
        String userId = "";
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
		try {
            // Set before any service call so the account read and the modify run with the
            // encrypted user key in context; the finally block removes it on every exit path.
            APIUtils.setEncryptedUserKeyInContext();
            
            final HashMap orchParameters = orchestration.getParameters();
            //get account details from orchestration
            try {
                // The Account already in the parameters is reused, and the service is queried only
                // when it is missing.
                existingAccount = (Account)orchParameters.get("Account");
                if (null == existingAccount) {
                    String accountId = (String)orchParameters.
                                                    get("AccountKey");
                    existingAccount = provisioningService.getAccountDetails(Long.valueOf(accountId));
                }
                // The account ID must be numeric; a parse failure lands in the catch below and
                // becomes IAM-4060001.
                oiuKey = Long.parseLong(existingAccount.getAccountID());
                userId = existingAccount.getUserKey();
                __.LOGGER.logp(Level.INFO, this.getClass().getName(), "modify accoubt for user ", 
                                                                "userId: "+userId+ " oiuKey: "+oiuKey);
            }
			catch(Exception e){
				params = new Object[]{this.getClass().getName(), appInstanceId, e.getMessage()};
				__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                        "IAM-4060001", params);
				throw ProvisioningUtil.createEventFailedException("IAM-4060001", 
                                                                null, this.getClass().getName(), e,params);
			}
			
			//update the existing account with orchParameters
			Account modifiedAccount = updateExistingAccount(existingAccount, orchParameters);
			
			//modify the account through the provisioning service
            provisioningService.modify(modifiedAccount);

            //set the process instance variables
            APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration);
		} 
        catch(EventFailedException objEventFailedException) {
			// Event failures raised above pass through unchanged, so the general Exception catch
			// below does not wrap them a second time.
			throw objEventFailedException;
		} 
        catch(GenericProvisioningException e) {
            e.getErrorCode();
            // Error codes IAM-4065027 and IAM-4065028 are compared case-insensitively and only
            // logged, so execute returns the account key as a success; any other code is rethrown
            // as IAM-40600019 with the account key and user key.
            if ("IAM-4065027".equalsIgnoreCase(e.getErrorCode()) ||
                "IAM-4065028".
                                                                    equalsIgnoreCase(e.getErrorCode())) {
                __.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, e.getMessage());
            } else {
                params = new Object[]{this.getClass().getName(), oiuKey + "", userId, e.getMessage()};
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                        "IAM-40600019", params);
                throw ProvisioningUtil.createEventFailedException("IAM-40600019", 
                        null, this.getClass().getName(), e, params);
            }
        }
		catch(Exception e){
			params = new Object[]{this.getClass().getName(), oiuKey + "", userId, e.getMessage()};
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                        "IAM-40600019", params);
			throw ProvisioningUtil.createEventFailedException("IAM-40600019", 
                                                        null, this.getClass().getName(), e, params);
		}
        finally {
            APIUtils.clearEncryptedUserKeyFromContext();
        }        
		// Every normal return has already parsed oiuKey from the account, so the result is the
		// account key even after one of the two tolerated errors.
		return new ContextAwareNumber(oiuKey);
	}

	/**
     * update the account details with provided app instance info
     * @param existingAccount
     * @param orchParameters
     * @return
	 * @throws Exception
     */
    private Account updateExistingAccount(Account existingAccount, final HashMap orchParameters)
                                                                                throws Exception {
        // ChildData is cast without a check, and the map returned by updateChildTableRecordDataMap
        // below replaces it.
        HashMap<String, ArrayList<ChildTableRecord>> orchChildData =
                    (HashMap<String, ArrayList<ChildTableRecord>>) 
                                                    orchParameters.get("ChildData");
        // The flat orchestration parameters are mapped into parent form data for the account's
        // application instance.
        HashMap<String, Object> parentData = ProvisioningUtil.convertOrchDataToProcessParentData(
                                                                existingAccount.getAppInstance(), orchParameters);
                
        // The new AccountData keeps the existing UD table primary key and takes the app instance
        // account form key as a string, so the modify targets the same form row with the new
        // values.
        AccountData objAccountData = new AccountData(
                    String.valueOf(existingAccount.getAppInstance().getAccountForm().getFormKey()),
                    existingAccount.getAccountData().getUdTablePrimaryKey(),
                    parentData);
        
        orchChildData = ProvisioningUtil.updateChildTableRecordDataMap(existingAccount.getAppInstance(), 
                                                                                        orchChildData);
        
        // Flags the account password as encrypted before the account is handed to modify.
        existingAccount.setAccountPasswordEncrypted(true);
        objAccountData.setChildData(orchChildData);
        existingAccount.setAccountData(objAccountData);
        Boolean serviceAccount = 
                ProvisioningUtil.getServiceAccountFromOrchParameters(orchParameters);
        // The service-account flag changes only when the parameters supply a value that differs
        // from the current one; a null keeps the existing flag.
        if(null != serviceAccount && 
                existingAccount.isServiceAccount() != serviceAccount) {
                existingAccount.setServiceAccount(serviceAccount);
        }
        
        HashMap<String, Object> orchParentData = (HashMap<String, Object>) 
                orchParameters.get("ParentData");
        // Each date is applied only when its key is present in ParentData; a missing map or key
        // leaves the existing valid-from or valid-to date unchanged.
        if (null != orchParentData && orchParentData.containsKey("startDate")) {
            Date sunriseDate = CommonUtil.getDateParamFromOrchParameters(orchParameters, 
                    "ParentData", "startDate");
            
            existingAccount.setValidFromDate(sunriseDate);
            __.LOGGER.logp(Level.INFO, this.getClass().getName(), "sunrise date:", 
                    sunriseDate +  " for account: " + existingAccount.getAccountID());
        }

        if (null != orchParentData && orchParentData.containsKey("endDate")) {
            Date sunsetDate = CommonUtil.getDateParamFromOrchParameters(orchParameters, 
                    "ParentData", "endDate");
            existingAccount.setValidToDate(sunsetDate);
            __.LOGGER.logp(Level.INFO, this.getClass().getName(), "sunset date:", 
                    sunsetDate +  " for account: " + existingAccount.getAccountID());
        }
        // ParentData is nulled only after both date reads, which depend on it, and later readers
        // of these orchestration parameters see no parent data.
        orchParameters.put("ParentData", null);
        return existingAccount;
    }

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// Bulk modify is not handled and returns null.
		return null;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#compensate(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#cancel(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}
}

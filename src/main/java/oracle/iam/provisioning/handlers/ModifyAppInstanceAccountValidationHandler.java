/*
 * Validates a modify-account orchestration by loading the target account and checking the
 * requested child form changes against it. validate wraps checkAccountExists with the encrypted
 * user key in context and turns unexpected errors into IAM-4060049, while passing
 * ValidationFailedException through. checkAccountExists reads the beneficiary and account keys,
 * fetches the account and stores it under Account, where the modify action handler picks it up
 * instead of fetching it again. It then checks each child form named in ChildData against the
 * application instance's configuration.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.provisioning.vo.FormInfo;

public class ModifyAppInstanceAccountValidationHandler implements ValidationHandler {

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#validate(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */
	@Override
	public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException, ValidationFailedException {
		final String METHOD_NAME = "validate";
        Serializable[] params = null;
        
		__.LOGGER.entering(this.getClass().getName(), METHOD_NAME, 
                                            new Object[] { processId, eventId, orchestration });
		try {
            // checkAccountExists sets and clears the same context key itself, so its own finally
            // clears it before this block's finally runs again.
            APIUtils.setEncryptedUserKeyInContext();
			//get account details from provisioning service to check existence
            checkAccountExists(processId, eventId, orchestration);
		}
        catch (ValidationFailedException e) {
            // Validation failures that are already built pass through unchanged, so the catch
            // below does not rewrap them as IAM-4060049.
            throw e;
        }
		catch(Exception e){
			params = new Serializable[]{this.getClass().getName(), processId, eventId, e.getMessage()};
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                    "IAM-4060049", params);
			throw ProvisioningUtil.createValidationFailedException("IAM-4060049",
                                                                        null, processId, e, params);
		}
        finally {
            APIUtils.clearEncryptedUserKeyFromContext();
        }
		__.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, 
                                            new Object[] { processId, eventId, orchestration });
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#validate(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.Handler#initialize(java.util.HashMap)
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	/**
     * check for Account
     * @param processId
     * @param eventId
     * @param orchestration
     */
    private void checkAccountExists(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "checkAccountExists";
        __.LOGGER.entering(this.getClass().getName(), METHOD_NAME, 
                                        new Object[] { processId, eventId, orchestration });
        Serializable[] params = null;
		String accountId = "";
		String userId = "";
        
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
               
		EntitlementInstance objEntitlementInstance = null;
        
        final HashMap orchParameters = orchestration.getParameters();

		try{
			// Only the cast can fail here, for a non-String BeneficiaryKey; userId is used only
			// for logging and error parameters.
			userId = (String)orchParameters.get("BeneficiaryKey");
			__.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "userId: "+userId);
		}
		catch(Exception e){
			params = new Serializable[]{this.getClass().getName(), userId, e.getMessage()};
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                "IAM-4060000", params);
			throw ProvisioningUtil.createValidationFailedException("IAM-4060000",
                                                                null, processId, e, params);
		}

		// accountKey is assigned only inside the try, and the catch always throws, so it is set
		// whenever the code below runs.
		long accountKey;
		try{
			accountId = (String)orchParameters.get("AccountKey");
			__.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "entitlementInstanceId: "+accountId);
            // A null or non-numeric AccountKey fails the parse and is reported as IAM-40600011
            // before any service call.
            accountKey = Long.parseLong(accountId);
		}
		catch(Exception e){
			params = new Serializable[]{this.getClass().getName(), accountId, e.getMessage()};
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                "IAM-40600011", params);
			throw ProvisioningUtil.createValidationFailedException("IAM-40600011",
                                                                null, processId, e, params);
		}

		//use provisioning service to find if the accountinstance exists.
		try{
            APIUtils.setEncryptedUserKeyInContext();
            //call getAccountDetails from provisioning service
            Account objExistingAccount = provisioningService.getAccountDetails(accountKey);
            
            //put objExistingAccount in orchestration parameters 
            orchestration.addParameter("Account", objExistingAccount); 
            
            // The fetched Account has just been added to the parameters for the modify action
            // handler, and its app instance's child forms are what each requested child form name
            // is matched against.
            ApplicationInstance appInst = objExistingAccount.getAppInstance();
            List<FormInfo> childFormInfo = appInst.getChildForms();
            //check child configuration and account access for child form entry
            HashMap<String, ArrayList<ChildTableRecord>> orchChildData =
                    (HashMap<String, ArrayList<ChildTableRecord>>) 
                        orchParameters.get("ChildData");
                    
            //for each child form name entry, check  child form config is valid for this app instance
            for (String childFormName : orchChildData.keySet()) {
                // A fresh map per child form name holds the app instance type and, when a child
                // form with that name ignoring case exists, its form key; for example, a ChildData
                // key that matches no child form yields a map with only APPINST_TYPE.
                HashMap<String, Object> configCheckMap = new HashMap<String, Object>();
                configCheckMap.put("APPINST_TYPE", 
                                                        appInst.getType());
                for (FormInfo childForm : childFormInfo) {
                    if (childForm.getName().equalsIgnoreCase(childFormName)) {
                        configCheckMap.put("FORM_KEY", 
                                            childForm.getFormKey());
                        // The first case-insensitive name match wins, and later forms with the
                        // same name are not looked at.
                        break;
                    }
                }
                
                // A configuration reported invalid for a child form is logged as IAM-4062080 with
                // that form's name and thrown.
                if (!ProvisioningUtil.isConfigurationValid(configCheckMap)) {
                    params = new Serializable[]{childFormName};
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
                                        "IAM-4062080", params);
                    throw ProvisioningUtil.createValidationFailedException("IAM-4062080",
                                                           null, processId, null, params);
                }
            }
            
		} 
        catch(Exception e){
            // Failures from the lookup or the child form checks are logged and raised as
            // IAM-40600011 with the account key.
            params = new Serializable[]{this.getClass().getName(), accountId, e.getMessage()};
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                "IAM-40600011", params);
            throw ProvisioningUtil.createValidationFailedException("IAM-40600011",
                                            null, processId, e, params);
		} 
        finally {
            // Clears the context key set at the start of this block on every exit path.
            APIUtils.clearEncryptedUserKeyFromContext();
        }
    }

}

/*
 * Grants one entitlement to an existing account as the execute step of a single-request
 * orchestration. execute reads AccountKey, BeneficiaryKey, Entitlement, AppInstanceKey and
 * ChildData from the orchestration parameters and loads the stored entitlement when the one given
 * has no child form. It then checks the account through validateAccount, updates SoD and child
 * data, and builds an EntitlementInstance with validity dates. A sunset date before today is
 * rejected before the grant is passed to the provisioning service. The encrypted user key context
 * is held for the whole step, failures leave as EventFailedExceptions, and the account id is
 * returned as the result.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.kernel.CurrentProcess;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

public class ProvisionEntitlementActionHandler implements
		ActionHandler {

	/**
	 * Lists the account statuses for which validateAccount allows a grant. Matching is exact and
	 * case-sensitive, so "provisioned" or any status outside the list fails with IAM-4060023.
	 */
	static List<String>  status = Arrays.asList( "Provisioned", "Disabled", "Enabled", "Waiting For Entitlement" );
	
	
	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		
		return false;

	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		

		return;

	}

	/**
	 * This method takes an Orchestration object rather than an AbstractGenericOrchestration.
	 */
	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		
		
		final String METHOD_NAME = "execute";

		oracle.iam.provisioning.spi.__.LOGGER.entering(
				this.getClass().getName(), METHOD_NAME, new Object[] {
						new Long(processId), new Long(eventId), orchestration });
		
		
		Object[] params = null;
		// These start as empty strings and 0 so the error parameters built in the catch block have
		// values even if reading failed early.
		String userId = "";
		String appInstanceKey = "";
		String accountId = "";
		long entKey = 0;
		
		EntitlementService entService = Platform
				.getService(EntitlementService.class);
		ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
		Entitlement objEntitlement = null;
		HashMap orchParameters = orchestration.getParameters();
		
		try {
			
			APIUtils.setEncryptedUserKeyInContext();

			accountId = (String)orchParameters.get("AccountKey"); // account Id
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.INFO, this.getClass().getName(),
					METHOD_NAME, "AccountKey: " + accountId);

			userId = (String)orchParameters.get("BeneficiaryKey"); // target user id
			
			objEntitlement = (Entitlement)orchParameters.get("Entitlement");
			// A missing Entitlement parameter fails here with NullPointerException, reported as
			// IAM-40600010 with entKey still 0.
			entKey = objEntitlement.getEntitlementKey();
			
			// An entitlement passed without its child form is replaced by the stored one looked up
			// by key, so the later steps receive that object instead.
			if (objEntitlement.getChildForm() == null){
				 objEntitlement = entService.findEntitlement(entKey);
			}
			
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.INFO, this.getClass().getName(),
					METHOD_NAME, "Entitlement: " + objEntitlement);

			appInstanceKey = (String)orchParameters.get("AppInstanceKey"); // AppInstanceKey
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.INFO, this.getClass().getName(),
					METHOD_NAME, "AppInstanceKey: " + appInstanceKey);
		
			// The account is validated before anything is changed, so a wrong account, status,
			// application instance or beneficiary stops the grant with that check's own message
			// key.
			validateAccount(processId, eventId, orchestration, accountId, appInstanceKey, userId, objEntitlement.getDisplayName());			
			HashMap<String,Object> childData = (HashMap<String,Object>)orchParameters.get("ChildData");

			if (childData == null) {
				childData = new HashMap<String,Object>(); // create empty collection to prevent exceptions in next operations
			}
			
			// Parsing here is safe because validateAccount has already rejected a null, empty or
			// non-numeric id.
			long accountKey = Long.parseLong(accountId);
			
			// update account in SoD context with final values to be provisioned
			ProvisioningUtil.updateAccountWithSoDForEntitlement(Long.parseLong(accountId), orchParameters);
			
			// update child data with final values to be provisioned
			ProvisioningUtil.updateChildData(objEntitlement, childData);
			
		    EntitlementInstance entitlementInstance = new EntitlementInstance(objEntitlement);
		    entitlementInstance.setChildFormValues(childData);
		    entitlementInstance.setAccountKey(accountKey);
		    
		    // set entitlement sunrise and sunset dates
			Date sunriseDate = CommonUtil.getDateParamFromOrchParameters(orchParameters, "ChildData", 
					"startDate");
		    // Both dates come from the startDate and endDate entries under ChildData and pass
		    // through CommonUtil's sunrise and sunset helpers before being stored on the instance.
		    entitlementInstance.setValidFromDate(CommonUtil.getValidSunriseDate(sunriseDate)); 
		    
		    Date sunsetDate = CommonUtil.getDateParamFromOrchParameters(orchParameters, "ChildData", 
		    		"endDate");
		    entitlementInstance.setValidToDate(CommonUtil.getValidSunsetDate(sunsetDate));
			
			// if end date < current date then throw Event Failed Exception
			Calendar cal = Calendar.getInstance();
			Date currentDate= cal.getTime();
			// Today's date is compared with its time part stripped. An end date of yesterday fails
			// with IAM-4064014, while an end date earlier today still passes.
			currentDate = CommonUtil.getDateWithoutTime(currentDate);
			// The check uses the sunset date as read from the parameters, not the value returned
			// by getValidSunsetDate, and a null sunset date skips it.
			if ((sunsetDate != null) && (sunsetDate.before(currentDate))){ 
				Serializable[] messageParams = {this.getClass().getName(), objEntitlement.getEntitlementKey(), userId, appInstanceKey, sunsetDate.toString()};
				oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
					this.getClass().getName(),
					METHOD_NAME, "IAM-4064014", messageParams);

				throw ProvisioningUtil.createEventFailedException("IAM-4064014",
					null, this.getClass().getName() , null, messageParams);	
			}
		    
		    // The save happens only after every check has passed, just before the grant call.
		    CurrentProcess.save();
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.INFO, this.getClass().getName(),
					METHOD_NAME, "Calling provisioningService/grantEntitlement() ");
			
			// Following is a real call to provisioning service to perform the 
			// action of provisioning a new entitlement
			provisioningService.grantEntitlement(entitlementInstance);


			// below code saves the request status to the caller's orchestration
			APIUtils.updateOrchestrationParamForRequestStatus(processId,
					orchestration);
			
			
		} catch (EventFailedException efe){
			// Rethrown unchanged so the specific keys from validateAccount and the sunset check
			// reach the caller instead of the generic IAM-40600010.
			throw efe;
		}
		catch (Exception e) {

            // Uses the loaded entitlement's key when there is one, and otherwise entKey, which
            // stays 0 if the Entitlement parameter was never read.
            params = new Object[] { this.getClass().getName(),
					objEntitlement != null ? objEntitlement.getEntitlementKey() : entKey, userId, appInstanceKey, e.getMessage() };

			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-40600010", params);
			throw ProvisioningUtil.createEventFailedException("IAM-40600010",
					null, this.getClass().getName(),e, params);

		} finally { // clear the context once it no longer need it
			APIUtils.clearEncryptedUserKeyFromContext(); // clean up the context
		}
		
		oracle.iam.provisioning.spi.__.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });
		
		// The account id string returned here has passed validateAccount, so it is a non-empty
		// numeric key.
		return new ContextAwareNumber(accountId); // return the account id
		
	}

	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration bulkOrchestration) {

		// Bulk orchestrations are not processed, and null is returned.
		return null;

	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
		return;
	}
	
	/**
	 * Runs four checks in a fixed order and stops at the first failure: a non-empty account id
	 * (IAM-4060032), an allowed account status (IAM-4060023), the account's application instance
	 * equal to appInstanceKey (IAM-4060030), and the account owner equal to userId (IAM-4060031).
	 * entName is used only in messages.
	 */
	private void validateAccount(long processId, long eventId, oracle.iam.platform.kernel.vo.Orchestration orchestration, 
			String accountId, String appInstanceKey, String userId, String entName){


		String METHOD_NAME = "validateAccount";

		oracle.iam.provisioning.spi.__.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });

		
		// check if the parameters (orchestrations) are as expected
		// else throw event failed exception
		ProvisioningService provisioningService = Platform
				.getService(ProvisioningService.class);
		Serializable[] params = null;

		try {
			
			String errorCode;

			if (accountId == null || accountId.equals("")){ // account is required
				errorCode= "IAM-4060032";
				params = new Serializable[] {entName};
				oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
						this.getClass().getName(),
						METHOD_NAME, errorCode, params);

				throw ProvisioningUtil.createEventFailedException(errorCode,
						null, this.getClass().getName() , null, params);			
			}

			// A non-numeric id or a failed lookup ends up in the generic catch as IAM-4060029.
			Account account = provisioningService.getAccountDetails(Long.parseLong(accountId));
			String accountStatus = account.getAccountStatus();
			String beneficiaryUserKey = account.getUserKey();
			
			// The key is turned into a string for comparison with the orchestration's string key.
			// A key of 15 becomes "15", so an orchestration value of "015" does not match.
			String accountAppInstKey = Long.toString(account.getAppInstance().getApplicationInstanceKey());
			
			if (!status.contains(accountStatus)){
				
				errorCode= "IAM-4060023";
				params = new Serializable[] {entName, accountStatus};
				oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
						this.getClass().getName(),
						METHOD_NAME, errorCode, params);

				throw ProvisioningUtil.createEventFailedException(errorCode,
						null, this.getClass().getName() , null, params);
				
			}

			// A null appInstanceKey, or a null userId below, throws NullPointerException, which is
			// reported as IAM-4060029.
			if (!appInstanceKey.equals(accountAppInstKey)){

				errorCode= "IAM-4060030";
				params = new Serializable[] {accountId, accountAppInstKey, appInstanceKey };
				oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
						this.getClass().getName(),
						METHOD_NAME, errorCode, params);

				throw ProvisioningUtil.createEventFailedException(errorCode,
						null, this.getClass().getName() , null, params);
				
			}
			
			if (!userId.equals(beneficiaryUserKey)){

				errorCode= "IAM-4060031";
				params = new Serializable[] {accountId, beneficiaryUserKey, userId };
				oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
						this.getClass().getName(),
						METHOD_NAME, errorCode, params);

				throw ProvisioningUtil.createEventFailedException(errorCode,
						null, this.getClass().getName() , null, params);
				
			}

			
		} catch (EventFailedException efe){
			// Keeps the specific keys above from being rewrapped as IAM-4060029.
			throw efe;
		}
		catch (Exception e) {

			params = new Serializable[] { this.getClass().getName(),
					userId, appInstanceKey, e.getMessage() };

			oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
					this.getClass().getName(),
					METHOD_NAME, "IAM-4060029", params);

			throw ProvisioningUtil.createEventFailedException("IAM-4060029",
					null, this.getClass().getName() , e, params);


		} 

		oracle.iam.provisioning.spi.__.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });

		return ;

	}
	

}

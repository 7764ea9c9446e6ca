/*
 * Revokes one provisioned resource as part of a request. The handler reads the request key from
 * the "requestData" context values. It takes the beneficiary key and resource instance key from
 * the orchestration parameters and checks that both are numeric. It then revokes the resource
 * instance through the provisioning service and updates the request status parameter of the
 * orchestration. Invalid keys fail with message keys IAM-2040002 or IAM-2040003, and other errors
 * fail with their own message or IAM-2040005. On success the request key is returned.
 */
package oracle.iam.requestactions.eventhandlers;

import com.thortech.xl.dataobj.APIUtils;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.CurrentProcess;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.requestactions.resources.LRB;

/**
 * Custom action handler to deprovision Resource 
 * that can be configured with the orchestration engine  
  */


public class DeprovisionResource implements ActionHandler {

	public DeprovisionResource() {
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}
	
	/**
	 * Implement revoke of a given resource
	 */
		
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {

		__.LOGGER.entering(this.getClass().getName(),"execute", new Object[] { processId, eventId, orchestration });
				
		// Stays empty when there is no request context, so the handler then returns an empty
		// string. A context without "requestKey" yields null instead.
		String requestKey ="";
				
		__.LOGGER.log(Level.INFO, "IAM-2040008", "Process id " + processId + "." + "Event Id " + eventId + ".");
				
		HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData");
		HashMap<String,String> params = null;
		if(requestContext != null){
			params = new HashMap<String,String>();
			for(String name : requestContext.keySet()){
				// Each ContextAware value is cast to String; a non-String value throws
				// ClassCastException before the try block, outside the handler's own error
				// mapping.
				params.put(name, (String)requestContext.get(name).getObjectValue());
			}
		}
		if(null !=params){
			requestKey = params.get("requestKey");
		}
		
		__.LOGGER.log(Level.FINE, "Request Key  :  " + requestKey);
		
		HashMap orchParameters = orchestration.getParameters();
		__.LOGGER.log(Level.FINEST, "Orchestration Parameters : " + orchParameters );
		try {
			ProvisioningService provisioningService = Platform
					.getService(ProvisioningService.class);
			
			
			String userKey = "";
			try {
				userKey =  (String) orchParameters.get("BeneficiaryKey");
				__.LOGGER.log(Level.FINE, "Beneficairy Key  :  " + userKey);
				// The parsed value is not kept; the call only rejects a missing or non-numeric
				// beneficiary key with IAM-2040002, for example "12a".
				Long.parseLong(userKey);
				
			} catch (Exception e) {
				Object[] paramsEx = { userKey, e.getMessage() };
				__.LOGGER.log(Level.SEVERE, "IAM-2040002", paramsEx);
				throw new EventFailedException(LRB.DEFAULT
						.getString("IAM-2040002", paramsEx), e);
			}
			
			String entityInstanceId = (String) orchParameters.get("ResourceInstanceKey");
			
			__.LOGGER.log(Level.FINE,"Resource Instance  Key  :  " + entityInstanceId);
			
			long oiuKey = 0;
			
			
			try {
				// The resource instance key is the one revoked; a null or non-numeric value fails
				// with IAM-2040003.
				oiuKey = Long.parseLong(entityInstanceId);
				
			} catch (Exception ep) {
				Object[] paramsEx = { String.valueOf(entityInstanceId),
						ep.getMessage() };
				__.LOGGER.log(Level.SEVERE, "IAM-2040003", paramsEx);
				throw new EventFailedException(LRB.DEFAULT
						.getString("IAM-2040003", paramsEx), ep);
			}
			
			__.LOGGER.log(Level.INFO, "IAM-2040009 ", oiuKey + "for user " + userKey);
			
			// The current process is saved before the revoke call, and the revoke and status
			// parameter update follow in that order.
			CurrentProcess.save();

			provisioningService.revoke(oiuKey);
			
			// Runs only after the revoke returns, so a failed revoke leaves the orchestration
			// parameters unchanged.
			APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration);

			
		} catch (EventFailedException efe) {
			// Rethrown unchanged so that the specific IAM-2040002 and IAM-2040003 failures are not
			// rewrapped by the generic handler below.
			throw efe;
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-2040005", e);
			// An exception without a message falls back to the IAM-2040005 text, so the event
			// failure always carries a non-null message.
			if (e.getMessage() == null) {
				throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040005"), e);
			} else {
				throw new EventFailedException(e.getMessage(), e);
			}
		}
		return new ContextAwareString(requestKey);
	}
	
	
	
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// Bulk orchestrations are not handled and always yield null.
		return null;
	}
}

/*
 * Decides whether a provisioning event must wait for an account that is still being set up.
 * execute treats the target entity id as the account key, loads the account through
 * ProvisioningService, and returns an EventResult whose processing-wait flag is true when the key
 * is blank or the account status matches WAITING, and false otherwise. When an ACCESS_POLICY_BASED
 * operation on a Resource target has to wait, it also clears that user's POLICY_EVAL_IN_PROGRESS
 * flag in USER_PROVISIONING_ATTRS. isApplicable only accepts events whose context request data
 * carries no request key.
 */
package oracle.iam.provisioning.handlers;

import static oracle.iam.provisioning.spi.__.LOGGER;

import com.thortech.xl.dataobj.PreparedStatementUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;

/**
 *This class is a PostProcessHandler. Pending accounts are the ones
 *which are in the waiting state.
 *The handler keeps the event waiting while the account is in the waiting
 *state (or no account key is present yet) and completes it otherwise.
 *
 */
public class AccountDependencyPostProcessHandler
  implements PostProcessHandler, ConditionalEventHandler {

/**
 * Default Constructor
 */
public AccountDependencyPostProcessHandler() {
}

/**
 * Does no cancellation work and reports false.
 */
public boolean cancel(long processId, long eventId,
                         AbstractGenericOrchestration orchestration) {
    return false;

  }

  public EventResult execute(long processId, long eventId,
                             Orchestration orchestration) {
    final String METHOD_NAME ="execute";
    ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
    Account account = null;
    Object[] params = null;
    EventResult eventResult = null;
    // The entity id is parsed as a long below, so a non-numeric value fails inside the try block
    // rather than being treated as missing.
    String oiuKey =orchestration.getTarget().getEntityId();
    LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"oiuKey: "+oiuKey);
    
    // Because of trim, a key made only of spaces counts as absent, just like null.
    if(oiuKey==null || oiuKey.trim().equals("")){
    	// No account key yet. Hence wait.
    	eventResult= pendingOrchEvent();
    }else{
	    try{
	
	        // A parse failure and a failed lookup both reach the catch. It logs the process and
	        // event ids and rethrows as an event-failed exception, so the event fails instead of
	        // waiting.
	        account = provisioningService.getAccountDetails(Long.parseLong(oiuKey));
	
	    }catch(Exception e){
	       params = new Serializable[] {this.getClass().getName(),
	                                    processId, eventId, e.getMessage()}; 
	    LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
	                "IAM-4060049",  params);
	    throw ProvisioningUtil.createEventFailedException("IAM-4060049",null,  
	                                                        this.getClass().getName(), e, params);
	
	    }
	      // A null account makes the event complete rather than wait.
	      if(account != null){
	         // check for account status, if status is WAITING,
	         // return pending event
	         if (account.getAccountStatus().equalsIgnoreCase(ProvisioningConstants.ObjectStatus.WAITING.getId())) {
						eventResult = pendingOrchEvent();
						
						// The flag reset happens only for operations whose name starts with
						// ACCESS_POLICY_BASED on Resource targets. It runs after the pending
						// result is built, and its errors are only logged, so the result returned
						// stays the same.
						if(orchestration.getOperation().startsWith("ACCESS_POLICY_BASED") 
								&& orchestration.getTarget().getType().equals("Resource")){
							resetPolicyEvalInProgress(processId, eventId, orchestration);
						}
					} else {
						eventResult = completeOrchEvent();
					}
			}else{
			eventResult= completeOrchEvent();
			}
    	}
	      return eventResult;
  }

  /**
   * This method is not applicable 
   */
  public BulkEventResult execute(long processId, long eventId,
                                 BulkOrchestration orchestration) {
   // Bulk orchestrations get a null result from this handler.
   return null;  
	  
  }

  /**
   * This method is not applicable 
   */
  public void initialize(HashMap<String, String> parameters) {

  }

  /**
   * This method is not applicable 
   */
  public void compensate(long processId, long eventId,
                         AbstractGenericOrchestration orchestration) {

  }
  
  /**
   * Result with the wait flag off, so the orchestration continues past this handler.
   */
  private EventResult completeOrchEvent(){
    EventResult eventResult = new EventResult();
    eventResult.setProcessingWait(false);      
    return eventResult;
  }
  
  /**
   * Result with the wait flag on, so the orchestration stays pending at this handler.
   */
  private EventResult pendingOrchEvent(){
    EventResult eventResult = new EventResult();
    eventResult.setProcessingWait(true);      
    return eventResult;
  }

  /**
   * With no "requestData" in the context, the handler applies. Otherwise each entry's object value
   * is copied into a string map. A non-empty requestKey (for example "123") returns false, while a
   * missing or empty one returns true.
   */
  public boolean isApplicable(AbstractGenericOrchestration orchestration) {
    HashMap<String, ContextAware> requestContext =
        (HashMap<String, ContextAware>)ContextManager.getValue("requestData", true);
    HashMap<String, String> params = null;
      
    if (requestContext == null) {
      return true;
    }
    params = new HashMap<String, String>();
    // Every value is cast to String, so a context entry holding another object type throws
    // ClassCastException here.
    for (String name : requestContext.keySet()) {
      params.put(name, (String)requestContext.get(name).getObjectValue());
    }
    String reqKey = params.get("requestKey");
    if (reqKey != null && !reqKey.equals("")) {
      return false;
    } else {
      return true;
    }
  }

  private void resetPolicyEvalInProgress( long processId, long eventId,
                        Orchestration orchestration){
    final String METHOD_NAME ="resetPolicyEvalInProgress";
		String userKey = null;
		try {
			if (orchestration.getTarget().getType()
							.equals("Resource")) {
						// BeneficiaryKey is tried first. usr_key, a ContextAware value, is used
						// only when BeneficiaryKey is null and usr_key is present.
						userKey = (String) orchestration.getParameters().get("BeneficiaryKey");
						if (userKey == null
								&& orchestration.getParameters().containsKey(
										"usr_key")) {
							userKey = ""+ ((ContextAware) orchestration.getParameters().get(
											"usr_key")).getObjectValue();
						}
			}
			LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME," processId: "+processId+" eventId: "+eventId+" userKey: "+userKey+" entityType: "+orchestration.getTarget().getType());
      // The update only matches rows for that user whose flag is still 1, setting it to 0 and
      // stamping UPDATE_DATE. A second call with the same key matches no rows.
      if (userKey != null && !userKey.equals("")) {
        PreparedStatementUtil pstmt = new PreparedStatementUtil();
        pstmt.setStatement(ProvisioningUtil.getDatabase(),"UPDATE USER_PROVISIONING_ATTRS "
									+ " SET POLICY_EVAL_IN_PROGRESS = 0, UPDATE_DATE = SYSDATE "
									+ " WHERE POLICY_EVAL_IN_PROGRESS = 1 AND USR_KEY = ?");
			  pstmt.setString(1, userKey);
			  pstmt.executeUpdate();
      }
      
		} catch (Exception e) {
			// Every failure, including database errors, is logged and swallowed here, so the
			// caller's pending result still stands.
			LOGGER.log(Level.SEVERE,
							"Failed to reset POLICY_EVAL_IN_PROGRESS for "
									+ userKey, e);
		}
  }
}

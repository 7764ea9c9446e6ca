/*
 * Starts a reset-password orchestration for one user from a map of string details. getInstance
 * lazily creates a single shared instance. resetPassword targets the "User" entity whose id is the
 * map's "user" value, and names the orchestration after the RESET_PASSWORD operation. It copies
 * eight details into it as parameters and then passes it to the OrchestrationEngine.
 */
package oracle.iam.passwordmgmt.domain;

import java.util.Map;

import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ResetPasswordManager {
	private static ResetPasswordManager instance;

	public static ResetPasswordManager getInstance() {
		if (instance == null) {
			synchronized (ResetPasswordManager.class) {
				instance = new ResetPasswordManager();
			}
		}
		return instance;
	}
	
	public void resetPassword(Map<String, Object> usrDetailsMap) {
		callOrchestrationEngine(usrDetailsMap);
	}

	private void callOrchestrationEngine(Map<String, Object> userDetails) {
			OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
			OrchestrationTarget target = new EntityOrchestration(
					"User", (String)userDetails.get("user"));
			Orchestration orchChange = new Orchestration(Constants.Operations.RESET_PASSWORD.toString() , true, target);
			// Parameters must be added before orchestrate is called, because the engine receives
			// the orchestration as it stands at that point.
			addParametersToOrch(orchChange, userDetails);			
			orchestrationEngine.orchestrate(orchChange);
		}

	/**
	 * Each value is cast to String, so a non-String entry throws ClassCastException, while a
	 * missing key adds the parameter with a null value.
	 */
	private void addParametersToOrch(Orchestration orchestration, Map<String, Object> userDetails) {
		
		orchestration.addParameter("userLoginId", (String)userDetails.get("userLoginId"));
		orchestration.addParameter("firstName", (String)userDetails.get("firstName"));
		orchestration.addParameter("lastName", (String)userDetails.get("lastName"));
		orchestration.addParameter("user", (String)userDetails.get("user"));
		orchestration.addParameter("userManagerLoginId", (String)userDetails.get("userManagerLoginId"));
		orchestration.addParameter("policyKey", (String)userDetails.get("policyKey"));
		orchestration.addParameter("userEmail", (String) userDetails.get("userEmail"));
		orchestration.addParameter("userManagerEmail", (String)userDetails.get("userManagerEmail"));

	}
	

}

/*
 * Vetoes user creation through the base veto handler for single orchestrations. Bulk
 * orchestrations and initialization do nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.UserVetoHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * This class implements the Veto Handler for User Create Operation.
 * 
 */

public class CreateUserVetoHandler extends UserVetoHandler {

	
	@Override
	public void execute(long processId, long eventId,
			Orchestration orchestration) {
		super.execute(processId, eventId, orchestration);
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	// No operation
		
	}

	/**
	 * Bulk orchestrations are accepted without any check.
	 */
	@Override
	public void execute(long processId, long eventId,
			BulkOrchestration bulkOrchestration) {
		//No operation
		
	}
	
	
	
}

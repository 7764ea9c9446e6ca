/*
 * Validates the RDN-related parameters of role events, for both single and bulk orchestrations.
 * Each entity id is first resolved as a role, and only roles that exist are passed with their
 * parameters to LDAPSyncUtil.validateRoleRDN.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RDNRoleValidationHandler implements ValidationHandler
{  	
  public void initialize(HashMap<String, String> args)
  {
  }


  /**
   * Bulk events are checked only for MODIFY; every other bulk operation passes without any check.
   */
  public void validate(long processId, long eventId, BulkOrchestration orchestration)  throws ValidationException, ValidationFailedException
  {
	  OrchestrationTarget target = orchestration.getTarget();
	    String type = target.getType();
	    String operation = orchestration.getOperation();

	    String entityIds[] = target.getAllEntityId();
	    if (operation.equalsIgnoreCase("MODIFY") )
	    { 
	    	// The parameter maps are read by the same index as entityIds, so paramsList[i] must
	    	// belong to entityIds[i] for the loop to check the right role.
	    	HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);

	    	for (int i = 0; i < paramsList.length; i++)
	    	{                                                                 
	    		Map<String, Object> params = paramsList[i];
	    		// Ids that do not resolve to a role are skipped rather than failing validation.
	    		Role role = RoleManagerUtils.getRole(entityIds[i]);
	    		if (role != null)
	    		{
	    			LDAPSyncUtil.validateRoleRDN(entityIds[i],operation,params);   			
	    		}
	    	}
	    }
	  }


  /**
   * Unlike the bulk form, the single form checks every operation, not only MODIFY, and passes the
   * operation through to the RDN check.
   */
  public void validate(long processId, long eventId, Orchestration orchestration)
    throws ValidationException, ValidationFailedException
  {
	  OrchestrationTarget target = orchestration.getTarget();
	    String type = target.getType();
	    String operation = orchestration.getOperation();

	    String entityId = target.getEntityId();
	    Role role = RoleManagerUtils.getRole(entityId);

	    if (role != null)
	    {
	    	LDAPSyncUtil.validateRoleRDN(entityId,operation,RoleManagerUtils.getParameters(orchestration));   			
	    }
  }
}

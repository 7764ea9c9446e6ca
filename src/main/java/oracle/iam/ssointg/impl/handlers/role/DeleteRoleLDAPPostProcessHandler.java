/*
 * Removes IAM roles from LDAP after a delete orchestration, for both single and bulk events. Both
 * execute paths take the Role value objects from the orchestration's inter event data, keyed by
 * entity id, and pass each one to ProvisioningService.deleteRole for the SSO application instance
 * returned by SSOIntegrationUtil. The single path also cleans up the role's entitlement entries by
 * name once the LDAP delete returns. Any failure is turned into an event-failed exception with
 * code IAM-70700009. isApplicable limits the handler to LDAP contexts, and cancel and compensate
 * do nothing.
 */
package oracle.iam.ssointg.impl.handlers.role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.scheduletasks.EntitlementPostDeleteProcessingTask;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

/**
 * Implements ConditionalEventHandler, so isApplicable decides by context type whether this handler
 * runs; compensate is empty, so a failed delete is reported only through the thrown exception.
 */
public class DeleteRoleLDAPPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {

	public DeleteRoleLDAPPostProcessHandler() {
		super();
	}

	
	/**
	 * This method implements the PostProcessHandler execute method.
	 * It deletes the role held in the orchestration inter event data from LDAP through
	 * ProvisioningService and then cleans up the role's entries in the ent_list tables
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		
	    __.LOGGER.entering(this.getClass().getName(),"execute");
	    
	    boolean isEventSuccess = true;
	    
	    String entityId = "";

		EventResult eventResult = new EventResult();

		//Get SSO Application instance name
		String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
		__.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "Application Instance Name = " + appInstanceName);
		
		// The services are looked up before the try, so a failure here is not wrapped in an
		// IAM-70700009 exception.
		ProvisioningService provSvc = Platform.getService(ProvisioningService.class);
		RoleManager roleMgr = Platform.getService(RoleManager.class);
		
	    try{
	    	OrchestrationTarget target = orchestration.getTarget();
	        String entityType = target.getType();
	       
	        String operation = orchestration.getOperation();
	       
	        entityId = target.getEntityId(); //the deleted role 
	        
	        __.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "entity type = " + entityType);
	        __.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "operation = " + operation);
	        __.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "entityId = " + entityId);
	        
	        // The inter event data maps each entity id to its Role value object. The role name is
	        // read from it here because the cleanup below works by name, not by id.
	        HashMap<String, Serializable> ied = orchestration.getInterEventData();
	        Role roleToDelete = null;
	        String roleName = null;
	        if (ied != null) {
	        	roleToDelete = (Role)ied.get(entityId);
	        	roleName = roleToDelete.getName();
	        }

			// deleteRole is given the whole Role object from the inter event data, not only its
			// id.
			__.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "Invoking ProvisioningService.deleteRole for role: " + roleToDelete.getEntityId());
	        	
	        provSvc.deleteRole(appInstanceName, roleToDelete);
	        	
			__.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "Deletion of role in LDAP successful for role: " + roleToDelete.getEntityId());

			// The entitlement cleanup runs only after deleteRole returns normally; if deleteRole
			// throws, control goes to a catch and the ent_list entries for the role are left in
			// place.
			if (roleName != null) {
				__.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "Deleting entries in ent_list table for role: " + roleName);
				EntitlementPostDeleteProcessingTask entTask = new EntitlementPostDeleteProcessingTask();
				entTask.cleanupEntitlements(roleName);
				__.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "Deleting entries in ent_list tables completed ");
			}

						
			return eventResult;
			
	    } catch (GenericProvisioningException gpe) {
		    	
	    	__.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", gpe.getMessage());

	    	Object[] params = {entityId};

	        throw SSOIntegrationUtil.createEventFailedException(
	        					"IAM-70700009", 
	                            null, 
	                            getClass().getName() , 
	                            gpe, 
	                            params);
	    }catch(Exception e){
	    	
	    	__.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", e.getMessage());
	    	
	    	Object[] params = {entityId};

	        throw SSOIntegrationUtil.createEventFailedException(
	        					"IAM-70700009", 
	                            null, 
	                            getClass().getName() , 
	                            e, 
	                            params);
	    	    	
	    } 
	    
	} //end of execute

	

	/**
	 * This method implements the PostProcessHandler execute method for BULK delete call.
	 * It deletes each role held in the orchestration inter event data from LDAP through
	 * ProvisioningService and fails the event if any deletion threw an exception
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		
	    __.LOGGER.entering(this.getClass().getName(),METHOD_NAME);
	    
	    boolean isEventSuccess = true;
	    Set<Object> failedEntityIds = new HashSet<Object>();  

		BulkEventResult eventResult = new BulkEventResult();	
	    OrchestrationTarget target = orchestration.getTarget();
	    String[] entityIds = orchestration.getTarget().getAllEntityId();

        // The inter event data is read once and shared by every iteration of the loop below.
        HashMap<String, Serializable> ied = orchestration.getInterEventData();

		//Get SSO Application instance name
		String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();		
		__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Application Instance Name = " + appInstanceName);
		
		ProvisioningService provSvc = Platform.getService(ProvisioningService.class);
		RoleManager roleMgr = Platform.getService(RoleManager.class);
		
	    

	    // Each id gets its own try, so one failure does not stop the rest. For example, with ids
	    // A, B and C where deleting B throws, A and C are still deleted and the event then fails
	    // with B as its parameter.
	    for (String entityId : entityIds) {	    
	    	
		    try{
		        Role roleToDelete = null;
		        if (ied != null) {
		        	roleToDelete = (Role)ied.get(entityId);
		        }
		        // Only a thrown exception clears isEventSuccess. A role missing from the inter
		        // event data is logged and added to failedEntityIds, but on its own it does not
		        // fail the event.
		        if (roleToDelete != null) {
					__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Invoking ProvisioningService.deleteRole for role: " + roleToDelete.getEntityId());
			        	
		        	provSvc.deleteRole(appInstanceName, roleToDelete);
			        	
					__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Deletion of role in LDAP successful for role: " + roleToDelete.getEntityId());
		        } else {
		        	//Role could not be found in the inter event data
	             	__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "Role to be deleted in LDAP not found in orchestration inter event data. Role ID: " + entityId);    	
		            failedEntityIds.add(entityId);       
		        } //end of role found in inter event data
		        
		        
		    }catch(Exception e){
		    	
			    isEventSuccess = false;
			    failedEntityIds.add(entityId); 

		    } //end of catch
	   } // end of for
	    
       // The thrown exception carries codes IAM-70700009 and IAM-70700114, with the failed ids as
       // parameters and no cause. The ids come from a HashSet, so their order in the parameters is
       // not defined.
       if ( ! isEventSuccess) {
    	   	__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "Role creation in target LDAP failed for role(s)" + failedEntityIds);

   		
			isEventSuccess = false;
			Object[] params = failedEntityIds.stream().toArray();
			
	        throw SSOIntegrationUtil.createEventFailedException(
	        		"IAM-70700009", 
	        		"IAM-70700114", 
		            this.getClass().getName() , 
			            null, 
			            null, 
			            params);
    	}
       
	   // The BulkEventResult is returned empty; success is signalled only by not throwing.
	   return eventResult;
		
	} //end of execute


	/**
	 * Returning false reports that this handler does not support cancellation.
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void initialize(HashMap<String, String> parameters) {
	}


	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	/*
	 * This method is used to determine whether to process this event handler or not. 
	 * So, the method returns true only when the context is of type LDAP
	 */
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		
		// Applicability depends only on the current thread's context type; the orchestration
		// argument is not consulted.
		ContextManager.ContextTypes ctxType = ContextManager.getContextType();

		return SSOIntegrationUtil.isLDAPHandlerApplicable(ctxType);	
	
	}
	
} //end of class

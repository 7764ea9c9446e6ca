package oracle.iam.ssointg.impl.handlers.role;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.util.ConnectorLDAPUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

/**
 * This class implements PostProcessHandler interface from Platform  
 * This event handler creates roles in LDAP and can read orclguid/DN properties from the LDAP and
 * update them back to the IAM role
 *
 */
public class CreateRoleLDAPPostProcessHandler implements PostProcessHandler,
		ConditionalEventHandler {

	/**
	 * Default constructor
	 */
	public CreateRoleLDAPPostProcessHandler() {
		super();
	} //end of method

	
	/**
	 * This method implements the PostProcessHandler execute method.
	 * It calls RoleHandlerUtil to create the role identified by the orchestration target in LDAP
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		
	    __.LOGGER.entering(this.getClass().getName(),"execute");
	    
	    boolean isEventSuccess = true;
	    String entityId = "";

		EventResult eventResult = new EventResult();	
	    
	    try{
	    	OrchestrationTarget target = orchestration.getTarget();
	        String entityType = target.getType();
	       
	        String operation = orchestration.getOperation();
	       
	        entityId = target.getEntityId();

	        RoleManagerUtils.debug(getClass().getName(), "execute", "entity type = " + entityType);
	        RoleManagerUtils.debug(getClass().getName(), "execute", "operation = " + operation);
	        RoleManagerUtils.debug(getClass().getName(), "execute", "entityId = " + entityId);
			
	        //Call the method to create Role in LDAP
			RoleHandlerUtil.createRole(entityId);
					
			__.LOGGER.logp(Level.INFO, getClass().getName(), "execute", "Role creation successful in target");
			return eventResult;
			
	    }catch(Exception e){
	    	
	    	__.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", e.getMessage());
			
			isEventSuccess = false;
			Object[] params = {entityId};
			
	        // Any failure is rethrown as IAM-70700002 with the entity id as its parameter. The
	        // original exception is kept as the cause.
	        throw SSOIntegrationUtil.createEventFailedException(
	        		"IAM-70700002", 
	            null, 
	            getClass().getName() , 
	            e, 
	            params);
			
	    } //end of catch
	} //end of method

	
	/**
	 * This method implements the PostProcessHandler execute method for BULK create call.
	 * It calls RoleHandlerUtil to create each role of the orchestration target in LDAP
	 * and fails the event if any of them could not be created
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		
	    __.LOGGER.entering(this.getClass().getName(),METHOD_NAME);
	    
	    boolean isEventSuccess = true;
	    Set<Object> failedEntityIds = new HashSet<Object>();  

		BulkEventResult eventResult = new BulkEventResult();	
	    OrchestrationTarget target = orchestration.getTarget();
	    String[] entityIds = orchestration.getTarget().getAllEntityId();

	    // A failure for one role does not stop the loop; every id is attempted before the event is
	    // judged.
	    for (String entityId : entityIds) {	    
		    try{			
			    __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Creating role in target LDAP for Role: " + entityId);
			    
		        //Call the method to create Role in LDAP
				RoleHandlerUtil.createRole(entityId);
						
				__.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Role creation successful in target");
				
		    } catch(Exception e){
		    	isEventSuccess = false;
		    	failedEntityIds.add(entityId);
				    	
		    	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "Error when creating role: " + e.getMessage());	    
		    }
	   } // end of for
	    
       if ( ! isEventSuccess) {
    	   	__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "Role creation in target LDAP failed for role(s)" + failedEntityIds);

   		
			isEventSuccess = false;
			// Parameters are the failed ids in set order, which is not the input order; duplicate
			// ids appear once.
			Object[] params = failedEntityIds.stream().toArray();
			
	        // No cause is passed because several exceptions may have occurred; their messages
	        // reach only the log above.
	        throw SSOIntegrationUtil.createEventFailedException(
	        		"IAM-70700002", 
	        		"IAM-70700114", 
		            this.getClass().getName() , 
			            null, 
			            null, 
			            params);
    	}
       
	   return eventResult;
		
	} //end of bulk
	
	
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Returning false leaves cancellation unsupported for this handler.
		return false;
	} //end of method

	public void initialize(HashMap<String, String> parameters) {
	} //end of method


	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	} //end of method

	/*
	 * This method is used to determine whether to process this event handler or not. 
	 * So, the method returns true only when the context is of type LDAP
	 */
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		
		ContextManager.ContextTypes ctxType = ContextManager.getContextType();

		// The handler takes part only when the current context type passes the LDAP applicability
		// check.
		return SSOIntegrationUtil.isLDAPHandlerApplicable(ctxType);	
		
	} //end of method
	
	/**
	 * This method updates orclguid and orclDN attributes into iam role
	 * @param processInstanceKey The process instance key
	 * @param role Role instance that needs to be modified
	 * @param appInstance application instance for which the process form is created
	 */
    private void updateLDAPAttrsForRole(long processInstanceKey, Role role, ApplicationInstance appInstance) {
    	final String METHOD_NAME = "updateLDAPAttrsForRole";
    	
		try {
			 
			// Only the first process form row is read. An empty list throws, and the catch below
			// turns that into IAM-70700011.
			Map<String, Object> processFormData = (Map<String, Object>)ProvisioningUtil.getProcessFormData(appInstance, processInstanceKey).get(0);
			
			//Entity attributes
			String orclGuidSuffix = "_ORCLGUID", dnID="dn", guidID="orclguid", orgnameSuffix="_ORGNAME";
			String orgNameValue = null;
			String orclGuidVal = null;
			String nameSuffix = "_NAME";
			String badNameSuffix = "_ORG_NAME", nameValue = null;	// We will search for any attribute with suffix _NAME but avoid the _ORG_NAME of Organization parent

			//Get the Directory conn type
			String dirType = EntityUtil.getDirectoryType();
			if (dirType.equals(SSOIntegrationConstants.DirectoryType.AD.getValue())){
				// AD keeps the GUID in a field ending in _OBJECTGUID, so the suffix has to be
				// switched before the form is scanned.
				orclGuidSuffix = "_OBJECTGUID";
			}

			// If several keys match the same suffix, the last one seen wins, and HashMap iteration
			// order is not defined.
			for (String key:processFormData.keySet()) {
				if (key.endsWith(orclGuidSuffix)) {

					orclGuidVal = (String) processFormData.get(key);
				} 
				else if (key.endsWith(orgnameSuffix)) {
					orgNameValue = (String)processFormData.get(key);
				}
				else if (key.endsWith(nameSuffix) && !key.endsWith(badNameSuffix)){
					nameValue = (String) processFormData.get(key);
				}

			}//end of for

			if (dirType.equals(SSOIntegrationConstants.DirectoryType.AD.getValue())){
				//Set the GUID from the process form and construct the DN from the role name and the org name

				int tildePosition = orgNameValue.lastIndexOf('~');
				// The AD org name may carry a prefix up to its last '~'; only the part after it is
				// used as the parent DN. For example, "x~ou=Roles,dc=ex,dc=com" with role name
				// "Admins" gives "cn=Admins,ou=Roles,dc=ex,dc=com". Without a '~', the whole value
				// is the parent. A null org name throws here and is rethrown below as
				// IAM-70700011.
				String dn = tildePosition >= 0 ? orgNameValue.substring(tildePosition + 1) : orgNameValue;
				dn = "cn="+nameValue + "," + dn ;
				HashMap<String, Object> params = new HashMap<String, Object>();

				params.put("LDAP GUID", orclGuidVal);
				params.put("LDAP DN", dn);

				RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);

				// The Role carries only the entity id and these two attributes, so modify changes
				// only the LDAP GUID and LDAP DN.
				Role modifiedRoleVo = new Role(role.getEntityId(), params);

				roleManager.modify(modifiedRoleVo);

			}
			else {

				RoleManagerUtils.debug(getClass().getName(), "updateLDAPAttrsForRole", "orclguid for role = "+orclGuidVal);

				//search for the role with this orclGuid in LDAP
				SearchCriteria criteria = new SearchCriteria(
						guidID ,
						orclGuidVal, 
						SearchCriteria.Operator.EQUAL);

				List<String> retAttrs = Arrays.asList(
						dnID,
						guidID);

				DataProviderSearchResult result = ConnectorLDAPUtil.search(
						"Role", 
						criteria,
						retAttrs);

				//throw an exception if search operation was not successful
				if ( ! result.getStatus().equals(DataProviderResult.Status.SUCCESS)) {  

					Object[] params = {role.getEntityId(), result.getCause()};
					throw SSOIntegrationUtil.createEventFailedException(
							"IAM-70700011", 
							null, 
							getClass().getName() , 
							result.getCause(), 
							params);
				}
				RoleManagerUtils.debug(getClass().getName(), "updateLDAPAttrsForRole", "search success");



				List<DataProviderResult> results = result.getResultSet();

				// Each entry found modifies the role in turn, so with several matches the last
				// one's DN and GUID remain. With no match, the role is left unchanged.
				for (DataProviderResult dpr:results){

					DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
					HashMap<String, Object> data = dplr.getResult();

					String dn = (String) data.get(dnID);
					String guid = (String) data.get(guidID );

					RoleManagerUtils.debug(getClass().getName(), "updateLDAPAttrsForRole", "dn for role = "+dn);
					HashMap<String, Object> params = new HashMap<String, Object>();

					params.put("LDAP GUID", guid);
					params.put("LDAP DN", dn);

					RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);

					Role modifiedRoleVo = new Role(role.getEntityId(), params);

					roleManager.modify(modifiedRoleVo);
				}//end of for
			}
				
		} //end of try
		catch (Exception e) {
			
			__.LOGGER.logp(Level.SEVERE, getClass().getName(), "updateLDAPAttrsForRole", e.getMessage());

			Object[] params = {role.getEntityId(), e};
			throw SSOIntegrationUtil.createEventFailedException(
					"IAM-70700011", 
					null, 
					getClass().getName() , 
					e, 
					params);
		}//end of catch

	} //end of method
	
	
} //end of class

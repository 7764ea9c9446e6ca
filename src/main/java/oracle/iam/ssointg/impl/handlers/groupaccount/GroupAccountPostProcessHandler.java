/*
 * Turns reconciled LDAP group events into role changes. The bulk execute acts only in a
 * reconciliation context, once for each parameter map the orchestration carries. Create builds the
 * role from the group name and description. After a COMPLETED create, it writes the LDAP GUID and
 * container DN onto the role through the entity manager. Modify and delete first find the existing
 * role by its LDAP GUID. A separate hierarchy routine compares a group's unique-member rows with
 * the role's direct children, then adds or removes parent-child relationships so the two match.
 */
package oracle.iam.ssointg.impl.handlers.groupaccount;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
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
import oracle.iam.ssointg.util.ConnectorLDAPUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

public class GroupAccountPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {
	
	/**
	 * Keys for the group data in each reconciliation parameter map. The GUID key matters most:
	 * modify, delete and the hierarchy sync all use it to find an existing role.
	 */
	private final String RECON_DATA_GROUP_NAME 			= "Group Name";
	private final String RECON_DATA_GROUP_DISP_NAME 	= "displayName";
	private final String RECON_DATA_GROUP_DESC 			= "description";
	private final String RECON_DATA_LDAP_GUID 			= "OrclGuid";
	private final String RECON_DATA_CONTAINER_DN		= "Container DN";
	/**
	 * Passed as the first message parameter of every event-failed exception this handler raises.
	 */
	private final String CURR_RECON_ACTION				= "Group";
	
	/**
	 * Key of the process instance key in a parameter map; the hierarchy sync casts its value to
	 * Long.
	 */
	private final String ORC_KEY						="orc_key";
	
	/**
	 * Operation names that execute checks the orchestration's operation against.
	 */
	private static Set<String> operationsSupported = new HashSet<String>();;
	
	static {

		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");

	}

    /**
     * Returns null; all work is done in the bulk overload.
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration) { 
		return null;
    }

    /**
     * Each branch runs only when the operation matches case-insensitively and the current context
     * type is RECON. Under any other context the method does nothing and returns an empty result.
     */
    @SuppressWarnings("unchecked")
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute {bulk}";
		BulkEventResult result = new BulkEventResult();
		OrchestrationTarget target = orchestration.getTarget();
		String targetType = target.getType();
		String operation = orchestration.getOperation();
		String entityId = target.getEntityId();
		
		// One map per entity in the bulk event. Each branch loops over every map.
		HashMap<String,Object> params[] = RoleManagerUtils.getParameters(orchestration);

		if (!operationsSupported.contains(operation)) {
			Object[] msgParams = { CURR_RECON_ACTION };
			SSOIntegrationUtil.createEventFailedException("IAM-70700007", "IAM-70700112", this.getClass().getName(), null,
					msgParams, new Object[] { operation });
		}
		
		//CREATE
		if(operation.equalsIgnoreCase("CREATE") 
			&& ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType()))
		{
			System.out.println("Entering GroupAccountPostProcessHandler.execute -- ROLE_OPER_CREATE");
			RoleManagerInternal roleManagerInt = Platform.getService(RoleManagerInternal.class);
			
			// One try covers the whole loop. An exception on any map stops the later maps and
			// fails the whole event.
			try{
				for(HashMap<String, Object> params1: params)
				{
					params1.forEach((key,val)->{
						System.out.println("key = " + key + "\t Val = " + val);
					});
					// Attributes come from this map only. The GUID and DN are left out here and
					// set after the create succeeds.
					HashMap<String, Object> createAttributes = getCreateAttributesForRole(params1);
					createAttributes.forEach((key,val)->{
						System.out.println("CreateAttribute key = " + key + "\t Val = " + val);
					});
					RoleManagerResult roleMgrResult =  roleManagerInt.create(new Role(createAttributes));
					// The LDAP attributes are written only when the create reports COMPLETED.
					// Without them the role carries no LDAP GUID, so later modify and delete
					// events could not find it.
					if(roleMgrResult.getStatus().equals("COMPLETED") ) {
						HashMap<String,Object> ldapAttrs = getLDAPAttributesFromOrchParam(params1);
						// An empty map means the recon data had neither GUID nor container DN, so
						// no follow-up modify is sent.
						if(!ldapAttrs.isEmpty()) {
							String roleEntityId = roleMgrResult.getEntityId();
							modifyRole(roleEntityId,ldapAttrs);
						}
					}
				}
			}catch(oracle.iam.identity.exception.ValidationFailedException | oracle.iam.identity.exception.AccessDeniedException
					| oracle.iam.identity.exception.RoleAlreadyExistsException
					| oracle.iam.identity.exception.RoleCreateException e) {
				// The known role exceptions and the generic catch both raise the same event-failed
				// code. The cause is attached and its message is passed as the second parameter.
				Object[] msgParams = {CURR_RECON_ACTION,e.getMessage()};
				throw SSOIntegrationUtil.createEventFailedException("IAM-70700007",null,this.getClass().getName(),e,msgParams);
			}catch(Exception e) {
				e.printStackTrace();
				Object[] msgParams = {CURR_RECON_ACTION,e.getMessage()};
				throw SSOIntegrationUtil.createEventFailedException("IAM-70700007",null,this.getClass().getName(),e,msgParams);
			}
			
		}

		//MODIFY
		if(operation.equalsIgnoreCase("MODIFY") 
				&& ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
			System.out.println("Entering GroupAccountPostProcessHandler.execute -- ROLE_OPER_MODIFY");
			RoleManagerInternal roleManagerInt = Platform.getService(RoleManagerInternal.class);
			
			try {
				for(HashMap<String, Object> params1: params) {
					params1.forEach((key,val)->{
						System.out.println("Key = " + key + "\t Val = " + val);
					});
					// May come back empty when none of name, displayName or description is
					// present. Such maps are only logged, not failed.
					HashMap<String, Object> modifyAttrs = getModifyAttributesForRole(params1);	
					// find role by guid
					if(params1.containsKey(RECON_DATA_LDAP_GUID) && !modifyAttrs.isEmpty()) {
						// search role by recon guid
						Role roleToModify = roleManagerInt.getDetails(
								RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), 
								params1.get(RECON_DATA_LDAP_GUID), 
								new HashSet<String>());
						// A null lookup means no role has this GUID. It is logged and skipped, and
						// the other maps still run.
						if(roleToModify!=null) {
							String key = roleToModify.getEntityId();
							roleManagerInt.modify(new Role(key,modifyAttrs));	
						}else {
							System.out.println("\n\n\n ERROR. No role found with guid = "+ params1.get(RECON_DATA_LDAP_GUID));
						}
					}else {
						System.out.println("\n\n\n ERROR. No  guid or modify data ");
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
				Object[] msgParams = {CURR_RECON_ACTION,e.getMessage()};
				throw SSOIntegrationUtil.createEventFailedException("IAM-70700007",null,this.getClass().getName(),e,msgParams);
			}
		}
		
		//DELETE
		if(operation.equalsIgnoreCase("DELETE") 
				&& ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
			
			System.out.println("Entering GroupAccountPostProcessHandler.execute -- ROLE_OPER_DELETE");
			RoleManagerInternal roleManagerInt = Platform.getService(RoleManagerInternal.class);
			try {
				for(HashMap<String, Object> params1: params) {
					// Maps without a GUID are skipped with no log line, since the role cannot be
					// found without one.
					if(params1.containsKey(RECON_DATA_LDAP_GUID) ) {
						// search role by recon guid
						Role roleToModify = roleManagerInt.getDetails(
								RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), 
								params1.get(RECON_DATA_LDAP_GUID), 
								new HashSet<String>());
						if(roleToModify!=null) {
							String key = roleToModify.getEntityId();
							roleManagerInt.delete(key);
						}else {
							System.out.println("\n\n\n ERROR. No role found with guid = "+ params1.get(RECON_DATA_LDAP_GUID));
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
				Object[] msgParams = {CURR_RECON_ACTION,e.getMessage()};
				throw SSOIntegrationUtil.createEventFailedException("IAM-70700007",null,this.getClass().getName(),e,msgParams);
			}
			
			
		}
		
		// Returned with nothing added to it, whichever branch ran.
		return result;    	
    }

    /**
     * Reports that cancellation is not handled.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Takes no configuration.
     */
    public void initialize(HashMap<String, String> parameters) {
    	
    }

    /**
     * Does nothing; no undo is attempted for a failed event.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

	/**
	 * Accepts every orchestration; the operation and context filtering happens inside execute.
	 */
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        return true;
    }	
	
	/**
	 * Both the role name and the display name come from "Group Name"; displayName is not read
	 * here. For example, {"Group Name": "Sales", "description": "East"} gives NAME=Sales,
	 * DISPLAY_NAME=Sales, DESCRIPTION=East. Description is set only when its key is present.
	 */
	private HashMap<String,Object> getCreateAttributesForRole(HashMap<String,Object> params){
		final String METHOD_NAME = "getCreateAttributesForRole";
		RoleManagerUtils.logger(Level.FINE, this.getClass().getName(), "Bulk execute", "params = " + params);
		HashMap<String,Object> createAttributes = new HashMap<>();
		createAttributes.put(RoleManagerConstants.RoleAttributeName.NAME.getId(),
				params.get(RECON_DATA_GROUP_NAME));
		createAttributes.put(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId(),
				params.get(RECON_DATA_GROUP_NAME));
		if(params.containsKey(RECON_DATA_GROUP_DESC))
			createAttributes.put(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId(), params.get(RECON_DATA_GROUP_DESC));
				
		return createAttributes;
	}
	
	/**
	 * Maps the recon GUID to the role's LDAP GUID attribute and the container DN to its LDAP DN
	 * attribute. Each is set only if its key is present, so the result may be empty.
	 */
	private HashMap<String,Object> getLDAPAttributesFromOrchParam(HashMap<String,Object> orchParams){
		final String METHOD_NAME = "getLDAPAttributesFromOrchParam";
		
		HashMap<String,Object> ldapAttrs = new HashMap<>();
		if(orchParams.containsKey(RECON_DATA_LDAP_GUID)) {
			ldapAttrs.put(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), orchParams.get(RECON_DATA_LDAP_GUID));
		}
		if(orchParams.containsKey(RECON_DATA_CONTAINER_DN)) {
			ldapAttrs.put(RoleManagerConstants.RoleAttributeName.LDAP_DN.getId(), orchParams.get(RECON_DATA_CONTAINER_DN));
		}
				
		return ldapAttrs;
	}
	
	/**
	 * Goes through the generic entity manager on the "Role" entity, not the role manager.
	 * Exceptions reach the caller's catch.
	 */
	private void modifyRole(String entityId,HashMap<String,Object> params) throws Exception{
		final String METHOD_NAME= "modifyRole";
		EntityManager mgr = Platform.getService(EntityManager.class);
		mgr.modifyEntity("Role", entityId, params);
	}
	
	/**
	 * Unlike create, the display name comes from the separate displayName key. Each attribute is
	 * set only if its key is present, so a missing key leaves that role attribute unchanged.
	 */
	private HashMap<String,Object> getModifyAttributesForRole(HashMap<String,Object> params){
		final String METHOD_NAME = "getModifyAttributesForRole";
		RoleManagerUtils.logger(Level.FINE, this.getClass().getName(), "Bulk execute", "params = " + params);
		HashMap<String,Object> modifyAttributes = new HashMap<>();
		if(params.containsKey(RECON_DATA_GROUP_NAME))
			modifyAttributes.put(RoleManagerConstants.RoleAttributeName.NAME.getId(), params.get(RECON_DATA_GROUP_NAME));
		if(params.containsKey(RECON_DATA_GROUP_DISP_NAME))
			modifyAttributes.put(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId(), params.get(RECON_DATA_GROUP_DISP_NAME));
		if(params.containsKey(RECON_DATA_GROUP_DESC))
			modifyAttributes.put(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId(), params.get(RECON_DATA_GROUP_DESC));
			
		return modifyAttributes;
	}
	
	/**
	 * For each parameter map it finds the group's row key by GUID and reads its unique-member DNs.
	 * It resolves each DN to a GUID over LDAP. It then makes the role's direct children equal that
	 * GUID set.
	 */
	private void handleRoleHierarchy(BulkOrchestration orchestration) throws Exception{
		/*
		 * Syncs role parent child relations with
		 * the UD_UNIQMEM data from the recon run.
		 */
		
		OrchestrationTarget target = orchestration.getTarget();
		String targetType = target.getType();
		String operation = orchestration.getOperation();
		String entityId = target.getEntityId();
		
		HashMap<String,Object> params[] = RoleManagerUtils.getParameters(orchestration);
		RoleManagerInternal roleMgr = Platform.getService(RoleManagerInternal.class);
		for(HashMap<String,Object> param : params) {
			String parentRoleGuid = (String) param.get(RECON_DATA_LDAP_GUID); // OrclGuid
			long orcKey = (Long) param.get(ORC_KEY);
			// Single quotes in the GUID are doubled so the value stays inside the SQL string
			// literal.
			String parentKeyFromUdQuery = "select UD_OID_GR_KEY from UD_OID_GR where UD_OID_GR_ORCLGUID='"
					+ (parentRoleGuid == null ? null : parentRoleGuid.replace("'", "''")) +"'";
			tcDataSet dataSet = null;
			long parentKeyFromUd = 0;
			try {
				dataSet = SSOIntegrationUtil.executeQuery(parentKeyFromUdQuery);
			} catch (tcDataSetException e) {
				e.printStackTrace();
			}
			// The key is taken only when exactly one row matches. With zero rows or several, it
			// stays 0 and the member query below runs with key 0.
			if(dataSet!=null && !dataSet.isEmpty() && dataSet.getRowCount()==1) {
				dataSet.goToRow(0); // single row
				parentKeyFromUd = dataSet.getLong(0);
			}
			System.out.println("Recon parent key from UD Group table:" + parentKeyFromUd);

			// Both values are numbers built into the SQL directly, so no quoting is needed.
			String uniqueMemsQuery = "select UD_UNIQMEM_UNIQUEMEMBER from UD_UNIQMEM where ORC_KEY="+ orcKey+" and UD_OID_GR_KEY="+parentKeyFromUd;
			try {
				dataSet = SSOIntegrationUtil.executeQuery(uniqueMemsQuery);
			} catch (tcDataSetException e) {
				e.printStackTrace();
			}
			List<String> uniqueMems = new ArrayList<>();
			List<String> uniqueMemsGuid = new ArrayList<>();
			// Column 0 of each row is a member DN; a null or empty dataset leaves the list empty.
			if(dataSet!=null && !dataSet.isEmpty() ) {
				for(int i=0; i < dataSet.getRowCount() ; i++){
					dataSet.goToRow(i);
					uniqueMems.add(dataSet.getString(0));
				}
			}

			System.out.println("Uniquemembers from UD_UNIQMEM for parent key {"+parentKeyFromUd+"} are:"+uniqueMems);
			
			for(String unqMem : uniqueMems) {
				// invoke ldap connector's search method to look up groups for each
				// uniquemember DN
				System.out.println("Invoking ConnectorLDAPUtil.search");
				// Looks up the exact DN through the LDAP connector. The orclguid of each match is
				// collected. On a failed search the cause is printed and that member adds nothing.
				SearchCriteria criteria = new SearchCriteria("dn",unqMem, SearchCriteria.Operator.EQUAL);
				List<String> retAttrs = Arrays.asList("dn","modifyTimestamp");
				DataProviderSearchResult result = ConnectorLDAPUtil.search("Role", criteria,retAttrs);
				if(result.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
					List<DataProviderResult> results = result.getResultSet();
					for(DataProviderResult dpr: results) {
						DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
						String id = dplr.getId();
						HashMap<String,Object> data = dplr.getResult();
						uniqueMemsGuid.add((String)data.get("orclguid"));
					}
				}else {
					result.getCause().printStackTrace();
				}
			}
			System.out.println("Uniquemembers guid = " + uniqueMemsGuid);
			List<String> udUniqmemsGuid = uniqueMemsGuid;
			// Finds the parent role by the same GUID that located the group row above.
			Role parentRole = roleMgr.getDetails(
					RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), 
					parentRoleGuid, 
					new HashSet<String>());
			String parentRoleKey = parentRole.getEntityId();
			Set<String> retAttrs = new HashSet<>();
			retAttrs.add(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId());
			Map<String,Object> configParams = null;
			// Asks only for the LDAP GUID attribute, since that is all the comparison below reads.
			List<Role> directChildRoles = roleMgr.getDirectRoleChildren(parentRoleKey, retAttrs, configParams);
			List<String> ugpChildGuid = directChildRoles
					.stream().map(r-> (String)r.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId()))
					.collect(Collectors.toList());
			System.out.println("Child roles in OIM = " + ugpChildGuid);
			// A set difference in both directions. With OIM children [A, B] and LDAP members [B,
			// C], A is removed and C is added, while B stays.
			List<String> childsToRemove = ugpChildGuid
					.stream()
					.filter(s-> !udUniqmemsGuid.contains(s))
					.collect(Collectors.toList());
			List<String> childsToAdd = udUniqmemsGuid
					.stream()
					.filter(s-> !ugpChildGuid.contains(s))
					.collect(Collectors.toList());
			
			System.out.println("childsToRemove = " + childsToRemove);
			System.out.println("childsToAdd = " + childsToAdd);
			if(!childsToRemove.isEmpty()) {
				// The GUIDs are mapped back to role entity keys because the relationship removal
				// takes keys, not GUIDs.
				List<String> roleRelationsToRemove = directChildRoles
					.stream().filter(r->childsToRemove.contains((String)r.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId())))
					.map(r->r.getEntityId())
					.collect(Collectors.toList());
				
				System.out.println("For parent role with key = " +parentRoleKey+" following child roles are removed:{ " + roleRelationsToRemove+ "}" );
			
				// remove
				for(String roleChildKey: roleRelationsToRemove) {
					roleMgr.removeRoleRelationship(parentRole.getEntityId(), roleChildKey);
				}
				
				System.out.println("Role child removal complete");
				
			}
			
			if(!childsToAdd.isEmpty()) {
				System.out.println("For parent role with key = " +parentRoleKey+" following child roles guids are added :{ " + childsToAdd+ "}" );
			
				for(String childRoleGuid: childsToAdd) {
					// Adding works by LDAP GUID on both sides, so no key lookup is needed for the
					// new children.
					roleMgr.addRoleRelationship(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), parentRoleGuid, RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), childRoleGuid);
				}
				System.out.println("Role child addition complete");
			}
		}
		
		
	}
	
}

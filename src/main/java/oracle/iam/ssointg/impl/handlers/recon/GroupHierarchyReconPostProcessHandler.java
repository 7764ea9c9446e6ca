/*
 * Reconciles role-to-role parent/child links in the role manager against the group hierarchy
 * stored in reconciliation form tables, as a bulk post-process step that runs only for
 * connector-based integration. The bulk execute sets the GUID attribute name and hands the whole
 * batch to processGroupHierarchy. For each recon record, that method finds the parent form row,
 * reads its member DNs from the hierarchy child table, resolves them to GUIDs and diffs them with
 * the role's current direct children. Differences are gathered into per-parent maps, applied as
 * all removals before all additions, re-checked by reading the children again, and per-event
 * failures are reported at the end; any failure makes execute throw an event-failed exception.
 */
package oracle.iam.ssointg.impl.handlers.recon;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.impl.handlers.role.RoleHandlerUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * 1. This handler calulates the role-relations to be removed and added w.r.t each parent role
 * 2. These role-relations are identified in the post process operation and added to the m_roleRelationsToAdd and 
 * m_roleRelationsToRemove maps.
 * 3. If there is difference between group hieararchy present in UD table v/s groups hierarchy present in OIM, then 
 * this difference role relations (both to remove and add) are calculated and removed/added in OIM.
 *
 */
public class GroupHierarchyReconPostProcessHandler
		implements PostProcessHandler, ConditionalEventHandler {

	/**
	 * Name of the recon attribute holding the parent role GUID; it is looked up on every bulk
	 * execute and must be set before processGroupHierarchy reads it from each record's parameters.
	 */
	private String RECON_DATA_LDAP_GUID = null;
	private final String RECON_DATA_CONTAINER_DN = "Container DN";
	private final String CURR_RECON_ACTION       = "Group";
	
	/**
	 * Keys read from each record's orchestration parameters; child table name keys are built as
	 * the prefix plus "_" plus an index, and "_HR" marks which child table holds the hierarchy.
	 */
	private final String ORC_KEY = "ORC_KEY";
	private final String ORCH_PARAM_PARENT_TABLE_NAME = "TABLE_NAME";
	private final String ORCH_PARAM_CHILD_TABLE_COUNT = "CHILD_TABLE_COUNT";
	private final String ORCH_PARAM_CHILD_TABLE_NAME_PREFIX = "CHILD_TABLE_NAME";
	private final String HIERARCHY_CHILD_TABLE_NAME_SUBSTR = "_HR";
	

	/**
	 * Only the bulk execute below carries the reconciliation logic; this single-event overload
	 * performs no processing.
	 */
	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		return null;
	}

	/**
	 * Runs the hierarchy sync for the whole batch and turns its outcome into the event result. A
	 * thrown exception is wrapped into an event-failed exception carrying two message codes and
	 * the exception's message, while a false return raises one with only the first code. The empty
	 * BulkEventResult is returned only when every step succeeded.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		String METHOD_NAME = "execute {bulk}";
		boolean isSuccess = true;
		BulkEventResult result = new BulkEventResult();
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		String requesteeEntityId = target.getEntityId();
		
		RECON_DATA_LDAP_GUID = RoleHandlerUtil.getGuidAttributeNameForRoleRecon();
		
		try {
			RECON_DATA_LDAP_GUID = RoleHandlerUtil.getGuidAttributeNameForRoleRecon();
			isSuccess  = processGroupHierarchy(processId, eventId, orchestration);
		} catch (Exception e) {
			Object[] errParams = new Object[]{e.getMessage()};
			throw SSOIntegrationUtil.createEventFailedException(
	        		"IAM-70700015",
	        		"IAM-70700113",
	        		this.getClass().getName(),
					e,
	        		errParams);
			
		}
		// processGroupHierarchy returns false for any per-record failure, failed relation call or
		// failed post-check, so one bad record fails the whole bulk event even though changes for
		// the other records were already applied.
		if (!isSuccess) {
			throw SSOIntegrationUtil.createEventFailedException(
	        		"IAM-70700015",
	        		null,
					this.getClass().getName(),
					null,
	        		null);
			

		}
		return result;
	}
	
	
	/**
	 * Reports that cancellation is not supported by returning false.
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * No handler parameters are read.
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	/**
	 * No compensation logic is needed for this handler.
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration abstractGenericOrcestration) {
	}

	/**
	 * Gates the handler on the connector-based integration flag; when it is false none of the
	 * reconciliation below runs.
	 */
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orch) {
		return SSOIntegrationUtil.isConnectorBasedOAMIntegration();
	}

	/**
	 * Works in four phases: a per-record diff that fills the add and remove maps, applying all
	 * removals, applying all additions, and a verification pass that re-reads each touched
	 * parent's children. Per-record problems are collected by recon event key and skip the rest of
	 * that record rather than stopping the batch; they are reported together at the end. Returns
	 * true only if no record failed and every relation call and check succeeded; exceptions thrown
	 * outside the guarded steps propagate to execute.
	 */
	private boolean processGroupHierarchy(long processId, long eventId, BulkOrchestration orchestration) throws Exception {
		final String METHOD_NAME = "processGroupHierarchy";
		ReconLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		boolean isProcessGroupHierarchySuccess = true;
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();

	    String operation = orchestration.getOperation();

	    String requesteeEntityId = target.getEntityId();
	    //Process parameters for orchestration processes
	    HashMap[] paramsList = RoleManagerUtils.getParameters(orchestration);
	    
	    //Get role manager API instance
	    RoleManagerInternal roleMgr = Platform.getService(RoleManagerInternal.class);
	    // Keyed by parent role entity id, each holding the set of child role entity ids to link or
	    // unlink; entries merge when several records share a parent, and duplicate child keys
	    // collapse in the set.
	    Map<String, Set<String>> m_roleRelationsToAdd = new HashMap();
	    Map<String, Set<String>> m_roleRelationsToRemove= new HashMap();
	    
	    String m_parentTableName = null;
	    String m_hierarchyChildTableName = null;
	    
	    // Maps recon event key to an error message; a later failure on the same event replaces the
	    // earlier message, so only the last one per event is reported.
	    Map<Long, String> failedRoleHierOperations = new HashMap<Long, String> ();
	    
	    //Iterate through all records of the recon run
	    for (HashMap<String, Object> params : paramsList) {
	    	// The recon event key identifies this record in every failure entry below.
	    	Long reconEventKey = (Long)params.get(SSOIntegrationConstants.RECON_EVENT_KEY); 
	    	String parentTableName = (String)params.get(this.ORCH_PARAM_PARENT_TABLE_NAME); 	    	
	    	if (m_parentTableName == null) {
	    		m_parentTableName = parentTableName;
	    	}
	    	// Column names are derived from the form table name, e.g. table UD_GRP gives key
	    	// column UD_GRP_KEY and a GUID column made of UD_GRP plus the configured suffix.
	    	String parentTableKeyColName = parentTableName + "_KEY";
	    	String parentTableOrclguidColName = parentTableName + RoleHandlerUtil.getGuidFieldNameSuffixForRoleForm();
	    	String parentRoleGuid = (String)params.get(RECON_DATA_LDAP_GUID);	    	
	    	// ORC_KEY must be present as a Long; a missing value makes the unboxing throw, which
	    	// is not caught here and so fails the whole event through execute.
	    	long orcKey = (Long)params.get(this.ORC_KEY);
	    	
	    	//Get parent form key for the parent role guid (quotes in the GUID are escaped for the SQL literal)
	    	String parentKeyFromUdQuery = "select " + parentTableKeyColName + " from " + parentTableName + " where " + parentTableOrclguidColName + "='" + String.valueOf(parentRoleGuid).replace("'", "''") + "'";
	    	tcDataSet dataSet = null;
	    	long parentKeyFromUd = 0;	    	
	    	try {
				dataSet = SSOIntegrationUtil.executeQuery(parentKeyFromUdQuery);
	    	} catch (tcDataSetException e) {
	    		failedRoleHierOperations.put(reconEventKey, e.getMessage());
				continue;
	    	}
	    	// Exactly one matching form row is required; zero rows, or several rows with the same
	    	// GUID, both record the "No role found" failure and skip this record.
	    	if (dataSet != null && !dataSet.isEmpty() && dataSet.getRowCount()==1) {
	    		dataSet.goToRow(0);
	            parentKeyFromUd = dataSet.getLong(0);
				ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"Recon parent key from UD Group table:" + parentKeyFromUd );
	    	}
	    	else {
	    		failedRoleHierOperations.put(reconEventKey, "No role found in " + parentTableName + " table for GUID = " + params.get(RECON_DATA_LDAP_GUID));
				continue;
	    	}
	    	
	    	//Fetch hierarchy child table name from recon configurations
	    	String hierarchyChildTableName = getHierarchyChildTableName(params);
	    	if (m_hierarchyChildTableName == null) {
	    		m_hierarchyChildTableName = hierarchyChildTableName;
	    	}
	    	// Member column follows the same naming, e.g. child table UD_GRP_HR gives
	    	// UD_GRP_HR_UNIQUEMEMBER.
	    	String uniquememberColName = hierarchyChildTableName + "_UNIQUEMEMBER";
	    	
	    	//Get all itresource field uniquemember values for provided parent form record from UD Child table
	    	String uniqueMemsQuery = "select " + uniquememberColName + " from " + hierarchyChildTableName + " where ORC_KEY=" + orcKey + " and " +
	    			parentTableKeyColName + "=" +parentKeyFromUd ;
	    	
	    	try {
				dataSet = SSOIntegrationUtil.executeQuery(uniqueMemsQuery);
			} catch (tcDataSetException e) {
				failedRoleHierOperations.put(reconEventKey, e.getMessage());
				continue;				
			}
			List<String> uniqueMems = new ArrayList<> ();
			List<String> uniqueMemsGuid = new ArrayList<> ();
	    	// When the child table has no rows for this parent, the member list stays empty, so
	    	// the diff below schedules every current direct child in the role manager for removal.
	    	if (dataSet != null && !dataSet.isEmpty()) {
				for (int i = 0; i < dataSet.getRowCount(); i++) {
					dataSet.goToRow(i);
					uniqueMems.add (dataSet.getString(0));
				}
	    	}	
	    	else {
				ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"No records found in " + hierarchyChildTableName + " for parent form key = " + parentKeyFromUd );
	    		
	    	}
	    	
	    	ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"Uniquemembers from child table for parent key {" + parentKeyFromUd + "} are:" + uniqueMems);
	    	boolean isDNSearchFailure = false;
	    	
	    	//Fetch GUID of all child roles (i.e uniquemembers)
	    	Role childRole = null;
	    	// Only the LDAP GUID attribute is requested, since each member DN is used solely to
	    	// find that child role's GUID.
	    	Set<String> retAttrs = new HashSet<> ();
	     	retAttrs.add(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId());
	     	
			// The first member DN that cannot be resolved records the failure and stops resolving
			// the remaining members. The rest of this record is then skipped.
			for (String unqMem : uniqueMems) {
				try {
					childRole = roleMgr.getDetails(RoleManagerConstants.RoleAttributeName.LDAP_DN.getId(), unqMem, retAttrs);
					uniqueMemsGuid.add((String)childRole.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId()));
				} catch (Exception e) {
					failedRoleHierOperations.put(reconEventKey, e.getMessage());
					isDNSearchFailure = true;
					break;
				}
				
			}
	    	// Skipping here leaves the maps untouched for this record, so a partly resolved member
	    	// list never produces removals.
	    	if (isDNSearchFailure) {
	    		continue;
	    	}
	    	ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"Uniquemembers guid = " + uniqueMemsGuid);
			List<String> udUniqmemsGuid = uniqueMemsGuid;
	    	
	
	    	//Fetch parent role details so as to get the key of the parent role
			Role parentRole = null;
			try {
				// An empty attribute set is passed because only the parent role's entity id is
				// needed.
				parentRole = roleMgr.getDetails(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), parentRoleGuid,  new HashSet());
			}catch (Exception e) {
				failedRoleHierOperations.put(reconEventKey, e.getMessage());
				continue;
			}
    		// This entity id is the key used in both relation maps and in the relation calls
    		// below.
    		String parentRoleKey = parentRole.getEntityId();
	    	
    		//Fetch current child roles of the parent role
	    	retAttrs = new HashSet<> ();
	    	retAttrs.add(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId());
	    	Map<String, Object> configParams = null;
	    	List<Role> directChildRoles = null; 
	    	
	    	try {
		    	// The GUID is the only attribute requested because children are compared by GUID.
		    	directChildRoles = roleMgr.getDirectRoleChildren(parentRoleKey, retAttrs, configParams);
		    	}catch (Exception e) {
		    		failedRoleHierOperations.put(reconEventKey, e.getMessage());
					continue;
				}

	    	// Collected as GUIDs so they can be diffed against the form members both ways, e.g.
	    	// members {A, B} against children {B, C} give childsToRemove [C] and childsToAdd [A],
	    	// with B left untouched.
	    	List<String> ugpChildGuid = directChildRoles.stream().map(r -> (String )r.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId())).collect(Collectors.toList());
			ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"Child roles in OIM = "  + ugpChildGuid );
	    	
			//Fetch roles to be removed
			List<String> childsToRemove = ugpChildGuid.stream().filter(s -> !udUniqmemsGuid.contains(s)).collect(Collectors.toList());
			// Fetch roles to be added
			List<String> childsToAdd = udUniqmemsGuid.stream().filter(s -> !ugpChildGuid.contains(s)).collect(Collectors.toList());
			ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"childsToRemove = "  + childsToRemove);
			ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"childsToAdd = "  + childsToAdd);

			//Generate role relations to be removed
			if (!childsToRemove.isEmpty()) {
				// Retrieve role keys of roles to be removed using their GUID
				List<String> roleRelationsToRemove = directChildRoles.stream().filter(r -> childsToRemove.contains((String )r.getAttribute(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId()))).map(r -> r.getEntityId()).collect(Collectors.toList());
				ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"For parent role with key = " + parentRoleKey + " following child roles are to be removed:{ " + roleRelationsToRemove + "}");
				// Removal keys come straight from directChildRoles, so no extra lookup is needed;
				// additions below must look each GUID up to get its entity id.
				for (String childRoleKey : roleRelationsToRemove) {					
					if (m_roleRelationsToRemove.containsKey(parentRole.getEntityId())) {
						m_roleRelationsToRemove.get (parentRole.getEntityId()).add(childRoleKey);
					}
					else {
						m_roleRelationsToRemove.put(parentRole.getEntityId(), new HashSet<String>(Arrays.asList(childRoleKey)));		    				
					}	    		
				}	    	
			}
			//Generate role relations to be added
			if (!childsToAdd.isEmpty()) {
				// Retrieve role keys of roles to be added
				List<String> roleRelationsToAdd = new ArrayList<> ();
				childRole = null;
				
				// A child GUID that cannot be looked up records a failure for this event but only
				// skips that child, so the other additions for the same record are still
				// scheduled.
				for (String childRoleGuid :childsToAdd) {
					try {
						childRole = roleMgr.getDetails(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(), childRoleGuid, new HashSet());
					}catch (Exception e) {
						failedRoleHierOperations.put(reconEventKey, e.getMessage());
						continue;
					}
					roleRelationsToAdd.add(childRole.getEntityId());
				}
				ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"For parent role with key = " + parentRoleKey + " following child roles are to be added :{ " + roleRelationsToAdd + "}");
				for (String childRoleKey : roleRelationsToAdd) {
					if (m_roleRelationsToAdd.containsKey(parentRole.getEntityId())) {
		    			m_roleRelationsToAdd.get (parentRole.getEntityId()).add(childRoleKey);
		    		}
		    		else {
		    			m_roleRelationsToAdd.put(parentRole.getEntityId(), new HashSet<String>(Arrays.asList(childRoleKey)));		    				
		    		}	    		
				}
			}
	    }
	    //Remove roles	   
	    RoleManagerResult relationResult = null;
	    // All removals run before any addition, and each relation is attempted even after an
	    // earlier one fails.
	    for (Entry<String, Set<String>> entry : m_roleRelationsToRemove.entrySet()) {
	    	for (String childToRemove : entry.getValue()) {
		    	// Marks the role manager call as running in reconciliation context; the finally
		    	// block resets the value to an empty string so it does not carry over to later
		    	// calls.
		    	ContextManager.setValue("ORIGINAL_CONTEXT", 
	            		new ContextAwareString(ContextManager.ContextTypes.RECON.toString()), true);
		    	try {
		    		ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
			    			"Removing role relation for parent role: " + entry.getKey() + ", child role:" + childToRemove);
		    		relationResult = roleMgr.removeRoleRelationship(entry.getKey(), childToRemove);
		    		// A FAILURE status, like a thrown exception, clears the success flag and
		    		// records the failure in the orchestration's inter-event data without stopping
		    		// the loop.
		    		if (relationResult.getStatus().equals(
		    				DataProviderResult.Status.FAILURE)) {
		    			isProcessGroupHierarchySuccess = false;
		    			String message = "Remove role relation failed for parent role {" + entry.getKey() + "} , child role: " +
		    								childToRemove;
		    			SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
		    			ReconLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, message);	    			
		    			}
		    		else {
		    			ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, 
			    				"Remove role relation successful for parent role: " +
			    		    			entry.getKey() + " , child role: " + childToRemove);		    			
		    		}
		    	} catch ( Exception e) {
		    		isProcessGroupHierarchySuccess = false;
		    		SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, null, e);
		    		ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, 
		    				"Remove role relation failed for parent role: " +
		    			entry.getKey() + ", child role:" + childToRemove + 
		    			". Exception: " +  e.getMessage());
		    	}
		    	finally {
		    		ContextManager.setValue("ORIGINAL_CONTEXT",  new ContextAwareString(""), true);
		    	}
	    	}
	    }
	    ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
    			"Role child removal complete");

	    //Add roles
	    for (Entry<String, Set<String>> entry : m_roleRelationsToAdd.entrySet()) {
	    	// Same per-relation handling as the removal loop, applied to the child keys gathered
	    	// for addition.
	    	for (String childToAdd : entry.getValue()) {
		    	ContextManager.setValue("ORIGINAL_CONTEXT", 
	            		new ContextAwareString(ContextManager.ContextTypes.RECON.toString()), true);
		    	try {
		    		ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), 
		    				METHOD_NAME, "Adding role relation for parent role: " + entry.getKey() + ", child role:" + childToAdd);
		    	    relationResult = roleMgr.addRoleRelationship (entry.getKey(), childToAdd);
		    		if (relationResult.getStatus().equals(
		    				DataProviderResult.Status.FAILURE)) {
		    			isProcessGroupHierarchySuccess = false;
		    			String message = "Add role relation failed for parent role {" + entry.getKey() + "} , child role: " +
		    								childToAdd;
		    			SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
		    			ReconLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, message);	    			
		    			}
		    		else {
		    			ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, 
		    				"Add role relation successful for parent role: " +
		    		    			entry.getKey() + " , child role: " + childToAdd);		    			
		    		}
		    	} catch ( Exception e) {
		    		isProcessGroupHierarchySuccess = false;
		    		SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, null, e);
		    		ReconLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
		    				"Add role relation failed for parent role: " +
		    			entry.getKey() + ", child role:" + childToAdd + 
		    			". Exception: " +  e.getMessage());
		    	}
		    	finally {
		    		ContextManager.setValue("ORIGINAL_CONTEXT",  new ContextAwareString(""), true);
		    	}
	    	}
	    }
	    ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
    			"Role child addition complete");
	    
	    //Validate
	    List<Role> currChildRoles = null;
	    Set<String> currChildRoleKeys = null;
	    // Verification re-reads each parent's direct children after all changes; every key
	    // scheduled for addition must now be present, otherwise one message lists the whole set
	    // for that parent, e.g. scheduled {k1, k2} with only k1 present fails that parent.
	    for (Entry<String, Set<String>> entry : m_roleRelationsToAdd.entrySet()) {
	    	try {
				// No attributes are requested because only entity ids are compared.
				currChildRoles = roleMgr.getDirectRoleChildren(entry.getKey(), null, null);
				currChildRoleKeys = currChildRoles.stream().map(Role::getEntityId).collect(Collectors.toSet());
				if (!currChildRoleKeys.containsAll(entry.getValue())) {
					isProcessGroupHierarchySuccess = false;
					String message = "Child role(s) key " + entry.getValue() + 
		    				" do not have parent role key " + 
		    				entry.getKey() + " added to them";
		    		SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
		    		ReconLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, message);
				}
				
			} catch (Exception e) {
	    		isProcessGroupHierarchySuccess = false;
	    		String message = "Post-recon add role relation validation for parent role key " + entry.getKey() +
	    			" failed";
	    		SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, e);
	    		ReconLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
	    				message + "Error: " + e.getMessage());
	    	}
	    }
	    // Each scheduled removal is checked on its own; a key still among the children gives its
	    // own failure message.
	    for (Entry<String, Set<String>> entry : m_roleRelationsToRemove.entrySet()) {
	    	try {
				currChildRoles = roleMgr.getDirectRoleChildren(entry.getKey(), null, null);
				currChildRoleKeys = currChildRoles.stream().map(Role::getEntityId).collect(Collectors.toSet());
				for (String removedRoleKey : entry.getValue()) {
					if (currChildRoleKeys.contains(removedRoleKey)) {
						isProcessGroupHierarchySuccess = false;
						String message = "Child role key " + removedRoleKey + 
			    				" does not have parent role key " + 
			    				entry.getKey() + " removed";
			    		SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
			    		ReconLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, message);
					}
				}
				
			} catch (Exception e) {
	    		isProcessGroupHierarchySuccess = false;
	    		String message = "Post-recon remove role relation validation for parent role key " + entry.getKey() +
	    			" failed";
	    		SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, e);
	    		ReconLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
	    				message + "Error: " + e.getMessage());
	    	}
	    }
	    // Per-event failures are logged as one summary, written back to the failed recon events
	    // and added to the orchestration's inter-event data, and they force a false return so
	    // execute throws.
	    if (!failedRoleHierOperations.isEmpty()) {
	    	isProcessGroupHierarchySuccess = false;
	    	reportFailedOperations (failedRoleHierOperations);
	    	 SSOIntegrationUtil.updateFailedReconEvents(orchestration, failedRoleHierOperations, processId, eventId, true, true);
	    	 SSOIntegrationUtil.addFailedReconToOrchInterEventData(orchestration, failedRoleHierOperations);
	    }
	    else {
	    	ReconLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"No failed recon event in post process orchestration for Orch Process Id: "  + processId);
	    }
	    ReconLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	    return isProcessGroupHierarchySuccess;
	}
	
	/**
	 * Picks the hierarchy child table from one record's parameters. CHILD_TABLE_COUNT may arrive
	 * as an Integer or a numeric String; a missing value goes to the String branch, where
	 * Integer.valueOf throws NumberFormatException.
	 */
	private String getHierarchyChildTableName (Map<String,Object> orchParams) {
		final String METHOD_NAME = "getHierarchyChildTableName";
		String hierarchyChildTableName = null;
		int childTableCount = -1;
		if (orchParams.get(this.ORCH_PARAM_CHILD_TABLE_COUNT) instanceof Integer) {
			childTableCount = (int)orchParams.get(this.ORCH_PARAM_CHILD_TABLE_COUNT);
		}
		else {
			childTableCount = Integer.valueOf((String)orchParams.get(this.ORCH_PARAM_CHILD_TABLE_COUNT));
		}
		// With a count other than one, names CHILD_TABLE_NAME_0 upward are scanned and the first
		// containing "_HR" wins, e.g. count 2 with UD_GRP_MEM and UD_GRP_HR returns UD_GRP_HR at
		// index 1. If none matches, the last name read is returned; a count of zero or less
		// returns null; a missing name at an index throws NullPointerException on contains. A
		// single child table is returned without the "_HR" check.
		if (childTableCount != 1) {
			for (int i =0; i < childTableCount; i++) {
				String childTableNameParam = this.ORCH_PARAM_CHILD_TABLE_NAME_PREFIX + "_" + String.valueOf(i);
				hierarchyChildTableName = (String)orchParams.get(childTableNameParam);
				if (hierarchyChildTableName.contains(HIERARCHY_CHILD_TABLE_NAME_SUBSTR)) {
					return hierarchyChildTableName;
				}
			}
		}
		else {
			// The single-table case reads the key "CHILD_TABLE_NAME_0", as the loop above does.
			String childTableNameParam = this.ORCH_PARAM_CHILD_TABLE_NAME_PREFIX + "_0";
			hierarchyChildTableName = (String)orchParams.get(childTableNameParam);
		}
		return hierarchyChildTableName;
	}

	/**
	 * Logs all collected per-event failures as one SEVERE block framed by begin and end banners,
	 * numbering entries from 1 in the map's unsorted iteration order, e.g. "1. Recon Event
	 * Key:101. Error = ...".
	 */
	private void reportFailedOperations(
			   Map<Long, String> failedRoleHierOperations
		   ) {
		String METHOD_NAME = "reportFailedRoleOperations";
		 StringBuffer strBuf = new StringBuffer();
		 strBuf.append("\n**********BEGIN ROLE HIERARCHY RECONCILIATION ERROR LOG*********\n"
			   		+ "Role hierarchy reconciliation failed for following entities\n");
		 int i = 0;
		 for (Entry<Long, String> ent : failedRoleHierOperations.entrySet()) {
			 strBuf.append(++i + ". ");
			 strBuf.append("Recon Event Key:" + ent.getKey().toString() + ". Error = " + ent.getValue() + "\n");
		 }
		 strBuf.append("**********END ROLE HIERARCHY RECONILIATION ERROR LOG*********\n");
	   ReconLogger.LOGGER.logp(Level.SEVERE,  this.getClass()
	    		.getName(), METHOD_NAME, strBuf.toString());
	} 
	
}

/*
 * Checks role-to-role relationship requests for CREATE, MODIFY or DELETE, single or bulk, and
 * saves pre-change data for the audit step. Both validate overloads lead into one method. It loads
 * the paired parent and child role keys, confirms the roles exist, then checks each pair in order.
 * A CREATE must not find an existing relationship and goes through a further relationship check,
 * while MODIFY and DELETE must find one. Only when every pair passes does preProcessAudit store
 * each pair's current relationship details in the orchestration's inter-event data, plus its row
 * version for a DELETE.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship;

import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.debug;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleDisplayName;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleEntities;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleManagerInternal;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleRelationshipRowVersion;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerBegin;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerEnd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleRelationshipValidationHandler implements ValidationHandler {
	private static final String validationErrorCode = "IAM-3056106";

	/**
	 * Static and filled once by the block below. Its contains check is case-sensitive, although
	 * the branches below compare operations ignoring case.
	 */
	private static Set<String> operationSuppored = new HashSet<String>();

	static {
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}

	public void validate(long processId, long eventId, Orchestration orchestration) {
		String METHOD_NAME = "validate";
		validate(METHOD_NAME, processId, eventId, orchestration);
	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration) {
		String METHOD_NAME = "validate (bulk)";
		validate(METHOD_NAME, processId, eventId, orchestration);
	}

	/**
	 * A ValidationFailedException from any check passes through unchanged. Any other exception,
	 * such as the empty-set failure noted below, is logged and rewrapped with the generic
	 * validation code.
	 */
	public void validate(String METHOD_NAME, long processId, long eventId, AbstractGenericOrchestration orchestration) { 
		
		loggerBegin(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
		
		EventResult result = new EventResult();
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String relationType = target.getType();
			String operation = orchestration.getOperation();
			
			debug(getClass().getName(), METHOD_NAME, "relation type = " + relationType);
			debug(getClass().getName(), METHOD_NAME, "operation = " + operation);

			relationType = "RoleRole";

			if (operationSuppored.contains(operation)) {
				// keys are paired by index: parent key i relates to child key i
				List<String> roleParentKeys = new ArrayList<String>();
				List<String> roleChildKeys = new ArrayList<String>();

				RoleRelationshipActionHandler.loadKeys(roleParentKeys,
						roleChildKeys, getClass().getName(), METHOD_NAME, orchestration);
				//roles must exist...
				Set<Entity> parentRoles = getRoleEntities(roleParentKeys);
				Set<Entity> childRoles = getRoleEntities(roleChildKeys, "IAM-3056120");
	
				// Each key pair is checked below against its own parent and child role. An empty
				// set throws here and is wrapped as a validation
				// failure.
				Entity parentRole = parentRoles.iterator().next();
				Entity childRole = childRoles.iterator().next();
				// Pairs are checked in order, and the first failing pair throws, so later pairs
				// are not checked and preProcessAudit never runs.
				for (int i = 0; i < roleParentKeys.size(); i++) {
				// subList(i, i + 1) holds only the i-th key, so each pair is resolved to its own
				// roles, replacing the first-role values taken above.
				parentRoles = getRoleEntities(roleParentKeys.subList(i, i + 1));
				childRoles = getRoleEntities(roleChildKeys.subList(i, i + 1), "IAM-3056120");
				parentRole = parentRoles.iterator().next();
				childRole = childRoles.iterator().next();
				
				validateParentRoleNotDynamic(parentRole);
				
				EntityManager entityMgr = Platform.getService(EntityManager.class);
				RoleManagerInternal m_roleManagerInternal = getRoleManagerInternal();
				
				if (operation.equalsIgnoreCase("CREATE")) {
					// relationship must not exist yet...
					if(m_roleManagerInternal.isRoleParent(roleParentKeys.get(i), roleChildKeys.get(i), false)){
						final String errCode = "IAM-3056135";
						String parentRoleDisplayName = getRoleDisplayName(parentRoles
								.iterator().next());
						String childRoleDisplayName = getRoleDisplayName(childRoles
								.iterator().next());
						Object[] errData = { parentRoleDisplayName, childRoleDisplayName };
						logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils.createValidationFailedException(
								errCode, errData);
					}
					else{
						// A new pair is passed to a further check together with the child role's
						// name, both role entities and the entity manager.
						String childRoleName = RoleManagerUtils.getRoleName(childRole);
						RoleManagerUtils.addRoleRelationshipValidationCheck(childRoleName, childRole, parentRole, entityMgr);
					}
				} else if (operation.equalsIgnoreCase("MODIFY")) {
					//relationship must exist...
					if(!m_roleManagerInternal.isRoleParent(roleParentKeys.get(i), roleChildKeys.get(i), false)){
						final String errCode = "IAM-3056136";
						String parentRoleDisplayName = getRoleDisplayName(parentRoles
								.iterator().next());
						String childRoleDisplayName = getRoleDisplayName(childRoles
								.iterator().next());
						Object[] errData = { parentRoleDisplayName, childRoleDisplayName };
						logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils.createValidationFailedException(
								errCode, errData);
					}
				} else if (operation.equalsIgnoreCase("DELETE")) {
					//relationship must exist...
					if(!m_roleManagerInternal.isRoleParent(roleParentKeys.get(i), roleChildKeys.get(i), false)){
						final String errCode = "IAM-3056136";
						String parentRoleDisplayName = getRoleDisplayName(parentRoles
								.iterator().next());
						String childRoleDisplayName = getRoleDisplayName(childRoles
								.iterator().next());
						Object[] errData = { parentRoleDisplayName, childRoleDisplayName };
						logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
						throw RoleManagerUtils.createValidationFailedException(
								errCode, errData);
					}
				}
				}
				// Reached only after every pair has passed, so inter-event data is written only
				// for requests that validated fully.
				preProcessAudit(orchestration, roleParentKeys, roleChildKeys);
			} else {
				return;
			}
		} catch (ValidationFailedException e) {
			
			throw e;
			
		} catch (Exception e) {
			
			logger(Level.SEVERE, getClass().getName(), METHOD_NAME, validationErrorCode, e);
			throw RoleManagerUtils.createValidationFailedException(e, validationErrorCode);
		}
		
		loggerEnd(getClass().getName(), METHOD_NAME, result);
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * Always true here. Because the method is public and non-final, a subclass may override it to
	 * stop DELETE row versions from being stored.
	 */
	public boolean addRowVersion()
	{
		return true;
	}

	/**
	 * Creates the map if it is absent. For CREATE it stores nothing and only attaches the map.
	 * Otherwise it stores each pair's current details under "parent_child", e.g. "12_34". A DELETE
	 * also stores the row version under "1234DELETE", the key the audit handler reads after the
	 * row is gone.
	 */
	public void preProcessAudit(AbstractGenericOrchestration orchestration, List<String> parentRoleKeys, List<String> childRoleKeys) {
		String operation = orchestration.getOperation();
		HashMap<String , Serializable> ied = orchestration.getInterEventData();
		if (ied == null)
			ied = new HashMap<String , Serializable>();

		if(operation.equalsIgnoreCase("CREATE")) {
			orchestration.setInterEventData(ied);
			return;
		}
		
		
		RoleManagerInternal m_roleManagerInternal = getRoleManagerInternal();
		for (int i = 0; i < parentRoleKeys.size(); i++) {
			String parentRoleKey = parentRoleKeys.get(i);
			String childRoleKey = childRoleKeys.get(i);
			
			Relationship relationship = null;
			// A missing relationship or a failed lookup leaves relationship null, so nothing is
			// stored for that pair and the loop continues.
			try {
				// save the old relationship...
				relationship = m_roleManagerInternal.getRoleRelationshipDetails(parentRoleKey, childRoleKey, null);
			} catch (NoSuchRoleRelationshipException e) {
				//ignore
			} catch (RoleRelationshipLookupException e) {
				//ignore
			}
			if(relationship != null)
				ied.put(parentRoleKey+"_"+childRoleKey, relationship);
			
			// keep the row version for auditing, as the row is gone after the delete
			if (addRowVersion() && operation.equalsIgnoreCase("DELETE"))
				ied.put(parentRoleKey+childRoleKey+operation, getRoleRelationshipRowVersion(parentRoleKey, childRoleKey));
		}
		// Sets the map back on the orchestration, so the audit handler's getInterEventData call
		// can find the saved entries.
		orchestration.setInterEventData(ied);
	}
	
	public void validateParentRoleNotDynamic(Entity parent) {

	}
}

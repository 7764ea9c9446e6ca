/*
 * Runs the LDAP role creation as a post-process step for reconciliation events and writes the
 * resulting GUID and DN back onto each role. Bulk execute calls the inherited create for each role
 * key in the action result and stores the GUID and DN through the overridden updateRoleGUIDandDN.
 * It then narrows the action result to the keys that succeeded. compensate reads that same action
 * result and deletes each LDAP role by the GUID stored on the OIM role, so only roles that were
 * created are deleted.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;

public class RoleCreateLDAPPostProcessHandler extends RoleCreateLDAPHandler implements PostProcessHandler, ConditionalEventHandler
{ 
// Only reconciliation events that do not come from the LDAP role profile are handled here.
@Override
public boolean isApplicable(AbstractGenericOrchestration orchestration)
{
	// A missing context type, or any type other than RECON, makes the handler not applicable,
	// while a recon context with no profileName counts as applicable.
	if (ContextManager.getContextType() != null) {
		if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
			String profileName = (String)ContextManager.getValue("profileName");
			if ((profileName != null) && (profileName.equals("LDAPRole"))) {
				return false;
			}
			else {
				return true;
			}
		}

	}
	return false;
}
public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
{
	final String METHOD_NAME = "compensate";
	RoleHandlerLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
			new Object[] { processId, eventId, orchestration });
	EntityManager mgr = Platform.getService(EntityManager.class);
	// Only bulk post-process orchestrations are compensated; any other orchestration goes straight
	// to the exit log and nothing is deleted.
	if ( orchestration instanceof PostProcessOnlyBulkOrchestration ){
		ArrayList<?> entityIds = (ArrayList<?>)((PostProcessOnlyBulkOrchestration) orchestration).getActionResult();
		try
		{
			// A null action result is only logged here, whereas in execute the same condition
			// raises an event failure.
			if (entityIds == null)
			{
				RoleHandlerLog.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3010017");
				return;
			}

			Entity roleEntity = null;
			for (int i = 0; i < entityIds.size(); i++) {
				RoleHandlerLog.LOGGER.log(Level.FINE, "Looking for role with key " + entityIds.get(i));
				// The OIM role carries the "LDAP GUID" written by updateRoleGUIDandDN. A role
				// without it cannot be matched to an LDAP entry, so compensation stops with an
				// event failure.
				roleEntity = mgr.findEntity("Role", entityIds.get(i).toString());
				Object guidAttr = roleEntity.getAttribute("LDAP GUID");
				String roleGUID = (guidAttr == null) ? null : guidAttr.toString();
				if (roleGUID == null)
				{
					RoleHandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010017");
					throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010017");
				}
				RoleHandlerLog.LOGGER.fine("Deleting role in LDAP with GUID " + roleGUID);
				mgr.deleteEntity("LDAPRole", roleGUID, true);
				RoleHandlerLog.LOGGER.fine("Deleted role in LDAP with GUID " + roleGUID);
			}	
		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			RoleHandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}
	}

	RoleHandlerLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
}

@Override
public EventResult updateRoleGUIDandDN(AbstractGenericOrchestration orch, String entityId, String guid, String dn){
	EventResult result = new EventResult();
	String operation = orch.getOperation();
	String roleKey = entityId;
	
	try {
	 	HashMap<String, Object> params = new HashMap<String, Object>();
		 
		
		 params.put("LDAP GUID", guid);
		 params.put("LDAP DN", dn);
		 
		EntityManager entityManager = Platform.getService(EntityManager.class);
		entityManager.modifyEntity(orch.getTarget().getType(), roleKey, params);
	} catch (Exception e) {
		RoleHandlerLog.LOGGER.log(Level.WARNING, "IAM-3010016", new Object[] {roleKey,LDAPSyncUtil.getPrintableStackTrace(e)});
	} 
	
	return result;
}

@Override
public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration){
	final String METHOD_NAME = "execute (bulk)";
	RoleHandlerLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
			new Object[] { processId, eventId, orchestration });
	// Bulk parameters are read by the same index as the action result list, so orchParamArray[i]
	// must belong to entityIds.get(i).
	HashMap<String, Serializable> orchParamArray[] = orchestration.getBulkParameters();
	HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap();
	Exception ex = null;
	if ( orchestration instanceof PostProcessOnlyBulkOrchestration ){
		ArrayList<String> entityIds = (ArrayList<String>)((PostProcessOnlyBulkOrchestration) orchestration).getActionResult();
		// Collects, in their original order, the keys whose create call returned.
		ArrayList<String> eIDs = new ArrayList<String>();
		try
		{
			if (entityIds == null)
			{
				RoleHandlerLog.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3010017");
				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010017");
			}
			List<Integer> failureIds = new ArrayList<Integer>();
			for (int i = 0; i < entityIds.size(); i++) {
				try{
					Entity result = create(entityIds.get(i).toString(), orchParamArray[i]);
					RoleHandlerLog.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
							"Created role in LDAP with GUID: " + result.getID() + " and dn: " + result.getAttribute("LDAP DN").toString());
					updateRoleGUIDandDN(orchestration,
							entityIds.get(i).toString(),
							result.getID(),
							result.getAttribute("LDAP DN").toString());
					RoleHandlerLog.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
							"Updated the guid and dn in OIM");

					eIDs.add(entityIds.get(i));
				} catch (Exception pe) {
					ex = pe;
					EventResult eResult = new EventResult();
					eResult.setFailureReason(pe);
					String entityId = entityIds.get(i).toString();
					failureIds.add(i);
					PostProcessOnlyOrchestration failurePPOO = LDAPSyncUtil.createPostProcessOrchestration(orchestration, i, entityId);
					resultMap.put(failurePPOO, eResult);
				}
			}

			((PostProcessOnlyBulkOrchestration) orchestration).setActionResult(eIDs);
			// For example, with keys [a, b, c] where b fails, eIDs is [a, c], failureIds is [1]
			// and index 1 is filtered out of the orchestration. Only when every key fails, as in a
			// one-key batch with failureIds [0], is the whole event failed with the last
			// exception.
			if(!failureIds.isEmpty()) {
				final String[] entityIdsAsArray = entityIds.toArray(new String[0]);
				LDAPSyncUtil.filterFailuresFromOrchestration(orchestration, entityIdsAsArray, failureIds, eIDs.size());
				if(failureIds.size()==entityIds.size()){
					RoleHandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010097", ex);
					throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, "IAM-3010097");
				}
			}	
		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			RoleHandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}
	}

	// Orchestrations that are not bulk post-process skip the work and get an empty result map.
	RoleHandlerLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	BulkEventResult ber = new BulkEventResult();
	ber.setResultMap(resultMap);
	return ber;
}
}

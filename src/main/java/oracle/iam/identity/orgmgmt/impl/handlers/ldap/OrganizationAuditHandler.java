/*
 * Writes an audit record for each organization an orchestration touches, comparing the
 * organization's state before the event with the organization reloaded after it. Both audit
 * methods resolve the entity id, take the prior state from the inter-event data under CURRENT_ORG,
 * and fetch the current state through getOrg. They then pass the pair to auditWithCAF, which picks
 * the event type from the operation name and builds the attribute map. Failures while building or
 * logging a record are logged as warnings rather than thrown.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.ldap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.audit.CAFAuditUtil;

/**
 * The AuditHandler class for Organization
 */
public class OrganizationAuditHandler implements AuditHandler {

	protected  String errCode= "IAM-3051112";

	private static final String CLASS_NAME = "oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils";
	private static final String CURRENT_ORG_ATTR = "CURRENT_ORG";

	public OrganizationAuditHandler() {
	}

	public void initialize(HashMap<String, String> parameters) {
	}


	public void audit(long processId, long eventId,Orchestration orchestration) {
		String opName = orchestration.getOperation();
		String entityId = orchestration.getTarget().getEntityId();
		Identity oldData =null;
		Identity newData = null;

		// Value based in the result of the event handler execution
		if (entityId == null) {
			// A target without an entity id falls back to the action result that the orchestration
			// engine recorded for this process.
			OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
			entityId = (String)orchEngine.getActionResult(processId);
		}

		// Get the event handler inter-event data
		HashMap<String,Serializable> interEventData = orchestration.getInterEventData();
		if (interEventData != null) {
			// The prior state must have been stored under CURRENT_ORG earlier in the
			// orchestration; without it, oldData stays null.
			Object obj = interEventData.get(CURRENT_ORG_ATTR);
			if (obj != null)
				oldData = (Identity)obj;
		}
		newData = getOrg(entityId);
		this.auditWithCAF(opName,entityId,oldData,newData);
	}


	/**
	 * Audits each target of a bulk orchestration separately. The stored prior states form an
	 * Identity array read by the same index as the entity ids, so it must list organizations in
	 * the target's order and be at least as long.
	 */
	public void audit(long processId, long eventId, BulkOrchestration orchestration) {
		OrchestrationTarget target = orchestration.getTarget();
		String entityId = null;
		String opName = orchestration.getOperation();
		String[] entityIds = target.getAllEntityId();
		// Get the event handler inter-event data
		HashMap<String,Serializable> interEventData = orchestration.getInterEventData();
		Identity[] oldDatas = null;
		Identity newData = null;

		if (interEventData != null) {
			Object obj = interEventData.get(CURRENT_ORG_ATTR);
			if (obj != null)
				oldDatas = (Identity[]) obj;
		}
		for (int i=0;i < entityIds.length ; i++) {
			entityId = null;
			entityId = entityIds[i];
			// Value based in the result of the event handler execution
			if (entityId == null) {
				OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
				// Every null id in the batch falls back to the same per-process action result.
				entityId = (String) orchEngine.getActionResult(processId);
			}
			Identity oldData = null;
			if (oldDatas != null)
				oldData = oldDatas[i];
			newData = getOrg(entityId);
			this.auditWithCAF(opName,entityId,oldData,newData);
		}
	}

	/**
	 * Every operation except CREATE needs the old state, and every operation except DELETE needs
	 * the new state; a null there throws, the catch logs a warning, and no record is written.
	 * CREATE copies every new attribute plus act_key and act_createby, DELETE keeps only the
	 * organization name, and the other listed operations record only the attributes that differ.
	 * An unlisted operation still logs a record, with a null event type.
	 */
	private void auditWithCAF(String opName, String entityId,Identity oldData,Identity newData) {
		String eventType =null;
		Identity oldOrgState = null;
		Identity newOrgState = null;
		Map oldOrgStateMap = new HashMap();
		Map newOrgStateMap = new HashMap();
		String loggedUserDN= Utils.getLoggedUserDN();
		HashMap auditMap = new HashMap();

		try
		{
			//On CREATE there is no old organization state, so only read the old
			//organization's attributes for the other operations
			if (!opName.equals("CREATE"))
			{
				oldOrgState = oldData;
				oldOrgStateMap = oldOrgState.getAttributes();
			}
			if (!opName.equals("DELETE"))
			{
				newOrgState = newData;
				newOrgStateMap = newOrgState.getAttributes();
			}
			if (opName.equals("CREATE"))
			{
				eventType = "CreateOrganization";
				auditMap.put("act_key", entityId);
				Iterator iterator = newOrgStateMap.keySet().iterator();
				while (iterator.hasNext())
				{
					String key = (String)iterator.next();
					auditMap.put(key, newOrgStateMap.get(key));
				}
				auditMap.put("act_createby", loggedUserDN);
			} else if (opName.equals("MODIFY")) {
				eventType = "ModifyOrganization";
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldOrgStateMap, newOrgStateMap));
			} else if (opName.equals("SET_MEMBERSHIP_RULE")) {
				eventType = "SetMembershipRule";
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldOrgStateMap, newOrgStateMap));
			} else if (opName.equals("SET_AVAILABLE_ROLES_RULE")) {
				eventType = "SetAvailableRolesRule";
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldOrgStateMap, newOrgStateMap));
			} else if (opName.equals("ENABLE")) {
				eventType = "EnableOrganization";
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldOrgStateMap, newOrgStateMap));
			} else if (opName.equals("DISABLE")) {
				eventType = "DisableOrganization";
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldOrgStateMap, newOrgStateMap));
			} else if (opName.equals("DELETE")) {
				eventType = "DeleteOrganization";
				auditMap.put("Organization Name", oldOrgStateMap.get("Organization Name"));
			}
			// Every record, whatever the operation, names the logged-in user as the updater.
			auditMap.put("act_updateby", loggedUserDN);
			CAFAuditUtil.logAuditMsg("Organization", eventType, "Organization " + opName + " operation completed successfully.", auditMap);
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "auditWithCAF", e);
		}
	}


	/**
	 * Loads an organization's details with an empty attribute set. Any exception is logged at
	 * SEVERE and null is returned, which makes auditWithCAF skip the record for operations that
	 * need the new state.
	 */
	public static Organization getOrg(String orgKey) {
		String METHOD_NAME = "getOrg";
		OrganizationManagerInternal orgManager = Platform.getService(OrganizationManagerInternal.class);

		Organization org = null;
		try
		{
			Set<String> retAttrs = new HashSet();
			org = orgManager.getDetails(orgKey, retAttrs, false);
		}
		catch (Exception e)
		{
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage());
		}
		return org;
	}
}

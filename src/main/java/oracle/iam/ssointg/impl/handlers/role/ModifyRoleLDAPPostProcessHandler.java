/*
 * Pushes a modified role to the SSO application instance through the provisioning service and,
 * when the orchestration parameters carry the role name key, reads the LDAP DN back from the
 * provisioning process form and stores it on the role's "LDAP DN" attribute through the internal
 * role manager. The single-event path fails the event at the first error. The bulk path keeps
 * going across all roles, collects the ids that failed, and throws one failure at the end. Both
 * paths run only when isApplicable holds. cancel, initialize and compensate do no work, so nothing
 * sent to LDAP is undone here.
 */
package oracle.iam.ssointg.impl.handlers.role;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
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
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

public class ModifyRoleLDAPPostProcessHandler	implements PostProcessHandler, ConditionalEventHandler {

	/**
	 * Executes the role modification post processor event handler.
	 *
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 * @return
	 */
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		__.LOGGER.entering(getClass().getName(), METHOD_NAME);
		boolean isEventSuccess = true;
		// Declared and initialised before the try so that every catch block can put the id into
		// its error parameters.
		String entityId = "";
		EventResult eventResult = new EventResult();
		// The same name serves both to look up the application instance and as the target of
		// modifyRole.
		String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
		__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Application Instance Name = "+ appInstanceName);
		ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
		ProvisioningService provSvc = Platform.getService(ProvisioningService.class);
		RoleManager roleMgr = Platform.getService(RoleManager.class);
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operation = orchestration.getOperation();
			entityId = target.getEntityId();
			__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "entity type = "+ entityType);
			__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "operation = "+ operation);
			__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "entityId = "+ entityId);

			// The instance is resolved before any LDAP change, so a missing instance fails the
			// event with nothing modified. The instance is needed later to read the process form.
			ApplicationInstance appInstance = applicationInstanceService.findApplicationInstanceByName(appInstanceName);			
			Role role = roleMgr.getDetails(entityId, null);
				__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Invoking ProvisioningService.modifyRole for role: "+ role.getEntityId());
				// The returned process instance key identifies the provisioning process whose form
				// data holds the role's DN after the modification.
				long processInstanceKey = provSvc.modifyRole(appInstanceName, role);
				__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Modification successful in LDAP for role: "+ role.getEntityId());
				/**
				 * Get the LDAP DN from UD Table and update OIM UDF
				 */
				HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
				// The DN refresh runs only when the parameters contain the role name key. Any
				// other modification stops after the LDAP update.
				if (params.containsKey(RoleManagerConstants.ROLE_NAME)) {
					// Only the first form row is read. An empty list throws
					// IndexOutOfBoundsException, which the catch below turns into an event
					// failure.
					try {
						@SuppressWarnings("unchecked")
						Map<String, Object> processFormData = ProvisioningUtil.getProcessFormData(appInstance,
								processInstanceKey).get(0);
						String directoryType = EntityUtil.getDirectoryType();
						// The DN field is chosen by the configured directory type, so the same
						// form data can yield different DNs for different directory types.
						String dn = RoleHandlerUtil.getLdapDnForRoleFromUDTable(directoryType, processFormData);
						HashMap<String, Object> modParams = new HashMap<String, Object>();
						modParams.put("LDAP DN", dn);

						/**
						 * The LDAP DN attribute of the role is updated
						 * through RoleManagerInternal.
						 */
						RoleManagerInternal roleManager = Platform
								.getService(RoleManagerInternal.class);
						// The new Role holds only the entity id and the "LDAP DN" entry, so the
						// modify call passes only that attribute.
						Role modifiedRoleVo = new Role(role.getEntityId(), modParams);
						roleManager.modify(modifiedRoleVo);
					} catch (Exception e) {
						// Any exception in the DN step, runtime ones included, is reported with
						// code IAM-70700012 and the role id. The LDAP modification made by
						// modifyRole has already happened at this point.
						__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage());
						final Object params1[] = { role.getEntityId(), e };
						throw SSOIntegrationUtil.createEventFailedException("IAM-70700012", null,
								getClass().getName(), e, params1);
					}
				}
		} catch (ApplicationInstanceNotFoundException | GenericAppInstanceServiceException e) {
			// Lookup, provisioning and role-read failures all map to IAM-70700008 with the entity
			// id as the only parameter.
			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage());
			final Object params[] = { entityId };
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700008", null, getClass().getName(), e, params);
		} catch (GenericProvisioningException e) {
			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage());
			final Object params[] = { entityId };
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700008", null, getClass().getName(), e, params);
		} catch (NoSuchRoleException | RoleLookupException e) {
			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage());
			final Object params[] = { entityId };
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700008", null, getClass().getName(), e, params);
		}
		
		// On success the result is an empty EventResult.
		return eventResult;		
	}
	
	/**
	 * Executes the role modification post processor bulk event handler.
	 *
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 * @return
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId,
	                               BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		__.LOGGER.entering(getClass().getName(), METHOD_NAME);
		boolean isEventSuccess = true;
		// Failures are recorded in a set, so a role id that appears more than once in the target
		// is listed once.
		Set<Object> failedEntityIds = new HashSet<Object>();
		BulkEventResult eventResult = new BulkEventResult();
		OrchestrationTarget target = orchestration.getTarget();
		String[] entityIds = orchestration.getTarget().getAllEntityId();
		// Parameter maps are paired with entity ids by array index, so orchParamArray[i] must
		// describe entityIds[i].
		HashMap<String, Object>[] orchParamArray = RoleManagerUtils.getParameters(orchestration);
		String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
		__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Application Instance Name = "+ appInstanceName);
		ProvisioningService provSvc = Platform.getService(ProvisioningService.class);
		RoleManager roleMgr = Platform.getService(RoleManager.class);
		// A failure for one role does not stop the loop. Roles that come later are still modified.
		for (int i = 0; i < entityIds.length; i++) {
			String entityId =  entityIds[i];
			try { 
				Role role = roleMgr.getDetails(entityId, null);
				__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Invoking ProvisioningService.modifyRole for role: "+ role.getEntityId());
				long processInstanceKey = provSvc.modifyRole(appInstanceName, role);
				__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Modification successful in LDAP for role: "+ role.getEntityId());
				HashMap<String, Object> params = orchParamArray[i];
				/**
				 * Get the LDAP DN from UD Table and update OIM UDF
				 */
				if (params.containsKey(RoleManagerConstants.ROLE_NAME)) {
					try {
						// The application instance is looked up inside the DN step, so a failed
						// lookup marks only this role as failed.
						ApplicationInstance appInstance = SSOIntegrationUtil.getSSOTargetAppInstance();
						@SuppressWarnings("unchecked")
						Map<String, Object> processFormData = ProvisioningUtil.getProcessFormData(appInstance,
								processInstanceKey).get(0);
						String directoryType = EntityUtil.getDirectoryType();
						String dn = RoleHandlerUtil.getLdapDnForRoleFromUDTable(directoryType, processFormData);
						HashMap<String, Object> modParams = new HashMap<String, Object>();
						modParams.put("LDAP DN", dn);

						/**
						 * The LDAP DN attribute of the role is updated
						 * through RoleManagerInternal.
						 */
						RoleManagerInternal roleManager = Platform
								.getService(RoleManagerInternal.class);
						Role modifiedRoleVo = new Role(role.getEntityId(), modParams);
						roleManager.modify(modifiedRoleVo);
					} catch (Exception e) {
						// The inner catch swallows the error, so the outer catch does not see it.
						// The role stays modified in LDAP even though its DN was not stored.
						isEventSuccess = false;
						failedEntityIds.add(entityId);
						__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "Error when updating LDAP DN for role: "+entityId+". Error: "+ e.getMessage());
					}
				}
			}catch (Exception e) {
				isEventSuccess = false;
				failedEntityIds.add(entityId);
				__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "Error when creating role: "+ e.getMessage());
			}
		}
		// Example: for roles A, B and C where only B fails, A and C are already modified, and the
		// single exception lists only B. HashSet iteration gives no fixed order for the ids in
		// params.
		if (!isEventSuccess) {
			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "Role creation in target LDAP failed for role(s)"+ failedEntityIds);
			isEventSuccess = false;
			final Object params[] = failedEntityIds.stream().toArray();
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700008", "IAM-70700114", getClass().getName(), null, null, params);
		}
		return eventResult;
	}

	/**
	 * Cancel the role modification.
	 *
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 * @return
	 */
	@Override
	public boolean cancel(long processId, long eventId,
	                      AbstractGenericOrchestration orchestration) {
		// Returning false means this handler does not support cancellation.
		return false;
	}

	/**
	 * Initialize the Post Process Handler.
	 *
	 * @param parameters
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {
		// No handler parameters are read.
		;;
	}

	/**
	 * No compensation is performed.
	 *
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 */
	@Override
	public void compensate(long processId, long eventId,
	                       AbstractGenericOrchestration orchestration) {
	}

	
	/**
	 * Applicable when connector based OAM integration is enabled and the
	 * context is not reconciliation.
	 *
	 * @param orchestration
	 * @return
	 */
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		// The handler applies only when connector-based OAM integration is on and the current
		// context is not reconciliation.
		ContextManager.ContextTypes ctxType = ContextManager.getContextType();
		return SSOIntegrationUtil.isConnectorBasedOAMIntegration() && !ContextManager.ContextTypes.RECON.equals(ctxType);
	}
}

/*
 * Grants roles in the SSO target after a role-grant event. For each user key and its paired role
 * key, it skips out-of-the-box roles and otherwise calls RoleHandlerUtil.grantRole. Both execute
 * overloads delegate to one shared method, which checks applicability again and returns an empty
 * BulkEventResult. The first grant failure aborts the event, with an error code chosen by the
 * failure type.
 */
package oracle.iam.ssointg.impl.handlers.role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.ssointg.exception.RoleGrantFailedException;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

public class RoleGrantLDAPPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {

	private static final String CLASS_NAME = "RoleGrantLDAPPostProcessHandler";

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		// The string passed in only labels log output and key loading, so single and bulk events
		// run the same logic.
		return (EventResult)execute(METHOD_NAME, processId, eventId, orchestration);		
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		return execute(METHOD_NAME, processId, eventId, orchestration);
	}
	
	public BulkEventResult execute(String METHOD_NAME, long processId, long eventId, AbstractGenericOrchestration orchestration) {
		String[] entityId = null;
		BulkEventResult eventResult = new BulkEventResult();
		
		// If the handler is not applicable, the method returns an empty result without loading any
		// keys.
		if (isApplicable(orchestration)) {
			OrchestrationTarget target = orchestration.getTarget();
			entityId = target.getAllEntityId();
			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();
			// loadKeys fills both lists in place. Roles are paired with users by position.
			RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);
			Object[] params = { entityId };
			Object[] additionalParams = {processId, eventId};
			// No user keys fails the event with IAM-70700100, the entity ids and the process and
			// event ids.
			if (userKeys.size() == 0) {
				throw SSOIntegrationUtil.createEventFailedException("IAM-70700003",
						"IAM-70700100", getClass().getName(), null, params, additionalParams);
			}
			// roleIndex moves forward once per user, so user n is paired with role key n, whether
			// that role is granted or skipped as an OOTB role.
			int roleIndex = 0;
			for (String userKey : userKeys) {
				additionalParams = new Object[]{processId, eventId, userKey};
				// An empty role list fails with IAM-70700102, which also names the user. If there
				// are more users than role keys, the get call throws IndexOutOfBoundsException,
				// which is not caught here.
				if (roleKeys.size() == 0) {
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700003",
							"IAM-70700102", getClass().getName(), null, params, additionalParams);
				}
				String roleKey = roleKeys.get(roleIndex++);
				boolean isAdminRole = false;
				try {
					// If the check throws, the error is logged and the role counts as not
					// out-of-the-box, so the grant still goes ahead.
					isAdminRole = LDAPRoleHandlerUtil.isOOTBRole(roleKey);
				} catch (Exception e) {
					__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-70700003", params);
				}

				if (!isAdminRole) {
					EntitlementInstance entitlementInst = null;
					try {
						entitlementInst = RoleHandlerUtil.grantRole(roleKey, userKey);
					} catch (RoleGrantFailedException e) {
						params = new Object[]{entityId};
						String addlInfoErrCode = "";
						// Entitlement lookup failure and no entitlement found share IAM-70700105.
						// Any type not listed leaves addlInfoErrCode empty and keeps the process,
						// event and user-key parameters.
						switch (e.getType()) {
							case ROLE_LOOKUP_FAILED:
								addlInfoErrCode = "IAM-70700104";
								additionalParams = new Object[]{ roleKey, userKey };
								break;
							case ENTITLEMENT_LOOKUP_FAILED:
								addlInfoErrCode = "IAM-70700105";
								additionalParams = new Object[]{ roleKey, userKey };
								break;
							case NO_ENTITLEMENT_FOUND_FOR_ROLE:
								addlInfoErrCode = "IAM-70700105";
								additionalParams = new Object[]{ roleKey, userKey };
								break;
							case MANY_ENTITLEMENTS_FOUND_FOR_ROLE:
								addlInfoErrCode = "IAM-70700109";
								additionalParams = new Object[]{ roleKey, userKey };
								break;
							case ACCOUNT_LOOKUP_FAILED:
								addlInfoErrCode = "IAM-70700106";
								additionalParams = new Object[]{ roleKey, userKey };
								break;
							case ENTITLEMENT_GRANT_FAILED:
								addlInfoErrCode = "IAM-70700107";
								// grantRole threw, so no entitlement instance may be available
								Object entitlementKey = entitlementInst != null
										? entitlementInst.getEntitlement().getEntitlementKey() : null;
								additionalParams = new Object[]{ entitlementKey, roleKey, userKey };
							default:
								break;
						}
						// Throwing stops the loop. Grants already made for earlier users are not
						// reversed.
						throw SSOIntegrationUtil.createEventFailedException("IAM-70700003",
								addlInfoErrCode, getClass().getName(), e, params, additionalParams);
					}
				}
			}
		}
		return eventResult;
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Returning false means cancellation is not supported.
		return false;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		;;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) { ;; }

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		// Same applicability rule as the role-modification handler: connector-based OAM
		// integration on, and not in reconciliation context.
		final boolean isOAMConnectorIntegrationEnabled = SSOIntegrationUtil.isConnectorBasedOAMIntegration();
		ContextManager.ContextTypes ctxType = ContextManager.getContextType();
		return isOAMConnectorIntegrationEnabled && !ContextManager.ContextTypes.RECON.equals(ctxType);
	}

}

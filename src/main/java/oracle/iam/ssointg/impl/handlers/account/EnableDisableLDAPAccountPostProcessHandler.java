/*
 * Pushes a user's status into that user's LDAP account on the SSO application instance after a
 * single-user event. execute looks up the application instance and its account form key, then
 * copies the orchestration parameters onto the stored user details. It passes that user to
 * convertUserDataToAccountData, which turns the status into an account-control value, and writes
 * the result into the existing LDAP account through ProvisioningService.modify. isApplicable
 * limits the handler to connector-based OAM integration outside reconciliation, and any failure is
 * logged and rethrown as an event failure that carries the user id.
 */
package oracle.iam.ssointg.impl.handlers.account;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

public class EnableDisableLDAPAccountPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {

	/**
	 * Prefix for log messages; the trailing dot makes them read
	 * "EnableDisableLDAPAccountPostProcessHandler.execute: ...".
	 */
	static final String className = "EnableDisableLDAPAccountPostProcessHandler.";

	private static final Logger logger = __.LOGGER;

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		logger.entering(this.getClass().getName(), METHOD_NAME);

		EventResult eventResult = new EventResult();

		// The target entity id is the user key used to load the user, to find the provisioned LDAP
		// account and to fill the failure message parameters.
		String userId = orchestration.getTarget().getEntityId();
		logger.finest(className + METHOD_NAME + ": userId: " + userId);

		try {
			String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
			logger.finest(className + METHOD_NAME + ": appInstanceName: " + appInstanceName);

			ApplicationInstanceService applicationInstanceService = Platform
					.getService(ApplicationInstanceService.class);
			ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
			UserManager userMgr = Platform.getService(UserManager.class);

			ApplicationInstance appInstance = applicationInstanceService
					.findApplicationInstanceByName(appInstanceName);

			// The account form key becomes the first AccountData constructor argument, as a
			// string.
			long sdkKey = appInstance.getAccountForm().getFormKey();
			logger.finest(className + METHOD_NAME + ": sdkKey: " + sdkKey);

			HashMap<String, Serializable> orchParams = orchestration.getParameters();

			StringBuilder sb = new StringBuilder();
			for (Map.Entry<?, ?> entry : orchParams.entrySet()) {
				sb.append("    key: " + entry.getKey() + " value: " + entry.getValue() + "\n");
			}
			String str = sb.toString();
			logger.finest(className + METHOD_NAME + ": orchParams:\n" + str);

			@SuppressWarnings("unchecked")
			HashMap<String, Object> userOrchParams = new HashMap<>(orchParams);
			// The stored details are loaded first and then overwritten, so for any attribute name
			// present in both, the orchestration parameter wins.
			User user = userMgr.getDetails(userId, new HashSet<String>(), false);

			for (String attributeName : userOrchParams.keySet()) {
				user.setAttribute(attributeName, orchParams.get(attributeName));
			}

			String userContainerDN = SSOIntegrationUtil.getUserContainerDN(userOrchParams);
			user.setAttribute("Container DN", userContainerDN);
			user.setAttribute("rdn", SSOIntegrationUtil.getRDNAttribute());
			user.setAttribute("rdn_name", SSOIntegrationUtil.getRDNAttributeMapping());

			HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user,
					orchestration.getOperation());
			AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
			logger.finest(className + METHOD_NAME + " accountData: " + acctData.getData());

			// The account already provisioned to this user is reused: its data is replaced
			// wholesale by acctData, then the whole account is sent to modify.
			Account existingAccount = SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(userId);
			existingAccount.setAccountData(acctData);

			logger.info(className + METHOD_NAME + ": BEGIN provisoningService.modify");
			provisioningService.modify(existingAccount);
			logger.info(className + METHOD_NAME + ": END provisoningService.modify");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, className + METHOD_NAME + ": exception: " + ex.getMessage());
			Writer sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logger.log(Level.SEVERE, sw.toString());

			// The cause, where there is one, is logged too; every failure fails the event.
			if (ex.getCause() != null) {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				ex.getCause().printStackTrace(pw);
				logger.log(Level.SEVERE, sw.toString());
			}
			// The user id is the single message parameter for the IAM-70700001 failure.
			Object[] params = { userId };
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700001", null, this.getClass().getName(),
					ex, params);
		}
		return eventResult;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute(bulk)";
		boolean isEventSuccess = true;
		BulkEventResult result = new BulkEventResult();

		return result;
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		final String METHOD_NAME = "isApplicable";
		ContextManager.ContextTypes ctxType = ContextManager.getContextType();

		// Applies only when the integration is connector based and the current context is not
		// reconciliation; both must hold.
		boolean isApplicable = SSOIntegrationUtil.isConnectorBasedOAMIntegration()
				&& !ContextManager.ContextTypes.RECON.equals(ctxType);
		logger.finest(className + METHOD_NAME + " returning " + isApplicable);
		return isApplicable;
	}

	private HashMap<String, Object> convertUserDataToAccountData(ApplicationInstance appInstance, User user,
			String operation) throws Exception {
		final String METHOD_NAME = "convertUserDataToAccountData";
		// The schema is fetched by application instance name, and only the attribute whose display
		// name matches OB_USER_ACCOUNT_CONTROL is kept.
		List<SchemaAttribute> schemaAttributes = SSOIntegrationUtil.getSchema(appInstance.getApplicationInstanceName());
		logger.finest(className + METHOD_NAME + ": schemaAttributes: " + schemaAttributes);

		Map<String, Object> schemaParams = new HashMap<String, Object>();
		logger.finest(className + METHOD_NAME + ": user attributes: " + user.getAttributes());

		for (SchemaAttribute schemaAttribute : schemaAttributes) {
			// Trimming and the case-insensitive comparison let a display name with stray spaces or
			// a different case still match.
			String displayName = schemaAttribute.getDisplayName().trim();

			if (displayName.equalsIgnoreCase(
					SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName())) {
				// The identity attribute names the user attribute that feeds this schema
				// attribute, so the value comes from the overlaid user map.
				String identityAttribute = schemaAttribute.getIdentityAttribute();
				Object attributeValue = user.getAttributes().get(identityAttribute);
				// Map the user's status to the LDAP account status value
				if (((String) attributeValue).equalsIgnoreCase(SSOIntegrationConstants.STATUS_ENABLED)) {
					attributeValue = "activated";
				} else if (((String) attributeValue).equalsIgnoreCase(SSOIntegrationConstants.STATUS_DISABLED)) {
					attributeValue = "deactivated";
				}
				// Entries are keyed by display name; if no schema attribute matches, schemaParams
				// stays empty.
				schemaParams.put(displayName, attributeValue);
				logger.finest(
						className + METHOD_NAME + ": added: " + displayName + "=" + attributeValue + " to schemaParams");
			}
		}

		logger.finest(className + METHOD_NAME + ": schemaParams: " + schemaParams);
		// The display-name-keyed map is handed to createAccountData, whose result becomes the
		// account data passed to modify.
		return SSOIntegrationUtil.createAccountData(appInstance, schemaParams);
	}

}

/*
 * Locks a user's LDAP account on the SSO application instance after a user event, for both single
 * and bulk orchestrations. Each execute path looks up the application instance and its account
 * form key, then copies the orchestration parameters onto the user's stored details. It then
 * builds account form data with convertUserDataToAccountData, replaces the existing account's data
 * and calls ProvisioningService.modify. The locked-on time is formatted according to the directory
 * type, and the locked-out flag is set to "1". A single-user failure is rethrown as an event
 * failure. In bulk, a failure for one user is logged and the loop moves on, while a failure before
 * the loop fails the whole event.
 */
package oracle.iam.ssointg.impl.handlers.account;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

public class LockLDAPAccountPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {

	private static final Logger logger = __.LOGGER;

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		logger.entering(this.getClass().getName(), METHOD_NAME);

		// Failures are logged and fail the event.
		boolean isEventSuccess = true;
		EventResult eventResult = new EventResult();
		try {
			String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "appInstanceName: " + appInstanceName);

			ApplicationInstanceService applicationInstanceService = Platform
					.getService(ApplicationInstanceService.class);
			ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
			UserManager userMgr = Platform.getService(UserManager.class);

			ApplicationInstance appInstance = applicationInstanceService
					.findApplicationInstanceByName(appInstanceName);

			// The form key is sent as a string in AccountData; the same form's fields are read
			// again in convertUserDataToAccountData.
			long sdkKey = appInstance.getAccountForm().getFormKey();
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "sdkKey: " + sdkKey);

			HashMap<String, Serializable> orchParams = orchestration.getParameters();

			StringBuilder sb = new StringBuilder();
			for (Map.Entry<?, ?> entry : orchParams.entrySet()) {
				sb.append("    key: " + entry.getKey() + " value: " + entry.getValue() + "\n");
			}
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "orchParams:\n" + sb.toString());

			@SuppressWarnings("unchecked")
			HashMap<String, Object> userOrchParams = new HashMap<>(orchParams);
			String userId = orchestration.getTarget().getEntityId();
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "userId: " + userId);
			// Stored details load first and parameters then overwrite them, so a "Locked On" value
			// in the parameters takes precedence.
			User user = userMgr.getDetails(userId, new HashSet<String>(), false);

			for (String attributeName : userOrchParams.keySet()) {
				user.setAttribute(attributeName, orchParams.get(attributeName));
			}

			HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user);
			AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "accountData: " + acctData.getData());

			// The account already provisioned to the user has its data replaced by the lock
			// attributes before modify sends it.
			Account existingAccount = SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(userId);
			existingAccount.setAccountData(acctData);

			provisioningService.modify(existingAccount);
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "User " + userId + " locked successfully");
		} catch (Exception ex) {
			Writer sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logger.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, sw.toString());

			if (ex.getCause() != null) {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				ex.getCause().printStackTrace(pw);
				logger.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, sw.toString());
			}
			isEventSuccess = false;
			// The user id is read again from the orchestration because userId is scoped to the try
			// block.
			Object[] params = { orchestration.getTarget().getEntityId() };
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
		try {
			String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "appInstanceName: " + appInstanceName);

			ApplicationInstanceService applicationInstanceService = Platform
					.getService(ApplicationInstanceService.class);
			ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
			UserManager userMgr = Platform.getService(UserManager.class);

			ApplicationInstance appInstance = applicationInstanceService
					.findApplicationInstanceByName(appInstanceName);

			long sdkKey = appInstance.getAccountForm().getFormKey();
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "sdkKey: " + sdkKey);

			@SuppressWarnings("unchecked")
			HashMap<String, Serializable>[] bulkOrchParams = orchestration.getBulkParameters();

			String[] userIds = orchestration.getTarget().getAllEntityId();
			// Users are processed one at a time; an exception for one user is logged and the
			// remaining users are still processed.
			for (int orchIndex = 0; orchIndex < userIds.length; orchIndex++) {
				String userId = userIds[orchIndex];
				logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "userId: " + userId);
				try {
				// Each user's stored details are loaded and overlaid with that user's own
				// parameter map only.
				User user = userMgr.getDetails(userId, new HashSet<String>(), false);
				HashMap<String, Serializable> orchParams = bulkOrchParams[orchIndex];

				StringBuilder sb = new StringBuilder();
				for (Map.Entry<?, ?> entry : orchParams.entrySet()) {
					sb.append("    key: " + entry.getKey() + " value: " + entry.getValue() + "\n");
				}
				logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "orchParams:\n" + sb.toString());

				@SuppressWarnings("unchecked")
				HashMap<String, Object> userOrchParams = new HashMap<>(orchParams);
				for (String attributeName : userOrchParams.keySet()) {
					user.setAttribute(attributeName, orchParams.get(attributeName));
				}

				HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user);
				AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
				logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"accountData: " + acctData.getData());

				// Each user gets its own account lookup and modify call, so one user's failure
				// does not undo locks already applied to earlier users.
				Account existingAccount = SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(userId);
				existingAccount.setAccountData(acctData);

				provisioningService.modify(existingAccount);
				logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"User " + userId + " locked successfully");
				} catch (Exception ex) {
					// The exception object is passed to the logger, so its stack trace is recorded
					// with the failing user id.
					logger.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "Lock failed for user " + userId, ex);
					isEventSuccess = false;
				}
			}
		} catch (Exception ex) {
			Writer sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			logger.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, sw.toString());

			if (ex.getCause() != null) {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				ex.getCause().printStackTrace(pw);
				logger.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, sw.toString());
			}
			isEventSuccess = false;
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700001", null, this.getClass().getName(),
					ex, null);
		}
		// The same empty BulkEventResult is returned whether or not some users failed.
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
		// Applies only for connector-based OAM integration outside a reconciliation context.
		boolean isApplicable = SSOIntegrationUtil.isConnectorBasedOAMIntegration()
				&& !ContextManager.ContextTypes.RECON.equals(ctxType);
		logger.warning(
				"UnlockLDAPAccountPostProcessHandler." + METHOD_NAME + " returning " + isApplicable);
		return isApplicable;
	}

	private HashMap<String, Object> convertUserDataToAccountData(ApplicationInstance appInstance, User user)
			throws Exception {
		final String METHOD_NAME = "convertUserDataToAccountData";
		List<SchemaAttribute> schemaAttributes = SSOIntegrationUtil.getSchema(appInstance.getApplicationInstanceName());
		logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "schemaAttributes: " + schemaAttributes);
		// The directory type decides which locked-on date format is used below.
		SSOIntegrationConstants.DirectoryType dirType = SSOIntegrationUtil.getDirectoryType();

		Map<String, Object> schemaParams = new HashMap<String, Object>();

		// For lock, set OBLockedOn and obAccountIsLockedOut
		Date userLockedOnDate = (Date) user.getAttributes().get("Locked On");
		String userLockedOnStr = null;
		// OID and AD use OBLOCKEDON_DEFAULT_FORMAT, and every other directory type falls to
		// OBLOCKEDON_OUD_FORMAT.
		if ((dirType.equals(SSOIntegrationConstants.DirectoryType.OID)
				|| dirType.equals(SSOIntegrationConstants.DirectoryType.AD))) {
			userLockedOnStr = this.getFormattedDate(userLockedOnDate,
					SSOIntegrationConstants.OBLOCKEDON_DEFAULT_FORMAT);
		} else {
			userLockedOnStr = this.getFormattedDate(userLockedOnDate, SSOIntegrationConstants.OBLOCKEDON_OUD_FORMAT);
		}
		// Stored as a String, so the Date branch in the form-field loop leaves this value
		// unchanged.
		schemaParams.put(SSOIntegrationConstants.OAMAttributes.OB_LOCKED_ON.getDisplayName(), userLockedOnStr);
		// set Account Is Locked out to true
		schemaParams.put(SSOIntegrationConstants.ACCOUNT_IS_LOCKED_OUT, "1");

		logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "schemaParams: " + schemaParams);

		// Form fields translate schema display names (labels) into form column names (names),
		// which are the keys the account data needs.
		FormInfo objFormInfo = appInstance.getAccountForm();
		long formKey = objFormInfo.getFormKey();
		List<FormField> formFields = objFormInfo.getFormFields();
		logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "formKey: " + formKey);
		logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "formFields: " + formFields);

		// Transform form fields data
		HashMap<String, Object> accountData = new HashMap<>();
		// A field whose label is a schemaParams key is added under the field's name, and unmatched
		// fields are only logged. For example, the field labelled with the OB_LOCKED_ON display
		// name receives the formatted date string. Date values would be converted with the pattern
		// "yyyyMMddHHmmss".
		formFields.stream().forEach(formField -> {
			String label = formField.getLabel();
			logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"checking formField label: " + label);
			if (schemaParams.containsKey(label)) {
				Object value = schemaParams.get(label);
				if (value instanceof Date) {
					value = SSOIntegrationUtil.formatDateToLDAPFormat((Date) value, "yyyyMMddHHmmss");
				}
				logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"adding formField name: " + formField.getName() + " value: " + value);
				accountData.put(formField.getName(), value);
			} else {
				logger.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
						"schemaParams does NOT contain formField label: " + label);
			}
		});

		// Add the IT resource reference if the form has one
		String itResourceFieldName = ProvisioningUtil.getITResourceFieldFromProcesssForm(formKey);
		if ((itResourceFieldName != null) && (!itResourceFieldName.isEmpty())) {
			accountData.put(itResourceFieldName, String.valueOf(appInstance.getItResourceKey()));
		}
		return accountData;
	}

	/**
	 * A new SimpleDateFormat is built on each call, using the default time zone and locale. The
	 * formatted text is also written to standard output before it is returned.
	 */
	private String getFormattedDate(Date date, String dateFormat) {
		DateFormat obLockedLdapDateFormat = null;
		String formattedDate = null;
		obLockedLdapDateFormat = new SimpleDateFormat(dateFormat);
		formattedDate = obLockedLdapDateFormat.format(date);

		System.out.println(formattedDate);

		return formattedDate;
	}
}

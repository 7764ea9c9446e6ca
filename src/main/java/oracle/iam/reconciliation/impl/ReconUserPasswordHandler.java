package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.domain.repository.UserRepository;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.reconciliation.utils.Sys;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Postprocess Event Handler implementation for generating password after the
 * user create event
 */
public class ReconUserPasswordHandler implements PostProcessHandler, ConditionalEventHandler {

	/**
	 * Set by isApplicable; the bulk execute reads the current context itself instead of these
	 * instance flags.
	 */
	boolean isContextBulkload = false;
	boolean sendNotificationForBulkload = false;
	
	@Override
	/**
	 * No parameters are used by this handler.
	 * @param params HashMap(String, String)
	 */
	public void initialize(HashMap<String, String> params) {
	}

	@Override
	/**
	 * Returns true if post processing after user create / modify is applicable for the given orchestration.
	 * @param orch AbstractGenericOrchestration
	 */
	public boolean isApplicable(AbstractGenericOrchestration orch) {
		// Recon context always applies; bulk load applies only when ENABLE_PWD_GENERATION is true,
		// and in that case the notification flag is also captured from the context.
		if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
            return true;
        } else if ((ContextManager.getContextType() == ContextManager.ContextTypes.BULKLOAD) && 
		    (Boolean) ContextManager.getValue("ENABLE_PWD_GENERATION") == true) {
            isContextBulkload = true;
            sendNotificationForBulkload = (Boolean) ContextManager.getValue("ENABLE_NOTIFICATION");
            return true;
        }

        return false;
	}

	private boolean isSSOEnabled() {
		Configuration config = Platform.getConfiguration();
		return config.getSSOConfig().isSsoEnabled();
	}

	@Override
	/**
	 * Cancellation is not supported.
	 * @param processId long
	 * @param eventId long
	 * @param orch AbstractGenericOrchestration
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orch) {
		return false;
	}

	@Override
	/**
	 * No compensation is performed.
	 * @param processId long
	 * @param eventId long
	 * @param orch AbstractGenericOrchestration
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orch) {
	}

	@Override
	/**
	 * For an online user create operation, this method will be used for post process activities. Current implementation does not have any post process activities.
	 * @param processId long
	 * @param eventId long
	 * @param orch Orchestration
	 * @return EventResult
	 */
	public EventResult execute(long processId, long eventId, Orchestration orch) {
		EventResult res = new EventResult();
		return res;
	}
	/**
	 * For a bulk user create operation, this method will be used for post process activities to generate password.
	 * @param processId long
	 * @param eventId long
	 * @param orch BulkOrchestration
	 * @return BulkEventResult
	 */
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orch) {
		BulkEventResult bulkevtres = new BulkEventResult();

		ReconLogger.LOGGER.log(Level.INFO, "ReconUserPasswordHandler.java",
				"ReconUserPasswordHandler.execute()");

		List<NotificationEvent> events = resetPassword(processId, eventId,
				orch);

		// Read on each execute and used only outside bulk load; bulk load goes by the
		// ENABLE_NOTIFICATION value of the current context instead.
		final boolean enableNotification = new Boolean(Sys
				.getProperty("Recon.SEND_NOTIFICATION"));
		final boolean isContextBulkload = ContextManager.getContextType() == ContextManager.ContextTypes.BULKLOAD;
		final boolean sendNotificationForBulkload = isContextBulkload
				&& Boolean.TRUE.equals(ContextManager.getValue("ENABLE_NOTIFICATION"));

		// Notifications are sent only after resetPassword has returned, so they go out only for a
		// batch that did not fail.
		if (!events.isEmpty()) {
			if (isContextBulkload) {
				if (sendNotificationForBulkload)
					sendNotificationForResetPassword(events);
			} else if (enableNotification)
				sendNotificationForResetPassword(events);
		}

		return bulkevtres;
	}


	/**
	 * @return notification events for the users whose password was reset
	 */
	private List<NotificationEvent> resetPassword(final long processId,
			final long eventId, final BulkOrchestration orch) {
		final HashMap<String, Serializable>[] params = orch.getBulkParameters();
		final HashMap<String, Serializable> ieData = orch.getInterEventData();

		ReconLogger.LOGGER.log(Level.INFO, "ReconUserPasswordHandler.java",
				"ReconUserPasswordHandler.resetPassword()");

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		// The password update commits in its own new transaction, separate from the caller's, and
		// a failure rolls back only this batch.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		return (List<NotificationEvent>) txManager.executeTransaction(new OIMTransactionCallback<List<NotificationEvent>>() {
			@Override
			public List<NotificationEvent> process(
					final TransactionStatus txStatus) throws Throwable {
				Connection con = null;
				PreparedStatement stmt = null;
				List<NotificationEvent> events = new ArrayList<NotificationEvent>(0);

				Identity[] identities = null;
				// With no inter-event data, identities stays null and the loop fails at the first
				// user; that failure is wrapped in EventFailedException.
				if (null != ieData)
					identities = (Identity[]) ieData.get("NEW_USER_STATE");
				try {
					con = Platform.getOperationalDS().getConnection();
					// USR_LOGIN is matched against UPPER(?), so this relies on logins being stored
					// in upper case while the login is bound as it is given.
					stmt = con.prepareStatement("update usr set USR_PASSWORD=?, USR_PWD_EXPIRE_DATE=?, USR_PWD_WARN_DATE=?, USR_PWD_MIN_AGE_DATE=?, USR_PWD_CREATION_DATE=? where USR_LOGIN=UPPER(?)");

					// Goes each user
					for (int i = 0; i < params.length; ++i) {
						HashMap<String, Serializable> orchParam = params[i];
						// Identities are read by the same index as the bulk parameters, so both
						// arrays must list the users in the same order.
						Identity identity = identities[i];

						// Get the updated info
						UserRepository userRepository = new DBUserRepository();
						RandomPasswordGenerator randomPasswordGenerator = Platform.getBean(RandomPasswordGenerator.class);

						String login = (String) orchParam.get("User Login");
						UserInfo usrInfo = userRepository.getUserAndManagerInfo(login);

						// Generate the password
						String generatedPassword = new String(randomPasswordGenerator.generatePassword(Utils.getUser(usrInfo)));
						// The encrypted form goes into the orchestration parameters and the table,
						// while the plain password is kept only for the notification.
						String encryptedPassword = CryptoUtil.encrypt(generatedPassword, "DBSecretKey");
						orchParam.put("usr_password", encryptedPassword);

						// Set "change at next logon" if it has not been set
						String changePasskey = "usr_change_pwd_at_next_logon";
						// An existing value in the orchestration is kept, and the user's stored
						// value is used only when none is set.
						if (orchParam.get(changePasskey) == null)
							orchParam.put(changePasskey, (String) usrInfo.getAttribute(changePasskey));

						PasswordMgmtService pwdMgmtService = Platform.getService(PasswordMgmtService.class);
						PasswordPolicyInfo pwdPolicyInfo = pwdMgmtService.getApplicablePasswordPolicy(login);

						// Update the user
						stmt.setObject(1, encryptedPassword);

						// Each date is today plus the policy's day count, e.g. 90 days from 1
						// March gives 30 May, and a null count stores a null date.
						Integer expireAfterInDays = pwdPolicyInfo.getPasswordExpiresAfterInDays();
						if (expireAfterInDays != null) {
							Calendar calendar = Calendar.getInstance();;
							calendar.add(Calendar.DATE, expireAfterInDays);
							stmt.setDate(2, new java.sql.Date(calendar.getTime().getTime()));
						} else {
							stmt.setDate(2, null);
						}
						Integer warnAfterInDays = pwdPolicyInfo.getPasswordWarningAfterInDays();
						if (warnAfterInDays != null) {
							Calendar calendar = Calendar.getInstance();;
							calendar.add(Calendar.DATE, warnAfterInDays);
							stmt.setDate(3, new java.sql.Date(calendar.getTime().getTime()));
						} else {
							stmt.setDate(3, null);
						}
						Integer minAgeInDays = pwdPolicyInfo.getMinPasswordAgeInDays();
						if (minAgeInDays != null) {
							Calendar calendar = Calendar.getInstance();;
							calendar.add(Calendar.DATE, minAgeInDays);
							stmt.setDate(4, new java.sql.Date(calendar.getTime().getTime()));
						} else {
							stmt.setDate(4, null);
						}
						// The creation date is today; java.sql.Date is built from the full
						// timestamp here.
						Calendar calendar = Calendar.getInstance();;
						stmt.setDate(5, new java.sql.Date(calendar.getTime().getTime()));

						stmt.setString(6, login);
						
						// Updates are only batched inside the loop, so a failure on any user
						// before executeBatch means no row is written.
						stmt.addBatch();

						// Notification is sent unless the user is disabled
						String status = (String) identity.getAttribute("Status");
						// A null status counts as not disabled, so the user still gets a
						// notification.
						if (null == status || !"Disabled".equals(status))
							events.add(createNotificationEvent(usrInfo, generatedPassword));
					}
					stmt.executeBatch();
					ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
							"ReconResetPassword ProcessId::" + processId
									+ " EventId::" + eventId
									+ " Bulk Orch params count ::"
									+ params.length);

					return events;
				} catch (Exception e) {
					// The transaction is marked for rollback before the exception is rethrown, so
					// the caller sees EventFailedException and no updates persist.
					txStatus.setRollbackOnly();

					ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000",
							"ReconResetPassword OrcId=" + processId
									+ " eventId=" + eventId + " failed ::"
									+ e.getMessage());
					ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);

					throw new EventFailedException(processId, "IAM-5010000",
							e.getMessage(), String.valueOf("eventId=" + eventId),
							getClass().getName(), e);
				} finally {
					// Errors on close are swallowed so that they do not replace a result or an
					// exception already on its way.
					if (null != stmt)
						try {
							stmt.close();
						} catch (SQLException ex) {
						}
					if (null != con)
						try {
							con.close();
						} catch (SQLException ex) {
						}
				}
			}
		});
	}
	
	/**
	 * @param usrInfo
	 * @param generatedPassword
	 *            Generated password for the above user.
	 * @return NotificationEvent object with passed information.
	 */
	private NotificationEvent createNotificationEvent(UserInfo usrInfo,
			String generatedPassword) {
		NotificationEvent event = new NotificationEvent();
		event.setTemplateName("GeneratedPasswordNotification");
		event.setSender(null);

		String userEmailID = usrInfo.getUserEmailID();
		String managerEmailID = usrInfo.getManagerEmailID();
		String userID = usrInfo.getLoginID();
		String managerID = usrInfo.getManagerLoginID();

		// The manager is added as a recipient only when a manager login exists.
		if (managerID != null) {
			event.setUserIds(new String[] { userID, managerID });
		} else {
			event.setUserIds(new String[] { userID });
		}

		HashMap<String, Object> notificationData = new HashMap<String, Object>();
		notificationData.put("firstName", usrInfo.getFirstName());
		notificationData.put("lastName", usrInfo.getLastName());
		notificationData.put("userLoginId", usrInfo.getLoginID());
		notificationData.put("user", usrInfo.getUserKey());
		notificationData.put("userManagerLoginId", usrInfo.getManagerLoginID());
		// The notification carries the plain generated password for the template to use.
		notificationData.put("password", generatedPassword);
		notificationData.put("userEmail", userEmailID);
		notificationData.put("userManagerEmail", managerEmailID);

		event.setParams(notificationData);

		return event;
	}

	private void sendNotificationForResetPassword(List<NotificationEvent> events) {
		NotificationService notificationService = Platform
				.getService(NotificationService.class);

		// One try wraps the whole loop, so the first failed notify stops the rest, and only a
		// generic message is logged.
		try {
			for (final NotificationEvent event : events) {
				notificationService.notify(event);
			}
		} catch (Exception e) {
			ReconLogger.LOGGER.log(Level.SEVERE,
					"Sending Reset Password Notification is not successful ");
		}
	}

	
}

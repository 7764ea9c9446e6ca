/*
 * Carries out a password reset for the user held in the "userInfo" parameter. Orchestration
 * parameter ids are mapped to attribute names through the EntityManager, and the reset goes
 * through the entity's ResetPasswordable capability. The password is then stored in the password
 * history and mailed to the user in a notification. The encrypted password is read from
 * "usr_password", which ResetPasswordPreProcessHandler fills in when no password was supplied.
 * Entity lookup failures become EventFailedException, which is logged at SEVERE and rethrown. The
 * bulk execute returns null, and cancel and compensate do nothing.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.passwordmgmt.domain.PasswordManager;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class ResetPasswordActionHandler implements ActionHandler {
	
	/**
	 * Notification template used by sendNotification.
	 */
	private static final String RESETPASSWORD_NOTIFICATION_TEMPLATE = "ResetPasswordNotification";
	/**
	 * Delimiter for splitting the "SendNotificationTo" address list.
	 */
	private static final String SEPARATOR =",";
    
	/**
	 * Kept per handler instance and used only to write the reset password into the history.
	 */
	private oracle.iam.passwordmgmt.internal.api.PasswordManager  passwordManager = new PasswordManager();
	
	public ResetPasswordActionHandler() {
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration)  {
		try {
			OrchestrationTarget target = orchestration.getTarget();
    			String entityType = target.getType();
    			String operation = orchestration.getOperation();

    			/* Get parameters passed */
    			HashMap<String, Serializable> parameters = orchestration.getParameters();

    			/* Read orchestrator params */
    			UserInfo usrInfo = (UserInfo) parameters.get("userInfo");
    			// The user key is taken from "userInfo" rather than from the orchestration target,
    			// so that parameter must be present.
    			String userKey = usrInfo.getUserKey();
    			EntityManager entityMgr = Platform.getService(EntityManager.class);

    			// Collects values keyed by attribute name; these become the extra attributes
    			// passed to resetPassword.
    			Map<String, Object> params = new HashMap<String, Object>();

    			// The operation name is matched ignoring case. For any other operation nothing is
    			// done and the method returns null.
    			if (operation.equalsIgnoreCase(Constants.Operations.RESET_PASSWORD.toString())) {
    				
    				
    			
    			/*
    			 * MAP ORCHESTRATION PARAMMETERS FORM {attr_id, value} TO
    			 * {attr_name, value}
    			 */
    			String encryptedPassword = (String) parameters.get("usr_password");
    			try {
    				if (parameters != null) {
    					Map<String, String> attrMap;
    					try {
    						// Asks the entity manager for the attribute name of each parameter
    						// key; an unknown entity type fails the event.
    						attrMap = entityMgr.mapEntityAttributes(entityType, parameters.keySet());
    					} catch (NoSuchEntityException e) {
    						throw new EventFailedException(e.getMessage(), e);
    					}
    					
    					// Keys without a mapped name are dropped, and ContextAware wrappers are
    					// unwrapped to their plain value before being copied.
    					for (String name : parameters.keySet()) {
    						Object value = parameters.get(name);
    						if (value instanceof ContextAware) {
    							value = ((ContextAware) value).getObjectValue();
    						}
    						if (attrMap.get(name) != null) {
    							params.put(attrMap.get(name), value);
    						}
    					}
    				}

    				/*
    				 * The password is passed to resetPassword separately, so it is
    				 * taken out of the mapped attributes
    				 */
    				String password = (String) params.remove(UserManagerConstants.AttributeName.PASSWORD.getId());

    				// The capability lookup can throw UnsupportedOperationException, which fails
    				// the event below.
    				ResetPasswordable resetPassword = (ResetPasswordable) entityMgr.getEntityCapability(entityType, ResetPasswordable.class);
    				// The reset runs synchronously. The cast to HashMap holds because params was
    				// created as a HashMap.
    				resetPassword.resetPassword(userKey, password, DataProvider.OperationMode.SYNCHRONUS, (HashMap<String, Object>) params);

    			
    				// The encrypted value, read before mapping, is decrypted here for the history
    				// and the notification. The reset above has already run by this point. If this
    				// step throws CryptoException, the history, notification and event result are
    				// all skipped.
    				String generatedPassword = CryptoUtil.decrypt(encryptedPassword, "DBSecretKey");
    				// The user key is passed both as a number and as a string.
    				passwordManager.insertPasswordInPWH(generatedPassword, Long.parseLong(userKey), 0L, userKey);
    				// Notification errors are caught inside sendNotification, so they never fail
    				// the reset.
    				sendNotification(parameters, usrInfo, generatedPassword);
    				
				
		    	    UserManagerUtils.addLatestIdentityToInterEventData(orchestration, usrInfo.getUserKey());
	
		    	    List<Orchestration> orchList = new ArrayList<Orchestration>();
		    	    orchList.add(orchestration);
			    EventResult eventResult = new EventResult();
			    // The orchestration itself is returned as the immediate change of this event.
			    eventResult.setImmediateChanges(orchList);
			    return eventResult;
    			}catch(CryptoException e) {
		    			// The error is only logged; execution falls through and the method returns
		    			// null.
		    			PasswordMgmtLogger.LOGGER.log(Level.WARNING, "Encryption of password is not Successful");	
		    			}catch (NoSuchEntityException e) {
			    				throw new EventFailedException(e.getMessage(), e);
		    			}catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			    				throw new EventFailedException(e.getMessage(), e);
		    			}
    		
    		 }
    		}catch (EventFailedException ex) {
	    		// A failed reset is logged and fails the orchestration.
	    		PasswordMgmtLogger.LOGGER.log(Level.SEVERE, "Reset Password Action Handler is not successful", ex);
	    		// The exception is rethrown after logging so that the platform sees the event as
	    		// failed.
	    		throw ex;
	    	}
    		// Reached for operations other than reset password, or after a logged CryptoException.
    		return null;
	}

	/**
	 * Sends the new password with the user's data (template ResetPasswordNotification) unless
	 * "SendNotification" is false: to the addresses of "SendNotificationTo" where it is given, else to
	 * the user, or to his manager when the user has no email (as the validation allows).
	 */
	private void sendNotification(HashMap<String, Serializable> parameters, UserInfo usrInfo, String password) {
		Object sendNotification = parameters.get("SendNotification");
		// The flag arrives as a char array. Any value that Boolean.parseBoolean does not read as
		// true, such as "no", suppresses the mail. An absent flag means the mail is sent.
		if (sendNotification != null && !Boolean.parseBoolean(new String((char[]) sendNotification))) {
			return;
		}
		NotificationEvent event = new NotificationEvent();
		event.setTemplateName(RESETPASSWORD_NOTIFICATION_TEMPLATE);
		boolean hasEmail = usrInfo.getUserEmailID() != null && !usrInfo.getUserEmailID().isEmpty();
		// Exactly one recipient is set: the user's login if the user has a non-empty email,
		// otherwise the manager's login.
		event.setUserIds(new String[] { hasEmail ? usrInfo.getLoginID() : usrInfo.getManagerLoginID() });
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("firstName", usrInfo.getFirstName());
		data.put("lastName", usrInfo.getLastName());
		data.put("userLoginId", usrInfo.getLoginID());
		data.put("displayName", usrInfo.getDisplayName());
		data.put("password", password);
		Object sendTo = parameters.get("SendNotificationTo");
		if (sendTo != null) {
			// The list is split on commas and not trimmed. Example: "a,b" gives two entries, and
			// "a, b" keeps the leading space on the second.
			data.put("SendNotificationTo", Arrays.asList(new String((char[]) sendTo).split(SEPARATOR)));
		}
		event.setParams(data);
		try {
			// Any exception from the service lookup or from notify is logged as a warning and
			// swallowed.
			Platform.getService(NotificationService.class).notify(event);
		} catch (Exception e) {
			PasswordMgmtLogger.LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// Bulk orchestrations are not handled and yield null.
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

}

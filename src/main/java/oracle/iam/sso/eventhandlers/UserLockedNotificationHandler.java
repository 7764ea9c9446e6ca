package oracle.iam.sso.eventhandlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.sso.api.NotificationProvider;
import oracle.iam.sso.logging.SSOIntgLogger;

/**
 * A LOCK on User targets sends a locked notification; UNLOCK and every other operation or entity
 * type are only logged or skipped.
 */
public class UserLockedNotificationHandler implements PostProcessHandler {

	public UserLockedNotificationHandler() {
		super();
	}

	/**
	 * Cancel an action.
	 * @param processId The process identifier.
	 * @param eventId The event identifier.
	 * @param orchestration An Orchestration object set for this operation's input.
	 * @return A boolean specifying whether the implementation is successful.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * Perform a compensating operation. Called if the requested operation fails.
	 * @param processId The process identifier.
	 * @param eventId The event identifier.
	 * @param orchestration An Orchestration object set for this operation's
	 * input.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	/**
	 * Execute an operation.
	 * @param processId The process identifier.
	 * @param eventId The event identifier.
	 * @param orchestration An Orchestration object set for this operation's
	 * input.
	 * @return An EventResult.
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		String operation = orchestration.getOperation();
		
		// Case is ignored here, and a null operation throws NullPointerException.
		if(operation.equalsIgnoreCase("LOCK")){
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			if(entityType.equalsIgnoreCase("User")){
				SSOIntgLogger.LOGGER.info("Sending Lock notification in simple mode");
				String entityId = target.getEntityId();

				sendLockNotification(entityId);
			}
		} else if(operation.equalsIgnoreCase("UNLOCK")){
			SSOIntgLogger.LOGGER.info("Ignoring send notification for operation UNLOCK");
		}
		return new EventResult();
	}

	/**
	 * Execute a bulk operation.
	 * @param processId A process id.
	 * @param eventId An event id.
	 * @param orchestration An Orchestration object.
	 * @return A BulkEventResult.
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		String operation = orchestration.getOperation();
		
		if(operation.equalsIgnoreCase("LOCK")){
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			if(entityType.equalsIgnoreCase("User")){
				SSOIntgLogger.LOGGER.info("Sending Lock notification in bulk mode");
				// Each id is looked up on its own, so a user that cannot be found is skipped while
				// the rest are still notified.
				String[] entityIds = target.getAllEntityId();
				
				for(String entityId : entityIds)
					sendLockNotification(entityId);
			}
		} else if(operation.equalsIgnoreCase("UNLOCK")){
			SSOIntgLogger.LOGGER.info("Ignoring send notification for operation UNLOCK");
		}
		
		return new BulkEventResult();
	}

	/**
	 * Initialize handler.
	 * @param param A HashMap of parameters.
	 */
	public void initialize(HashMap<String, String> param) {
	}
	
	/**
	 * Lookup failures are logged and nothing is sent; the provider only ever receives the login,
	 * never the key.
	 */
	private void sendLockNotification(String entityId){
		Entity user = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

		try{
			user = UserMgrUtil.findEntity(entityId, retAttrs);
		}catch (NoSuchUserException e) {
			SSOIntgLogger.LOGGER.warning("No such user exists");
		}catch (UserLookupException e) {
			SSOIntgLogger.LOGGER.warning("Unable to look up user");
		}
		
		if (user != null) {
			// String.valueOf turns a missing login into the text "null" instead of passing a null.
			String userId = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
			NotificationProvider oamProvider = Platform.getBean(NotificationProvider.class);
			oamProvider.sendUserLockedNotification(userId);
		}			
	}
}

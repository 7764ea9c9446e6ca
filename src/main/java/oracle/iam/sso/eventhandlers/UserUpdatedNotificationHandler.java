package oracle.iam.sso.eventhandlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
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
 * MODIFY sends an updated notification and DELETE a deleted one; the bulk execute does nothing at
 * all.
 */
public class UserUpdatedNotificationHandler implements PostProcessHandler {

	public UserUpdatedNotificationHandler() {
		super();
	}

	/**
	 * Cancel an action.
	 * @param processId The process identifier.
	 * @param eventId The event identifier.
	 * @param orchestration An Orchestration object set for this operation's
	 * input.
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
		OrchestrationTarget target = orchestration.getTarget();
		String entityId = target.getEntityId();
		
		Entity user = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		
		// This logs at severe level for every operation, including ones that end up sending
		// nothing.
		SSOIntgLogger.LOGGER.severe("Trying to delete user session for operation " + operation);
		if (operation.equalsIgnoreCase("MODIFY")) {
			try{
				user = UserMgrUtil.findEntity(entityId, retAttrs);
			}catch (NoSuchUserException e) {
				SSOIntgLogger.LOGGER.warning("No such user exists with key " + entityId);
			}catch (UserLookupException e) {
				SSOIntgLogger.LOGGER.warning("Unable to look up user with key " + entityId);
			}
			// A user that is missing or cannot be looked up is logged with its key, and no
			// notification is sent.
			if (user != null) {
				String userId = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
				NotificationProvider oamProvider = Platform.getBean(NotificationProvider.class);
				oamProvider.sendUserUpdatedNotification(userId);
			}
		} else if (operation.equalsIgnoreCase("DELETE")) {
			// Terminate User Session
			SSOIntgLogger.LOGGER.info("Terminating user session");
			sendDeleteNotification(orchestration);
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
		// Bulk modify and delete events return an empty result and send no notification.
		return new BulkEventResult();
	}

	/**
	 * Initialize handler.
	 * @param param A HashMap of parameters.
	 */
	public void initialize(HashMap<String, String> param) {
	}

	/**
	 * The rules match the status handler: use a single User or a User[] array from inter-event
	 * data, otherwise search by key for a deleted user.
	 */
	private void sendDeleteNotification(AbstractGenericOrchestration orchestration){
		
		// may hold a single User or a User[] for bulk operations
		Object currentUserdata = orchestration.getInterEventData().getOrDefault("CURRENT_USER", null);
		User u = null;
		String userLogin = null;
		if (currentUserdata != null && currentUserdata instanceof User) {
			u = (User) currentUserdata;
		}else if (currentUserdata != null && currentUserdata.getClass().isArray()) {
			if (currentUserdata instanceof User[]){
				for (User identity : (User[])currentUserdata) {
					userLogin = identity.getLogin();
					NotificationProvider oamProvider = Platform.getBean(NotificationProvider.class);
					oamProvider.sendUserDeletedNotification(userLogin);
				}
			}
			return;
		}
		if(u == null){
			String entityId = orchestration.getTarget().getEntityId();
			u = searchDeletedUser(entityId);
		}
		if (u != null) {
			userLogin = u.getLogin();
			NotificationProvider oamProvider = Platform.getBean(NotificationProvider.class);
			oamProvider.sendUserDeletedNotification(userLogin);
		} else {
			SSOIntgLogger.LOGGER.severe("OAMNotification not sent - Unable to find user");
		}
	
	}

	/**
	 * A user is returned only when exactly one deleted user has this key; otherwise the result is
	 * null.
	 */
	private User searchDeletedUser(String entityId) {
		User user = null;
		List<User> users = null;
		
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

		UserManagerInternal userManager = Platform.getService(UserManagerInternal.class);

		SearchCriteria sc1 = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), entityId, SearchCriteria.Operator.EQUAL);
		SearchCriteria sc2  = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(), SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
		try {
			users = userManager.search(criteria, retAttrs, new HashMap<String,Object>());
			if(users != null && users.size() == 1)
				user = users.get(0);
		} catch (UserSearchException e) {
			SSOIntgLogger.LOGGER.warning("Unable to find user with key " + entityId);
		}
		
		return user;
		
	}
}

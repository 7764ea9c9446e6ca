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
 * DISABLE sends a status notification and DELETE a deleted notification; ENABLE and any other
 * operation send nothing.
 */
public class UserStatusNotificationHandler implements PostProcessHandler {

	public UserStatusNotificationHandler() {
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
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * Perform a compensating operation. Called if the requested operation fails.
	 * @param processId The process identifier.
	 * @param eventId The event identifier.
	 * @param orchestration An Orchestration object set for this operation's
	 * input.
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
			
	}
	
	/**
	 * Execute an operation.
	 * @param processId The process identifier.
	 * @param eventId The event identifier.
	 * @param orchestration An Orchestration object set for this operation's
	 * input.
	 * @return An EventResult.
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		
		String operation = orchestration.getOperation();
		OrchestrationTarget target = orchestration.getTarget();
		// The target and entity id are read before the operation is known, so they are fetched
		// even for ENABLE.
		String entityId = target.getEntityId();
		
		if (operation.equalsIgnoreCase("DISABLE")) {
			// Terminate User Session
			SSOIntgLogger.LOGGER.info("Terminating user session");
			sendStatusNotification(entityId);
		} else if (operation.equalsIgnoreCase("DELETE")) {
			// Terminate User Session
			SSOIntgLogger.LOGGER.info("Terminating user session");
			// A deleted user may no longer be found by a plain lookup, so the delete path uses
			// inter-event data or a search for deleted users.
			sendDeleteNotification(orchestration);
		} else if (operation.equalsIgnoreCase("ENABLE")) {
			// No action to be made for enable user
			SSOIntgLogger.LOGGER.info("Ignoring send notification for operation ENABLE");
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
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
			
		String operation = orchestration.getOperation();

		if (operation.equalsIgnoreCase("DISABLE")) {
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			
			if(entityType.equalsIgnoreCase("User")){
				SSOIntgLogger.LOGGER.info("Users are disabled - terminating session.");
				String[] entityIds = target.getAllEntityId();
				for(String entityId : entityIds)
					sendStatusNotification(entityId);
			}
		} else if(operation.equalsIgnoreCase("DELETE")){
			
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			
			if(entityType.equalsIgnoreCase("User")){
				SSOIntgLogger.LOGGER.info("Users are deleted - terminating session.");
				String[] entityIds = target.getAllEntityId();
				// sendDeleteNotification reads every user from the inter-event data itself, so it is
				// called once; without that data each id is searched on its own.
				if (orchestration.getInterEventData().get("CURRENT_USER") != null)
					sendDeleteNotification(orchestration);
				else
					for(String entityId : entityIds)
						sendDeleteNotificationByKey(entityId);
			}
		} else if(operation.equalsIgnoreCase("ENABLE")){
			SSOIntgLogger.LOGGER.fine("Ignoring send notification for operation ENABLE");
		}
		
		return new BulkEventResult();
	}

	/**
	 * Initialize handler.
	 * @param param A HashMap of parameters.
	 */
	public void initialize(HashMap<String, String> param) {
	}	
	
	private void sendStatusNotification(String entityId){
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
			String userId = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
			NotificationProvider oamProvider = Platform.getBean(NotificationProvider.class);
			oamProvider.sendUserStatusNotification(userId);
		}
	}
	
	
	/**
	 * Only one source is used: a single User, a User[] array, or, when neither is present, a
	 * search by target key.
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
			SSOIntgLogger.LOGGER.severe("User session not deleted - Unable to find user");
		}
	
	}
	
	private void sendDeleteNotificationByKey(String entityId) {
		User u = searchDeletedUser(entityId);
		if (u != null) {
			NotificationProvider oamProvider = Platform.getBean(NotificationProvider.class);
			oamProvider.sendUserDeletedNotification(u.getLogin());
		} else {
			SSOIntgLogger.LOGGER.severe("User session not deleted - Unable to find user");
		}
	}
	
	/**
	 * The key must match and the status must be deleted, and exactly one result is needed; zero or
	 * several matches give null.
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
			// A search failure is logged and yields null, so the caller logs a severe message and
			// sends nothing.
			if(users != null && users.size() == 1)
				user = users.get(0);
		} catch (UserSearchException e) {
			SSOIntgLogger.LOGGER.warning("Unable to find user with key " + entityId);
		}
		
		return user;
		
	}
}

/*
 * Looks up and searches User entities through the platform EntityManager and converts them into
 * User objects. It also checks whether the logged-in user may view a given user, and which of the
 * requested attributes that view may return. findUser and findUsers build on findEntity and
 * findEntities, copying each requested attribute plus the user key onto a new User. Every lookup
 * or search failure is logged and rethrown as a UserLookupException or UserSearchException
 * carrying a message code and its arguments. The only static state is a key map filled once at
 * class load.
 */
package oracle.iam.selfservice.self.selfmgmt.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.selfservice.exception.UserLookupException;
import oracle.iam.selfservice.self.resources.LRB;

public class UserMgrUtil {
	/**
	 * Filled only by the static initializer below and not changed elsewhere in this class; 15 of
	 * its 22 keys map to themselves.
	 */
	private static HashMap<String, String> m_resourceKeyMap = new HashMap();
	public static final String DEFAULT_LOCALE = "DEFAULT_LOCALE";

	static {
		m_resourceKeyMap.put("Users-Object Instance For User.Key",
				"Users-Object Instance For User.Key");
		m_resourceKeyMap.put("Users-Object Instance For User.Offlined Date",
				"Users-Object Instance For User.Offlined Date");
		m_resourceKeyMap.put("Users-Object Instance For User.Offlined Action",
				"Users-Object Instance For User.Offlined Action");
		m_resourceKeyMap.put("Object Instance.Key", "Object Instance.Key");
		m_resourceKeyMap.put("Object Instance.Status", "Object Instance.Status");
		m_resourceKeyMap.put("Objects.Key", "Objects.Key");
		m_resourceKeyMap.put("Objects.Name", "Objects.Name");
		m_resourceKeyMap.put("Objects.Type", "Objects.Type");
		m_resourceKeyMap.put("Process Instance.Key", "Process Instance.Key");
		m_resourceKeyMap.put("Process Instance.Create",
				"Process Instance.Create");

		m_resourceKeyMap.put("Process Instance.Update Date", "");
		m_resourceKeyMap.put("Process Instance.Status", "");
		m_resourceKeyMap.put("Process Instance.Descriptive Data",
				"Process Instance.Descriptive Data");
		m_resourceKeyMap.put("Process Instance.Tasks Archived",
				"Process Instance.Tasks Archived");
		m_resourceKeyMap.put("Objects.Object Status.Status",
				"Objects.Object Status.Status");
		m_resourceKeyMap.put("Objects.Object Form Key", "");
		m_resourceKeyMap.put("Object Instance.Object Form Entries", "");
		m_resourceKeyMap.put("Objects.Object Form Name", "");
		m_resourceKeyMap.put("Process.Process Definition.Process Form Key", "");
		m_resourceKeyMap.put("Process Instance.Process Form Entries", "");
		m_resourceKeyMap.put("Process.Process Definition.Process Form Name",
				"Process.Process Definition.Process Form Name");
		m_resourceKeyMap.put(
				"Users-Object Instance For User.Service Account Flag",
				"Users-Object Instance For User.Service Account Flag");
	}

	/**
	 * Loads the entity with the requested attributes, then copies each of them onto a new User
	 * built from the entity ID; a lookup failure reaches the caller as the UserLookupException
	 * thrown by findEntity.
	 */
	public static User findUser(String userKeyOrLogin, Set<String> retAttrs)
			throws UserLookupException {
		Entity entity = findEntity(userKeyOrLogin, retAttrs);

		User user = new User(entity.getID());
		for (String attrName : retAttrs) {
			user.setAttribute(attrName, entity.getAttribute(attrName));
		}
		// The user key is always copied, so it is set on the result even when retAttrs does not
		// name it.
		user.setAttribute(UserManagerConstants.AttributeName.USER_KEY.getId(),
				entity.getAttribute(UserManagerConstants.AttributeName.USER_KEY
						.getId()));

		return user;
	}

	public static Entity findEntity(String userKeyOrLogin, Set<String> retAttrs)
			throws UserLookupException {
		String entityType = "User";
		Entity entity = null;
		try {
			// The service is fetched on every call, and a failure while fetching it is caught
			// below just like a failed lookup.
			EntityManager entityMgr = Platform
					.getService(EntityManager.class);

			entity = entityMgr.findEntity(entityType, userKeyOrLogin, retAttrs);
			return entity;
		} catch (Exception e) {
			// Any exception is logged at INFO with its cause and rethrown as a UserLookupException
			// whose error data names the method, the entity type and the key that failed.
			String code = "IAM-3042200";
			String[] data = { "findEntity", entityType, userKeyOrLogin };
			String message = LRB.DEFAULT.getString(LRB.DEFAULT.getString(code,
					data));
			Log.LOGGER.logp(Level.INFO, UserMgrUtil.class.getName(),
					"findEntity", message, e);

			UserLookupException ule = new UserLookupException(message, e);
			ule.setErrorCode(code);
			ule.setErrorData(data);

			throw ule;
		}
	}

	/**
	 * Results are always sorted ascending by user login, so limit and offset select a page in
	 * login order.
	 */
	public static List<Entity> findEntities(SearchCriteria criteria,
			Set<String> retAttrs, long limit, long offset)
			throws UserSearchException {
		String entityType = "User";

		String sortAttrName = UserManagerConstants.AttributeName.USER_LOGIN
				.getId();
		Searchable.SortOrder order = Searchable.SortOrder.ASCENDING;
		List<Entity> entities = Collections.emptyList();
		try {
			EntityManager entityMgr = Platform
					.getService(EntityManager.class);
			entities = entityMgr.findEntities(entityType, criteria, retAttrs,
					limit, offset, sortAttrName, order);
			return entities;
		} catch (Exception e) {
			// Failures are logged at INFO with the cause and rethrown with code IAM-3042201, with
			// the entity type as the only parameter.
			String message = LRB.DEFAULT.getString(LRB.DEFAULT.getString(
					"IAM-3042201", new Object[] { entityType }));
			Log.LOGGER.logp(Level.INFO,
					"oracle.iam.selfservice.self.selfmgmt.impl", "search", message,
					e);
			UserSearchException exception = new UserSearchException(message, e,
					"IAM-3042201");
			exception.setParameters(new String[] { entityType });
			throw exception;
		}
	}

	public static List<Entity> findEntities(SearchCriteria criteria,
			Set<String> retAttrs) throws UserSearchException {
		// Delegates with a limit of 1 and an offset of -1; how those values are interpreted is up
		// to EntityManager.findEntities.
		long limit = 1L;

		long offset = -1L;
		return findEntities(criteria, retAttrs, limit, offset);
	}

	/**
	 * Runs the same search and converts each entity the way findUser does, keeping the search
	 * order; when nothing matches, the result is an empty list.
	 */
	public static List<Identity> findUsers(SearchCriteria criteria,
			Set<String> retAttrs, long limit, long offset)
			throws UserSearchException {
		List<Entity> entities = findEntities(criteria, retAttrs, limit, offset);

		List<Identity> users = new ArrayList(entities.size());
		for (Entity entity : entities) {
			Identity user = new User(entity.getID());
			for (String attrName : retAttrs) {
				user.setAttribute(attrName, entity.getAttribute(attrName));
			}
			user.setAttribute(
					UserManagerConstants.AttributeName.USER_KEY.getId(),
					entity.getAttribute(UserManagerConstants.AttributeName.USER_KEY
							.getId()));
			users.add(user);
		}
		return users;
	}

	public static List<Identity> findUsers(SearchCriteria criteria,
			Set<String> retAttrs) throws UserSearchException {
		// Uses the same fixed limit and offset as the two-argument findEntities.
		long limit = 1L;

		long offset = -1L;
		return findUsers(criteria, retAttrs, limit, offset);
	}

	public static String getDefaultLocaleCode() throws LocaleOperationException {
		return LocaleUtil.getDefaultLocaleCode();
	}

	/**
	 * Returns the subset of retAttrs that the logged-in user may see on the given user, or throws
	 * AccessDeniedException if the VIEW_SEARCH check on that user is denied.
	 */
	public static Set<String> getAuthorizedLookupableAttrs(
			String lookupUserKey, Set<String> retAttrs)
			throws AccessDeniedException {
		String loggedUserKey = null;
		// The caller's identity comes from the current context rather than from a parameter, so
		// the check applies to whoever the current context belongs to.
		loggedUserKey =(String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());



		AuthorizationService authzService = Platform
				.getService(AuthorizationService.class);

		AuthorizationResult authzResult = authzService
				.hasAccess(loggedUserKey, PolicyConstants.Resources.USER,
						lookupUserKey,
						PolicyConstants.UserActions.VIEW_SEARCH);

		// A denial is logged only at FINE and reported with code IAM-3040022, with the looked-up
		// user key as its argument.
		if (!authzResult.isAllowed()) {
			String errMsgCode = "IAM-3040022";
			String[] args = { lookupUserKey };
			String message = LRB.DEFAULT.getString(errMsgCode, args);

			Log.LOGGER.logp(Level.FINE, "SelfAuthzUtils",
					"getAuthorizedLookupableAttrs", message);

			AccessDeniedException ade = new AccessDeniedException(message);
			ade.setErrorCode(errMsgCode);
			ade.setErrorData(args);

			throw ade;
		}

		// Copying leaves the caller's set untouched when retainAll narrows the result below.
		Set<String> authorizedLookupableAttrs = new HashSet(retAttrs);

		// Narrow the returned attributes to those allowed by the attribute obligation
		AttributeObligation attributeObligation = (AttributeObligation) authzResult
				.getObligation(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION
						.getId());
		// Without an obligation, every requested attribute is returned. With one, for example
		// retAttrs {A, B, C} and an obligation that allows [A, C], retainAll leaves {A, C}.
		if (attributeObligation != null) {
			List<String> attrs = attributeObligation.getAllowedAttributes(
					new ArrayList(), new ArrayList(retAttrs));
			authorizedLookupableAttrs.retainAll(attrs);
		}

		return authorizedLookupableAttrs;
	}
}

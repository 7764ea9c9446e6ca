/*
 * Works out which rule-based role memberships a user should gain or lose after a change, and turns
 * each difference into role grant or revoke work. process wraps the id and attributes in a User,
 * and getUserRelationshipChanges compares the roles whose membership rules match (from
 * getEntitiesToAdd) with the user's current rule-based grants. Each non-empty difference is either
 * submitted as an asynchronous task, when both system properties enable it, or returned as a
 * "RoleUser" orchestration for the caller to run. Membership rules are cached per role key in the
 * platform cache, and any missing from it are loaded in batches. loadAllUserParams merges stored
 * user attributes with supplied ones.
 */
package oracle.iam.identity.usermgmt.impl.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.RoleManagerSearch;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.ruleengine.impl.SearchRuleEvaluator;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.ASyncRoleGrantRevokeTask;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

public class UserPostProcessHelper {
	private static final String IS_USER_POSTPROCESS_ASYNC_KEY = "XL.UserPostProcessActionHandlerUsingAsync";
	private static final String IS_ROLE_EVAL_ORCH_ASYNC_KEY = "XL.ExecuteDymanicRoleMembershipOrchUsingAsync";
	/**
	 * Prefix for per-role rule cache keys; the role key is appended, so role "42" is cached under
	 * this prefix followed by "42".
	 */
	public static final String AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY = "$AutorolesEngine$.AutoRoleAssignmentRules";
	/**
	 * Both services are looked up once at class load and shared by every call.
	 */
	private static RoleManagerInternal m_roleManager = Platform
			.getService(RoleManagerInternal.class);
	private static UserManagerInternal m_userManager = Platform
			.getService(UserManagerInternal.class);

	public static boolean isUserPostProcessASyncEnabled() {
		String value = null;
		boolean result = false;
		value = Utils.getSystemProperty("XL.UserPostProcessActionHandlerUsingAsync");

		UserPostProcessLogger.LOGGER.logp(Level.INFO,
				UserPostProcessHelper.class.getName(),
				"isUserPostProcessASyncEnabled",
				(new StringBuilder())
						.append("isUserPostProcessASyncEnabled : ").append(
								value).toString());
		// Boolean.valueOf yields TRUE only for "true" in any case, so the flag is on only for that
		// value; unset, "yes" or "1" all leave it off.
		if (value != null && !Boolean.valueOf(value).equals(Boolean.FALSE)) {
			result = true;
		}

		return result;
	}

	/**
	 * Async role orchestration needs the general post-process flag as well, so it is on only when
	 * both properties are "true".
	 */
	public static boolean isDynamicRoleMembershipOrchAsyncEnabled() {
		if (!(isUserPostProcessASyncEnabled())) {
			return false;
		}
		String value = null;
		boolean result = false;

		value = Utils.getSystemProperty("XL.ExecuteDymanicRoleMembershipOrchUsingAsync");

		UserPostProcessLogger.LOGGER.logp(
				Level.INFO,
				UserPostProcessHelper.class.getName(),
				"isDynamicRoleMembershipOrchAsyncEnabled",
				(new StringBuilder())
						.append("isDynamicRoleMembershipOrchAsyncEnabled : ")
						.append(value).toString());

		if ((value != null) && (!(Boolean.valueOf(value).equals(Boolean.FALSE)))) {
			result = true;
		}

		return result;
	}

	/**
	 * The returned list holds only synchronous orchestrations; in async mode the work is submitted
	 * here and the list can come back empty. params must carry the attributes the membership rules
	 * read.
	 */
	public static List<Orchestration> process(String entityId,
			HashMap<String, Object> params) throws Exception {
		String METHOD_NAME = "[process] --> callRuleEngine";
		List consequences = null;

		UserPostProcessHelper helper = new UserPostProcessHelper();
		User user = new User(entityId, params);
		RelationshipChanges relationshipChanges = helper
				.getUserRelationshipChanges(user);
		Set rolesToAdd = relationshipChanges.getEntitiesToAdd();
		Set rolesToRemove = relationshipChanges.getEntitiesToRemove();
		UserPostProcessLogger.LOGGER.logp(Level.INFO,
				UserPostProcessHelper.class.getName(), METHOD_NAME,
				"entityId = " + entityId);
		UserPostProcessLogger.LOGGER.logp(Level.INFO,
				UserPostProcessHelper.class.getName(), METHOD_NAME,
				"rolesToAdd = " + rolesToAdd);
		UserPostProcessLogger.LOGGER.logp(Level.INFO,
				UserPostProcessHelper.class.getName(), METHOD_NAME,
				"rolesToRemove = " + rolesToRemove);
		consequences = new ArrayList();
		String roleKey;
		Iterator iter;
		// Builds lists parallel to the role set, with one copy of the user key and a rule key of 1
		// per role; roles {A,B} give userKeys [u,u] and ruleKeys [1,1].
		if (!(rolesToAdd.isEmpty())) {
			ArrayList ruleKeys = new ArrayList();
			ArrayList userKeys = new ArrayList();
			iter = rolesToAdd.iterator();
			while (iter.hasNext()) {
				roleKey = (String) iter.next();
				userKeys.add(entityId);
				ruleKeys.add(new Long(1L));
			}
			Orchestration orch;
			OrchestrationTarget target;
			// The flag is read again for each direction, so each branch logs the property afresh.
			if (isDynamicRoleMembershipOrchAsyncEnabled()) {
				ASyncRoleGrantRevokeTask asyncRoleGrantRevokeTask = new ASyncRoleGrantRevokeTask(
						"CREATE", userKeys,
						new ArrayList(rolesToAdd), ruleKeys, true);

				AsyncService syncService = Platform
						.getService(AsyncService.class);

				syncService.submit(asyncRoleGrantRevokeTask);
				UserPostProcessLogger.LOGGER
						.logp(
								Level.INFO,
								UserPostProcessHelper.class.getName(),
								METHOD_NAME,
								(new StringBuilder())
										.append(
												"JMS Message submitted to role grant for user with key:")
										.append(entityId).toString());
			} else {
				// The orchestration is built under an admin context, which is popped once it has
				// been added to the result.
				ContextManager.pushContext(null,
						ContextManager.ContextTypes.ADMIN, null);
				target = new EntityOrchestration(
						"RoleUser");
				orch = new Orchestration("CREATE", true,
						target);
				orch.setTargetUserIds((String[]) userKeys
						.toArray(new String[0]));
				orch.addParameter("userKeys", userKeys);
				// The role set is copied into a list whose length matches userKeys and ruleKeys,
				// so entries line up by position.
				orch.addParameter("roleKeys", new ArrayList(rolesToAdd));
				orch.addParameter(
						RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys);
				orch.addParameter("evaluate_policies", new Boolean(true));

				consequences.add(orch);
				ContextManager.popContext();
			}
		}
		// Mirrors the grant path with "DELETE", revoking rule-based grants whose rules no longer
		// match.
		if (!(rolesToRemove.isEmpty())) {
			ArrayList ruleKeys = new ArrayList();
			ArrayList userKeys = new ArrayList();
			iter = rolesToRemove.iterator();
			while (iter.hasNext()) {
				roleKey = (String) iter.next();
				userKeys.add(entityId);
				ruleKeys.add(new Long(1L));
			}
			Orchestration orch;
			OrchestrationTarget target;
			if (isDynamicRoleMembershipOrchAsyncEnabled()) {
				ASyncRoleGrantRevokeTask asyncRoleGrantRevokeTask = new ASyncRoleGrantRevokeTask(
						"DELETE", userKeys,
						new ArrayList(rolesToRemove), ruleKeys, true);

				AsyncService syncService = Platform
						.getService(AsyncService.class);

				syncService.submit(asyncRoleGrantRevokeTask);
				UserPostProcessLogger.LOGGER.logp(
						Level.INFO,
						UserPostProcessHelper.class.getName(),
						METHOD_NAME,
						"JMS Message submitted to revoke role for user with key:"
								+ entityId);
			} else {
				ContextManager.pushContext(null,
						ContextManager.ContextTypes.ADMIN, null);
				target = new EntityOrchestration(
						"RoleUser");
				orch = new Orchestration("DELETE", true,
						target);
				orch.setTargetUserIds((String[]) userKeys
						.toArray(new String[0]));
				orch.addParameter("userKeys", userKeys);
				orch.addParameter("roleKeys", new ArrayList(rolesToRemove));
				orch.addParameter(
						RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys);
				orch.addParameter("evaluate_policies", new Boolean(true));

				consequences.add(orch);
				ContextManager.popContext();
			}
		}

		return consequences;
	}

	/**
	 * Maps user attribute ids to manager attribute labels; the wrapper makes the map read-only
	 * after the initializer fills it.
	 */
	private static final Map<String, String> managerRuleMapping = Collections
			.unmodifiableMap(new HashMap<String, String>() {
				{
					put(
							UserManagerConstants.AttributeName.USER_LOGIN.getId(),
							"Manager Login");
					put(
							UserManagerConstants.AttributeName.DISPLAYNAME
									.getId(), "Manager Display Name");
					put(
							UserManagerConstants.AttributeName.FIRSTNAME
									.getId(), "Manager First Name");
					put(
							UserManagerConstants.AttributeName.LASTNAME.getId(),
							"Manager Last Name");
				}
			});

	/**
	 * Returns the roles to grant and to revoke, where only rule-based grants are ever candidates
	 * for revocation.
	 */
	private RelationshipChanges getUserRelationshipChanges(Identity identity)
			throws Exception {
		String METHOD_NAME = "getUserRelationshipChanges";
		Set entitiesToAdd = new HashSet();
		Set entitiesToRemove = new HashSet();
		Set entitiesGranted = new HashSet();
		String entityId;
		List<RoleGrant> roleGrants;
		UserPostProcessLogger.LOGGER.entering(
				UserPostProcessHelper.class.getName(), METHOD_NAME);
		try {
			entityId = identity.getEntityId();
			entitiesToAdd = getEntitiesToAdd(identity);

			Object roleRetAttrs = new HashSet();
			((Set) roleRetAttrs).add(RoleManagerConstants.ROLE_KEY);

			Set roleGrantRetAttrs = new HashSet();
			roleGrantRetAttrs
					.add(RoleManagerConstants.ROLE_GRANT_RULE_BASED);

			// Fetches the user's role grants, returning only the rule-based flag of each grant and
			// the role key.
			roleGrants = m_roleManager.getUserRoleGrants(
					entityId,
					new SearchCriteria(RoleManagerConstants.ROLE_NAME, "*",
							SearchCriteria.Operator.BEGINS_WITH), null, false,
					roleGrantRetAttrs, (Set) roleRetAttrs, null);

			for (RoleGrant grant : roleGrants) {
				// Only grants whose rule-based attribute is the string "1" are counted, so grants
				// made any other way are never revoked here.
				if (!("1".equals(grant
						.getAttribute(RoleManagerConstants.ROLE_GRANT_RULE_BASED))))
					continue;
				entitiesGranted.add(grant.getID1());
			}

			// Rule-based grants that still match stay untouched; the rest are revoked
			Set commonEntities = new HashSet(entitiesToAdd);
			// Example: matching roles {A,B} and rule grants {B,C} give common {B}, so C is
			// revoked, A is granted and B is left as is.
			commonEntities.retainAll(entitiesGranted);
			entitiesGranted.removeAll(commonEntities);
			entitiesToRemove = entitiesGranted;
			entitiesToAdd.removeAll(commonEntities);

			UserPostProcessLogger.LOGGER.logp(
					Level.INFO,
					UserPostProcessHelper.class.getName(),
					METHOD_NAME,
					(new StringBuilder()).append("entitiesToAdd.size() = ")
							.append(entitiesToAdd.size()).append("\n").append(
									"EntitiesToAdd = ").append(entitiesToAdd)
							.toString());

			UserPostProcessLogger.LOGGER.logp(
					Level.INFO,
					UserPostProcessHelper.class.getName(),
					METHOD_NAME,
					(new StringBuilder()).append("entitiesToRemove.size() = ")
							.append(entitiesToRemove.size()).append("\n")
							.append("EntitiesToRemove = ")
							.append(entitiesToRemove).toString());
		} catch (Exception e) {
			// Exceptions are rethrown unchanged, which also skips the exiting log.
			throw e;
		}
		UserPostProcessLogger.LOGGER.exiting(
				UserPostProcessHelper.class.getName(), METHOD_NAME);
		return new RelationshipChanges(entitiesToAdd, entitiesToRemove);
	}

	/**
	 * Returns the key of every role whose membership rule matches the identity's attributes, using
	 * cached rules where present and loading and caching the rest.
	 */
	private Set<String> getEntitiesToAdd(Identity identity) throws Exception {
		String METHOD_NAME = "getEntitiesToAdd";
		UserPostProcessLogger.LOGGER.entering(
				UserPostProcessHelper.class.getName(), METHOD_NAME);

		String targetRuleAttribute = RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE
				.getId();

		Set retAttrs = new HashSet();

		Set entitiesToAdd = new HashSet();
		HashMap identityParams = identity.getAttributes();

		retAttrs.add(targetRuleAttribute);

		// Selects only roles whose membership rule attribute is not null, i.e. roles that carry a
		// rule.
		SearchCriteria sc = new SearchCriteria(targetRuleAttribute, null,
				SearchCriteria.Operator.NOT_EQUAL);

		Set tmpRetAttrs = new HashSet();
		tmpRetAttrs.add(RoleManagerConstants.ROLE_KEY);
		List roles = m_roleManager.search(sc, tmpRetAttrs, null);

		SearchRule rule = null;
		Set rulesToFetch = new HashSet();
		Cache cache = Cache.getInstance();

		int counter = 0;
		for (Iterator roleIter = roles.iterator(); roleIter.hasNext();) {
			Role role = (Role) roleIter.next();

			String roleKey = role.getEntityId();
			rule = (SearchRule) cache
					.getFromCache(AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY
							+ roleKey);

			// A cached rule is evaluated at once; misses are gathered and fetched together below.
			if (rule != null) {
				counter++;
				if (SearchRuleEvaluator.evaluateSearchRule(rule,
						identityParams)) {
					entitiesToAdd.add(roleKey);
				}
			} else {
				rulesToFetch.add(roleKey);
			}
		}
		UserPostProcessLogger.LOGGER.log(Level.FINEST, METHOD_NAME
				+ " Rule Found in Cache " + counter);
		UserPostProcessLogger.LOGGER.log(Level.FINEST, METHOD_NAME
				+ " Rule to load " + (roles.size() - counter));
		if (rulesToFetch.size() > 0) {
			tmpRetAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

			// Rules missing from the cache are loaded in batches and cached
			boolean isFirstTimeLoad = roles.size() == rulesToFetch.size();
			int rowStart = 0;
			int batchSize = isFirstTimeLoad ? 1000 : 500;
			// rowEnd is clamped to the miss count; with 1200 misses on a first load the batches
			// are [0,1000) and [1000,1200), then rowStart equals rowEnd and the loop stops.
			int rowEnd = rowStart + batchSize <= rulesToFetch.size() ? rowStart
					+ batchSize : rulesToFetch.size();

			List list = new ArrayList(rulesToFetch);

			SearchCriteria criteria = null;
			Role role = null;

			List<Entity> matchedRoles = null;
			HashMap configParams = new HashMap();
			RoleManagerSearch searcher = new RoleManagerSearch();

			for (; rowStart != rowEnd; rowEnd = rowStart + batchSize <= rulesToFetch
					.size() ? rowStart + batchSize : rulesToFetch.size()) {
				if (isFirstTimeLoad) {
					// STARTROW and ENDROW limit this page of the search to the current row window.
					configParams.put("STARTROW", Integer.valueOf(rowStart));
					configParams.put("ENDROW", Integer.valueOf(rowEnd));
					matchedRoles = searcher.search(sc, tmpRetAttrs,
							configParams);
				} else {
					// Later loads fetch only the missed roles, using an IN criterion over the
					// current slice of keys.
					criteria = new SearchCriteria(
							RoleManagerConstants.ROLE_KEY, list.subList(
									rowStart, rowEnd),
							SearchCriteria.Operator.IN);
					matchedRoles = searcher.search(criteria, tmpRetAttrs, null);
				}
				for (Entity entity : matchedRoles) {
					role = RoleManagerUtils.getRole(entity.getID(), entity,
							tmpRetAttrs);
					SearchRule searchRule = (SearchRule) role
							.getAttribute(targetRuleAttribute);
					// A role whose rule comes back null is neither granted nor cached, so it is
					// fetched again on the next call.
					if (searchRule != null) {
						if (SearchRuleEvaluator.evaluateSearchRule(searchRule,
								identityParams)) {
							entitiesToAdd.add(entity.getID());
						}
						// Rules are cached in the "RuleDefinition" category whether or not they
						// matched this user.
						cache.putInCache(
								AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY
										+ role.getEntityId(), searchRule,
								"RuleDefinition");
					}
				}
				rowStart = rowEnd;
			}
		}

		UserPostProcessLogger.LOGGER.exiting(
				UserPostProcessHelper.class.getName(), METHOD_NAME);
		return entitiesToAdd;
	}

	/**
	 * Returns inputParams unchanged when either argument is null; otherwise starts from the stored
	 * user's attributes.
	 */
	public static Map<String, Object> loadAllUserParams(String entityId,
			Map<String, Object> inputParams) throws Exception {
		String METHOD_NAME = "loadAllUserParams";
		UserPostProcessLogger.LOGGER.entering(
				UserPostProcessHelper.class.getName(), METHOD_NAME);
		Map params;
		if ((entityId != null) && (inputParams != null)) {
			params = new HashMap<String, Object>();
			Identity user = m_userManager.getDetails(entityId, null, false);
			params = user.getAttributes();
			// Supplied values override stored ones for the same keys.
			params.putAll(inputParams);
			// The stored display name is written last, so it wins over any display name in
			// inputParams.
			params.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(),
					((User) user).getDisplayName());
			UserPostProcessLogger.LOGGER.exiting(
					UserPostProcessHelper.class.getName(), METHOD_NAME);
			return params;
		}
		return inputParams;
	}
}

/*
 * Extends the base role grant handler so that the pairs the base execute reports as successful are
 * mirrored in the "DBRoleUser" relation. That relation links roles and users by their "Hash Key"
 * attribute rather than by their keys. For CREATE, execute resolves both hash keys of each
 * successful pair and adds the database relations with attributes from processRelationAttrs. Pairs
 * the database rejects have their "RoleUser" relation deleted and are reported as failed in a
 * merged result. For DELETE, the matching database relations are removed. The private helpers keep
 * role and user lists parallel by index, and every later step relies on that.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.grantrole;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class RoleGrantActionHandler extends oracle.iam.identity.rolemgmt.impl.handlers.grantrole.RoleGrantActionHandler implements ActionHandler {

	/**
	 * Error code written to the log and carried by the exception when the database step throws.
	 */
	private static final String actionErrorCode = "IAM-3056103";

	/**
	 * Returns size positions that all hold one shared, empty map, so a change made through any
	 * position shows at every position.
	 */
	public List<HashMap<String, Object>> processOrchParams(HashMap<String, Object> params, int size) {
		List<HashMap<String, Object>> attrList = new ArrayList<HashMap<String, Object>>(size);
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		for (int i = 0; i < size; i++) {
			attrList.add(attrs);
		}
		return attrList;
	}

	@Override
	public BulkRelationResult execute(String METHOD_NAME, List<String> userKeys, List<String> roleKeys,
			AbstractGenericOrchestration orchestration)
					throws Exception {

		BulkRelationResult result = new BulkRelationResult();
		// The fresh result is replaced at once by the base handler's result for the requested
		// pairs.
		result = super.execute(METHOD_NAME, userKeys, roleKeys, orchestration);

		List<String> roleKeysList = new ArrayList<String>();
		List<String> userKeysList = new ArrayList<String>();
		// Each successful result gives its entity1 id as the role key and its entity2 id as the
		// user key, so index i in both lists names one granted pair.
		fetchSuccessUserRoleKeys(result, roleKeysList, userKeysList);

		if (result.getFailed().size() != 0)
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, result.toString());

		// With no successful pair there is nothing to mirror, and the base result goes back
		// unchanged, failures included.
		if (result.getSuccessful().size() == 0) {
			return result;
		}

		List<String> userKeysHash = new ArrayList<String>();
		List<String> roleKeysHash = new ArrayList<String>();

		/*
		 * Fetch User Hash Keys/Role Hash Keys from the LDAP User Keys/Role Keys fetched in the Successful RelationResults
		 */
		fetchSuccessUserRoleHashKeys(userKeysList, roleKeysList, userKeysHash, roleKeysHash);

		// Used only as the starting capacity of the timestamp lists passed to deleteRelations,
		// which are passed empty.
		int userSize = userKeysList.size();

		EntityManager entityMgr = Platform.getService(EntityManager.class);
		BulkRelationResult resultDB = new BulkRelationResult();

		String operation = orchestration.getOperation();
		try {
			// Operation names are matched ignoring case, so "create" and "CREATE" take the same
			// branch.
			if (operation.equalsIgnoreCase("CREATE")) {

				HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
				// A rule key list follows the requested grants; only the rule keys of the granted
				// pairs are kept, in their order, so that they line up with the hash key lists.
				if (params.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY) instanceof ArrayList) {
					ArrayList<Long> ruleKeys = (ArrayList<Long>) params.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY);
					ArrayList<Long> grantedRuleKeys = new ArrayList<Long>();
					// Example: requested pairs U1-R1, U2-R2 and U3-R3 with rule keys [10, 20, 30],
					// where only U1-R1 and U3-R3 succeeded, leave [10, 30]. For a repeated pair,
					// the first matching position wins.
					for (int i = 0; i < userKeysList.size(); i++) {
						for (int j = 0; j < userKeys.size(); j++) {
							if (userKeys.get(j).equals(userKeysList.get(i)) && roleKeys.get(j).equals(roleKeysList.get(i))) {
								grantedRuleKeys.add(ruleKeys.get(j));
								break;
							}
						}
					}
					params.put(RoleManagerConstants.ROLE_GRANT_RULE_KEY, grantedRuleKeys);
				}
				// Gives one attribute map per granted pair when there is no rule key or a single
				// Long rule key; with a rule key list, the length equals that list's length.
				List<HashMap<String, Object>> attrList = processRelationAttrs(params, userKeysList.size());
				// A single attribute map that carries a start date, where the start is after the
				// current time, skips the DBRoleUser grant; the base result is returned unchanged.
				if (attrList.size() == 1 && attrList.get(0).containsKey(RoleManagerConstants.ROLE_GRANT_START_DATE)) {
					Calendar cal = Calendar.getInstance();
					Date currentDate = RoleManagerUtils.getDateTime(cal.getTime());

					// The start date must be a Date here; any other type throws, and the catch
					// below turns that into an event failure. Only the no-rule-key path puts a
					// start date in the maps, and only one granted pair gives a single map, so
					// future-dated bulk grants are not held back here.
					Date startDate = RoleManagerUtils.getDateTime((Date) attrList.get(0).get(RoleManagerConstants.ROLE_GRANT_START_DATE));

					if (startDate.after(currentDate))
						return result;
				}
				// Role hash keys go in as entity1 and user hash keys as entity2, matched position
				// by position with attrList.
				resultDB = entityMgr.addRelations("DBRoleUser", roleKeysHash, userKeysHash, attrList);

				if (resultDB.getFailed().size() != 0) {

					List<Date> timestamps = new ArrayList<Date>(userSize);
					List<String> roleKeysFail = new ArrayList<String>();
					List<String> userKeysFail = new ArrayList<String>();
					List<String> roleKeysHashFail = new ArrayList<String>();
					List<String> userKeysHashFail = new ArrayList<String>();

					// Failed database results hold hash keys; reading them in failure order keeps
					// position i tied to the i-th failure.
					fetchFailureUserRoleHashKeys(resultDB, roleKeysHashFail, userKeysHashFail);

					// Hash keys are turned back into plain keys in the same order; a hash with no
					// matching entity gives null at its position.
					fetchKeysfromRoleUserHashKeys(roleKeysHashFail, userKeysHashFail, roleKeysFail, userKeysFail);

					// Undo the LDAP grants whose database grant failed
					entityMgr.deleteRelations("RoleUser", roleKeysFail, userKeysFail, timestamps);

					BulkRelationResult finalResult = new BulkRelationResult(); // To Construct the final result
					// DBRoleUser results are given the plain role and user keys before merging.
					BulkRelationResult resultDBKeys = new BulkRelationResult();
					HashMap<String, String> roleHashMapping = new HashMap<String, String>();
					HashMap<String, String> userHashMapping = new HashMap<String, String>();
					// The hash lists were built index by index from the key lists, so index i maps
					// a hash back to its key.
					for (int i = 0; i < roleKeysHash.size(); i++) {
						roleHashMapping.put(roleKeysHash.get(i), roleKeysList.get(i));
						userHashMapping.put(userKeysHash.get(i), userKeysList.get(i));
					}
					for (RelationResult r : resultDB.getSuccessful()) {
						resultDBKeys.addSuccess(roleHashMapping.get(r.getEntity1ID()), userHashMapping.get(r.getEntity2ID()), r.getAttrs());
					}
					List<RelationResult> dbFailures = resultDB.getFailed();
					// Position i in roleKeysFail and userKeysFail came from the i-th failure, so
					// the plain keys line up with these results.
					for (int i = 0; i < dbFailures.size(); i++) {
						RelationResult r = dbFailures.get(i);
						resultDBKeys.addFailed(roleKeysFail.get(i), userKeysFail.get(i), r.getAttrs(), r.getReason());
					}
					// The merged result keeps only the database step's successes, then its
					// failures, followed by the base step's failures.
					constructBulkRelationResult(result, resultDBKeys, finalResult);
					result = finalResult;
				}
			}

			if (operation.equalsIgnoreCase("MODIFY")) {

			}

			if (operation.equalsIgnoreCase("DELETE")) {

				List<Date> timestamps = new ArrayList<Date>(userSize);
				// Revokes the mirrored database relations. The base result is returned as is, and
				// the outcome of this delete does not change it.
				resultDB = entityMgr.deleteRelations("DBRoleUser", roleKeysHash, userKeysHash, timestamps);
			}

			return result;
		}
		catch (Exception e) {
			// Log the failure and rethrow it with the failed relation results.
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, actionErrorCode);

			// The exception data carries the base step's failed results in order; database
			// failures are not included.
			List<RelationResult> failures = result.getFailed();
			Object[] errData = new Object[failures.size() + 1];
			int i = 0;
			for (RelationResult r : failures) {
				errData[i++] = r;
			}

			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, actionErrorCode, errData);
		}
	}

	private void fetchSuccessUserRoleKeys(BulkRelationResult result, List<String> roleKeysList, List<String> userKeysList) {

		// Appends rather than clears, so the caller passes empty lists; entity1 is the role and
		// entity2 the user.
		List<RelationResult> successes = result.getSuccessful();
		for (RelationResult relationResult : successes) {
			roleKeysList.add(relationResult.getEntity1ID());
			userKeysList.add(relationResult.getEntity2ID());
		}

	}

	private void fetchSuccessUserRoleHashKeys(List<String> userKeysList, List<String> roleKeysList, List<String> userKeysHash,
			List<String> roleKeysHash) throws UserSearchException, RoleSearchException {

		RoleManager roleManager = (RoleManager) Platform.getService(RoleManagerInternal.class);
		UserManager userManager = (UserManager) Platform.getService(UserManagerInternal.class);
		String hashDNKey = "Hash Key";
		Set<String> retattrs = new HashSet<>();
		retattrs.add(hashDNKey);
		// One IN search per entity type fetches only the "Hash Key" attribute for all successful
		// keys at once.
		SearchCriteria criteriaUser = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), userKeysList, SearchCriteria.Operator.IN);
		List<User> users = userManager.search(criteriaUser, retattrs, null);

		HashMap<String, String> userMapping = new HashMap<String, String>();
		for (User u : users) {
			userMapping.put(u.getEntityId(), (String) u.getAttribute(hashDNKey));
		}

		SearchCriteria criteriaRole = new SearchCriteria(RoleManagerConstants.RoleAttributeName.KEY.getId(), roleKeysList,
				SearchCriteria.Operator.IN);
		List<Role> roles = roleManager.search(criteriaRole, retattrs, null);

		HashMap<String, String> roleMapping = new HashMap<String, String>();
		for (Role r : roles) {
			roleMapping.put(r.getEntityId(), (String) r.getAttribute(hashDNKey));
		}

		// Walking the input lists rather than the search results keeps the hash lists parallel to
		// the key lists and repeats a hash for a repeated key; a key the search did not return
		// gives null.
		for (String userKey : userKeysList) {
			userKeysHash.add(userMapping.get(userKey));
		}

		for (String roleKey : roleKeysList) {
			roleKeysHash.add(roleMapping.get(roleKey));
		}

	}

	/**
	 * Reads in the same way as fetchSuccessUserRoleKeys: entity1 holds the role hash and entity2
	 * the user hash.
	 */
	private void fetchFailureUserRoleHashKeys(BulkRelationResult result, List<String> roleKeysHashFail, List<String> userKeysHashFail) {
		List<RelationResult> failures = result.getFailed();

		for (RelationResult relationResult : failures) {
			roleKeysHashFail.add(relationResult.getEntity1ID());
			userKeysHashFail.add(relationResult.getEntity2ID());
		}
	}

	private void fetchKeysfromRoleUserHashKeys(List<String> roleKeysHashFail, List<String> userKeysHashFail, List<String> roleKeysFail,
			List<String> userKeysFail) throws UserSearchException, RoleSearchException {

		RoleManager roleManager = (RoleManager) Platform.getService(RoleManagerInternal.class);
		UserManager userManager = (UserManager) Platform.getService(UserManagerInternal.class);
		String hashDNKey = "Hash Key";
		Set<String> retattrs = new HashSet<>();
		retattrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retattrs.add(hashDNKey);
		// This reverse lookup searches by hash key and maps each hash it finds to the entity id.
		SearchCriteria criteriaUser = new SearchCriteria(UserManagerConstants.AttributeName.HASH_KEY.getId(), userKeysHashFail,
				SearchCriteria.Operator.IN);
		List<User> users = userManager.search(criteriaUser, retattrs, null);

		HashMap<String, String> userMapping = new HashMap<String, String>();
		for (User u : users) {
			userMapping.put((String) u.getAttribute(hashDNKey), u.getEntityId());
		}

		retattrs.remove(retattrs.add(UserManagerConstants.AttributeName.USER_KEY.getId()));
		SearchCriteria criteriaRole = new SearchCriteria(RoleManagerConstants.RoleAttributeName.HASH_KEY.getId(), roleKeysHashFail,
				SearchCriteria.Operator.IN);
		List<Role> roles = roleManager.search(criteriaRole, retattrs, null);

		HashMap<String, String> roleMapping = new HashMap<String, String>();
		for (Role r : roles) {
			roleMapping.put((String) r.getAttribute(hashDNKey), r.getEntityId());
		}

		// Output follows the failed hash lists, so the plain keys stay aligned with the failure
		// order.
		for (String userKey : userKeysHashFail) {
			userKeysFail.add(userMapping.get(userKey));
		}

		for (String roleKey : roleKeysHashFail) {
			roleKeysFail.add(roleMapping.get(roleKey));
		}
	}

	/**
	 * result1 supplies the successes and its own failures first; the failures of result are then
	 * added after them.
	 */
	private void constructBulkRelationResult(BulkRelationResult result, BulkRelationResult result1, BulkRelationResult finalresult) {

		List<RelationResult> successResults = result1.getSuccessful();
		for (RelationResult successResult : successResults) {
			finalresult.addSuccess(successResult.getEntity1ID(), successResult.getEntity2ID(), successResult.getAttrs());
		}

		List<RelationResult> failedResults = result1.getFailed();
		List<RelationResult> failedResultsLDAP = result.getFailed();

		for (RelationResult r : failedResultsLDAP) {
			failedResults.add(r);
		}

		for (RelationResult failedResult : failedResults) {
			finalresult.addFailed(failedResult.getEntity1ID(), failedResult.getEntity2ID(), failedResult.getAttrs(), failedResult.getReason());
		}

	}

	/**
	 * Method to populate the Requisite details in the Relationship attribute map.
	 *
	 * @param params
	 *            Map of input parameters in the context of which the current orchestration is created.
	 * @param size
	 *            Request size
	 * @return List of attribute maps
	 */
	public List<HashMap<String, Object>> processRelationAttrs(HashMap<String, Object> params, int size) {

		List<HashMap<String, Object>> attrList = new ArrayList<HashMap<String, Object>>(size);

		// There are three cases: a single Long rule key, a list of rule keys, or no rule key,
		// where request and date details are used instead. A rule key of any other type leaves the
		// list empty.
		Object ruleKey = params.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY);
		// Processing if a rule has granted this role.
		if (ruleKey != null) {
			if (ruleKey instanceof Long) {
				// One map is shared by all size positions.
				HashMap<String, Object> attrs = new HashMap<String, Object>();
				attrs.put(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKey);
				for (int i = 0; i < size; i++) {
					attrList.add(attrs);
				}
			}
			else if (ruleKey instanceof ArrayList) {
				ArrayList<Long> ruleKeys = (ArrayList<Long>) ruleKey;
				if (size != ruleKeys.size()) {
				}
				// One separate map is made per rule key; the list length follows the rule keys,
				// not size.
				for (Long key : ruleKeys) {
					HashMap<String, Object> attrs = new HashMap<String, Object>();
					attrs.put(RoleManagerConstants.ROLE_GRANT_RULE_KEY, key);
					attrList.add(attrs);
				}
			}
		}
		else {
			HashMap<String, Object> attrs = new HashMap<String, Object>();
			// Add Request Id
			String requestId = (String) params.get(RoleManagerConstants.ROLE_GRANT_REQUEST_ID);
			// An empty string counts as missing, so the value from the request context is used; if
			// that is also missing or empty, the attribute is left out.
			if (requestId == null || "".equals(requestId)) {
				requestId = RoleManagerUtils.fetchRequestIdFromContext();
			}
			if (requestId != null && !"".equals(requestId)) {
				attrs.put(RoleManagerConstants.ROLE_GRANT_REQUEST_ID, requestId);
			}
			// Add Request Key
			String requestKey = (String) params.get(RoleManagerConstants.ROLE_GRANT_REQUEST_KEY);
			if (requestKey == null || "".equals(requestKey)) {
				requestKey = RoleManagerUtils.fetchRequestKeyFromContext();
			}
			if (requestKey != null && !"".equals(requestKey)) {
				attrs.put(RoleManagerConstants.ROLE_GRANT_REQUEST_KEY, requestKey);
			}
			// Add Start Date
			Object startDate = params.get("startDate");
			// Without a startDate the grant starts now, read before the current time that execute
			// reads for its future-start check.
			if (startDate == null) {
				Calendar cal = Calendar.getInstance();
				Date currentDate = cal.getTime();
				startDate = currentDate;
			}
			attrs.put(RoleManagerConstants.ROLE_GRANT_START_DATE, startDate);

			// Add End Date
			Object endDate = params.get("endDate");
			if (endDate != null) {
				attrs.put(RoleManagerConstants.ROLE_GRANT_END_DATE, endDate);
			}

			// The same map instance fills every position.
			for (int i = 0; i < size; i++) {
				attrList.add(attrs);
			}
		}

		return attrList;
	}

}

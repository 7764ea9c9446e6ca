/*
 * Tracks a per-user policy-evaluation profile row through required, in-progress and completed
 * states, and marks users of roles, organizations or policies as needing evaluation. Each method
 * builds a new PreparedStatementUtil, loads a named query through AccessPolicyUtil.getQuery,
 * usually binds a key as parameter 1 and runs it. Instance methods act on the user key given at
 * construction, while static methods take a role, organization or policy key. On any exception a
 * method logs its message code with the key, then the stack trace, both at SEVERE. It then
 * rethrows a UserPolicyEvalLifecycleMgmtException carrying the localized message.
 * setPolicyEvaluationRequired calls hasPolicyEvaluationProfile first to choose between inserting
 * and updating the profile row.
 */
package oracle.iam.accesspolicy.impl;

import com.thortech.xl.dataobj.APIUtils;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.utils.Constants;

public class UserPolicyEvalLifecycleManager {
	/**
	 * Value of the POLICY_EVAL_NEEDED column that isPolicyEvaluationRequired treats as "evaluation
	 * needed".
	 */
	private static final String POLICY_EVALUATION_REQUIRED = "1";
	/**
	 * Value of the POLICY_EVAL_IN_PROGRESS column that isPolicyEvaluationInProgress treats as "in
	 * progress".
	 */
	private static final String POLICY_EVALUATION_IN_PROGRESS = "1";

	/**
	 * Bound as parameter 1 in every instance query; logs use String.valueOf, so a null key appears
	 * as "null".
	 */
	private String userKey;

	public UserPolicyEvalLifecycleManager(String userKey) {
		this.userKey = userKey;
	}

	/**
	 * Chooses the insert query when the user has no profile row and the update query otherwise. If
	 * the existence check itself fails, its exception is caught below and rewrapped under
	 * IAM-4030252, with the IAM-4030251 exception as the cause.
	 */
	boolean setPolicyEvaluationRequired() throws UserPolicyEvalLifecycleMgmtException {
		boolean policyEvaluationLifecycleUpdateSucceeded = true;
		try {
			String statement = null;

			// check if there is policy evaluation profile exists against this userKey
			if (!hasPolicyEvaluationProfile()) {
				statement = "ADD_POLICY_EVALUATION_PROFILE";
			} else {
				statement = "SET_POLICY_EVALUATION_REQUIRED";
			}

			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery(statement));
			pstmt.setString(1, userKey);
			pstmt.executeUpdate();

			// A row count other than one, such as zero when the key matches nothing, gives a false
			// result rather than an exception.
			if (pstmt.getRowsUpdated() != 1) {
				policyEvaluationLifecycleUpdateSucceeded = false;
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(userKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
		}

		return policyEvaluationLifecycleUpdateSucceeded;
	}

	/**
	 * Runs a single update with no existence check, so a user without a profile row updates zero
	 * rows and the method returns false.
	 */
	public boolean setPolicyEvaluationRequiredForUser() throws UserPolicyEvalLifecycleMgmtException {
		boolean policyEvaluationLifecycleUpdateSucceeded = true;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_USER"));
			pstmt.setString(1, userKey);
			pstmt.executeUpdate();

			if (pstmt.getRowsUpdated() != 1) {
				policyEvaluationLifecycleUpdateSucceeded = false;
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(userKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
		}

		return policyEvaluationLifecycleUpdateSucceeded;
	}
	
	/**
	 * If the role hierarchy is supported, fetches the set of children roles for
	 * the given role, adds the role itself and marks the users of the roles for
	 * evaluation batch by batch.
	 * 
	 * @param roleKey
	 * @throws UserPolicyEvalLifecycleMgmtException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setPolicyEvaluationRequiredForRoleMembersBatch(String roleKey) throws UserPolicyEvalLifecycleMgmtException {
		try {

			// When role hierarchy is not supported, the method returns without marking any users.
			if (AccessPolicyUtil.isRoleHierarchySupported()) {
				// The returned set is mutated, so it must be modifiable. Adding the role itself
				// covers its direct members, and a Set ignores the add if the role is already
				// present.
				Set<String> roleSet = AccessPolicyUtil.getChildernForGivenRole(roleKey, true);
				roleSet.add(roleKey);

				// The loop passes each batch to setRoleListUsersEval and then calls next(), which
				// it needs to move on to the next batch. For example, if BATCH_SIZE were 1000,
				// 2500 roles would give batches of 1000, 1000 and 500.
				ListBatcher<String> batcher = new ListBatcher<String>(roleSet, Constants.BATCH_SIZE);
				while (batcher.hasValues()) {
					// Raw cast, because getValues is not typed as List<String>.
					List<String> batch = (List) batcher.getValues();
					AccessPolicyUtil.setRoleListUsersEval(batch);
					batcher.next();
				}
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030256", String.valueOf(roleKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(roleKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030256", new Object[] { roleKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030256", errorMessage, params, e);
		} 
	}

	/**
	 * The query template holds the literal text UGPCondition, which is replaced before the
	 * statement is prepared. No rows-updated check is made, so a role with no members completes
	 * silently.
	 */
	public static void setPolicyEvaluationRequiredForRoleMembers(String roleKey) throws UserPolicyEvalLifecycleMgmtException {
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			String query = AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_ROLE_MEMBERS");

			if (AccessPolicyUtil.isRoleHierarchySupported()) {
				Set<String> roleSet = AccessPolicyUtil.getChildernForGivenRole(roleKey, true);
				roleSet.add(roleKey);

				// The IN clause puts the role keys into the SQL text, so this branch binds no
				// parameters and pstmt.setString is not called.
				query = query.replace("UGPCondition", "AND" + APIUtils.getInClauseFromSet(roleSet, "USG.UGP_KEY"));

				pstmt.setStatement(AccessPolicyUtil.getDatabase(), query);
			} else {
				// Without a hierarchy only the role itself is matched, through one bind parameter
				// set just below.
				query = query.replace("UGPCondition", "AND USG.UGP_KEY = ?");
				pstmt.setStatement(AccessPolicyUtil.getDatabase(), query);
				pstmt.setString(1, roleKey);
			}

			pstmt.executeUpdate();
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030256", String.valueOf(roleKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(roleKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030256", new Object[] { roleKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030256", errorMessage, params, e);
		}
	}

	/**
	 * Binds the organization key as the only parameter; updating zero rows is not treated as an
	 * error.
	 */
	public static void setPolicyEvaluationRequiredForOrganizationMembers(String orgKey) throws UserPolicyEvalLifecycleMgmtException {
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_ORGANIZATION_MEMBERS"));
			pstmt.setString(1, orgKey);
			pstmt.executeUpdate();
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030257", String.valueOf(orgKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(orgKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030257", new Object[] { orgKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030257", errorMessage, params, e);
		}
	}

	/**
	 * Both branches bind policyKey as parameter 1, so the template must hold a placeholder apart
	 * from UGPCondition.
	 */
	public static void setPolicyEvaluationRequiredForPolicyMembers(String policyKey) throws UserPolicyEvalLifecycleMgmtException {
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			String query = AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_REQUIRED_FOR_POLICY_MEMBERS");

			if (AccessPolicyUtil.isRoleHierarchySupported()) {
				// The role set comes from getRolesForGivenPolicy; unlike the role methods, nothing
				// is added to it here.
				Set<String> roleSet = AccessPolicyUtil.getRolesForGivenPolicy(policyKey, true);
				query = query.replace("UGPCondition", "AND" + APIUtils.getInClauseFromSet(roleSet, "USG.UGP_KEY"));
			} else {
				// Without a hierarchy, users are matched through a join on the policy's role
				// rather than an explicit key list.
				query = query.replace("UGPCondition", "AND USG.UGP_KEY = POG.UGP_KEY");
			}

			pstmt.setStatement(AccessPolicyUtil.getDatabase(), query);
			pstmt.setString(1, policyKey);
			pstmt.executeUpdate();
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030258", String.valueOf(policyKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));

			Serializable[] params = { String.valueOf(policyKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030258", new Object[] { policyKey });
			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030258", errorMessage, params, e);
		}
	}

	/**
	 * Moves the user's profile to in progress; returns false unless exactly one row changed.
	 */
	public boolean setPolicyEvaluationInProgess() throws UserPolicyEvalLifecycleMgmtException {
		boolean policyEvaluationLifecycleUpdateSucceeded = true;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_IN_PROGRESS"));
			pstmt.setString(1, userKey);
			pstmt.executeUpdate();

			if (pstmt.getRowsUpdated() != 1) {
				policyEvaluationLifecycleUpdateSucceeded = false;
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(userKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
		}

		return policyEvaluationLifecycleUpdateSucceeded;
	}

	/**
	 * Moves the user's profile to completed, using the same one-row rule and the same IAM-4030252
	 * failure path as the other state setters.
	 */
	public boolean setPolicyEvaluationCompleted() throws UserPolicyEvalLifecycleMgmtException {
		boolean policyEvaluationLifecycleUpdateSucceeded = true;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("SET_POLICY_EVALUATION_COMPLETED"));
			pstmt.setString(1, userKey);
			pstmt.executeUpdate();

			if (pstmt.getRowsUpdated() != 1) {
				policyEvaluationLifecycleUpdateSucceeded = false;
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030252", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(userKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030252", new Object[] { userKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030252", errorMessage, params, e);
		}

		return policyEvaluationLifecycleUpdateSucceeded;
	}

	/**
	 * Returns true only when the lookup yields exactly one row; zero or several rows give false,
	 * not an error.
	 */
	public boolean hasPolicyEvaluationProfile() throws UserPolicyEvalLifecycleMgmtException {
		boolean policyEvaluationProfileFound = false;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("HAS_POLICY_EVALUATION_PROFILE"));
			pstmt.setString(1, userKey);
			pstmt.execute();

			tcDataSet policyEvaluationProfileDS = pstmt.getDataSet();

			// Only the row count is read here; no column of the profile row is examined.
			if (policyEvaluationProfileDS.getRowCount() == 1) {
				policyEvaluationProfileFound = true;
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030251", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(userKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030251", new Object[] { userKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030251", errorMessage, params, e);

		}

		return policyEvaluationProfileFound;
	}

	/**
	 * Needs exactly one profile row. Otherwise IAM-4030253 is logged and thrown inside the try, so
	 * the catch logs IAM-4030251 and rethrows it wrapped, with the IAM-4030253 exception as the
	 * cause.
	 */
	public boolean isPolicyEvaluationRequired() throws UserPolicyEvalLifecycleMgmtException {
		boolean policyEvaluationRequired = false;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("IS_POLICY_EVALUATION_REQUIRED"));
			pstmt.setString(1, userKey);
			pstmt.execute();

			tcDataSet policyEvaluationProfileDS = pstmt.getDataSet();

			if (policyEvaluationProfileDS.getRowCount() != 1) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030253", String.valueOf(userKey));
				
				Serializable[] params = { String.valueOf(userKey) };
				String errorMessage = LRB.DEFAULT.getString("IAM-4030253", new Object[] { userKey });

				throw new UserPolicyEvalLifecycleMgmtException("IAM-4030253", errorMessage, params);
			} else {
				// Calling equals on the constant means a null column value yields false instead of
				// a NullPointerException; any value other than "1" also yields false.
				if (POLICY_EVALUATION_REQUIRED.equals(policyEvaluationProfileDS.getString("POLICY_EVAL_NEEDED"))) {
					policyEvaluationRequired = true;
				}
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030251", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(userKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030251", new Object[] { userKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030251", errorMessage, params, e);
		}

		return policyEvaluationRequired;
	}

	/**
	 * Follows the same pattern as isPolicyEvaluationRequired but reads the POLICY_EVAL_IN_PROGRESS
	 * column. A missing or duplicate row is reported through the same IAM-4030253 then IAM-4030251
	 * chain.
	 */
	public boolean isPolicyEvaluationInProgress() throws UserPolicyEvalLifecycleMgmtException {
		boolean policyEvaluationInProgress = false;
		try {
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("IS_POLICY_EVALUATION_IN_PROGRESS"));
			pstmt.setString(1, userKey);
			pstmt.execute();

			tcDataSet policyEvaluationProfileDS = pstmt.getDataSet();

			if (policyEvaluationProfileDS.getRowCount() != 1) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030253", String.valueOf(userKey));
				
				Serializable[] params = { String.valueOf(userKey) };
				String errorMessage = LRB.DEFAULT.getString("IAM-4030253", new Object[] { userKey });

				throw new UserPolicyEvalLifecycleMgmtException("IAM-4030253", errorMessage, params);
			} else {
				// Only the exact string "1" counts as in progress; null, empty or other values
				// return false.
				if (POLICY_EVALUATION_IN_PROGRESS.equals(policyEvaluationProfileDS.getString("POLICY_EVAL_IN_PROGRESS"))) {
					policyEvaluationInProgress = true;
				}
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030251", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
			
			Serializable[] params = { String.valueOf(userKey) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4030251", new Object[] { userKey });

			throw new UserPolicyEvalLifecycleMgmtException("IAM-4030251", errorMessage, params, e);
		}

		return policyEvaluationInProgress;
	}
}

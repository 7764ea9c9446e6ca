/*
 * Handles data access for password policy records. It saves, updates and deletes policy entities
 * through the platform's TopLink session inside OIM transactions, and reads them back by name, key
 * or a search criteria tree. Each write method sets REQUIRED propagation on the shared transaction
 * manager. Each one reuses the session's active unit of work or acquires one, and marks the
 * transaction rollback-only before turning a caught failure into a coded exception. save and
 * update stamp audit fields from the logged-in user's key in the context manager. search turns a
 * nested SearchCriteria into a TopLink expression through buildExpression, which maps column names
 * to domain attributes through Constants.Attributes.
 */
package oracle.iam.passwordmgmt.impl;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.exception.InconsistentPasswordRulesException;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.exception.PasswordPriorityNotUniqueException;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Performs Data Access functions over Password Policy. This class makes use of
 * TopLink's framework for handling CRUD operations
 * 
 */

public class PasswordPolicyDAO {

	/**
	 * Saves a Password Policy to the database
	 * 
	 * @param - passwordPolicyInfo - The password Policy to be saved.
	 * 
	 * @return - PasswordPolicyInfo - A transfer vehicle object of the created
	 *         password Policy
	 * 
	 * @exception - PasswordPriorityNotUniqueException
	 * @exception - SuperRuntimeException
	 */
	public PasswordPolicyInfo save(final PasswordPolicyInfo passwordPolicyInfo) {

		// The user key is read before the callback and captured as a final local. It must parse as
		// an integer at the audit stamps, which run before the try, so a parse failure bypasses
		// the error mapping in the catch.
		final String loggedUsetKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());

		OIMTransactionManager otm = Platform.getOIMTransactionManager();
		// Propagation is set on the manager object before execute. REQUIRED joins a transaction
		// already in progress on this thread, otherwise it starts a new one.
		otm.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		
		// The callback returns a one-element list on success, since every failing path throws. The
		// method unwraps element 0 at the end.
		List<PasswordPolicy> returnList = (List<PasswordPolicy>) otm
				.execute(new OIMTransactionCallback<List<PasswordPolicy>>() {
					@Override
					public List<PasswordPolicy> process(TransactionStatus txStatus) throws Throwable {

						PasswordPolicy passwordPolicy = null;
						Session session = Platform.getToplinkSession();
						// Reusing the active unit of work keeps this write in the same change set
						// as other work in the current transaction. A new unit is acquired only
						// when none is active.
						UnitOfWork work = session.getActiveUnitOfWork();
						List<PasswordPolicy> returnList = new ArrayList<PasswordPolicy>();
						if (work == null)
							work = session.acquireUnitOfWork();
						passwordPolicy = Utils.mapPasswordPolicyVOtoDAO(passwordPolicyInfo);
						// Validation runs before the object is registered, so a policy that fails
						// validation never enters the unit of work.
						Utils.validatePolicy(passwordPolicy, true);
						passwordPolicy.setCreate(new Date());
						passwordPolicy.setCreateby(Integer.parseInt(loggedUsetKey));
						passwordPolicy.setUpdate(new Date());
						passwordPolicy.setUpdateby(Integer.parseInt(loggedUsetKey));

                        try {
                            // registerNewObject returns the working clone that TopLink tracks,
                            // which is what gets returned. writeChanges flushes the insert inside
                            // the transaction, so constraint violations surface here in the try
                            // rather than at commit.
                            passwordPolicy = (PasswordPolicy) work.registerNewObject(passwordPolicy);
                            work.writeChanges();
                            returnList.add(passwordPolicy);
                            return returnList;
                        }
                        
						catch (Exception e) {
							// Marking rollback-only keeps the enclosing transaction from
							// committing anything already flushed.
							txStatus.setRollbackOnly();
							Throwable cause = e ;
							// Walks down the cause chain only while the next cause is an
							// SQLException, logging each class. For example, wrapper ->
							// SQLException -> SQLException ends on the deepest SQLException. If
							// the direct cause is not an SQLException, cause stays as e.
							while (cause.getCause() != null
									&& cause.getCause() instanceof SQLException) {
								cause = cause.getCause();
								PasswordMgmtLogger.LOGGER.log(Level.INFO,"Exception class: "
										+ cause.getClass().getName());
							}
								
							PasswordMgmtLogger.LOGGER.logp(Level.SEVERE, this.getClass()
									.getName(), "save", cause.getLocalizedMessage(), cause);
							// This tests only the immediate cause of e, not the deepest cause
							// found above. An integrity constraint violation is reported as a
							// non-unique priority, IAM-3053035.
							if (e.getCause() instanceof SQLIntegrityConstraintViolationException) {
								PasswordPriorityNotUniqueException pnue = new PasswordPriorityNotUniqueException(LRB.DEFAULT.getString("IAM-3053035"));
								pnue.setErrorCode("IAM-3053035");
								throw pnue;
							}
							// Any other failure is wrapped with the deepest SQL cause found, or
							// with e itself, under IAM-3053069.
							SuperRuntimeException sre = new SuperRuntimeException(
									LRB.DEFAULT.getString("IAM-3053069"), cause);
							sre.setErrorCode("IAM-3053069");
							throw sre;
						}
					}
				});
		
		// The tracked clone is mapped back into a transfer object for the caller.
		return Utils.mapPasswordPolicyDAOtoVO(returnList.get(0));
	}


	/**
	 * Updates an existing Password Policy
	 * 
	 * @param passwordPolicyInfo
	 *            - The password Policy to be updated.
	 * 
	 * @return -void
	 * 
	 * @exception - PasswordPriorityNotUniqueException
	 * @exception - SuperRuntimeException
	 */
	public void update(final PasswordPolicyInfo passwordPolicyInfo) {

		final String loggedUsetKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());
		OIMTransactionManager otm = Platform.getOIMTransactionManager();
		otm.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		otm.execute(new OIMTransactionCallback<List<PasswordPolicy>>() {
			@Override
			public List<PasswordPolicy> process(TransactionStatus txStatus) throws Throwable {
				PasswordPolicy passwordPolicy = null;
				Session session = Platform.getToplinkSession();
				UnitOfWork work = session.getActiveUnitOfWork();
				List<PasswordPolicy> returnList = new ArrayList<PasswordPolicy>();
				if (work == null)
					work = session.acquireUnitOfWork();
				ExpressionBuilder builder = new ExpressionBuilder();
				String id = passwordPolicyInfo.getId();
				// Looks up the stored policy by the key attribute through the unit of work, so the
				// returned object is a tracked clone whose later field changes are written by
				// writeChanges.
				Expression whereExpression = builder.get(
						Constants.Attributes.PWR_KEY.getField())
						.equal(id);

				passwordPolicy = (PasswordPolicy) work.readObject(PasswordPolicy.class, whereExpression);
				
				// An unknown id throws IAM-3053002 with the id as error data. This happens before
				// the try, so rollback-only is not set on this path.
				if (passwordPolicy == null) {
					String message = LRB.DEFAULT.getString("IAM-3053002", new Object[] { id });
					SuperRuntimeException sre = new SuperRuntimeException(
							message);
					sre.setErrorCode("IAM-3053002");
					sre.setErrorData(new Object[] { id });
					throw sre;				
				}
				try {
					// Copies the incoming fields onto the tracked object in place; no separate
					// register call is needed.
					Utils.mapPasswordPolicyVOtoDAO(passwordPolicyInfo, passwordPolicy);
					Utils.validatePolicy(passwordPolicy, false);
					passwordPolicy.setUpdate(new Date());
					passwordPolicy.setUpdateby(Integer.parseInt(loggedUsetKey));
					work.writeChanges();
					returnList.add(passwordPolicy);
					return returnList;
				} catch (InconsistentPasswordRulesException ipre) {
					txStatus.setRollbackOnly();
					throw ipre;
				} catch (Exception e) {
					txStatus.setRollbackOnly();
					PasswordMgmtLogger.LOGGER.logp(Level.SEVERE, this.getClass()
							.getName(), "update", e.getLocalizedMessage(), e);
					// Unlike save, no cause chain is walked here; only the direct cause is checked
					// for an integrity violation.
					if (e.getCause() instanceof SQLIntegrityConstraintViolationException) {
						PasswordPriorityNotUniqueException pnue = new PasswordPriorityNotUniqueException(LRB.DEFAULT.getString("IAM-3053035"));
						pnue.setErrorCode("IAM-3053035");
						throw pnue;
					}
					SuperRuntimeException sre = new SuperRuntimeException(LRB.DEFAULT.getString("IAM-3053070"), e);
					sre.setErrorCode("IAM-3053070");
					throw sre;
				}
			}
		});
	}

	/**
	 * Deletes a PasswordPolicy
	 * 
	 * @param passwordPolicy
	 *            The passwordPolicy to be deleted
	 * 
	 * @return Void
	 * 
	 * @exception - SuperRuntimeException
	 */
	public void delete(final PasswordPolicy passwordPolicy) {
		OIMTransactionManager otm = Platform.getOIMTransactionManager();
		otm.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		otm.execute(new OIMTransactionCallback<List<PasswordPolicy>>() {
			@Override
			public List<PasswordPolicy> process(TransactionStatus txStatus) throws Throwable {
		
				Session session = Platform.getToplinkSession();
				List<PasswordPolicy> returnList = new ArrayList<PasswordPolicy>();
				try {
					// Rows in rpw carrying this policy's key are removed with a direct statement
					// before the policy object itself is deleted.
					String deleteRPWQuery = "DELETE FROM rpw WHERE pwr_key=?";
					PreparedStatementUtil statement = new PreparedStatementUtil();
					statement.setStatement(XLDatabase.getInstance(), deleteRPWQuery);
					statement.setString(1,passwordPolicy.getId());
					statement.execute();
			
					UnitOfWork work = session.getActiveUnitOfWork();
					PasswordPolicy policyClone = null;
					if (work == null)
						work = session.acquireUnitOfWork();
					// There is no writeChanges call here, so the delete SQL is issued when the
					// unit of work is committed, not inside this try.
					policyClone = (PasswordPolicy) work.deleteObject(passwordPolicy);
					returnList.add(policyClone);
					return returnList;
				} catch (Exception e) {
					txStatus.setRollbackOnly();
					// Delete failures reuse the update error code IAM-3053070.
					SuperRuntimeException sre = new SuperRuntimeException(LRB.DEFAULT.getString("IAM-3053070"), e);
					sre.setErrorCode("IAM-3053070");
					throw sre;
				}
			}
		});
	}

	/**
	 * Returns the details of the passwrod policy
	 * 
	 * @param policyName
	 *            - the name of the password policy
	 * 
	 * @return PasswordPolicy
	 */
	public PasswordPolicy getDetails(String policyName) {
		Session session = Platform.getToplinkSession();
		ExpressionBuilder pwrExp = new ExpressionBuilder();
		// The match is an exact equality on the name attribute. The read goes straight through the
		// session, outside any unit of work.
		Expression finalExp = pwrExp.get(
				Constants.Attributes.PWR_NAME.getField()).equal(
				policyName);

		List<PasswordPolicy> objects = null;
		objects = session.readAllObjects(PasswordPolicy.class, finalExp);

		PasswordPolicy policy = null;
		// Returns the first match, or null when no policy has this name.
		if (objects != null && !objects.isEmpty())
			policy = objects.get(0);
		return policy;
	}

	/**
	 * Searches for password policies using the search criteria passed in to it
	 * 
	 * @param searchCriteria
	 *            - The criteria to be used to perform the search
	 * 
	 * @return Vector - A vector of password policies as per the search passed in
	 * 
	 * @exception NoSuchPasswordPolicyException
	 */
	public Vector<PasswordPolicy> search(SearchCriteria searchCriteria) {
		Vector<PasswordPolicy> policies = null;
		try {
			// A null criteria returns null rather than an empty vector.
			if (null != searchCriteria) {
				Session session = Platform.getToplinkSession();
				Expression expression = buildExpression(searchCriteria);
				policies = session.readAllObjects(PasswordPolicy.class,
						expression);
			}

		} catch (Exception e) {
			// Any failure, including IAM-3053032 from buildExpression or an unknown column name,
			// is re-raised as NoSuchPasswordPolicyException IAM-3053039 with the original message
			// as error data.
			String message = LRB.DEFAULT.getString("IAM-3053039",
					new Object[] { e.getMessage() });
			PasswordMgmtLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "search",
					message, e);
			NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException(
					message);
			nsppe.setErrorCode("IAM-3053039");
			nsppe.setErrorData(new Serializable[] { e.getMessage() });
			throw nsppe;
		}
		return policies;
	}

	/**
	 * Returns the key of the supplied policy
	 * 
	 * @param policyName
	 *            - Name of the policy whose key is to be returned
	 * 
	 * @return String
	 * 
	 * @exception - NoSuchPasswordPolicyException
	 */
	public static String getPolicyKey(String policyName)
			throws NoSuchPasswordPolicyException {
		String key = null;

		Session session = Platform.getToplinkSession();

		ExpressionBuilder pwrExp = new ExpressionBuilder();
		// Uses the literal attribute name rather than the Constants mapping. Returns null when no
		// policy matches.
		Expression finalExp = pwrExp.get("name").equal(policyName);

		List<PasswordPolicy> objects = null;
		objects = session.readAllObjects(PasswordPolicy.class, finalExp);

		PasswordPolicy policy = null;
		if (objects != null && objects.size() != 0)
			policy = objects.get(0);
		if (policy != null)
			key = policy.getId();
		return key;
	}

	/**
	 * Returns the name of the policy whose key was passed in to it
	 * 
	 * @param policyKey
	 *            - Key of the policy whose name is to be returned
	 * 
	 * @return String
	 */
	public static String getPolicyName(String policyKey) {
		String name = null;

		Session session = Platform.getToplinkSession();

		ExpressionBuilder pwrExp = new ExpressionBuilder();
		// Same pattern keyed on id. Yields null when the key is unknown.
		Expression finalExp = pwrExp.get("id").equal(policyKey);

		List<PasswordPolicy> objects = null;
		objects = session.readAllObjects(PasswordPolicy.class, finalExp);

		PasswordPolicy policy = null;
		if (objects != null && objects.size() != 0)
			policy = objects.get(0);

		if (policy != null)
			name = policy.getName();
		return name;
	}

	/**
	 * Mapping method for the search criteria block. This method maps the values
	 * we get from the search criteria to the password policy attributes and
	 * also associates all the required expressions to form the search
	 * expression
	 * 
	 * @param searchCriteria
	 *            - The search criteria to map. Note!!: this criteria is a nested
	 *            search criteria
	 * 
	 * @return Expression
	 */
	public static Expression buildExpression(SearchCriteria searchCriteria) {
		Object firstArg = searchCriteria.getFirstArgument();
		Object secondArg = searchCriteria.getSecondArgument();
		SearchCriteria.Operator op = searchCriteria.getOperator();
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression ex = null;

		// Since && binds tighter than ||, a criteria is accepted when its operator is not AND, OR
		// or NOT, or when both arguments are nested criteria. So AND(crit, crit) and EQUAL("name",
		// "x") pass, while AND("name", "x") or NOT(crit, null) fall through to IAM-3053032.
		if (!(op == SearchCriteria.Operator.AND
				|| op == SearchCriteria.Operator.OR || op == SearchCriteria.Operator.NOT)
				|| firstArg instanceof SearchCriteria
				&& secondArg instanceof SearchCriteria) {
			if (firstArg instanceof String) {
				// The column name is converted to a TopLink attribute. An unknown name makes
				// Enum.valueOf throw IllegalArgumentException.
				ex = builder.get(getAttrFromColumn((String) firstArg));
				boolean equal = false;
				boolean notEqual = false;
				boolean isBoolean = false;
				String prefix = "";
				String postfix = "";
				// Each string operator picks LIKE or NOT LIKE plus wildcard affixes; for example,
				// BEGINS_WITH "ab" becomes "ab%" and DOES_NOT_END_WITH "ab" becomes NOT "%ab".
				if (SearchCriteria.Operator.BEGINS_WITH == op) {
					equal = true;
					postfix = "%";
				} else if (SearchCriteria.Operator.CONTAINS == op) {
					equal = true;
					prefix = "%";
					postfix = "%";
				} else if (SearchCriteria.Operator.ENDS_WITH == op) {
					equal = true;
					prefix = "%";
				} else if (SearchCriteria.Operator.EQUAL == op) {
					equal = true;
				} else if (SearchCriteria.Operator.DOES_NOT_BEGIN_WITH == op) {
					notEqual = true;
					postfix = "%";
				} else if (SearchCriteria.Operator.DOES_NOT_CONTAIN == op) {
					notEqual = true;
					prefix = "%";
					postfix = "%";
				} else if (SearchCriteria.Operator.DOES_NOT_END_WITH == op) {
					notEqual = true;
					prefix = "%";
				} else if (SearchCriteria.Operator.NOT_EQUAL == op) {
					notEqual = true;
				} else if (SearchCriteria.Operator.LESS_THAN == op) {
					// Ordered comparisons build the expression directly and leave equal and
					// notEqual false, so the LIKE step below is skipped for them.
					ex = ex.lessThan(secondArg);
				} else if (SearchCriteria.Operator.LESS_EQUAL == op) {
					ex = ex.lessThanEqual(secondArg);
				} else if (SearchCriteria.Operator.GREATER_THAN == op) {
					ex = ex.greaterThan(secondArg);
				} else if (SearchCriteria.Operator.GREATER_EQUAL == op) {
					ex = ex.greaterThanEqual(secondArg);
				} else if (SearchCriteria.Operator.NOT == op
						&& secondArg == null) {
					ex = ex.not();
				}
				// The user wildcard * is translated to SQL %, so "a*b" becomes "a%b". secondArg
				// must be non-null here, because toString is called on it.
				if (secondArg.toString().indexOf("*") != -1) {
					secondArg = secondArg.toString().replace("*", "%");
				}
				if (secondArg.equals("*")) {
					secondArg = "%";
				}
				// This stops a bare wildcard from being padded. For CONTAINS "*": the value
				// becomes "%", is blanked here, the prefix is cleared below, and the pattern ends
				// as "%" instead of "%%%".
				if ((secondArg.equals("%"))
						&& (prefix.equals("%") || postfix.equals("%"))) {
					secondArg = "";
				}
				if (secondArg.equals("")) {
					if (prefix.equals("%") && postfix.equals("%")) {
						prefix = "";
					}
				}
				// Boolean values are matched against "1". A value of true gives LIKE '1', and
				// false gives NOT LIKE '1'; the not-equal operators invert this.
				if (secondArg instanceof Boolean) {
					isBoolean = true;
					boolean value = ((Boolean) secondArg).booleanValue();
					if (notEqual) {
						equal = !value;
						notEqual = value;
					} else {
						notEqual = !value;
					}
					secondArg = "1";
				}
				// Matches the pattern as given or upper-cased. For example, CONTAINS "ab" gives
				// LIKE '%ab%' OR LIKE '%AB%'. The negated operators wrap that whole OR in NOT.
				if (equal || notEqual) {
					String q = prefix + secondArg + postfix;
					ex = ex.like(q).or(ex.like(q.toUpperCase()));
					if (notEqual) {
						ex = ex.not();
					}
				}
			} else if (firstArg instanceof SearchCriteria) {
				// A nested criteria is built recursively, left subtree first, and then combined
				// with the right subtree by AND or OR.
				ex = buildExpression((SearchCriteria) firstArg);
				if (secondArg instanceof SearchCriteria) {
					if (SearchCriteria.Operator.AND == op)
						ex = ex
								.and(buildExpression((SearchCriteria) secondArg));
					else if (SearchCriteria.Operator.OR == op) {
						ex = ex.or(buildExpression((SearchCriteria) secondArg));
					} else if (SearchCriteria.Operator.NOT == op
							&& secondArg == null) {
						ex = ex.not();
					}
				}
			}
			return ex;
		}
		// Reached when a logical operator has an argument that is not a nested criteria.
		String message = LRB.DEFAULT.getString("IAM-3053032");
		SuperRuntimeException sre = new SuperRuntimeException(message);
		sre.setErrorCode("IAM-3053032");
		throw sre;
	}

	/**
	 * Method used to convert the field name in search clause to the names given
	 * in the TopLink domain class
	 * 
	 * @param col
	 *            - the column name
	 * 
	 * @return String - the attribute name used in toplink
	 */
	private static String getAttrFromColumn(String col) {
		// The column is upper-cased before the enum lookup, so "pwr_name" and "PWR_NAME" resolve
		// to the same constant.
		Constants.Attributes attr = Constants.Attributes.valueOf(col.toUpperCase());
		return attr.getField();
	}
}

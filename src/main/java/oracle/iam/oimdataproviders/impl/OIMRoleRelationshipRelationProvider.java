/*
 * Serves the parent-to-child links between roles, stored as rows of a table whose name and two key
 * columns come from configuration. initialize must run before any other call, because it copies
 * those names into fields that getRootKeys, lookup and navigate read, with the last two handing
 * their criteria to the inherited search. The single-pair create, modify and remove calls each
 * open a new transaction and run an OIM_ROLE_MGMT stored procedure through the Toplink session.
 * Each of them retries once on database error code 4068 and turns a negative procedure return code
 * into FAILURE. The list-based create and remove overloads return FAILURE without touching the
 * database.
 */
package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.utils.RootNavigatable;
import oracle.iam.identity.utils.Utils;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipModifyResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/*
    Desc: Relationship Provider for hierarchy
*/
public class OIMRoleRelationshipRelationProvider extends
		OIMRelationProvider implements RootNavigatable {

	/**
	 * Calls super.initialize first and then reads the params keys "table",
	 * "parent-role-id-column", "child-role-id-column" and "search-order-by" into fields; a missing
	 * key leaves its field null.
	 */
	public void initialize(Repository repository, DataProvider dp1,
			DataProvider dp2, HashMap<String, Object> params) {
		super.initialize(repository, dp1, dp2, params);
		RoleManagerUtils.debugBegin(this.getClass().getName()
				+ ".initialize");
		// Records RootNavigatable among this provider's capabilities, matching the interface the
		// class implements and the getRootKeys method it supplies.
		this.m_capabilities.add(RootNavigatable.class);
		this.relationType = "RoleRole";
		this.params = params;
		repos = repository;
		TABLE = (String) this.params.get("table");
		PARENT_ID_COLUMN = (String) this.params.get("parent-role-id-column");
		CHILD_ID_COLUMN = (String) this.params.get("child-role-id-column");
		SEARCH_ORDER_BY = (String) this.params.get("search-order-by");
		RoleManagerUtils.debugEnd(this.getClass().getName()
				+ ".initialize");
	}

	/**
	 * Returns the keys of roles that are a parent in some row but never a child in any row, that
	 * is, the tops of the hierarchy. When end is -1 all of them are returned; otherwise start and
	 * end select an inclusive, 1-based range of ranks. For example, if the roots are 5, 7 and 9,
	 * their ranks are 1, 2 and 3, so start=2 and end=3 returns 7 and 9.
	 */
	@Override
	public RelationshipNavigateResult getRootKeys(long start, long end) {
		String METHOD_NAME = "getRootKeys";
		RelationshipNavigateResult result;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			conn = getConnection();
			StringBuffer sqlStmt = new StringBuffer("Select distinct ");
			String table = TABLE;

			// dense_rank gives every duplicate row of one parent the same number, so DISTINCT
			// collapses them and ranks stay contiguous. row_number would number each duplicate row
			// separately, and DISTINCT could then not merge them.
			sqlStmt.append(" dense_rank() over (order by ");
			sqlStmt.append(PARENT_ID_COLUMN);
			sqlStmt.append(" asc) as rownumber, ");
			sqlStmt.append(PARENT_ID_COLUMN);
			sqlStmt.append(" from ");
			sqlStmt.append(table);
			sqlStmt.append("  where ");
			sqlStmt.append(PARENT_ID_COLUMN);
			// Excludes any parent that also appears as a child elsewhere, so only the topmost
			// roles remain.
			sqlStmt.append(" not in (select ");
			sqlStmt.append(CHILD_ID_COLUMN);
			sqlStmt.append(" from ");
			sqlStmt.append(TABLE);
			sqlStmt.append(")");

			if (end != -1) {

				// On Oracle the query is wrapped as an inline view, because the rownumber alias
				// cannot be referenced in the WHERE clause of the same SELECT that defines it.
				if (conn.getMetaData().getDatabaseProductName()
						.contains("Oracle")) {
					sqlStmt.insert(0, "select * from (");
					sqlStmt.append(") where rownumber between ? and ?");
				} else if (conn.getMetaData().getDatabaseProductName()
						.contains("Microsoft SQL Server")) {
					// SQL Server takes the same filter through a common table expression; the
					// timestamp suffix only builds an identifier for it.
					String qName = "OIM_QUERY_" + System.currentTimeMillis();
					sqlStmt.insert(0, "with " + qName + " as(");
					sqlStmt.append(") ");
					sqlStmt.append("select * from " + qName
							+ " where rownumber between ? and ?");
				}
			}

			pstmt = conn.prepareStatement(sqlStmt.toString());
			// Binds start and end only when paging placeholders were added; BETWEEN makes both
			// bounds inclusive.
			if (end != -1) {
				int count = 1;
				pstmt.setLong(count++, start);
				pstmt.setLong(count++, end);
			}

			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(),
					METHOD_NAME, sqlStmt.toString());

			try {
				rset = pstmt.executeQuery();
				List<String> rList = new ArrayList<String>();
				while (rset.next()) {
					// The value is read by the column's name, which works because the SELECT lists
					// PARENT_ID_COLUMN directly.
					rList.add(rset.getString(PARENT_ID_COLUMN));
				}

				RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
						"rList = " + rList);
				// On success the result carries the root key list and an empty relation-data map.
				result = new RelationshipNavigateResult(
						ProviderResult.Status.SUCCESS, rList, null,
						new HashMap<String, HashMap<String, Object>>());
			} catch (SQLException sqle) {
				// Errors while executing or reading the query are reported here as a FAILURE
				// result with the SQL message. Failures while getting the connection or preparing
				// the statement reach the outer catch instead. Both paths still pass through the
				// finally block.
				result = new RelationshipNavigateResult(
						ProviderResult.Status.FAILURE, null, null, null);
				result.setError(sqle.getMessage());
				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
						METHOD_NAME, sqle);
				return result;
			}
		} catch (Exception e) {
			result = new RelationshipNavigateResult(
					ProviderResult.Status.FAILURE, null, null, null);
			result.setError(e.getMessage());
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, e);
			return result;
		} finally {
			// Closes the result set, then the statement, then hands the connection back with
			// returnConnection. Each step has its own try, so one failing close does not skip the
			// rest.
			try {
				if (rset != null)
					rset.close();
			} catch (Exception ignore) {
			}

			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ignore) {
			}

			try {
				if (conn != null)
					this.returnConnection(conn, true);
			} catch (Exception ignore) {
			}
		}
		return result;
	}

	/*
	 * Creates role hierarchy relationship for single membership
	 */
	public RelationshipCreateResult create(String parentKey, String childKey,
			HashMap<String, Object> attrs) {

		// Wraps the single child key in a one-element array so the bulk procedure can serve one
		// link. A non-numeric childKey throws NumberFormatException here, before any transaction
		// starts; attrs reach the next method only to be logged.
		Object childKeys[] = new Object[1];
		childKeys[0] = new Long(childKey);

		return createStoredProcedure(parentKey, childKeys, attrs);
	}

	/**
	 * Builds a new call to BulkRoleRelationshipCreate. The retry path needs a fresh object, so
	 * this builder is called again instead of reusing the failed call. The parent key and logged
	 * user key must be numeric strings, since both become Long. "0" is passed for p_isCommit, and
	 * commit or rollback is left to the transaction that createStoredProcedure opens.
	 */
	private StoredProcedureCall getBulkRoleRelationshipCreate(String loggedUserKey, String parentKey,
			ARRAY roleKeysArray, String returnCodeOutParam,
			String errorMessageOutParam) {

		// Call stored procedure
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.BulkRoleRelationshipCreate");

		spCall.addNamedArgumentValue("p_intParentRoleKey", new Long(parentKey));

		spCall.addNamedArgumentValue("p_arChildRoleKeys", roleKeysArray);

		spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));

		spCall.addNamedArgumentValue("p_isCommit", "0");

		spCall.addNamedOutputArgument(returnCodeOutParam,
				returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam,
				errorMessageOutParam, String.class);

		// Binding makes EclipseLink send the arguments as bound parameters rather than writing
		// them into the SQL text.
		spCall.setUsesBinding(true);
		return spCall;
	}


	/**
	 * Runs the create procedure inside a new transaction and maps its outcome to a result. The
	 * local result starts as FAILURE, so the method returns FAILURE whenever the callback yields
	 * null.
	 */
	private RelationshipCreateResult createStoredProcedure(
			final String parentKey, final Object childKeys[],
			final HashMap<String, Object> attrs) {

		final String METHOD_NAME = "createStoredProcedure";
		RelationshipCreateResult result = new RelationshipCreateResult(
				ProviderResult.Status.FAILURE);

		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { parentKey, Arrays.asList(childKeys), attrs });

		final OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();
		// The propagation behaviour is set on the platform transaction manager, so it must be set
		// before executeTransaction. The work then runs in its own transaction, apart from any
		// transaction the caller holds.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		RelationshipCreateResult r = (RelationshipCreateResult) txManager
				.executeTransaction(new OIMTransactionCallback<RelationshipCreateResult>() {

					public RelationshipCreateResult process(TransactionStatus txStatus)
							throws Throwable {
						RelationshipCreateResult result = null;
						Connection conn = null;
						Session session = null;
						try {
							// Uses the requester's key and falls back to the provider's logged
							// user key when there is no requester; either value must parse as a
							// number later.
							String loggedUserKey = Utils.getRequesterID();
							if (loggedUserKey == null)
								loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();

							conn = getConnection();
							session = Platform.getToplinkSession();

							// Converts the child keys into an Oracle collection of type
							// OIM_TYP_NUMBERARR on this connection, which is the form
							// p_arChildRoleKeys receives.
							ARRAY roleKeysArray = RoleUtils.getARRAY(conn,
									"OIM_TYP_NUMBERARR", childKeys);

							String returnCodeOutParam = "p_intReturnCode_out";
							String errorMessageOutParam = "p_strErrMessage_out";

							StoredProcedureCall spCall = getBulkRoleRelationshipCreate(loggedUserKey, parentKey, roleKeysArray,
									returnCodeOutParam,
									errorMessageOutParam);

							Vector<DatabaseRecord> spRet = null;
							// Retries only when the DatabaseException wraps an SQLException with
							// error code 4068. Any other cause is rethrown at once, and so is a
							// failure of the single retry; the outer catch then marks the
							// transaction for rollback.
							try {
								spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);
							} catch (DatabaseException e) {
								if(!(e.getCause() instanceof SQLException)){
									throw e;
								}
								SQLException ee = (SQLException) e.getCause();
								if(ee.getErrorCode() != 4068){
									throw e;
								}
								spCall = getBulkRoleRelationshipCreate(loggedUserKey, parentKey, roleKeysArray,
										returnCodeOutParam,
										errorMessageOutParam);
								RoleManagerUtils.logger(Level.WARNING, this.getClass()
										.getName(), METHOD_NAME, ee);
								spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);
							}

							// If the call returned no records, result stays null, and
							// createStoredProcedure keeps its default FAILURE.
							if (spRet != null) {

								// spRet - Contains values of out parameter
								DatabaseRecord dbr = spRet
										.get(0);
								Long retCode = (Long) dbr
										.get(returnCodeOutParam);
								String errMsg = (String) dbr
										.get(errorMessageOutParam);

								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "retCode = " + retCode);
								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "errMsg = " + errMsg);

								// The parsed error map is only written to the debug log; the
								// status depends on retCode alone.
								Map<String, String> errorsMap = RoleUtils.getErrorsMap(errMsg, "GPG_UGP_KEY:");
								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "errorsMap = " + errorsMap);

								// A negative return code means FAILURE, and zero or a positive
								// code means SUCCESS. A null code would throw while unboxing and
								// end in the catch block below, giving FAILURE with rollback.
								if (retCode < 0) {
									result = new RelationshipCreateResult(
											ProviderResult.Status.FAILURE);
									RoleManagerUtils.logger(Level.SEVERE, this
											.getClass().getName(), METHOD_NAME,
											errMsg);
								} else {
									result = new RelationshipCreateResult(
											ProviderResult.Status.SUCCESS);
								}
							}

						} catch (Exception e) {
							// Marks the new transaction rollback-only, so any change made inside
							// it is discarded. The exception's message goes into the result, and
							// the log uses message key IAM-0012302.
							txStatus.setRollbackOnly();
							result = new RelationshipCreateResult(
									ProviderResult.Status.FAILURE);
							String message = LRB.DEFAULT
									.getString("IAM-0012302");
							RoleManagerUtils.logger(Level.SEVERE, this
									.getClass().getName(), METHOD_NAME,
									message, e);
							result.setError(e.getMessage());
						} finally {
							// The connection is returned whether the work succeeded or failed.
							session = null;
							try {
								if (conn != null)
									returnConnection(conn, true);
							} catch (Exception ignore) {
							}
						}
						return result;
					}
				});

		// Keeps the default FAILURE when the callback returned null, so result is never null when
		// its status is logged.
		if (null != r) {
			result = r;
		}

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				result.getStatus());
		return result;
	}

	/**
	 * Logs the lists and returns FAILURE without creating anything; links are created through the
	 * single-pair create.
	 */
	public RelationshipBulkResult create(List<String> parentKeyList,
			List<String> childKeyList, List<HashMap<String, Object>> attrsList) {
		String METHOD_NAME = "create";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { parentKeyList, childKeyList, attrsList });
		return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
	}

	/**
	 * Delegates to modifyStoredProcedure, which runs SingleRoleRelationshipModify in its own
	 * transaction.
	 */
	public RelationshipModifyResult modify(String parentKey, String childKey,
			HashMap<String, Object> attrs, Date timestamp) {
		return modifyStoredProcedure(parentKey, childKey, attrs, timestamp);
	}

	/**
	 * Builds a new SingleRoleRelationshipModify call. The column-name and value collections are
	 * passed as two parallel arguments, so both must come from the same attrs map. As with the
	 * other builders, it is rebuilt for the retry.
	 */
	private StoredProcedureCall getSingleRoleRelationshipModify(String loggedUserKey, String parentKey, String childKey,
			ARRAY attrColumnArray, ARRAY attrValueArray,
			String returnCodeOutParam, String errorMessageOutParam) {

		// Call stored procedure
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.SingleRoleRelationshipModify");

		spCall.addNamedArgumentValue("p_intParentRoleKey", new Long(parentKey));

		spCall.addNamedArgumentValue("p_intChildRoleKey", new Long(childKey));

		spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);

		spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);

		spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));

		spCall.addNamedArgumentValue("p_isCommit", "0");

		spCall.addNamedOutputArgument(returnCodeOutParam,
				returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam,
				errorMessageOutParam, String.class);

		spCall.setUsesBinding(true);
		return spCall;
	}


	/**
	 * Follows the same transaction, retry and return-code pattern as createStoredProcedure, but
	 * sends attribute columns and values for one parent-child pair. It returns FAILURE when the
	 * callback yields null.
	 */
	private RelationshipModifyResult modifyStoredProcedure(
			final String parentKey, final String childKey,
			final HashMap<String, Object> attrs, final Date timestamp) {
		final String METHOD_NAME = "modifyStoredProcedure";
		RelationshipModifyResult result = new RelationshipModifyResult(
				ProviderResult.Status.FAILURE);

		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { parentKey, childKey, attrs });

		final OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		RelationshipModifyResult r = (RelationshipModifyResult) txManager
				.executeTransaction(new OIMTransactionCallback<RelationshipModifyResult>() {

					public RelationshipModifyResult process(TransactionStatus txStatus)
							throws Throwable {
						RelationshipModifyResult result = null;
						Connection conn = null;
						Session session = null;
						try {
							String loggedUserKey = Utils.getRequesterID();
							if (loggedUserKey == null)
								loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();

							conn = getConnection();
							session = Platform.getToplinkSession();

							// The same empty mlsAttrNames set and the same attrs map go to both
							// helpers, so the value list and the column list are built from one
							// input.
							Set<String> mlsAttrNames = new HashSet<String>();
							String attrValueList[] = RoleUtils.getAttrValueList(
									mlsAttrNames, null, attrs, loggedUserKey);
							String attrColumnList[] = RoleUtils
									.getAttrColumnList(mlsAttrNames, attrs);

							RoleManagerUtils.debug(this.getClass().getName(),
									METHOD_NAME, "attrValueList = "
											+ attrValueList);
							RoleManagerUtils.debug(this.getClass().getName(),
									METHOD_NAME, "attrColumnList = "
											+ attrColumnList);

							// ArrayDescriptor and ARRAY need the Oracle driver connection, so the
							// pooled connection is unwrapped first. A null unwrap is turned into
							// an exception, which ends in rollback and FAILURE.
							Connection metaDataConn = conn
									.unwrap(OracleConnection.class);
							if (metaDataConn == null)
								throw new Exception(
										"Could not get DB connection from repository");

							// One OIM_TYP_CHARARR descriptor serves both collections; the type
							// name is upper-cased to match the form in which the database stores
							// it.
							ArrayDescriptor arrayDescriptor = ArrayDescriptor
									.createDescriptor("OIM_TYP_CHARARR"
											.toUpperCase(), metaDataConn);

							ARRAY attrValueArray = new ARRAY(arrayDescriptor,
									metaDataConn, attrValueList);
							ARRAY attrColumnArray = new ARRAY(arrayDescriptor,
									metaDataConn, attrColumnList);

							String returnCodeOutParam = "p_intReturnCode_out";
							String errorMessageOutParam = "p_strErrMessage_out";

							StoredProcedureCall spCall = getSingleRoleRelationshipModify(loggedUserKey, parentKey, childKey,
									attrColumnArray, attrValueArray,
									returnCodeOutParam, errorMessageOutParam);
							Vector<DatabaseRecord> spRet = null;
							// Same single retry as in createStoredProcedure. The rebuilt call
							// reuses the ARRAY objects already made on this connection.
							try {
								spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);
							} catch (DatabaseException e) {
								if(!(e.getCause() instanceof SQLException)){
									throw e;
								}
								SQLException ee = (SQLException) e.getCause();
								if(ee.getErrorCode() != 4068){
									throw e;
								}
								spCall = getSingleRoleRelationshipModify(loggedUserKey, parentKey, childKey,
										attrColumnArray, attrValueArray,
										returnCodeOutParam, errorMessageOutParam);
								RoleManagerUtils.logger(Level.WARNING, this.getClass()
										.getName(), METHOD_NAME, ee);
								spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);
							}
							if (spRet != null) {

								// spRet - Contains values of out parameter
								DatabaseRecord dbr = spRet
										.get(0);
								Long retCode = (Long) dbr
										.get(returnCodeOutParam);
								String errMsg = (String) dbr
										.get(errorMessageOutParam);

								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "retCode = " + retCode);
								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "errMsg = " + errMsg);

								// Parsed only for the debug log, as in createStoredProcedure.
								Map<String, String> errorsMap = RoleUtils.getErrorsMap(errMsg, "GPG_UGP_KEY:");
								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "errorsMap = " + errorsMap);

								// A negative code gives FAILURE and anything else gives SUCCESS; a
								// null code fails through the catch block below.
								if (retCode < 0) {
									result = new RelationshipModifyResult(
											ProviderResult.Status.FAILURE);
									RoleManagerUtils.logger(Level.SEVERE, this
											.getClass().getName(), METHOD_NAME,
											errMsg);
								} else {
									result = new RelationshipModifyResult(
											ProviderResult.Status.SUCCESS);
								}
							}

						} catch (Exception e) {
							// Rolls back the new transaction and records the exception message;
							// the log uses message key IAM-0012307.
							txStatus.setRollbackOnly();
							result = new RelationshipModifyResult(
									ProviderResult.Status.FAILURE);
							String message = LRB.DEFAULT
									.getString("IAM-0012307");
							RoleManagerUtils.logger(Level.SEVERE, this
									.getClass().getName(), METHOD_NAME,
									message, e);
							result.setError(e.getMessage());
						} finally {
							session = null;
							try {
								if (conn != null)
									returnConnection(conn, true);
							} catch (Exception ignore) {
							}
						}
						return result;
					}
				});

		// Keeps the default FAILURE when no result came back from the callback.
		if (null != r) {
			result = r;
		}

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				result.getStatus());
		return result;
	}

	/**
	 * Finds the single row linking parentRoleKey to childRoleKey. It ANDs an equality test on each
	 * key column and searches every row (start 0, end -1). SUCCESS needs exactly one match, and
	 * the attributes are then taken from the relation data under childRoleKey. Zero or several
	 * matches give FAILURE with an empty map.
	 */
	public RelationshipLookupResult lookup(String parentRoleKey,
			String childRoleKey, Set<String> attrNames) {
		String METHOD_NAME = "lookup";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { parentRoleKey, childRoleKey, attrNames });
		// A null attribute set is replaced with an empty one before it is handed to search.
		if (attrNames == null) {
			attrNames = new HashSet<String>();
		}
		SearchCriteria parentCriteria = new SearchCriteria(PARENT_ID_COLUMN,
				parentRoleKey, SearchCriteria.Operator.EQUAL);
		SearchCriteria childCriteria = new SearchCriteria(CHILD_ID_COLUMN,
				childRoleKey, SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria = new SearchCriteria(parentCriteria,
				childCriteria, SearchCriteria.Operator.AND);
		RelationshipNavigateResult results = search(criteria, attrNames, 0, -1);
		RelationshipLookupResult result = null;
		if (results.getStatus().equals(ProviderResult.Status.SUCCESS)
				&& results.getRelationList().size() == 1) {
			result = new RelationshipLookupResult(results.getStatus(),
					(HashMap<String, Object>) results.getRelationData().get(
							childRoleKey), null);
		} else {
			result = new RelationshipLookupResult(ProviderResult.Status.FAILURE,
					new HashMap<String, Object>(), null);
		}
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				result.getStatus());
		return result;
	}

	/**
	 * Lists the relations on one side of entityKey. With type PARENT it matches rows whose parent
	 * column equals the key, which yields that role's children. With type CHILD it matches the
	 * child column, which yields the role's parents. start and end page the search.
	 */
	public RelationshipNavigateResult navigate(String entityKey,
			Navigatable.EntityType type, Set<String> attrNames, int searchScope,
			long start, long end, String sortByColumn, Navigatable.SortOrder sortOrder) {
		String METHOD_NAME = "navigate";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { entityKey, type, attrNames, searchScope, start,
						end, sortByColumn, sortOrder });
		if (attrNames == null) {
			attrNames = new HashSet<String>();
		}
		SearchCriteria criteria = null;

		// Compares the enum's name with the PARENT and CHILD constants. Any other type returns
		// FAILURE with an empty list and map, without searching.
		if (type.name().equals(PARENT)) {
			criteria = new SearchCriteria(PARENT_ID_COLUMN, entityKey,
					SearchCriteria.Operator.EQUAL);
		} else if (type.name().equals(CHILD)) {
			criteria = new SearchCriteria(CHILD_ID_COLUMN, entityKey,
					SearchCriteria.Operator.EQUAL);
		} else {
			return new RelationshipNavigateResult(
					ProviderResult.Status.FAILURE, new ArrayList(),
					new HashMap(), null);
		}
		RelationshipNavigateResult result = search(criteria, attrNames, start,
				end);
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				result.getStatus());
		return result;
	}

	/*
	 * Removes role hierarchy relationship for single membership
	 */
	public RelationshipRemoveResult remove(String parentKey,
			String childKey, Date timestamp) {

		// Wraps the single child key in a one-element array for the bulk delete procedure; a
		// non-numeric key throws here, before any transaction starts.
		Object childKeys[] = new Object[1];
		childKeys[0] = new Long(childKey);

		return removeStoredProcedure(parentKey, childKeys);
	}

	/**
	 * Builds a new BulkRoleRelationshipDelete call with the same argument layout as the create
	 * builder; the retry path calls it again for a fresh object.
	 */
	private StoredProcedureCall getBulkRoleRelationshipDelete(String loggedUserKey, String parentKey,
			ARRAY roleKeysArray, String returnCodeOutParam,
			String errorMessageOutParam) {

		// Call stored procedure
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.BulkRoleRelationshipDelete");

		spCall.addNamedArgumentValue("p_intParentRoleKey", new Long(parentKey));

		spCall.addNamedArgumentValue("p_arChildRoleKeys", roleKeysArray);

		spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));

		spCall.addNamedArgumentValue("p_isCommit", "0");

		spCall.addNamedOutputArgument(returnCodeOutParam,
				returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam,
				errorMessageOutParam, String.class);

		spCall.setUsesBinding(true);
		return spCall;
	}

	/**
	 * Runs the delete procedure in a new transaction and maps its return code as
	 * createStoredProcedure does, without parsing an error map. Failures log message key
	 * IAM-0012306 and mark the transaction rollback-only.
	 */
	private RelationshipRemoveResult removeStoredProcedure(
			final String parentKey, final Object childKeys[]) {
		final String METHOD_NAME = "removeStoredProcedure";

		RelationshipRemoveResult result = new RelationshipRemoveResult(
				ProviderResult.Status.FAILURE);

		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { parentKey, Arrays.asList(childKeys) });

		final OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		RelationshipRemoveResult r = (RelationshipRemoveResult) txManager
				.executeTransaction(new OIMTransactionCallback<RelationshipRemoveResult>() {

					public RelationshipRemoveResult process(TransactionStatus txStatus)
							throws Throwable {
						RelationshipRemoveResult result = null;
						Connection conn = null;
						Session session = null;
						try {
							String loggedUserKey = Utils.getRequesterID();
							if (loggedUserKey == null)
								loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();

							conn = getConnection();
							session = Platform.getToplinkSession();

							ARRAY roleKeysArray = RoleUtils.getARRAY(conn,
									"OIM_TYP_NUMBERARR", childKeys);

							String returnCodeOutParam = "p_intReturnCode_out";
							String errorMessageOutParam = "p_strErrMessage_out";

							StoredProcedureCall spCall = getBulkRoleRelationshipDelete(loggedUserKey, parentKey, roleKeysArray,
									returnCodeOutParam, errorMessageOutParam);

							Vector<DatabaseRecord> spRet = null;
							try {
								spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);
							} catch (DatabaseException e) {
								if(!(e.getCause() instanceof SQLException)){
									throw e;
								}
								SQLException ee = (SQLException) e.getCause();
								if(ee.getErrorCode() != 4068){
									throw e;
								}
								spCall = getBulkRoleRelationshipDelete(loggedUserKey, parentKey, roleKeysArray,
										returnCodeOutParam, errorMessageOutParam);
								RoleManagerUtils.logger(Level.WARNING, this
										.getClass().getName(), METHOD_NAME, ee);
								spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);
							}

							if (spRet != null) {

								// spRet - Contains values of out parameter
								DatabaseRecord dbr = spRet
										.get(0);
								Long retCode = (Long) dbr
										.get(returnCodeOutParam);
								String errMsg = (String) dbr
										.get(errorMessageOutParam);

								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "retCode = " + retCode);
								RoleManagerUtils.debug(this.getClass().getName(),
										METHOD_NAME, "errMsg = " + errMsg);

								// A negative code gives FAILURE; zero or a positive code gives
								// SUCCESS.
								if (retCode < 0) {
									result = new RelationshipRemoveResult(
											ProviderResult.Status.FAILURE);
									RoleManagerUtils.logger(Level.SEVERE, this
											.getClass().getName(), METHOD_NAME,
											errMsg);
								} else {
									result = new RelationshipRemoveResult(
											ProviderResult.Status.SUCCESS);
								}
							}

						} catch (Exception e) {
							txStatus.setRollbackOnly();
							result = new RelationshipRemoveResult(
									ProviderResult.Status.FAILURE);
							String message = LRB.DEFAULT
									.getString("IAM-0012306");
							RoleManagerUtils.logger(Level.SEVERE, this
									.getClass().getName(), METHOD_NAME,
									message, e);
							result.setError(e.getMessage());
						} finally {
							session = null;
							try {
								if (conn != null)
									returnConnection(conn, true);
							} catch (Exception ignore) {
							}
						}
						return result;
					}
				});

		// Keeps the default FAILURE when the callback returned null because the procedure gave no
		// records.
		if (null != r) {
			result = r;
		}

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				result.getStatus());
		return result;
	}

	/**
	 * Logs the key lists and returns FAILURE without removing anything; links are removed through
	 * the single-pair remove.
	 */
	public RelationshipBulkResult remove(List<String> parentKeysList,
			List<String> childrenKeysList, List<Date> timestamps) {
		String METHOD_NAME = "remove";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { parentKeysList, childrenKeysList });
		return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
	}
}

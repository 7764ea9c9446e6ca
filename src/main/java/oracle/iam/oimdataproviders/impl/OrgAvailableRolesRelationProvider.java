/*
 * Maintains which roles are available to which organizations by turning key strings into Oracle
 * ARRAY values and running stored procedures in the OIM_ORGANIZATION_MGMT package. Single and bulk
 * create both go through addAvailableRoles, replaceAvailableRoles follows the same flow with a
 * different procedure, and remove sends only org keys to a bulk delete. Each database path borrows
 * a connection to build the arrays and runs the call on the platform session. It retries once when
 * the package-state error occurs, then parses the error-message output into a map so it can build
 * one result per input position. The org and role lists are paired by index.
 */
package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.AvailableRolesReplaceable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.sql.ARRAY;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

public class OrgAvailableRolesRelationProvider extends OrgRelationProviderWithSP implements AvailableRolesReplaceable {

	public OrgAvailableRolesRelationProvider() {
	}

	public void initialize(Repository repository, DataProvider sourceDataProvider, DataProvider targetDataProvider, HashMap<String, Object> parameters) {
		super.initialize(repository, sourceDataProvider, targetDataProvider, parameters);
		// Roles use their own id-column key, and adding AvailableRolesReplaceable to the
		// capability set inherited from the parent exposes replaceAvailableRoles.
		this.CHILD_ID_COLUMN = (String) parameters.get("role-id-column");
		this.m_capabilities.add(AvailableRolesReplaceable.class);
	}

	/**
	 * Wraps one pair into one-element lists; for example, parent "7" and child "42" become orgKeys
	 * ["7"] and roleKeys ["42"], which are sent through the bulk path.
	 */
	public RelationshipCreateResult create(String parent, String child, HashMap<String, Object> attrs) {
		List<String> orgKeys = new ArrayList<String>(1);
		orgKeys.add(parent);
		List<String> roleKeys = new ArrayList<String>(1);
		roleKeys.add(child);
		RelationshipBulkResult rbr = addAvailableRoles(orgKeys, roleKeys);
		// An empty result list means the bulk path failed before parsing any output, either
		// through an exception or a null return, so only the bulk-level error exists to copy.
		if (rbr.getResults().isEmpty()) {
			RelationshipCreateResult error = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
			error.setError(rbr.getError());
			return error;
		}
		// Since exactly one pair was sent, the single entry is its result.
		ProviderResult pr = (ProviderResult) rbr.getResults().get(0);
		if (pr.getStatus() == ProviderResult.Status.FAILURE) {
			RelationshipCreateResult error = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
			error.setError(pr.getError());
			return error;
		}
		return new RelationshipCreateResult(pr.getStatus());
	}

	public RelationshipBulkResult create(List<String> orgKeysList, List<String> rolesKeysList, List<HashMap<String,Object>> attrsList) {
		// When the lengths differ, the result is FAILURE with no per-item results and no error
		// text.
		if (orgKeysList.size() != rolesKeysList.size()) {
			return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		}
		RelationshipBulkResult rbr = addAvailableRoles(orgKeysList, rolesKeysList);

		return rbr;
	}

	public RelationshipBulkResult replaceAvailableRoles(List<String> orgKeysList, List<String> roleKeysList) {
		if (orgKeysList.size() != roleKeysList.size()) {
			return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		}
		// Org keys become Long for the number array type. A non-numeric key throws
		// NumberFormatException here, before the try block, so it reaches the caller instead of
		// being recorded in rbr.
		Object[] orgKeys = new Object[orgKeysList.size()];
		for (int i = 0; i < orgKeysList.size(); i++) {
			orgKeys[i] = new Long(orgKeysList.get(i));
		}
		Object[] roleKeys = new Object[roleKeysList.size()];
		for (int i = 0; i < roleKeysList.size(); i++) {
			// Role keys stay strings because they go into the char array type.
			roleKeys[i] = roleKeysList.get(i);
		}
		// Starting as FAILURE means that an exception, or a null return from the call, yields a
		// failed result with no items.
		RelationshipBulkResult rbr = new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		Connection conn = null;
		Session session = null;
		// The logged user key is passed as a string to p_strUserKey, not converted to Long.
		String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();

		try {
			// The connection is used only to create the ARRAY values, while the procedure itself
			// runs through the platform session.
			conn = getConnection();
			session = Platform.getToplinkSession();

			ARRAY orgKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR", orgKeys);
			ARRAY roleKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_CHARARR", roleKeys);
			String returnCodeOutParam = "p_intReturnCode_out";
			String errorMessageOutParam = "p_strErrMessage_out";
			StoredProcedureCall spCall = getReplaceAvailableRolesSP(loggedUserKey, orgKeysArray, roleKeysArray, returnCodeOutParam, errorMessageOutParam);

			Vector spRet = null;
			try {
				// Only one retry is made: a second failure of any kind propagates to the outer
				// catch.
				spRet = session.executeSelectingCall(spCall);
			} catch (DatabaseException e) {
				if (!(e.getCause() instanceof SQLException)) {
					throw e;
				}
				SQLException ee = (SQLException) e.getCause();
				// ORA-04068: package state discarded, retry the call once
				if (ee.getErrorCode() != 4068) {
					throw e;
				}

				spCall = getReplaceAvailableRolesSP(loggedUserKey, orgKeysArray, roleKeysArray, returnCodeOutParam, errorMessageOutParam);
				spRet = session.executeSelectingCall(spCall);
			}
			if (spRet != null) {
				// The first record holds the output parameters. Its error message is split into a
				// map keyed per failed pair, using "Org Key:" as the marker.
				DatabaseRecord dbr = (DatabaseRecord) spRet.get(0);
				String errMsg = (String) dbr.get(errorMessageOutParam);
				Map<String, String> errorsMap = RoleUtils.getErrorsMap(errMsg, "Org Key:");
				rbr = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);

				boolean allRecordsFailed = true;
				String key = null;
				for (int i = 0; i < roleKeys.length; i++) {
					// Keys take the form role_org; for example, role "42" with org 7 gives "42_7",
					// and any pair without a map entry counts as a success.
					key = roleKeys[i].toString() + "_" + orgKeys[i].toString();
					RelationshipCreateResult result;
					if (errorsMap.containsKey(key)) {
						String msg = errorsMap.get(key);
						result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
						result.setError("Role Key:" + roleKeys[i].toString() + ",ORG Key:" + orgKeys[i].toString() + " " + msg);
					} else {
						allRecordsFailed = false;
						result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
					}
					rbr.addResult(result);
				}
				// A mix of failures and successes keeps the overall status SUCCESS, with failures
				// visible only per item; with zero pairs, the status stays SUCCESS and holds no
				// results.
				if ((allRecordsFailed) && (roleKeys.length > 0)) {
					rbr.setStatus(ProviderResult.Status.FAILURE);
				}
			}
		} catch (Exception e) {
			// Every exception, including a DatabaseException rethrown above, ends here. Its
			// message is attached to whatever rbr was last assigned.
			rbr.setError(e.getMessage());
		} finally {
			session = null;
			try {
				if (conn != null) {
					// Errors raised while returning the connection are swallowed, so they cannot
					// replace the result already built.
					returnConnection(conn, true);
				}
			} catch (Exception ee) {
			}
		}
		return rbr;
	}

	/**
	 * Follows the same flow as replaceAvailableRoles step for step; the only difference is the
	 * procedure built by getAddAvailableRolesSP.
	 */
	private RelationshipBulkResult addAvailableRoles(List<String> orgKeysList, List<String> roleKeysList) {
		if (orgKeysList.size() != roleKeysList.size()) {
			return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		}
		Object[] orgKeys = new Object[orgKeysList.size()];
		for (int i = 0; i < orgKeysList.size(); i++) {
			orgKeys[i] = new Long(orgKeysList.get(i));
		}
		Object[] roleKeys = new Object[roleKeysList.size()];
		for (int i = 0; i < roleKeysList.size(); i++) {
			roleKeys[i] = roleKeysList.get(i);
		}
		RelationshipBulkResult rbr = new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		Connection conn = null;
		Session session = null;
		String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();

		try {
			conn = getConnection();
			session = Platform.getToplinkSession();

			ARRAY orgKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR", orgKeys);
			ARRAY roleKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_CHARARR", roleKeys);
			String returnCodeOutParam = "p_intReturnCode_out";
			String errorMessageOutParam = "p_strErrMessage_out";
			// The output parameter names are shared with the later dbr.get lookup, so the two must
			// stay identical.
			StoredProcedureCall spCall = getAddAvailableRolesSP(loggedUserKey, orgKeysArray, roleKeysArray, returnCodeOutParam, errorMessageOutParam);

			Vector spRet = null;
			try {
				spRet = session.executeSelectingCall(spCall);
			} catch (DatabaseException e) {
				if (!(e.getCause() instanceof SQLException)) {
					throw e;
				}
				SQLException ee = (SQLException) e.getCause();
				// ORA-04068: package state discarded, retry the call once
				if (ee.getErrorCode() != 4068) {
					throw e;
				}

				// The retry rebuilds the call from the same arrays rather than re-running the
				// object that failed.
				spCall = getAddAvailableRolesSP(loggedUserKey, orgKeysArray, roleKeysArray, returnCodeOutParam, errorMessageOutParam);
				spRet = session.executeSelectingCall(spCall);
			}
			if (spRet != null) {
				DatabaseRecord dbr = (DatabaseRecord) spRet.get(0);
				String errMsg = (String) dbr.get(errorMessageOutParam);
				Map<String, String> errorsMap = RoleUtils.getErrorsMap(errMsg, "Org Key:");
				rbr = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);

				boolean allRecordsFailed = true;
				String key = null;
				for (int i = 0; i < roleKeys.length; i++) {
					key = roleKeys[i].toString() + "_" + orgKeys[i].toString();
					RelationshipCreateResult result;
					if (errorsMap.containsKey(key)) {
						String msg = errorsMap.get(key);
						result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
						result.setError("Role Key:" + roleKeys[i].toString() + ",ORG Key:" + orgKeys[i].toString() + " " + msg);
					} else {
						allRecordsFailed = false;
						result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
					}
					rbr.addResult(result);
				}
				if ((allRecordsFailed) && (roleKeys.length > 0)) {
					rbr.setStatus(ProviderResult.Status.FAILURE);
				}
			}
		} catch (Exception e) {
			rbr.setError(e.getMessage());
		} finally {
			session = null;
			try {
				if (conn != null) {
					returnConnection(conn, true);
				}
			} catch (Exception ee) {
			}
		}
		return rbr;
	}

	/**
	 * Builds the bulk create of org-role pairs, binding org keys and role keys as parallel arrays
	 * together with the logged user key as a string.
	 */
	private StoredProcedureCall getAddAvailableRolesSP(String loggedUserKey, ARRAY orgKeysArray, ARRAY roleKeysArray, String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ORGANIZATION_MGMT.BulkOrgRolesCreate");
		spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
		spCall.addNamedArgumentValue("p_arRoleKeys", roleKeysArray);
		spCall.addNamedArgumentValue("p_strUserKey", loggedUserKey);
		spCall.addNamedArgumentValue("p_isCommit", "0");
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		spCall.setUsesBinding(true);
		return spCall;
	}

	/**
	 * Has the same arguments as the add builder but targets ReplaceOrgAvailableRoles.
	 */
	private StoredProcedureCall getReplaceAvailableRolesSP(String loggedUserKey, ARRAY orgKeysArray, ARRAY roleKeysArray, String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ORGANIZATION_MGMT.ReplaceOrgAvailableRoles");
		spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
		spCall.addNamedArgumentValue("p_arRoleKeys", roleKeysArray);
		spCall.addNamedArgumentValue("p_strUserKey", loggedUserKey);
		spCall.addNamedArgumentValue("p_isCommit", "0");
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		spCall.setUsesBinding(true);
		return spCall;
	}

	public RelationshipBulkResult remove(List<String> orgKeysList, List<String> roles, List<Date> timestamps) {
		// Org keys must be numeric strings. A bad key throws NumberFormatException outside any try
		// block, so it propagates to the caller.
		Object[] orgKeysArray = new Object[orgKeysList.size()];
		for (int i = 0; i < orgKeysList.size(); i++) {
			orgKeysArray[i] = new Long(orgKeysList.get(i));
		}
		return executeOrgRolesDeleteProcedure(orgKeysArray);
	}

	/**
	 * This builder takes no user key, unlike the create and replace builders.
	 */
	private StoredProcedureCall getBulkOrgRolesDelete(ARRAY orgKeysArray, String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ORGANIZATION_MGMT.BulkOrgRolesDelete");
		spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
		spCall.addNamedArgumentValue("p_isCommit", "0");
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		spCall.setUsesBinding(true);
		return spCall;
	}

	private RelationshipBulkResult executeOrgRolesDeleteProcedure(Object[] orgKeys) {
		// Begins as FAILURE so that an exception or a null return leaves a failed result with no
		// items.
		RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		Connection conn = null;
		Session session = null;
		try {
			conn = getConnection();
			session = Platform.getToplinkSession();

			ARRAY orgKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR", orgKeys);
			String returnCodeOutParam = "p_intReturnCode_out";
			String errorMessageOutParam = "p_strErrMessage_out";
			StoredProcedureCall spCall = getBulkOrgRolesDelete(orgKeysArray, returnCodeOutParam, errorMessageOutParam);

			Vector spRet = null;
			try {
				spRet = session.executeSelectingCall(spCall);
			} catch (DatabaseException e) {
				if (!(e.getCause() instanceof SQLException)) {
					throw e;
				}
				SQLException ee = (SQLException) e.getCause();
				// ORA-04068: package state discarded, retry the call once
				if (ee.getErrorCode() != 4068) {
					throw e;
				}

				// This is the same single retry on the package-state error as in the create path.
				spCall = getBulkOrgRolesDelete(orgKeysArray, returnCodeOutParam, errorMessageOutParam);
				spRet = session.executeSelectingCall(spCall);
			}
			if (spRet != null) {
				DatabaseRecord dbr = (DatabaseRecord) spRet.get(0);
				String errMsg = (String) dbr.get(errorMessageOutParam);
				Map<String, String> errorsMap = RoleUtils.getErrorsMap(errMsg, "Org Key:");
				resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);

				boolean allRecordsFailed = true;

				// One remove result is produced per org key, in input order.
				int noOfRevokes = orgKeys.length;
				String key = null;
				for (int i = 0; i < noOfRevokes; i++) {
					// Here the lookup key is the org key alone; for example, Long 7 gives "7",
					// with no role part as in the create paths.
					key = orgKeys[i].toString();
					RelationshipRemoveResult result;
					if (errorsMap.containsKey(key)) {
						String msg = errorsMap.get(key);
						result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
						result.setError("Org Key :" + key + " " + msg);
					} else {
						result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
						allRecordsFailed = false;
					}
					resultBulk.addResult(result);
				}

				// Partial failure leaves the status SUCCESS, and an empty org list also stays
				// SUCCESS with no results.
				if ((allRecordsFailed) && (noOfRevokes > 0)) {
					resultBulk.setStatus(ProviderResult.Status.FAILURE);
				}
			}
		} catch (Exception e) {
			resultBulk.setError(e.getMessage());
		} finally {
			session = null;
			try {
				if (conn != null) {
					// Failures while returning the connection are ignored, so resultBulk is
					// returned unchanged.
					returnConnection(conn, true);
				}
			} catch (Exception ee) {
			}
		}
		return resultBulk;
	}

}

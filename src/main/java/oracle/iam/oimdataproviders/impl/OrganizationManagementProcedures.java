package oracle.iam.oimdataproviders.impl;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

/**
 * The database procedures of OIM_ORGANIZATION_MGMT that the organization data provider
 * {@link OrgDataProviderWithSP} calls (db/schema.sql makes each an alias of a method here). The organizations are
 * those the platform keeps (ACT is a view of them), so the procedures change them through the entity manager.
 */
public class OrganizationManagementProcedures {

	/**
	 * BulkOrgModify's parameter names in the order of the call; the result row carries one value
	 * per name, and the caller reads the OUT ones by these names.
	 */
	private static final String[] BULK_ORG_MODIFY = { "p_arOrgKeys", "p_arColumnlist", "p_arColumnValue", "p_intUserKey",
			"p_isCommit", "p_intReturnCode_out", "p_strErrMessage_out" };

	/**
	 * One SQL type for each name of BULK_ORG_MODIFY, in the same order; both arrays are read by
	 * the same index, so they must keep the same length.
	 */
	private static final int[] BULK_ORG_MODIFY_TYPES = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BIGINT,
			Types.VARCHAR, Types.BIGINT, Types.VARCHAR };

	private static final String[] SINGLE_ORG_CREATE = { "p_arColumnlist", "p_arColumnValue", "p_intUserKey",
			"p_intNewOrgKey_out", "p_intReturnCode_out", "p_strErrMessage_out" };

	private static final int[] SINGLE_ORG_CREATE_TYPES = { Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.BIGINT,
			Types.BIGINT, Types.VARCHAR };

	/**
	 * OIM_ORGANIZATION_MGMT.SingleOrgCreate: creates an organization with the column values, each column the attribute
	 * that it holds; a new organization is Active unless the columns name its status (an enabled organization's status,
	 * as the provider's enable sets it). Gives the new key, or the return code -1 and the error's message.
	 */
	public static ResultSet singleOrgCreate(Connection conn, Array columns, Array values, Long userKey, Long newOrgKey,
			Long returnCode, String errMessage) throws SQLException {
		// Both stay null when only the column list is asked for, so that call creates nothing.
		Long key = null;
		String error = null;
		if (!StoredProcedureResult.isColumnList(conn)) {
			Object[] names = (Object[]) columns.getArray();
			Object[] given = (Object[]) values.getArray();
			EntityManager entityManager = Platform.getService(EntityManager.class);
			Set<String> fields = new HashSet<String>();
			for (Object name : names) {
				fields.add(String.valueOf(name));
			}
			// Maps each column name to the attribute it holds; the values are then put under the
			// mapped attribute names.
			Map<String, String> attributes = entityManager.mapEntityTargetFields("Organization", fields);
			HashMap<String, Object> attrs = new HashMap<String, Object>();
			// Put before the given values so that a status column among them replaces the default
			// "Active".
			attrs.put(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(), "Active");
			// Columns and values are paired by index, so the values array must be at least as long
			// as the column array.
			for (int i = 0; i < names.length; i++) {
				attrs.put(attributes.get(String.valueOf(names[i])), given[i]);
			}
			try {
				key = Long.valueOf(entityManager.createEntity("Organization", attrs).getID());
			} catch (RuntimeException e) {
				error = e.getMessage();
			}
		}
		// Values in SINGLE_ORG_CREATE's order: the two array parameters are left empty, then the
		// user key, the new key, the code (0 or -1) and the message.
		return StoredProcedureResult.of(conn, SINGLE_ORG_CREATE, SINGLE_ORG_CREATE_TYPES, null, null, userKey, key,
				error == null ? 0L : -1L, error);
	}

	/**
	 * OIM_ORGANIZATION_MGMT.BulkOrgModify: gives each organization the column values (the same for all); ACT's
	 * columns ACT_NAME and ACT_STATUS are the name and status attributes, any other column the attribute of its name if
	 * the platform keeps one.
	 * An organization that can't be changed gives "Org Key:key; ORA Error: message" in the error message, which the
	 * provider splits by key, and the return code -1.
	 */
	public static ResultSet bulkOrgModify(Connection conn, Array orgKeys, Array columns, Array values, Long userKey,
			String isCommit, Integer returnCode, String errMessage) throws SQLException {
		long code = 0;
		StringBuilder errors = new StringBuilder();
		if (!StoredProcedureResult.isColumnList(conn)) {
			Object[] names = (Object[]) columns.getArray();
			Object[] given = (Object[]) values.getArray();
			EntityManager entityManager = Platform.getService(EntityManager.class);
			// Built once and applied unchanged to every organization of the list.
			HashMap<String, Object> attrs = new HashMap<String, Object>();
			for (int i = 0; i < names.length; i++) {
				String name = String.valueOf(names[i]);
				// Names are compared ignoring case; a column other than these two is kept only if
				// the Organization metadata knows it.
				if (!"ACT_NAME".equalsIgnoreCase(name) && !"ACT_STATUS".equalsIgnoreCase(name)
						&& entityManager.getEntityMetadata("Organization").getAttribute(name) == null) {
					continue; // a column that the platform keeps no attribute for (act_disabled goes with the status)
				}
				attrs.put("ACT_NAME".equalsIgnoreCase(name) ? OrganizationManagerConstants.AttributeName.ORG_NAME.getId()
						: "ACT_STATUS".equalsIgnoreCase(name) ? OrganizationManagerConstants.AttributeName.ORG_STATUS.getId()
						: name, given[i]);
			}
			// Each organization is changed on its own. A failure doesn't stop the rest, and
			// organizations changed before it stay changed. With failures for keys 5 and 7 the
			// message reads "Org Key:5; ORA Error: aOrg Key:7; ORA Error: b".
			for (Object key : (Object[]) orgKeys.getArray()) {
				try {
					entityManager.modifyEntity("Organization", String.valueOf(key), attrs);
				} catch (RuntimeException e) {
					code = -1;
					errors.append("Org Key:").append(key).append("; ORA Error: ").append(e.getMessage());
				}
			}
		}
		// The three arrays are left empty, isCommit is echoed back, and the message is null when
		// no organization failed.
		return StoredProcedureResult.of(conn, BULK_ORG_MODIFY, BULK_ORG_MODIFY_TYPES, null, null, null, userKey,
				isCommit, code, errors.length() == 0 ? null : errors.toString());
	}

	/**
	 * OIM_UTILS.REFRESH_ORG_HIERARCHY (organizations' keys), which the organization utilities call for organizations
	 * imported: the hierarchy (ORG_HIERARCHY) is a view of the organizations' parent keys, always current, so there is
	 * nothing to refresh.
	 */
	public static ResultSet refreshOrgHierarchy(Connection conn, Array orgKeys) throws SQLException {
		// The cast passes one null value, so the row holds a single empty column instead of the
		// varargs array being null.
		return StoredProcedureResult.of(conn, new String[] { "p_arOrgKeys" }, new int[] { Types.VARCHAR }, (Object) null);
	}
}

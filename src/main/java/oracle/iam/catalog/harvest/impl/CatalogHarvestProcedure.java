package oracle.iam.catalog.harvest.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.iam.oimdataproviders.impl.StoredProcedureResult;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * The database procedure OIM_SP_HarvestCatalogData that {@link CatalogableEntity#harvestCatalogItems} calls
 * (db/schema.sql makes it an alias of {@link #harvest}): it brings the catalog items of one entity type in line
 * with the entities, the roles (UGP, which holds every role the platform keeps), the application instances
 * that are not deleted (APP_INSTANCE) or the valid entitlements (ENT_LIST) with the application instance of their
 * resource object and IT resource. An entity without
 * item gets one, requestable and certifiable, at the default risk of its type; an item whose entity's name, display
 * name, description or application instance changed, or that was deleted, takes them again; an item whose entity is
 * gone is marked deleted. The entity tables keep no update time, so all entities are compared, whatever the date
 * from which the changes are asked. The result's one row holds the parameters that the caller binds by name, in the
 * order of the call, the five OUT parameters last: the return code (0, or -1 with the error message) and the number
 * of items inserted, updated and deleted.
 */
public class CatalogHarvestProcedure {

	/**
	 * The names in the order of the procedure call, 13 entries; entry i goes with TYPES[i] and
	 * with the i-th value passed to StoredProcedureResult.of.
	 */
	private static final String[] PARAMETERS = { "p_mode_in", "p_entityType_in", "p_batchsize_in",
			"p_loggedInUserKey_in", "p_updatedDate_in", "p_role_risk_default_in", "p_entitlement_risk_default_in",
			"p_app_instance_risk_default_in", "p_intReturnCode_out", "p_strErrMsg_out", "p_intInsertRowCnt_out",
			"p_intUpdateRowCnt_out", "p_intDeleteRowCnt_out" };

	/**
	 * The SQL type of each entry of PARAMETERS, position for position.
	 */
	private static final int[] TYPES = { Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.TIMESTAMP,
			Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.INTEGER,
			Types.INTEGER };

	/** The query of the entities of each type (key, name, display name, description, application instance), and its values. */
	private static final Map<String, String[]> ENTITIES = new HashMap<String, String[]>();

	static {
		// A role without display name takes its name; roles have no parent, so the fifth column is
		// NULL.
		ENTITIES.put(OIMType.Role.getValue(), new String[] { "SELECT UGP_KEY, UGP_NAME, "
				+ "COALESCE(UGP_DISPLAY_NAME, UGP_NAME), UGP_DESCRIPTION, NULL FROM UGP" });
		// The "0" is bound to the ?, leaving out soft-deleted application instances.
		ENTITIES.put(OIMType.ApplicationInstance.getValue(), new String[] { "SELECT APP_INSTANCE_KEY, APP_INSTANCE_NAME, "
				+ "APP_INSTANCE_DISPLAY_NAME, APP_INSTANCE_DESCRIPTION, NULL FROM APP_INSTANCE "
				+ "WHERE APP_INSTANCE_IS_SOFT_DELETE = ?", "0" });
		// An entitlement joins the application instance of the same resource object and IT
		// resource. The ORDER BY matters: rows() keeps the first row of a key, so an entitlement
		// matching several instances takes the first in APP_INSTANCE_KEY order.
		ENTITIES.put(OIMType.Entitlement.getValue(), new String[] { "SELECT ENT_LIST_KEY, ENT_VALUE, ENT_DISPLAY_NAME, "
				+ "ENT_DESCRIPTION, APP_INSTANCE_KEY FROM ENT_LIST, APP_INSTANCE WHERE ENT_LIST.OBJ_KEY = "
				+ "APP_INSTANCE.OBJECT_KEY AND ENT_LIST.SVR_KEY = APP_INSTANCE.ITRESOURCE_KEY "
				+ "AND APP_INSTANCE_IS_SOFT_DELETE = ? AND ENT_VALID = ? ORDER BY APP_INSTANCE_KEY", "0", "1" });
	}

	public static ResultSet harvest(Connection conn, String mode, String entityType, Integer batchSize,
			Long loggedInUserKey, Timestamp updatedDate, Integer roleRisk, Integer entitlementRisk,
			Integer appInstanceRisk, Integer returnCode, String errMsg, Integer inserted, Integer updated,
			Integer deleted) throws SQLException {
		// Inserted, updated and deleted items, reported as the last three OUT values.
		int[] counts = new int[3];
		int code = 0;
		String message = null;
		// When isColumnList is true, no harvest runs: the row holds code 0, no message and zero
		// counts.
		if (!StoredProcedureResult.isColumnList(conn)) {
			try {
				// Any type other than role or entitlement takes the application instance risk. The
				// chosen risk is unboxed, so a null one throws NullPointerException, which the
				// catch below does not take.
				int risk = OIMType.Role.getValue().equals(entityType) ? roleRisk
						: OIMType.Entitlement.getValue().equals(entityType) ? entitlementRisk : appInstanceRisk;
				harvest(conn, entityType, String.valueOf(loggedInUserKey), risk, counts);
			} catch (SQLException e) {
				code = -1;
				message = e.getMessage();
			}
		}
		// The values in PARAMETERS order: the IN values as received, then the five OUT values.
		return StoredProcedureResult.of(conn, PARAMETERS, TYPES, mode, entityType, batchSize, loggedInUserKey,
				updatedDate, roleRisk, entitlementRisk, appInstanceRisk, code, message, counts[0], counts[1], counts[2]);
	}

	private static void harvest(Connection conn, String entityType, String user, int risk, int[] counts)
			throws SQLException {
		// An unknown type fails here and comes back as code -1 with this message.
		if (!ENTITIES.containsKey(entityType)) {
			throw new SQLException("No catalog items of type " + entityType);
		}
		String[] query = ENTITIES.get(entityType);
		// The elements after the query text are its bind values.
		Map<String, Object[]> entities = rows(conn, query[0], Arrays.copyOfRange(query, 1, query.length));
		// Every existing item of the type, deleted or not, by entity key; rows() reads all columns
		// as text, so both sides compare as text.
		Map<String, Object[]> items = rows(conn, "SELECT ENTITY_KEY, ENTITY_NAME, ENTITY_DISPLAY_NAME, "
				+ "ENTITY_DESCRIPTION, PARENT_ENTITY_KEY, IS_DELETED FROM CATALOG WHERE ENTITY_TYPE = ?", entityType);
		// Only entitlements have a parent, their application instance.
		String parentType = OIMType.Entitlement.getValue().equals(entityType) ? OIMType.ApplicationInstance.getValue()
				: null;
		// One timestamp for every row written in the run.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Map.Entry<String, Object[]> entity : entities.entrySet()) {
			Object[] e = entity.getValue();
			// Removing each matched item leaves in items only those whose entity is gone, which
			// the loop below marks deleted.
			Object[] item = items.remove(entity.getKey());
			if (item == null) {
				// A new item: category is the entity type, requestable, not deleted, certifiable,
				// at the type's default risk.
				counts[0] += update(conn, "INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, "
						+ "ENTITY_DISPLAY_NAME, ENTITY_DESCRIPTION, CATEGORY, IS_REQUESTABLE, IS_DELETED, CERTIFIABLE, "
						+ "ITEM_RISK, RISK_UPDATE_DATE, PARENT_ENTITY_KEY, PARENT_ENTITY_TYPE, CATALOG_CREATE, "
						+ "CATALOG_CREATEBY, CATALOG_UPDATE, CATALOG_UPDATEBY) VALUES (NEXT VALUE FOR CATALOG_SEQ, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", entityType, e[0], e[1], e[2], e[3], entityType,
						"1", "0", "1", risk, now, e[4], parentType, now, user, now, user);
			} else if (!Arrays.equals(Arrays.copyOf(e, 5), Arrays.copyOf(item, 5)) || "1".equals(item[5])) {
				// Runs when key, name, display name, description or parent key differ
				// (Arrays.copyOf to 5 drops IS_DELETED from the item), or the item is deleted; the
				// update sets IS_DELETED back to 0.
				counts[1] += update(conn, "UPDATE CATALOG SET ENTITY_NAME = ?, ENTITY_DISPLAY_NAME = ?, "
						+ "ENTITY_DESCRIPTION = ?, PARENT_ENTITY_KEY = ?, PARENT_ENTITY_TYPE = ?, IS_DELETED = ?, "
						+ "CATALOG_UPDATE = ?, CATALOG_UPDATEBY = ? WHERE ENTITY_TYPE = ? AND ENTITY_KEY = ?", e[1], e[2],
						e[3], e[4], parentType, "0", now, user, entityType, e[0]);
			}
		}
		for (Map.Entry<String, Object[]> item : items.entrySet()) {
			// Items already deleted are neither written nor counted again.
			if (!"1".equals(item.getValue()[5])) {
				counts[2] += update(conn, "UPDATE CATALOG SET IS_DELETED = ?, CATALOG_UPDATE = ?, CATALOG_UPDATEBY = ? "
						+ "WHERE ENTITY_TYPE = ? AND ENTITY_KEY = ?", "1", now, user, entityType, item.getKey());
			}
		}
	}

	/** The rows of the query by their first column, as text; the first row of a key is kept. */
	private static Map<String, Object[]> rows(Connection conn, String sql, String... values) throws SQLException {
		// LinkedHashMap keeps the query's order, so entities are processed in the order the query
		// returns them.
		Map<String, Object[]> rows = new LinkedHashMap<String, Object[]>();
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
				// For a duplicate key only the first row is kept.
				if (!rows.containsKey(row[0])) {
					rows.put((String) row[0], row);
				}
			}
		} finally {
			// Closing the statement closes its result set as well (JDBC).
			ps.close();
		}
		return rows;
	}

	private static int update(Connection conn, String sql, Object... values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}

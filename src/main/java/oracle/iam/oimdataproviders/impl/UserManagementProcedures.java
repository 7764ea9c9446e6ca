package oracle.iam.oimdataproviders.impl;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The procedures of package OIM_USER_MGMT that {@link OIMUserDataProvider} calls (db/schema.sql makes each an alias of
 * a static method here). BulkUserModify gives each listed user (USR) the values of the listed columns, as a status
 * change and a password reset with its controls list them: an empty text or no value empties the column, a date
 * column's value is text in the provider's date format; the values per locale that it also passes are not kept (no
 * table holds them, and no change made through it carries any). BulkUserDelete marks each listed user Deleted. Both
 * stamp the users with the time and the key of the user who made the change (unless the columns name another). The
 * return code is 0, or -1 with the error's message; a column or user that is not there changes no user.
 */
public class UserManagementProcedures {

	/**
	 * Parameter names in the order of BulkUserModify's call; the result row is built in this
	 * order.
	 */
	private static final String[] MODIFY = { "p_intUserKey", "p_arUSRList", "p_arColumnlist", "p_arColumnValue",
			"p_arMLSColLocaleValue", "p_intReturnCode_out", "p_strErrMessage_out" };

	private static final String[] DELETE = { "p_intUserKey", "p_arUSRList", "p_intReturnCode_out",
			"p_strErrMessage_out" };

	/** The format of the dates that the provider passes as text (its parseStoredProcDateFormat). */
	private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

	public static ResultSet bulkUserModify(Connection conn, Long userKey, Array users, Array columns, Array values,
			Array mlsValues, Integer returnCode, String errMessage) throws SQLException {
		String message = null;
		if (!StoredProcedureResult.isColumnList(conn)) {
			try {
				Object[] names = (Object[]) columns.getArray();
				Object[] texts = (Object[]) values.getArray();
				// Read once per call, keyed by upper-case name, so column names in any case match.
				Map<String, Integer> types = columnTypes(conn);
				// The stamps are the first two arguments, so a column named USR_UPDATE or
				// USR_UPDATEBY replaces them in place instead of adding a second assignment.
				StringBuilder sets = new StringBuilder("USR_UPDATE = ?, USR_UPDATEBY = ?");
				List<Object> args = new ArrayList<Object>();
				args.add(new Timestamp(System.currentTimeMillis()));
				args.add(userKey);
				for (int i = 0; i < names.length; i++) {
					String column = String.valueOf(names[i]).toUpperCase();
					// An unknown column fails the whole call before any user is touched; the
					// return code is then -1.
					if (!types.containsKey(column)) {
						throw new SQLException("USR has no column " + names[i]);
					}
					// Null and empty text both become SQL NULL, emptying the column.
					String text = texts[i] == null || texts[i].toString().isEmpty() ? null : texts[i].toString();
					int type = types.get(column);
					// Only DATE and TIMESTAMP columns are parsed, as day-month-year with 24-hour
					// time in the default time zone; text that doesn't parse gives a
					// ParseException and return code -1.
					Object value = text != null && (type == Types.DATE || type == Types.TIMESTAMP)
							? new Timestamp(new SimpleDateFormat(DATE_FORMAT).parse(text).getTime()) : text;
					if (column.equals("USR_UPDATE") || column.equals("USR_UPDATEBY")) {
						args.set(column.equals("USR_UPDATE") ? 0 : 1, value);
					} else {
						sets.append(", ").append(column).append(" = ?");
						args.add(value);
					}
				}
				// Column names reach the SQL text only after they are found in USR's own metadata.
				update(conn, "UPDATE USR SET " + sets + " WHERE USR_KEY = ?", users, args);
			} catch (SQLException e) {
				message = e.getMessage();
			} catch (ParseException e) {
				message = e.getMessage();
			}
		}
		// The arrays are left empty in the result; the code is 0, or -1 when a message was set.
		return StoredProcedureResult.of(conn, MODIFY, new int[] { Types.BIGINT, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR }, userKey, null, null, null, null,
				message == null ? 0 : -1, message);
	}

	public static ResultSet bulkUserDelete(Connection conn, Long userKey, Array users, Integer returnCode,
			String errMessage) throws SQLException {
		String message = null;
		if (!StoredProcedureResult.isColumnList(conn)) {
			// Argument order matches the placeholders; update binds the user's key after them.
			List<Object> args = new ArrayList<Object>();
			args.add("Deleted");
			args.add(new Timestamp(System.currentTimeMillis()));
			args.add(userKey);
			try {
				update(conn, "UPDATE USR SET USR_STATUS = ?, USR_UPDATE = ?, USR_UPDATEBY = ? WHERE USR_KEY = ?", users,
						args);
			} catch (SQLException e) {
				message = e.getMessage();
			}
		}
		return StoredProcedureResult.of(conn, DELETE, new int[] { Types.BIGINT, Types.VARCHAR, Types.INTEGER,
				Types.VARCHAR }, userKey, null, message == null ? 0 : -1, message);
	}

	/** The SQL types of the columns of USR, by upper-case name. */
	private static Map<String, Integer> columnTypes(Connection conn) throws SQLException {
		Map<String, Integer> types = new HashMap<String, Integer>();
		// The condition matches no row, so the query gives only the columns' metadata.
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM USR WHERE 1 = 0");
		try {
			ResultSetMetaData meta = ps.executeQuery().getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				types.put(meta.getColumnName(i).toUpperCase(), meta.getColumnType(i));
			}
		} finally {
			ps.close();
		}
		return types;
	}

	/** Runs the update for each user of the list, the user's key bound last, once all of them are found. */
	private static void update(Connection conn, String sql, Array users, List<Object> args) throws SQLException {
		Object[] keys = (Object[]) users.getArray();
		// Every key is checked before any update, so a missing key changes no user. An empty list
		// runs nothing and leaves the code 0.
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM USR WHERE USR_KEY = ?");
		try {
			for (Object key : keys) {
				ps.setObject(1, key);
				ResultSet rs = ps.executeQuery();
				if (!rs.next() || rs.getInt(1) == 0) {
					throw new SQLException("No user with key " + key);
				}
			}
		} finally {
			ps.close();
		}
		ps = conn.prepareStatement(sql);
		try {
			for (Object key : keys) {
				// The same arguments are bound again for each key, and the key is bound last, at
				// args.size() + 1.
				for (int i = 0; i < args.size(); i++) {
					ps.setObject(i + 1, args.get(i));
				}
				ps.setObject(args.size() + 1, key);
				ps.executeUpdate();
			}
		} finally {
			ps.close();
		}
	}
}

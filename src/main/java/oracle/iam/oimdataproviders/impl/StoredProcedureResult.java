package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

/**
 * The result of a database procedure of the embedded database that the project calls (db/schema.sql makes each
 * procedure that a job reaches an alias of a static method: those of OIM_USER_MGMT and OIM_ORGANIZATION_MGMT that the
 * data providers call through a {@code StoredProcedureCall}, and OIM_SP_HarvestCatalogData): one row of the call's
 * parameters, named and in the order of the call, from which the caller reads its OUT parameters by name. An array
 * parameter's column is typed as text and left empty.
 */
public final class StoredProcedureResult {

	private StoredProcedureResult() {
	}

	/** True when the database only asks for the result's columns, before the call: the procedure does nothing then. */
	public static boolean isColumnList(Connection conn) throws SQLException {
		// H2 gives the connection this URL when it only reads the result's columns; any other URL
		// means a real call.
		return "jdbc:columnlist:connection".equals(conn.getMetaData().getURL());
	}

	/** The parameters' names and SQL types, with the row of their values unless only the columns are asked for. */
	public static ResultSet of(Connection conn, String[] names, int[] types, Object... values) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		for (int i = 0; i < names.length; i++) {
			// Precision and scale are 0; types must hold at least one entry per name.
			result.addColumn(names[i], types[i], 0, 0);
		}
		if (!isColumnList(conn)) {
			// A single row, its values in the order of names.
			result.addRow(values);
		}
		return result;
	}
}

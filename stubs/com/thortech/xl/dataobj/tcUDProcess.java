// Stand-in for com.thortech.xl.dataobj.tcUDProcess, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A row of an account's process form table (a UD_ table), or of one of its child tables. */
public class tcUDProcess extends tcTableDataObj {

    private final String table;

    private boolean reconciliation;

    private boolean childTable;

    public tcUDProcess(tcDataBase database, String table, String processKey, String keyColumn, String key,
                       String[] foreignKeyNames, String[] foreignKeyValues, byte[] rowVersion) {
        super(database, table, keyColumn, key, rowVersion);
        this.table = table;
        setParentKey("ORC_KEY", processKey);
        for (int i = 0; i < foreignKeyNames.length; i++) {
            setParentKey(foreignKeyNames[i], foreignKeyValues[i]);
        }
    }

    /** Marks the change as made by reconciliation. */
    public void setReconciliationFlag(boolean reconciliation) {
        this.reconciliation = reconciliation;
    }

    /** Marks the row as one of a child table. */
    public void setChildTableFlag(boolean childTable) {
        this.childTable = childTable;
    }

    /** The java.sql.Types code of a column of the table. */
    public int getDataType(String column) {
        try (Connection connection = database.getConnection();
             ResultSet rs = connection.getMetaData().getColumns(null, null, table.toUpperCase(), column.toUpperCase())) {
            if (!rs.next()) {
                throw new IllegalArgumentException("No column " + column + " in " + table);
            }
            return rs.getInt("DATA_TYPE");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}

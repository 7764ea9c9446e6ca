// Stand-in for com.thortech.xl.dataobj.tcMST, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** The status mapping of a process task (table MST): the object status that a status of the task sets. */
public class tcMST extends tcTableDataObj {

    private final String objectStatusKey;

    public tcMST(tcDataBase database, String objectStatusKey, String statusKey, String taskKey, byte[] rowVersion) {
        super(database, "MST", rowVersion, "STA_KEY", statusKey, "MIL_KEY", taskKey);
        this.objectStatusKey = objectStatusKey;
    }

    /** The mapping row, made with its task, is pointed at the object status. */
    protected boolean insertImplementation() {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement("update MST set OST_KEY = ? where STA_KEY = ? and MIL_KEY = ?")) {
            statement.setString(1, objectStatusKey);
            statement.setString(2, getString("STA_KEY"));
            statement.setString(3, getString("MIL_KEY"));
            statement.executeUpdate();
            return true;
        } catch (SQLException e) {
            return failed(e);
        }
    }
}

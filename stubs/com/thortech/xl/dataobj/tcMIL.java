// Stand-in for com.thortech.xl.dataobj.tcMIL, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** A process task definition (table MIL); a new task gets a status mapping (MST) for each task status (STA). */
public class tcMIL extends tcTableDataObj {

    public tcMIL(tcDataBase database, String taskKey, String processKey, byte[] rowVersion) {
        super(database, "MIL", taskKey, rowVersion);
        setParentKey("TOS_KEY", processKey);
    }

    protected boolean insertImplementation() {
        if (!super.insertImplementation()) {
            return false;
        }
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                 "insert into MST (MIL_KEY, STA_KEY, MST_ROWVER) select ?, STA_KEY, X'0000000000000000' from STA")) {
            statement.setString(1, getString("MIL_KEY"));
            statement.executeUpdate();
            return true;
        } catch (SQLException e) {
            return failed(e);
        }
    }
}

// Stand-in for com.thortech.xl.util.DirectDB, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.util;

import com.thortech.xl.dataobj.util.XLDatabase;

import java.sql.Connection;
import java.sql.SQLException;

/** Plain JDBC connections to the operational database. */
public class DirectDB {

    /** A connection to the operational database; the stand-in has one database, whatever the number asked for. */
    public static Connection getConnection(int database) throws SQLException, javax.naming.NamingException {
        return XLDatabase.getInstance().getConnection();
    }

    /** Closes the connection; one that fails to close is dropped. */
    public static void returnConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            // dropped
        }
    }
}

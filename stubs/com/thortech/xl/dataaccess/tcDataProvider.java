// Stand-in for com.thortech.xl.dataaccess.tcDataProvider, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataaccess;

import java.sql.Connection;
import java.sql.SQLException;

/** A source of database connections for the legacy data layer. */
public abstract class tcDataProvider {

    public abstract Connection getConnection() throws SQLException;

    public abstract String getURL();
}

// Stand-in for com.thortech.xl.dataobj.tcDataBase, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.dataaccess.tcDataProvider;
import com.thortech.xl.dataobj.util.XLEJBContext;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;

/** The legacy data layer's handle on the operational database; it runs on the platform's data source. */
public class tcDataBase extends tcDataProvider {

    private final XLEJBContext context;

    public tcDataBase() {
        this(null);
    }

    /** A handle for work done in the context given. */
    public tcDataBase(XLEJBContext context) {
        this.context = context;
    }

    /**
     * The user that work on this handle is done for: the context's, else the key of the platform's signed-in user (its
     * callers, the audit handlers, read a number).
     */
    public String getUser() {
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return context != null && context.getUser() != null ? context.getUser() : key == null ? null : key.toString();
    }

    /** This handle. */
    public tcDataBase getDataBase() {
        return this;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return Platform.getOperationalDS().getConnection();
    }

    @Override
    public String getURL() {
        try (Connection connection = getConnection()) {
            return connection.getMetaData().getURL();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The product name that the database's driver reports, such as "Oracle" or "H2". */
    public String getDatabaseProductName() {
        try (Connection connection = getConnection()) {
            return connection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for com.oracle.oim.gcp.pool.ConnectionService, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.pool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.oracle.oim.gcp.exceptions.ConnectionServiceException;
import com.oracle.oim.gcp.resourceconnection.ResourceConnection;

import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The pool of connections to target systems, by IT resource: a connection is made, for each call,
 * by the connection class of the IT resource's type (SVD_CONNECTION_CLASS) from the IT resource's
 * parameters (name to value), and closed when it is given back. An IT resource whose type names no
 * connection class has no connection, and the stand-in says so.
 */
public class ConnectionService {

    public ResourceConnection getConnection(String itResourceName) throws ConnectionServiceException {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        List<String> classes = db.queryForList("SELECT SVD.SVD_CONNECTION_CLASS FROM SVR JOIN SVD ON SVD.SVD_KEY = SVR.SVD_KEY "
                + "WHERE SVR.SVR_NAME = ?", String.class, itResourceName);
        if (classes.isEmpty() || classes.get(0) == null) {
            throw new ConnectionServiceException("No connection pool is available for IT resource " + itResourceName);
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        for (Map<String, Object> row : db.queryForList("SELECT SPD.SPD_FIELD_NAME, SVP.SVP_FIELD_VALUE FROM SVR JOIN SVP ON "
                + "SVP.SVR_KEY = SVR.SVR_KEY JOIN SPD ON SPD.SPD_KEY = SVP.SPD_KEY WHERE SVR.SVR_NAME = ?", itResourceName)) {
            parameters.put((String) row.get("SPD_FIELD_NAME"), (String) row.get("SVP_FIELD_VALUE"));
        }
        try {
            ResourceConnection connection = (ResourceConnection) Class.forName(classes.get(0)).newInstance();
            return connection.createConnection(parameters);
        } catch (Exception e) {
            throw new ConnectionServiceException("No connection to IT resource " + itResourceName + ": " + e, e);
        }
    }

    public void releaseConnection(ResourceConnection connection) throws ConnectionServiceException {
        try {
            connection.closeConnection();
        } catch (Exception e) {
            throw new ConnectionServiceException("The connection was not closed: " + e, e);
        }
    }
}

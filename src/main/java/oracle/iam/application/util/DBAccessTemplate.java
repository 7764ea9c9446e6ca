package oracle.iam.application.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;

import oracle.iam.platform.Platform;

/**
 * Runs a query on the operational database with its values bound as parameters, hands the
 * result set to a {@link QueryProcessor} and closes what it opened.
 */
public class DBAccessTemplate {

    /**
     * Binds no parameters, so the query must have no '?' markers.
     */
    public <T> T executeQuery(String sql, QueryProcessor<T> processor) {
        return executeQuery(sql, new Object[0], processor);
    }

    /**
     * Runs the query with the given parameter values, a collection's values binding as many
     * parameters in turn; a failure is thrown on as a RuntimeException that holds the cause.
     */
    public <T> T executeQuery(String sql, Object[] params, QueryProcessor<T> processor) {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = Platform.getOperationalDS().getConnection();
            ps = con.prepareStatement(sql);
            // A Collection in params takes one parameter per element, in iteration order. For
            // example, {"A", [1, 2]} binds "A", 1 and 2 to parameters 1 to 3, so the SQL needs one
            // marker per element.
            if (params != null) {
                int index = 1;
                for (Object param : params) {
                    if (param instanceof Collection) {
                        for (Object value : (Collection<?>) param) {
                            ps.setObject(index++, value);
                        }
                    } else {
                        ps.setObject(index++, param);
                    }
                }
            }
            rs = ps.executeQuery();
            // The processor must read everything it needs here, because the result set is closed
            // as soon as this returns.
            return processor.process(rs);
        } catch (RuntimeException e) {
            // Runtime exceptions, including the processor's, pass through unwrapped; only checked
            // ones are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            close(rs, ps, con);
        }
    }

    /** Runs an insert, update or delete with the given parameter values; gives the row count. */
    public int executeUpdate(String sql, Object[] params) {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = Platform.getOperationalDS().getConnection();
            ps = con.prepareStatement(sql);
            if (params != null) {
                // Unlike executeQuery, a Collection is not expanded here; it is bound as one
                // value.
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
            }
            return ps.executeUpdate();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            close(null, ps, con);
        }
    }

    /**
     * Closes in reverse order of opening. Each close has its own try, so a failure closing one
     * still closes the rest, and a close failure never replaces the result or the exception of the
     * query.
     */
    private static void close(ResultSet rs, PreparedStatement ps, Connection con) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (Exception e) {
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Reads and writes table PWH over a connection from the platform's operational data source. Both
 * reads and writes go through query(). It binds the values in order, runs the statement, turns any
 * result rows into PasswordHistoryEntry objects and closes the connection. Any SQLException
 * becomes a SuperRuntimeException.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Keeps the password history in table PWH (the database mode): the hash of each earlier password
 * of a user (account key 0) or of an account (its ORC_KEY), newest first.
 */
public class PasswordHistoryDBRepository implements PasswordHistoryRepository {

    /**
     * The column order here must match the indexes 1 to 4 read in query() and the order of the
     * entry constructor.
     */
    private static final String SELECT = "SELECT USR_KEY, PWH_PASSWORD, PWH_CREATE, PWH_CREATEBY FROM PWH WHERE ";

    /**
     * Rows with the same creation time put the larger PWH_KEY first.
     */
    private static final String NEWEST_FIRST = " ORDER BY PWH_CREATE DESC, PWH_KEY DESC";

    public List<PasswordHistoryEntry> getPasswordHistoryEntriesForUser(String userKey) {
        return query(SELECT + "USR_KEY = ? AND ORC_KEY = 0" + NEWEST_FIRST, userKey);
    }

    /**
     * Matches on the account key alone, with no condition on USR_KEY.
     */
    public List<PasswordHistoryEntry> getPasswordHistoryEntriesForAccount(String orcKey) {
        return query(SELECT + "ORC_KEY = ?" + NEWEST_FIRST, orcKey);
    }

    public void add(PasswordHistoryEntry entry) {
        // Writes ORC_KEY 0, so each added entry joins a user's history, never an account's.
        update("INSERT INTO PWH (USR_KEY, ORC_KEY, PWH_PASSWORD, PWH_CREATE, PWH_CREATEBY) VALUES (?, 0, ?, ?, ?)",
               entry.getUserKey(), entry.getHashedPassword(), entry.getCreateDate(), entry.getCreatedBy());
    }

    public void deleteOldestPasswordHistoryEntries(String userKey, Integer numOldestEntries) {
        // Sorts ascending, so FETCH FIRST picks the oldest rows of the user's history: a count of
        // 2 removes the two earliest.
        update("DELETE FROM PWH WHERE PWH_KEY IN (SELECT PWH_KEY FROM PWH WHERE USR_KEY = ? AND ORC_KEY = 0 "
               + "ORDER BY PWH_CREATE, PWH_KEY FETCH FIRST ? ROWS ONLY)", userKey, numOldestEntries);
    }

    private static void update(String sql, Object... values) {
        query(sql, values);
    }

    /** Runs the statement with the values given; a query gives back its entries, an update none. */
    private static List<PasswordHistoryEntry> query(String sql, Object... values) {
        List<PasswordHistoryEntry> entries = new ArrayList<PasswordHistoryEntry>();
        try {
            Connection connection = Platform.getOperationalDS().getConnection();
            try {
                PreparedStatement ps = connection.prepareStatement(sql);
                // JDBC parameters are numbered from 1, hence i + 1.
                for (int i = 0; i < values.length; i++)
                    ps.setObject(i + 1, values[i]);
                // execute() returns false for an update count, so inserts and deletes return the
                // empty list here.
                if (!ps.execute())
                    return entries;
                ResultSet rs = ps.getResultSet();
                while (rs.next())
                    entries.add(new PasswordHistoryEntry(rs.getString(1), rs.getString(2), rs.getTimestamp(3),
                                                         rs.getString(4)));
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
        return entries;
    }
}

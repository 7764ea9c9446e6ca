/*
 * Reads and writes proxy rows in the PROXY_DETAILS table of the operational data source, turning
 * each row into a ProxyDTO. Every public method opens its own connection from
 * Platform.getOperationalDS() and closes it in a finally block, so no connection spans two calls.
 * Reads go through query, which binds the values in order and maps the selected columns by
 * position. Updates and deletes go through update, and createProxy draws a key from
 * PROXY_DETAILS_SEQ before inserting.
 */
package oracle.iam.identity.usermgmt.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.iam.platform.Platform;

/**
 * The proxy store: the PROXY_DETAILS rows of the platform's operational database.
 */
public class ProxyDAO {

    /**
     * One shared instance, handed out by getInstance; the class keeps no instance fields, so
     * callers share nothing but the data source.
     */
    private static final ProxyDAO INSTANCE = new ProxyDAO();

    /**
     * The column order here fixes the positions 1 to 7 that query reads, so a changed list must
     * change query too; the trailing space lets a WHERE clause be appended directly.
     */
    private static final String COLUMNS = "SELECT PXD_KEY, PXD_ORIG_USR_KEY, PXD_PROXY_KEY, PXD_START_DATE, "
        + "PXD_END_DATE, PXD_CREATE, PXD_UPDATE FROM PROXY_DETAILS ";

    public static ProxyDAO getInstance() {
        return INSTANCE;
    }

    /** The proxies of the original user; without includePast, only those not ended yet. */
    public List<ProxyDTO> getProxyList(long originalUserEntityId, boolean includePast) throws SQLException {
        // Without includePast an extra bound value is needed: getProxyList(42, false) binds 42 and
        // the current time, keeping rows with no end date or an end date after now, while
        // getProxyList(42, true) binds only 42. A row ending exactly at the current time counts as
        // ended.
        String sql = COLUMNS + "WHERE PXD_ORIG_USR_KEY = ?"
            + (includePast ? "" : " AND (PXD_END_DATE IS NULL OR PXD_END_DATE > ?)") + " ORDER BY PXD_START_DATE";
        return query(sql, includePast ? new Object[] { originalUserEntityId }
                                      : new Object[] { originalUserEntityId, new Timestamp(new Date().getTime()) });
    }

    /** The proxies in which the user acts for another. */
    public List<ProxyDTO> getProxiesOfProxyUser(long proxyUserEntityId) throws SQLException {
        // Returns proxies of every period, past ones included, with no ordering.
        return query(COLUMNS + "WHERE PXD_PROXY_KEY = ?", new Object[] { proxyUserEntityId });
    }

    /** The proxy of the key, or null. */
    public ProxyDTO getProxyDetails(long proxyId) throws SQLException {
        List<ProxyDTO> found = query(COLUMNS + "WHERE PXD_KEY = ?", new Object[] { proxyId });
        // An empty result gives null; otherwise the first row found is returned.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Stores a new proxy; gives back its key. */
    public long createProxy(ProxyDTO proxy) throws SQLException {
        Connection connection = Platform.getOperationalDS().getConnection();
        try {
            // The key is drawn from the sequence on the same connection before the insert, so the
            // returned id is the one written to PXD_KEY.
            ResultSet rs = connection.prepareStatement("SELECT NEXT VALUE FOR PROXY_DETAILS_SEQ").executeQuery();
            rs.next();
            long id = rs.getLong(1);
            // One instant is used for both the creation and the update column, so a new row has
            // equal PXD_CREATE and PXD_UPDATE.
            Date now = new Date();
            PreparedStatement ps = connection.prepareStatement("INSERT INTO PROXY_DETAILS (PXD_KEY, PXD_ORIG_USR_KEY, "
                + "PXD_PROXY_KEY, PXD_START_DATE, PXD_END_DATE, PXD_CREATE, PXD_UPDATE) VALUES (?, ?, ?, ?, ?, ?, ?)");
            ps.setLong(1, id);
            ps.setObject(2, proxy.getOriginalUserEntityId());
            ps.setObject(3, proxy.getProxyUserEntityId());
            ps.setTimestamp(4, timestamp(proxy.getStartDate()));
            ps.setTimestamp(5, timestamp(proxy.getEndDate()));
            ps.setTimestamp(6, timestamp(now));
            ps.setTimestamp(7, timestamp(now));
            ps.executeUpdate();
            return id;
        } finally {
            connection.close();
        }
    }

    /** Changes the proxy user and the period of the proxy of the DTO's key. */
    public void updateProxy(ProxyDTO proxy) throws SQLException {
        // The original user is left unchanged; only the proxy user, the period and PXD_UPDATE (set
        // to the current time) are written.
        update("UPDATE PROXY_DETAILS SET PXD_PROXY_KEY = ?, PXD_START_DATE = ?, PXD_END_DATE = ?, PXD_UPDATE = ? "
               + "WHERE PXD_KEY = ?", new Object[] { proxy.getProxyUserEntityId(), timestamp(proxy.getStartDate()),
                   timestamp(proxy.getEndDate()), timestamp(new Date()), proxy.getId() });
    }

    public void removeProxy(long proxyId) throws SQLException {
        update("DELETE FROM PROXY_DETAILS WHERE PXD_KEY = ?", new Object[] { proxyId });
    }

    private static Timestamp timestamp(Date date) {
        // Keeps null as null, so an absent start or end date is stored as SQL NULL.
        return date == null ? null : new Timestamp(date.getTime());
    }

    private void update(String sql, Object[] values) throws SQLException {
        Connection connection = Platform.getOperationalDS().getConnection();
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } finally {
            connection.close();
        }
    }

    private List<ProxyDTO> query(String sql, Object[] values) throws SQLException {
        List<ProxyDTO> proxies = new ArrayList<ProxyDTO>();
        Connection connection = Platform.getOperationalDS().getConnection();
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                ProxyDTO proxy = new ProxyDTO();
                // rs.getLong gives 0 for a SQL NULL, so a missing key column comes back as 0, not
                // null; the timestamp columns stay null when NULL.
                proxy.setId(rs.getLong(1));
                proxy.setOriginalUserEntityId(rs.getLong(2));
                proxy.setProxyUserEntityId(rs.getLong(3));
                proxy.setStartDate(rs.getTimestamp(4));
                proxy.setEndDate(rs.getTimestamp(5));
                proxy.setCreationDate(rs.getTimestamp(6));
                proxy.setLastUpdatedDate(rs.getTimestamp(7));
                proxies.add(proxy);
            }
        } finally {
            connection.close();
        }
        return proxies;
    }
}

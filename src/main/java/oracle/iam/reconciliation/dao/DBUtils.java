package oracle.iam.reconciliation.dao;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The named queries of reconciliation's account actions (META-INF/ReconQueries.sql), read once.
 */
public class DBUtils {

    private static final String RECON_QUERIES = "META-INF/ReconQueries.sql";

    private static DBUtils instance;

    private final Properties queries = new Properties();

    /**
     * Any failure to read the file becomes a SuperRuntimeException. instance is then left null, so
     * the next getInstance call tries again.
     */
    private DBUtils() {
        InputStream in = DBUtils.class.getClassLoader().getResourceAsStream(RECON_QUERIES);
        try {
            try {
                queries.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new SuperRuntimeException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls read the file only once.
     */
    public static synchronized DBUtils getInstance() {
        if (instance == null) {
            instance = new DBUtils();
        }
        return instance;
    }

    /** The text of the query named; an unknown name is an error. */
    public String getSQLQuery(String name) {
        String sql = queries.getProperty(name);
        if (sql == null) {
            throw new SuperRuntimeException("No reconciliation query " + name);
        }
        return sql;
    }

    /**
     * The text of the query named with the names of tables and columns put in place of {0}, {1}...
     * (its callers pass quoted false: values go in as parameters).
     */
    public String getSQLQuery(String name, Object[] params, boolean quoted) {
        // MessageFormat treats a single quote in the query text as quoting. A literal quote in a
        // query read this way must be written as two quotes.
        return MessageFormat.format(getSQLQuery(name), params);
    }
}

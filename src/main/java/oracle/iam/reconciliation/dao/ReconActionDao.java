package oracle.iam.reconciliation.dao;

import java.sql.ResultSet;

import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * The queries that reconciliation's actions and transformers run on the product's tables: the keys
 * of resource objects and their statuses, organizations, users and role categories by name.
 */
public class ReconActionDao {

    private final DBAccessTemplate template = new DBAccessTemplate();

    /** The key of the resource object named; null when there is none. */
    public Long getOBJKey(String objName) {
        return getLong("SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?", objName);
    }

    /** The key of the status of the resource object named; null when it has no such status. */
    public Long getOSTKey(String status, String objName) {
        return getLong("SELECT OST.OST_KEY FROM OST, OBJ WHERE OST.OBJ_KEY = OBJ.OBJ_KEY AND OST.OST_STATUS = ?"
                       + " AND OBJ.OBJ_NAME = ?", status, objName);
    }

    /** The key of the organization named; null when there is none. */
    public Long getActKeyFromOrgName(String orgName) {
        return getLong("SELECT ACT_KEY FROM ACT WHERE ACT_NAME = ?", orgName);
    }

    /** The key of the user of the login (in any case); null when there is none. */
    public Long getUserIdFromLogin(String login) {
        return getLong("SELECT USR_KEY FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)", login);
    }

    /** The key of the user of the directory entry (DN, in any case); null when there is none. */
    public Long getUserIdFromDN(String dn) {
        return getLong("SELECT USR_KEY FROM USR WHERE UPPER(USR_LDAP_DN) = UPPER(?)", dn);
    }

    /** The login of the user of the key; null when there is none. */
    public String getUserLoginFromId(Long usrKey) {
        return template.executeQuery("SELECT USR_LOGIN FROM USR WHERE USR_KEY = ?", new Object[] { usrKey },
                                     new QueryProcessor<String>() {
                public String process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getString(1) : null;
                }
            });
    }

    /** The key of the role category named; null when there is none. */
    public Long getCategoryIdForName(String categoryName) {
        return getLong("SELECT ROLE_CATEGORY_KEY FROM ROLE_CATEGORY WHERE ROLE_CATEGORY_NAME = ?", categoryName);
    }

    private Long getLong(String sql, Object... params) {
        return template.executeQuery(sql, params, new QueryProcessor<Long>() {
                public Long process(ResultSet rs) throws Exception {
                    if (!rs.next()) {
                        return null;
                    }
                    long value = rs.getLong(1);
                    return rs.wasNull() ? null : value;
                }
            });
    }
}

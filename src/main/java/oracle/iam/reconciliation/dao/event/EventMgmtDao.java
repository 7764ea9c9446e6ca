package oracle.iam.reconciliation.dao.event;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.reconciliation.exception.EventManagementException;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * The queries of the management of reconciliation events (table RECON_EVENTS) and of the names
 * that their data refers to.
 */
public class EventMgmtDao {

    private final DBAccessTemplate template = new DBAccessTemplate();

    /** The name of the organization of the key; null when there is none. */
    public String getOrgNameForId(Long actKey) {
        return template.executeQuery("SELECT ACT_NAME FROM ACT WHERE ACT_KEY = ?", new Object[] { actKey },
                                     new QueryProcessor<String>() {
                public String process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getString(1) : null;
                }
            });
    }

    /** The name of the role category of the key; null when there is none. */
    public String getCategoryNameForId(Long categoryKey) {
        return template.executeQuery("SELECT ROLE_CATEGORY_NAME FROM ROLE_CATEGORY WHERE ROLE_CATEGORY_KEY = ?",
                                     new Object[] { categoryKey }, new QueryProcessor<String>() {
                public String process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getString(1) : null;
                }
            });
    }

    /**
     * Sets the status and note of the event; a user or account key given as an empty text clears
     * the event's key, and one given as null leaves it as it is.
     */
    public void updateReconEventData(Long reKey, String status, String note, String usrKey, String orcKey) {
        StringBuilder sql = new StringBuilder("UPDATE RECON_EVENTS SET RE_STATUS = ?, RE_NOTE = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(status);
        params.add(note);
        if (usrKey != null) {
            sql.append(", USR_KEY = ?");
            params.add(usrKey.length() == 0 ? null : Long.valueOf(usrKey));
        }
        if (orcKey != null) {
            sql.append(", ORC_KEY = ?");
            params.add(orcKey.length() == 0 ? null : Long.valueOf(orcKey));
        }
        sql.append(" WHERE RE_KEY = ?");
        params.add(reKey);
        try {
            template.executeUpdate(sql.toString(), params.toArray());
        } catch (RuntimeException e) {
            throw new EventManagementException("Failed query :: " + sql, e);
        }
    }
}

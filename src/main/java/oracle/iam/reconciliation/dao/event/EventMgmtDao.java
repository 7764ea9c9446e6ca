package oracle.iam.reconciliation.dao.event;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.Platform;

import oracle.iam.reconciliation.exception.EventManagementException;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

import org.eclipse.persistence.queries.ReadObjectQuery;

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

    /** The event of the key, read again from the database; null when there is none. */
    public ReconEvent searchEventById(Long reKey) {
        ReadObjectQuery query = new ReadObjectQuery(ReconEvent.class);
        query.setSelectionObject(new ReconEvent(reKey));
        query.refreshIdentityMapResult();
        return (ReconEvent) Platform.getToplinkSession().executeQuery(query);
    }

    /** The key of the user of the login (in any case); null when there is none. */
    public Long searchUserKey(String userLogin) {
        return template.executeQuery("SELECT USR_KEY FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)", new Object[] { userLogin },
                                     new QueryProcessor<Long>() {
                public Long process(ResultSet rs) throws Exception {
                    return rs.next() ? rs.getLong(1) : null;
                }
            });
    }

    /** Sets the status of the event. */
    public void updateStatus(ReconEvent event, String status) {
        template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ? WHERE RE_KEY = ?", new Object[] { status, event.getReKey() });
        event.setReStatus(status);
    }

    /**
     * Puts the events back to be matched and acted on again (re-evaluated or retried): sets their
     * status, counts the retry and records the action of the user in their history.
     */
    public boolean performReEvalRetry(ArrayList<Long> reKeys, String usrLogin, String action, String status) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Long reKey : reKeys) {
            template.executeUpdate("UPDATE RECON_EVENTS SET RE_STATUS = ?, RE_RETRY_COUNT = COALESCE(RE_RETRY_COUNT, 0) + 1,"
                                   + " RE_MODIFY = ? WHERE RE_KEY = ?", new Object[] { status, now, reKey });
            template.executeUpdate("INSERT INTO RECON_HISTORY (RE_KEY, RH_ACTION, RH_USER, RH_DATE) VALUES (?, ?, ?, ?)",
                                   new Object[] { reKey, action, usrLogin, now });
        }
        return true;
    }
}

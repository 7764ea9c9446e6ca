/*
 * Stores user-change events as rows of object id, object type and rule set name, and reads them
 * back grouped by rule set: the distinct rule set names, and the count and rows of one rule set.
 * Rows are deleted by object, by rule set or all at once. Each method is a single statement on the
 * JDBC template, with no state kept between calls.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.certification.dao.EventTriggerDataDao;
import oracle.iam.certification.vo.EventTriggerData;

import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaEventTriggerDataDaoImpl</code> keeps the events that the certification rules raised
 * on user changes in CERT_EVT_TRIGGER_DATA, one row an event, under the rule set (the event
 * listener) that asked for a certification, until the event trigger job takes them.
 */
public class JpaEventTriggerDataDaoImpl extends BaseJpaDao implements EventTriggerDataDao {

    /**
     * This text is appended directly after the table name, so it must keep its leading space; it
     * binds the rule set name as the only parameter.
     */
    private static final String WHERE_RULE_SET = " WHERE RULE_SET_NAME = ?";

    /**
     * All events go in one JDBC batch, one parameter array per event in the insert's column order;
     * an empty list inserts nothing.
     */
    @Override
    public void insertTriggerData(List<EventTriggerData> triggers) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (EventTriggerData trigger : triggers) {
            rows.add(new Object[] { trigger.getObjectId(), trigger.getObjectType(), trigger.getRuleSetName() });
        }
        getJdbcTemplate().batchUpdate("INSERT INTO CERT_EVT_TRIGGER_DATA (OBJECT_ID, OBJECT_TYPE, RULE_SET_NAME) VALUES (?, ?, ?)", rows);
    }

    @Override
    public Integer getTriggerDataCountByRuleSetName(String ruleSetName) {
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_EVT_TRIGGER_DATA" + WHERE_RULE_SET, Integer.class, ruleSetName);
    }

    @Override
    public List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName) {
        return getJdbcTemplate().query("SELECT OBJECT_ID, OBJECT_TYPE, RULE_SET_NAME FROM CERT_EVT_TRIGGER_DATA" + WHERE_RULE_SET,
            new RowMapper<EventTriggerData>() {
                public EventTriggerData mapRow(ResultSet rs, int rowNum) throws SQLException {
                    EventTriggerData trigger = new EventTriggerData();
                    trigger.setObjectId(DaoUtils.getNullableLong(rs, "OBJECT_ID"));
                    trigger.setObjectType(rs.getString("OBJECT_TYPE"));
                    trigger.setRuleSetName(rs.getString("RULE_SET_NAME"));
                    return trigger;
                }
            }, ruleSetName);
    }

    /**
     * DISTINCT returns each rule set that still has events once, however many events it holds.
     */
    @Override
    public List<String> getRuleSetNamesFromTriggerData() {
        return getJdbcTemplate().queryForList("SELECT DISTINCT RULE_SET_NAME FROM CERT_EVT_TRIGGER_DATA", String.class);
    }

    /**
     * The id text becomes a Long before the delete, so text that isn't a decimal number throws
     * NumberFormatException and nothing is deleted. Every event of that object goes, whatever its
     * rule set.
     */
    @Override
    public void deleteTriggerDataByObjectId(String objectId) {
        getJdbcTemplate().update("DELETE FROM CERT_EVT_TRIGGER_DATA WHERE OBJECT_ID = ?", Long.valueOf(objectId));
    }

    @Override
    public void deleteTriggerDataByRuleSetName(String ruleSetName) {
        getJdbcTemplate().update("DELETE FROM CERT_EVT_TRIGGER_DATA" + WHERE_RULE_SET, ruleSetName);
    }

    @Override
    public void deleteAllTriggerData() {
        getJdbcTemplate().update("DELETE FROM CERT_EVT_TRIGGER_DATA");
    }
}

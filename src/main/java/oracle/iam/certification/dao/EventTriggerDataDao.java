/*
 * Declares storage for EventTriggerData records, which are inserted as a batch list and can then
 * be read, counted or deleted by rule set name, deleted by object id, or cleared all at once.
 */
package oracle.iam.certification.dao;

import java.util.List;

import oracle.iam.certification.vo.EventTriggerData;

/**
 * EventTriggerDataDao.
 */
public interface EventTriggerDataDao {

    void insertTriggerData(List<EventTriggerData> triggers);

    Integer getTriggerDataCountByRuleSetName(String ruleSetName);

    List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName);

    List<String> getRuleSetNamesFromTriggerData();

    void deleteTriggerDataByObjectId(String objectId);

    void deleteTriggerDataByRuleSetName(String ruleSetName);

    void deleteAllTriggerData();
}

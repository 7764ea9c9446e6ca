/*
 * Hands modified users to rule processing and passes on the rules library's exceptions. It also
 * manages stored trigger data, which is counted, read and deleted by rule set name, deleted by
 * object id or all at once, and listed by rule set name.
 */
package oracle.iam.certification.manager;

import java.util.List;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.rules.rl.exceptions.RLException;
import oracle.rules.sdk2.exception.SDKException;

/**
 * OBRManager.
 */
public interface OBRManager {

    void processModifiedUser(ModifiedUser modifiedUser) throws RLException, SDKException;

    Integer getTriggerDataCountByRuleSetName(String ruleSetName);

    List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName);

    List<String> getRuleSetNamesFromTriggerData();

    void deleteTriggerDataByRuleSetName(String ruleSetName);

    void deleteTriggerDataByObjectId(String objectId);

    void deleteAllTriggerData();
}

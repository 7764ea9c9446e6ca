/*
 * Names the object an event is about, by Long id and type string, together with a rule set name;
 * each field is set and read on its own with no checks.
 */
package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * EventTriggerData.
 */
public class EventTriggerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long objectId;

    private String objectType;

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    private String ruleSetName;

    public String getRuleSetName() {
        return ruleSetName;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }
}

package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A rule of a reconciliation profile: the action taken on an event whose matching ends in the condition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ActionRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as an XML attribute under the constant's name, so renaming a Condition or Action
     * constant breaks profiles already kept.
     */
    @XmlAttribute
    private Condition condition;

    @XmlAttribute
    private Action action;

    /**
     * JAXB needs this constructor. Both fields stay null until the rule is read from XML.
     */
    public ActionRule() {
    }

    public ActionRule(Condition condition, Action action) {
        this.condition = condition;
        this.action = action;
    }

    public Condition getCondition() {
        return condition;
    }

    public Action getAction() {
        return action;
    }
}

/*
 * Wraps the ordered array of a profile's action rules so JAXB binds them as repeated actionRule
 * elements.
 */
package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The action rules of a reconciliation profile, in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ActionRules implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array, so an instance built by the no-argument constructor or
     * unmarshalled with no rules returns an empty array rather than null.
     */
    @XmlElement(name = "actionRule")
    private ActionRule[] actionRule = new ActionRule[0];

    public ActionRules() {
    }

    public ActionRules(ActionRule[] actionRule) {
        this.actionRule = actionRule;
    }

    public ActionRule[] getActionRule() {
        return actionRule;
    }
}

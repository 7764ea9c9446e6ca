package oracle.iam.request.approval.vo;

import java.io.Serializable;

/**
 * An approval rule of an approval policy.
 */
public class ApprovalRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds one top rule; nested rules live inside it.
     */
    private Rule rule;

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }
}

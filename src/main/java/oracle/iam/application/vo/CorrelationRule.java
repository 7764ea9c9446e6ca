/*
 * Forms a tree of correlation rules: each node holds its elements, the operator that joins them
 * and child rules of the same type, so rules can nest to any depth. The lists and the operator
 * start null and are stored by reference.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A rule that matches reconciled accounts to users: its elements joined by its operator, and child rules.
 */
public class CorrelationRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ruleOperator;
    private List<CorrelationRuleElement> ruleElements;
    /**
     * The tree recurses through this list, and a null or empty list ends a branch.
     */
    private List<CorrelationRule> childIdentityCorrelationRule;

    public String getRuleOperator() {
        return ruleOperator;
    }

    public void setRuleOperator(String ruleOperator) {
        this.ruleOperator = ruleOperator;
    }

    public List<CorrelationRuleElement> getRuleElements() {
        return ruleElements;
    }

    public void setRuleElements(List<CorrelationRuleElement> ruleElements) {
        this.ruleElements = ruleElements;
    }

    public List<CorrelationRule> getChildIdentityCorrelationRule() {
        return childIdentityCorrelationRule;
    }

    public void setChildIdentityCorrelationRule(List<CorrelationRule> childIdentityCorrelationRule) {
        this.childIdentityCorrelationRule = childIdentityCorrelationRule;
    }
}

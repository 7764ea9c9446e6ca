package oracle.iam.identity.ruleengine.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A loaded policy: for each value the policy can return, the alternative rules that give it
 * (each rule a list of conditions: attribute name, operator, value), and the value returned when
 * no rule matches.
 */
public class PolicyRules implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set.
     */
    private String returnDefaultValue;

    /**
     * Null until set, and kept as given, not copied. The map key is the value returned, and each
     * String[] holds attribute name, operator and value in that order.
     */
    private Map<String, List<List<String[]>>> policyRulesResults;

    public String getReturnDefaultValue() {
        return returnDefaultValue;
    }

    public void setReturnDefaultValue(String returnDefaultValue) {
        this.returnDefaultValue = returnDefaultValue;
    }

    public Map<String, List<List<String[]>>> getPolicyRulesResults() {
        return policyRulesResults;
    }

    public void setPolicyRulesResults(Map<String, List<List<String[]>>> policyRulesResults) {
        this.policyRulesResults = policyRulesResults;
    }
}

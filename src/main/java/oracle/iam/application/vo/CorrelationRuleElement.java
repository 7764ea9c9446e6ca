/*
 * Holds one comparison of a correlation rule as plain mutable state with no validation, so any
 * field, including the operator, may be null until set. The transform name and its parameters are
 * filled only through their setters, never by a constructor.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One comparison of a correlation rule: a target attribute against a user attribute, with its operator and transform.
 */
public class CorrelationRuleElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String targetAttribute;
    private String userAttribute;
    private RuleElementOperator elementOperator;
    private boolean caseSensitive;
    private String transformName;
    /**
     * Held by reference, so changes a caller makes to the list after setTransformParams show in
     * this element.
     */
    private List<TransformParams> transformParams;

    public CorrelationRuleElement() {
    }

    /**
     * Sets the four comparison fields and leaves transformName and transformParams null; an
     * element built with the no-argument constructor has caseSensitive false until
     * setCaseSensitive is called.
     */
    public CorrelationRuleElement(String targetAttribute, String userAttribute, RuleElementOperator elementOperator, boolean caseSensitive) {
        this.targetAttribute = targetAttribute;
        this.userAttribute = userAttribute;
        this.elementOperator = elementOperator;
        this.caseSensitive = caseSensitive;
    }

    public String getTargetAttribute() {
        return targetAttribute;
    }

    public void setTargetAttribute(String targetAttribute) {
        this.targetAttribute = targetAttribute;
    }

    public String getUserAttribute() {
        return userAttribute;
    }

    public void setUserAttribute(String userAttribute) {
        this.userAttribute = userAttribute;
    }

    public RuleElementOperator getElementOperator() {
        return elementOperator;
    }

    public void setElementOperator(RuleElementOperator elementOperator) {
        this.elementOperator = elementOperator;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public String getTransformName() {
        return transformName;
    }

    public void setTransformName(String transformName) {
        this.transformName = transformName;
    }

    public List<TransformParams> getTransformParams() {
        return transformParams;
    }

    public void setTransformParams(List<TransformParams> transformParams) {
        this.transformParams = transformParams;
    }
}

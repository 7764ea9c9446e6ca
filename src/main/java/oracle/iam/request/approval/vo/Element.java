/*
 * Holds one leaf condition of a Rule as five plain strings: attribute source, attribute, type,
 * condition and value. No value is checked. RequestBasedMethodology.readRule fills one Element
 * from each element tag of a policy's rule XML and adds it to the Rule's elementAndRule list
 * beside the nested rules.
 */
package oracle.iam.request.approval.vo;

import java.io.Serializable;

/**
 * An element of an approval rule: an attribute of a source compared with a value.
 */
public class Element implements Serializable {

    private static final long serialVersionUID = 1L;

    private String attributesource;

    private String attribute;

    private String type;

    /**
     * The comparison to apply, stored as given; nothing here checks it against a known set of
     * operators.
     */
    private String condition;

    private String value;

    public String getAttributesource() {
        return attributesource;
    }

    public void setAttributesource(String attributesource) {
        this.attributesource = attributesource;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

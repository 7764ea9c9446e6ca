/*
 * Plain serializable bean with no logic; the setter keeps the caller's array itself, so later
 * changes to that array show in this policy.
 */
package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A SoD policy that a violation breaks, with its attributes and severity.
 */
public class Policy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Attribute[] attributes;
    private String severityType;

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public String getSeverityType() {
        return severityType;
    }

    public void setSeverityType(String severityType) {
        this.severityType = severityType;
    }
}

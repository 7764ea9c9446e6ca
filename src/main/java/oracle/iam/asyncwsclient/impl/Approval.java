/*
 * Binds the schema's Approval enumeration to Java: each constant carries its lowercase XML string,
 * value() returns it, and fromValue maps a string back by scanning values() for an exact,
 * case-sensitive match.
 */
package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Approval")
@XmlEnum
public enum Approval {
    @XmlEnumValue("aborted")
    ABORTED("aborted"),
    @XmlEnumValue("approved")
    APPROVED("approved"),
    @XmlEnumValue("rejected")
    REJECTED("rejected");
    private final String value;

    Approval(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static Approval fromValue(String v) {
        for (Approval c: Approval.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for any string with no match, including other casings such as "Approved", and
        // for null.
        throw new IllegalArgumentException(v);
    }

}

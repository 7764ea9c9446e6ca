package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Approval.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Approval">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="aborted"/>
 *     &lt;enumeration value="approved"/>
 *     &lt;enumeration value="rejected"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Approval")
@XmlEnum
public enum Approval {

    /**
     * The XML literal and the constructor argument must stay equal, or fromValue and JAXB will
     * disagree.
     */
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

    /**
     * The match is exact and case-sensitive; null or an unknown value throws
     * IllegalArgumentException.
     */
    public static Approval fromValue(String v) {
        for (Approval c: Approval.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The message is the rejected input itself, which may be null.
        throw new IllegalArgumentException(v);
    }

}

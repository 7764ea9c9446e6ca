package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Target.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Target">
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 * &lt;enumeration value="identity"/>
 * &lt;enumeration value="role"/>
 * &lt;enumeration value="member"/>
 * &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "Target")
@XmlEnum
public enum Target {

    @XmlEnumValue("identity")
    IDENTITY("identity"), @XmlEnumValue("role")
    ROLE("role"), @XmlEnumValue("member")
    MEMBER("member");

    /**
     * Holds the exact XML spelling, which is lowercase while the constant names are uppercase.
     */
    private final String value;

    Target(String v) {
	this.value = v;
    }

    public String value() {
	return this.value;
    }

    /**
     * Matching is case-sensitive: "Role" is rejected, while "role" gives ROLE.
     */
    public static Target fromValue(String v) {
	for (Target c : Target.values()) {
	    if (c.value.equals(v)) {
		return c;
	    }
	}
	// Null or unknown input throws, because equals returns false for null; a null argument ends up
	// as a null message.
	throw new IllegalArgumentException(v);
    }
}

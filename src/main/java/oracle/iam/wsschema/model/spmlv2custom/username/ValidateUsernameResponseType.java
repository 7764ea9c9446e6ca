/*
 * Response body reporting a yes/no outcome as an optional valid attribute, read back as a plain
 * boolean.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for ValidateUsernameResponseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateUsernameResponseType")
public class ValidateUsernameResponseType
    extends ResponseType
    implements Serializable
{

    /**
     * Boxed so an absent attribute stays null and is not written on marshalling.
     */
    @XmlAttribute(name = "valid")
    protected Boolean valid;

    /**
     * @see #setValid(Boolean)
     */
    public boolean isValid() {
        // Null maps to false, which also avoids the NullPointerException that unboxing null would
        // throw; a response with no valid attribute reads as not valid.
        return ((valid == null)? false : valid);
    }

    /**
     * Accepts null, after which isValid returns false.
     */
    public void setValid(Boolean value) {
        this.valid = value;
    }

}

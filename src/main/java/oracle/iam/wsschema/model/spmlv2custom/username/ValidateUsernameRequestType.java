/*
 * JAXB binding of a request that carries one username element; through RequestType and
 * ExtensibleType it belongs to the schema's request hierarchy.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * The request that asks whether a user name is valid; answered by
 * {@link ValidateUsernameResponseType}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateUsernameRequestType", propOrder = {
    "username"
})
public class ValidateUsernameRequestType
    extends RequestType
    implements Serializable
{

    // required = true makes the element mandatory in the schema JAXB derives from this class; the
    // setter itself accepts null without a check.
    @XmlElement(required = true)
    protected String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

}

package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.Identity;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for SuggestUsernameRequestType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SuggestUsernameRequestType", propOrder = {
    "identity"
})
public class SuggestUsernameRequestType
    extends RequestType
    implements Serializable
{

    // Required in the schema, but nothing here enforces it; a null identity marshals with the
    // element left out.
    @XmlElement(required = true)
    protected Identity identity;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link Identity }
     *     
     */
    public Identity getIdentity() {
        // Null when the request was built without an identity.
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @see #getIdentity()
     */
    public void setIdentity(Identity value) {
        this.identity = value;
    }

}

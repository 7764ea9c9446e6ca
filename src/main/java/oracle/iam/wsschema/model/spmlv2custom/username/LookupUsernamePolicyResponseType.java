/*
 * Response body that adds a single text description element to the inherited response fields.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for LookupUsernamePolicyResponseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupUsernamePolicyResponseType", propOrder = {
    "description"
})
public class LookupUsernamePolicyResponseType
    extends ResponseType
    implements Serializable
{

    // Mapped by field access to a description element; stays null when that element is absent.
    protected String description;

    // Returns the text as unmarshalled or last set, with no default.
    public String getDescription() {
        return description;
    }

    /**
     * @see #getDescription()
     */
    public void setDescription(String value) {
        // Storing null leaves the description element out on marshalling.
        this.description = value;
    }

}

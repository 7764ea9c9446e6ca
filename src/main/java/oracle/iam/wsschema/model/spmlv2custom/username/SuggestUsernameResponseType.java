/*
 * Response body that returns one suggested username as a text element after the inherited response
 * fields.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for SuggestUsernameResponseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SuggestUsernameResponseType", propOrder = {
    "username"
})
public class SuggestUsernameResponseType
    extends ResponseType
    implements Serializable
{

    // Null until set or unmarshalled; a null value means no username element is written.
    protected String username;

    // Returns the stored value without checks or defaults.
    public String getUsername() {
        return username;
    }

    /**
     * @see #getUsername()
     */
    public void setUsername(String value) {
        // Overwrites any earlier suggestion.
        this.username = value;
    }

}

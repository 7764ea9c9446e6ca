package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for LookupPasswordPolicyDescriptionResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="LookupPasswordPolicyDescriptionResponseType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ResponseType">
 *       &lt;sequence>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupPasswordPolicyDescriptionResponseType", propOrder = {
		"description"
})
public class LookupPasswordPolicyDescriptionResponseType
        extends ResponseType
        implements Serializable {

    // Optional element; null when the response carries no description, distinct from an empty
    // string.
    protected String description;

    /**
     * @return String description
     */
    public String getDescription() {
        return description;
    }

    // Null omits the description element; an empty string writes an empty element.
    public void setDescription(String value) {
        this.description = value;
    }

}

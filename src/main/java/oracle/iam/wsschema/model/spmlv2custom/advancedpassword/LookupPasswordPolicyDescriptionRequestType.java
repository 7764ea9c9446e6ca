package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for LookupPasswordPolicyDescriptionRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="LookupPasswordPolicyDescriptionRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element name="identityPSOID" type="{urn:oasis:names:tc:SPML:2:0}PSOIdentifierType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupPasswordPolicyDescriptionRequestType", propOrder = {
		"identityPSOID"
})
public class LookupPasswordPolicyDescriptionRequestType
        extends RequestType
        implements Serializable {

    // Optional per minOccurs 0, so it is null when the request names no identity; readers must
    // handle that case.
    protected PSOIdentifierType identityPSOID;

    /**
     * @return PSOIdentifierType identityPSOID
     */
    public PSOIdentifierType getIdentityPSOID() {
        return identityPSOID;
    }

    // Null omits the identityPSOID element when marshalled.
    public void setIdentityPSOID(PSOIdentifierType value) {
        this.identityPSOID = value;
    }

}

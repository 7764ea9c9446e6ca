package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for lookupUserPasswordChallengesRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="lookupUserPasswordChallengesRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element name="identityPSOID" type="{urn:oasis:names:tc:SPML:2:0}PSOIdentifierType"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupUserPasswordChallengesRequestType", propOrder = {
		"identityPSOID"
})
public class LookupUserPasswordChallengesRequestType
        extends RequestType
        implements Serializable {

    // Required by the schema, but enforced only when validation is enabled, so it may still be
    // null after unmarshalling.
    @XmlElement(required = true)
    protected PSOIdentifierType identityPSOID;

    /**
     * @return PSOIdentifierType identityPSOID
     */
    public PSOIdentifierType getIdentityPSOID() {
        return identityPSOID;
    }

    // A null value leaves the required identityPSOID element out of the output.
    public void setIdentityPSOID(PSOIdentifierType value) {
        this.identityPSOID = value;
    }

}

package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for setUserPasswordChallengesRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="setUserPasswordChallengesRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element name="identityPSOID" type="{urn:oasis:names:tc:SPML:2:0}PSOIdentifierType"/>
 *         &lt;element name="challenges" type="{http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword}PasswordChallengeType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setUserPasswordChallengesRequestType", propOrder = {
		"identityPSOID",
		"challenges"
})
public class SetUserPasswordChallengesRequestType
        extends RequestType
        implements Serializable {

    // Required by the schema; enforced only under validation, so null is possible here.
    @XmlElement(required = true)
    protected PSOIdentifierType identityPSOID;
    // Required with maxOccurs unbounded, so the schema expects at least one challenge; an empty
    // list marshals to no challenges elements and fails validation.
    @XmlElement(required = true)
    protected List<PasswordChallengeType> challenges;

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

    /**
     * Gets the value of the challenges property.
     * <p/>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the challenges property.
     * </p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getChallenges().add(newItem);
     * </pre>
     * <p/>
     * </p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PasswordChallengeType }
     *
     * @return List of PasswordChallengeType challenges
     */
    public List<PasswordChallengeType> getChallenges() {
        // Created lazily so callers can always add to the returned list; the field stays null
        // until first access, which keeps a never-touched list from being marshalled.
        if (challenges == null) {
            challenges = new ArrayList<PasswordChallengeType>();
        }
        return this.challenges;
    }

}

package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.LocalizedSingleValuedString;

/**
 * <p>Java class for PasswordChallengeType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="PasswordChallengeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="challenge" type="{urn:oasis:names:tc:SPML:2:0:pso}LocalizedSingleValuedString" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="challengeId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PasswordChallengeType", propOrder = {
		"challenge"
})
public class PasswordChallengeType implements Serializable {

    // Optional text; null when no challenge text is given, while challengeId is still required.
    protected LocalizedSingleValuedString challenge;
    // Required attribute identifying the challenge; JAXB does not enforce this without schema
    // validation, so a null here is written with no attribute at all.
    @XmlAttribute(name = "challengeId", required = true)
    protected String challengeId;

    /**
     * @return LocalizedSingleValuedString challenge
     */
    public LocalizedSingleValuedString getChallenge() {
        return challenge;
    }

    public void setChallenge(LocalizedSingleValuedString value) {
        this.challenge = value;
    }

    /**
     * @return String challengeId
     */
    public String getChallengeId() {
        return challengeId;
    }

    // A null value drops the required challengeId attribute from the output.
    public void setChallengeId(String value) {
        this.challengeId = value;
    }

}

package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for lookupUserPasswordChallengesResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="lookupUserPasswordChallengesResponseType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ResponseType">
 *       &lt;sequence>
 *         &lt;element name="challenges" type="{http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword}PasswordChallengeType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupUserPasswordChallengesResponseType", propOrder = {
		"challenges"
})
public class LookupUserPasswordChallengesResponseType
        extends ResponseType
        implements Serializable {

    // Optional single challenge per minOccurs 0; null when the response carries none.
    protected PasswordChallengeType challenges;

    /**
     * @return PasswordChallengeType challenges
     */
    public PasswordChallengeType getChallenges() {
        return challenges;
    }


    // Null omits the challenges element from the marshalled response.
    public void setChallenges(PasswordChallengeType value) {
        this.challenges = value;
    }

}

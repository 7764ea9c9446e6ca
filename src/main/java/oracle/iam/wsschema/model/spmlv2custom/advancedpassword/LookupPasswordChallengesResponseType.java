package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for LookupPasswordChallengesResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="LookupPasswordChallengesResponseType">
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
@XmlType(name = "LookupPasswordChallengesResponseType", propOrder = {
		"challenges"
})
public class LookupPasswordChallengesResponseType
        extends ResponseType
        implements Serializable {

    // No required flag, matching minOccurs 0: a response without challenges leaves this null. A
    // single challenge is held here, not a list.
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

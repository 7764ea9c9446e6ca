package oracle.iam.wsschema.model.spmlv2.password;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for ExpirePasswordRequestType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 *
 * &lt;complexType name="ExpirePasswordRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *       &lt;/sequence>
 *       &lt;attribute name="remainingLogins" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 *
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExpirePasswordRequestType", propOrder = {
    "psoID"
})
public class ExpirePasswordRequestType
    extends RequestType
    implements Serializable
{

  // required only affects the generated schema; a null psoID is written out with no psoID element
  // and nothing rejects it.
  @XmlElement(required = true)
  protected PSOIdentifierType psoID;
  // Integer rather than int so that an absent attribute can be told apart from an explicit value.
  @XmlAttribute(name = "remainingLogins")
  protected Integer remainingLogins;

  /**
   * Gets the value of the psoID property.
   *
   * @return
   *     possible object is
   *     {@link PSOIdentifierType }
   *
   */
  public PSOIdentifierType getPsoID() {
    return psoID;
  }

  /**
   * Sets the value of the psoID property.
   *
   * @param value
   *     allowed object is
   *     {@link PSOIdentifierType }
   *
   */
  public void setPsoID(PSOIdentifierType value) {
    this.psoID = value;
  }

  /**
   * Gets the value of the remainingLogins property.
   *
   * @return
   *     the remaining logins, or 1 if not set
   *
   */
  public int getRemainingLogins() {
    // When the attribute is absent this returns 1, and setting 1 explicitly looks the same to
    // callers. The stored field stays null, so marshalling still leaves the attribute out.
    if (remainingLogins == null) {
      return 1;
    }
    else {
      return remainingLogins;
    }
  }

  /**
   * Sets the value of the remainingLogins property.
   *
   * @param value
   *     allowed object is
   *     {@link Integer }
   *
   */
  public void setRemainingLogins(Integer value) {
    // Passing null clears the attribute, and the getter then falls back to 1.
    this.remainingLogins = value;
  }

}

package oracle.iam.wsschema.model.spmlv2.password;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for ValidatePasswordRequestType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 *
 * &lt;complexType name="ValidatePasswordRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0:password}password"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 *
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidatePasswordRequestType", propOrder = {
    "psoID",
    "password"
})
public class ValidatePasswordRequestType
    extends RequestType
    implements Serializable
{

  // Required by the schema; a null value is not rejected when the object is marshalled.
  @XmlElement(namespace = "urn:oasis:names:tc:SPML:2:0", required = true)
  protected PSOIdentifierType psoID;
  // The password to check, held as a plain String; a null value produces no element.
  @XmlElement(required = true)
  protected String password;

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
   * Gets the value of the password property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getPassword() {
    return password;
  }

  /**
   * Sets the value of the password property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setPassword(String value) {
    this.password = value;
  }

}

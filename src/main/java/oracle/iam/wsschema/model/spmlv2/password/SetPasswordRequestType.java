package oracle.iam.wsschema.model.spmlv2.password;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for SetPasswordRequestType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 *
 * &lt;complexType name="SetPasswordRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0:password}password"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0:password}currentPassword" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 *
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SetPasswordRequestType", propOrder = {
    "psoID",
    "password",
    "currentPassword"
})
public class SetPasswordRequestType
    extends RequestType
    implements Serializable
{

  // Required by the schema, but nothing here stops it from being null.
  @XmlElement(required = true)
  protected PSOIdentifierType psoID;
  // The new password, held in plain text. Being required does not stop a null value from being
  // marshalled with the element left out.
  @XmlElement(required = true)
  protected String password;
  // Optional; null leaves currentPassword out of the request.
  protected String currentPassword;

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

  /**
   * Gets the value of the currentPassword property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getCurrentPassword() {
    return currentPassword;
  }

  /**
   * Sets the value of the currentPassword property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setCurrentPassword(String value) {
    this.currentPassword = value;
  }

}

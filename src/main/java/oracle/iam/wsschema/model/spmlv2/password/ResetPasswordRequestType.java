package oracle.iam.wsschema.model.spmlv2.password;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.NotificationDataType;
import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for ResetPasswordRequestType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 *
 * &lt;complexType name="ResetPasswordRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}notificationData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 *
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResetPasswordRequestType", propOrder = {
    "psoID",
    "notificationData"
})
public class ResetPasswordRequestType
    extends RequestType
    implements Serializable
{

  // Marked required for the schema, but a null value is still marshalled with the element left
  // out.
  @XmlElement(required = true)
  protected PSOIdentifierType psoID;
  // Optional; null leaves notificationData out of the request.
  protected NotificationDataType notificationData;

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
   * Gets the value of the notificationData property.
   *
   * @return
   *     possible object is
   *     {@link NotificationDataType }
   *
   */
  public NotificationDataType getNotificationData() {
    return notificationData;
  }

  /**
   * Sets the value of the notificationData property.
   *
   * @param value
   *     allowed object is
   *     {@link NotificationDataType }
   *
   */
  public void setNotificationData(NotificationDataType value) {
    this.notificationData = value;
  }

}

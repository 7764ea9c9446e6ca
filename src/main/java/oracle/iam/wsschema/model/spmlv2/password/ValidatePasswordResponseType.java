package oracle.iam.wsschema.model.spmlv2.password;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for ValidatePasswordResponseType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 *
 * &lt;complexType name="ValidatePasswordResponseType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ResponseType">
 *       &lt;attribute name="valid" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 *
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidatePasswordResponseType")
public class ValidatePasswordResponseType
    extends ResponseType
    implements Serializable
{

  /**
   * A Boolean rather than boolean so that an absent attribute reads as null.
   */
  @XmlAttribute(name = "valid")
  protected Boolean valid;

  /**
   * Indicates whether a password is valid.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public Boolean isValid() {
    // May return null, so unboxing the result directly into a boolean can throw a
    // NullPointerException.
    return valid;
  }

  /**
   * Sets the value of the valid property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
   */
  public void setValid(Boolean value) {
    this.valid = value;
  }

}

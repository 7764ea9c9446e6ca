package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for member complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="member">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="identityPSOID" type="{http://xmlns.oracle.com/idm/common/ObjectTypes}PSOIDType"/>
 *         &lt;element name="rolePSOID" type="{http://xmlns.oracle.com/idm/common/ObjectTypes}PSOIDType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "member", propOrder = { "identityPSOID", "rolePSOID" })
public class Member implements Serializable
{

  // Both IDs are plain strings holding PSOIDType values. No format is checked here, and both are
  // required only in the generated schema.
  @XmlElement(required = true)
  protected String identityPSOID;

  // The order is always identityPSOID first, then rolePSOID, as propOrder sets.
  @XmlElement(required = true)
  protected String rolePSOID;

  /**
   * Gets the value of the identityPSOID property.
   * 
   * @return possible object is {@link String }
   */
  public String getIdentityPSOID()
  {
    return identityPSOID;
  }

  /**
   * Sets the value of the identityPSOID property.
   * 
   * @param value
   *            allowed object is {@link String }
   */
  public void setIdentityPSOID(String value)
  {
    identityPSOID = value;
  }

  /**
   * Gets the value of the rolePSOID property.
   * 
   * @return possible object is {@link String }
   */
  public String getRolePSOID()
  {
    return rolePSOID;
  }

  /**
   * Sets the value of the rolePSOID property.
   * 
   * @param value
   *            allowed object is {@link String }
   */
  public void setRolePSOID(String value)
  {
    rolePSOID = value;
  }

}

package oracle.iam.wsschema.model.common.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Policy complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Policy">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="policyName" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *         &lt;element name="policyType" type="{http://xmlns.oracle.com/idm/identity/PolicyTypeList}PolicyTypeList"/>
 *         &lt;element name="description" type="{http://xmlns.oracle.com/idm/identity/Policy}localizedString"/>
 *         &lt;element name="directInvoke" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
 *         &lt;element name="provisioningSteps" type="{http://xmlns.oracle.com/idm/identity/Policy}Steps" minOccurs="0"/>
 *         &lt;element name="roles" type="{http://xmlns.oracle.com/idm/identity/Policy}RoleList" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Policy", propOrder = {
    "policyName",
    "policyType",
    "description",
    "directInvoke",
    "provisioningSteps",
    "roles"
})
public class Policy implements Serializable
{
  
  // Required fields are marked required only in the generated schema. Nothing here rejects null:
  // setters accept any value, and a null field is simply left out when marshalling.
  @XmlElement(required = true)
  @XmlSchemaType(name = "anyURI")
  protected String policyName;
  
  // The field is bound as an xs:string restricted to the PolicyTypeList enumeration. A value that
  // is not in that list cannot be represented in this field.
  @XmlElement(required = true)
  @XmlSchemaType(name = "string")
  protected PolicyTypeList policyType;
  
  // The type is LocalizedString from this package. Its shape is defined by the policy schema, not
  // the PSO one.
  @XmlElement(required = true)
  protected LocalizedString description;
  
  // Optional. When this is null, no directInvoke element is written.
  @XmlSchemaType(name = "anyURI")
  protected String directInvoke;
  
  // Optional, and so is roles below. Field access is used, so only the field names and propOrder
  // fix the element order: policyName, policyType, description, directInvoke, provisioningSteps,
  // roles.
  protected Steps provisioningSteps;
  protected RoleList roles;

  /**
   * Gets the value of the policyName property.
   * 
   * @return possible object is {@link String }
   */
  public String getPolicyName()
  {
    return policyName;
  }

  /**
   * Sets the value of the policyName property.
   * 
   * @param value
   *            allowed object is {@link String }
   */
  public void setPolicyName(String value)
  {
    policyName = value;
  }

  /**
   * Gets the value of the policyType property.
   * 
   * @return possible object is {@link PolicyTypeList }
   */
  public PolicyTypeList getPolicyType()
  {
    return policyType;
  }

  /**
   * Sets the value of the policyType property.
   * 
   * @param value
   *            allowed object is {@link PolicyTypeList }
   */
  public void setPolicyType(PolicyTypeList value)
  {
    policyType = value;
  }

  /**
   * Gets the value of the description property.
   * 
   * @return possible object is {@link LocalizedString }
   */
  public LocalizedString getDescription()
  {
    return description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value
   *            allowed object is {@link LocalizedString }
   */
  public void setDescription(LocalizedString value)
  {
    description = value;
  }

  /**
   * Gets the value of the directInvoke property.
   * 
   * @return possible object is {@link String }
   */
  public String getDirectInvoke()
  {
    return directInvoke;
  }

  /**
   * Sets the value of the directInvoke property.
   * 
   * @param value
   *            allowed object is {@link String }
   */
  public void setDirectInvoke(String value)
  {
    directInvoke = value;
  }

  /**
   * Gets the value of the provisioningSteps property.
   * 
   * @return possible object is {@link Steps }
   */
  public Steps getProvisioningSteps()
  {
    return provisioningSteps;
  }

  /**
   * Sets the value of the provisioningSteps property.
   * 
   * @param value
   *            allowed object is {@link Steps }
   */
  public void setProvisioningSteps(Steps value)
  {
    provisioningSteps = value;
  }

  /**
   * Gets the value of the roles property.
   * 
   * @return possible object is {@link RoleList }
   */
  public RoleList getRoles()
  {
    return roles;
  }

  /**
   * Sets the value of the roles property.
   * 
   * @param value
   *            allowed object is {@link RoleList }
   */
  public void setRoles(RoleList value)
  {
    roles = value;
  }

}

package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ExtensibleType;

/**
 * <p>Java class for ProvisioningObjectType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProvisioningObjectType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0:core}ExtensibleType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Identity}identity" minOccurs="0"/>
 *         &lt;element name="role" type="{http://xmlns.oracle.com/idm/common/ObjectTypes}role" minOccurs="0"/>
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Identity}member" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProvisioningObjectType", propOrder = { "identity", "role",
    "member" })
public class ProvisioningObjectType extends ExtensibleType implements
    Serializable
{

  // This class extends ExtensibleType, so the base type's content is written before these three
  // optional elements.
  protected Identity identity;

  // Role is unqualified here, while identity and member are bound by reference to elements of
  // another namespace.
  protected Role role;

  // None of the three is exclusive. Any combination, including none, can be set and marshalled.
  protected Member member;

  /**
   * Gets the value of the identity property.
   * 
   * @return possible object is {@link Identity }
   */
  public Identity getIdentity()
  {
    return identity;
  }

  /**
   * Sets the value of the identity property.
   * 
   * @param value
   *            allowed object is {@link Identity }
   */
  public void setIdentity(Identity value)
  {
    this.identity = value;
  }

  /**
   * Gets the value of the role property.
   * 
   * @return possible object is {@link Role }
   */
  public Role getRole()
  {
    return role;
  }

  /**
   * Sets the value of the role property.
   * 
   * @param value
   *            allowed object is {@link Role }
   */
  public void setRole(Role value)
  {
    this.role = value;
  }

  /**
   * Gets the value of the member property.
   * 
   * @return possible object is {@link Member }
   */
  public Member getMember()
  {
    return member;
  }

  /**
   * Sets the value of the member property.
   * 
   * @param value
   *            allowed object is {@link Member }
   */
  public void setMember(Member value)
  {
    this.member = value;
  }

}

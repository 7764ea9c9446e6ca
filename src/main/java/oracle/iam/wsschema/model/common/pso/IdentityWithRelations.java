package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for identityWithRelations complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="identityWithRelations">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/Identity}identity"/>
 *         &lt;element name="managerGUID" type="{http://www.w3.org/2001/XMLSchema}anyURI" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="roleGUID" type="{http://www.w3.org/2001/XMLSchema}anyURI" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "identityWithRelations", propOrder = {
    "identity",
    "managerGUID",
    "roleGUID"
})
public class IdentityWithRelations implements Serializable
{
  
  // This element is bound by reference to the identity element of another namespace. Because of
  // that it is not qualified with the PSO namespace, and the field name must stay "identity".
  @XmlElement(namespace = "http://xmlns.oracle.com/idm/identity/Identity", required = true)
  protected Identity identity;
  // Both GUID lists are optional and unbounded. An empty list writes no elements, so null and
  // empty marshal to the same XML.
  protected List<String> managerGUID;
  protected List<String> roleGUID;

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
    identity = value;
  }

  /**
   * Gets the value of the managerGUID property.
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the managerGUID property.
   * <p> For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getManagerGUID().add(newItem);
   * </pre>
   * <p>Objects of the following type(s) are allowed in the list
   * {@link String } 
   * @return Returns the value of the managerGUID property. 
   */
  public List<String> getManagerGUID()
  {
    // Created lazily, so the method never returns null. The returned list is live, and there is no
    // setter.
    if (managerGUID == null)
    {
      managerGUID = new ArrayList<String>();
    }
    return managerGUID;
  }

  /**
   * Gets the value of the roleGUID property.
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the roleGUID property.
   * <p> For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getRoleGUID().add(newItem);
   * </pre>
   * <p>Objects of the following type(s) are allowed in the list
   * {@link String } 
   * @return Returns the value of the roleGUID property. 
   */
  public List<String> getRoleGUID()
  {
    // Same lazy creation as managerGUID. The two lists are independent, and order follows
    // insertion.
    if (roleGUID == null)
    {
      roleGUID = new ArrayList<String>();
    }
    return roleGUID;
  }

}

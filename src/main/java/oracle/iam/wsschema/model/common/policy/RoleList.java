package oracle.iam.wsschema.model.common.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleList complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RoleList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded">
 *         &lt;element name="roleGUID" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleList", propOrder = { "roleGUID" })
public class RoleList implements Serializable 
{
  
  // The schema repeats the whole sequence without bound, which binds to a single list of roleGUID
  // strings kept in document order. An empty list writes no roleGUID children.
  @XmlElement(required = true)
  protected List<String> roleGUID;

  /**
   * Gets the value of the roleGUID property.
   * 
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the roleGUID property.
   * 
   * <p> For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getRoleGUID().add(newItem);
   * </pre>
   * 
   * <p>Objects of the following type(s) are allowed in the list {@link String }
   * 
   * @return Returns the value of the roleGUID property.
   */
  public List<String> getRoleGUID()
  {
    // Created on first access, so the method never returns null. Edit the returned list directly.
    if (roleGUID == null)
    {
      roleGUID = new ArrayList<String>();
    }
    return roleGUID;
  }

}

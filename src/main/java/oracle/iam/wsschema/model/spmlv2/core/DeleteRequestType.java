/*
 * Request to delete one provisioning object, named by the required psoID element, with an optional
 * recursive attribute.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="DeleteRequestType", propOrder={"psoID"})
public class DeleteRequestType
  extends RequestType
  implements Serializable
{
  @XmlElement(required=true)
  protected PSOIdentifierType psoID;
  @XmlAttribute(name="recursive")
  protected Boolean recursive;
  
  public PSOIdentifierType getPsoID()
  {
    return this.psoID;
  }
  
  public void setPsoID(PSOIdentifierType value)
  {
    this.psoID = value;
  }
  
  // Unboxes the stored flag and treats an absent attribute as false. The field itself stays null,
  // so the attribute is still left out when marshalled.
  public boolean isRecursive()
  {
    if (this.recursive == null) {
      return false;
    }
    return this.recursive.booleanValue();
  }
  
  public void setRecursive(Boolean value)
  {
    this.recursive = value;
  }
}

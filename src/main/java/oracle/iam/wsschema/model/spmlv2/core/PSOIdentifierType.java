/*
 * Identifies a provisioning object. It adds a targetID attribute and an optional containerID
 * element, itself a PSOIdentifierType, to the inherited identifier.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="PSOIdentifierType", propOrder={"containerID"})
public class PSOIdentifierType
  extends IdentifierType
  implements Serializable
{
  // Because the type refers to itself, identifiers can nest to any depth. A null value ends the
  // chain, and the element is then not written.
  protected PSOIdentifierType containerID;
  @XmlAttribute(name="targetID")
  protected String targetID;
  
  public PSOIdentifierType getContainerID()
  {
    return this.containerID;
  }
  
  public void setContainerID(PSOIdentifierType value)
  {
    this.containerID = value;
  }
  
  public String getTargetID()
  {
    return this.targetID;
  }
  
  public void setTargetID(String value)
  {
    this.targetID = value;
  }
}

/*
 * Refers to a schema entity through three optional attributes: targetID, entityName and
 * isContainer. CapabilityType and SchemaType hold lists of these.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="SchemaEntityRefType")
public class SchemaEntityRefType
  extends ExtensibleType
  implements Serializable
{
  @XmlAttribute(name="targetID")
  protected String targetID;
  @XmlAttribute(name="entityName")
  protected String entityName;
  @XmlAttribute(name="isContainer")
  protected Boolean isContainer;
  
  public String getTargetID()
  {
    return this.targetID;
  }
  
  public void setTargetID(String value)
  {
    this.targetID = value;
  }
  
  public String getEntityName()
  {
    return this.entityName;
  }
  
  public void setEntityName(String value)
  {
    this.entityName = value;
  }
  
  /**
   * The doubled "is" follows from the property being named isContainer. Returns null when the
   * attribute is absent, with no default.
   */
  public Boolean isIsContainer()
  {
    return this.isContainer;
  }
  
  public void setIsContainer(Boolean value)
  {
    this.isContainer = value;
  }
}

/*
 * Capability-specific data attached to an object, held in two XML attributes, mustUnderstand and
 * capabilityURI, on top of the inherited content.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="CapabilityDataType")
public class CapabilityDataType
  extends ExtensibleType
  implements Serializable
{
  @XmlAttribute(name="mustUnderstand")
  protected Boolean mustUnderstand;
  @XmlAttribute(name="capabilityURI")
  @XmlSchemaType(name="anyURI")
  protected String capabilityURI;
  
  /**
   * Returns the stored wrapper unchanged, so it is null when the attribute was absent. Unlike the
   * defaulting getters in the request types, no fallback value is applied.
   */
  public Boolean isMustUnderstand()
  {
    return this.mustUnderstand;
  }
  
  public void setMustUnderstand(Boolean value)
  {
    this.mustUnderstand = value;
  }
  
  public String getCapabilityURI()
  {
    return this.capabilityURI;
  }
  
  public void setCapabilityURI(String value)
  {
    this.capabilityURI = value;
  }
}

/*
 * Describes one capability through its namespaceURI and location attributes, with appliesTo
 * listing the schema entities it covers as repeated child elements.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="CapabilityType", propOrder={"appliesTo"})
public class CapabilityType
  extends ExtensibleType
  implements Serializable
{
  // Stays null until first read, when getAppliesTo creates it.
  protected List<SchemaEntityRefType> appliesTo;
  @XmlAttribute(name="namespaceURI")
  @XmlSchemaType(name="anyURI")
  protected String namespaceURI;
  @XmlAttribute(name="location")
  @XmlSchemaType(name="anyURI")
  protected String location;
  
  // Creates an empty list on first call and then returns that same live list, so callers add or
  // remove entries on it directly. There is no setter, and JAXB fills the same field while
  // unmarshalling.
  public List<SchemaEntityRefType> getAppliesTo()
  {
    if (this.appliesTo == null) {
      this.appliesTo = new ArrayList();
    }
    return this.appliesTo;
  }
  
  public String getNamespaceURI()
  {
    return this.namespaceURI;
  }
  
  public void setNamespaceURI(String value)
  {
    this.namespaceURI = value;
  }
  
  public String getLocation()
  {
    return this.location;
  }
  
  public void setLocation(String value)
  {
    this.location = value;
  }
}

/*
 * Describes a schema through its ref attribute, an anyURI kept as a string, and a list of
 * supported schema entities written as repeated child elements.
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
@XmlType(name="SchemaType", propOrder={"supportedSchemaEntity"})
public class SchemaType
  extends ExtensibleType
  implements Serializable
{
  protected List<SchemaEntityRefType> supportedSchemaEntity;
  @XmlAttribute(name="ref")
  @XmlSchemaType(name="anyURI")
  protected String ref;
  
  // Creates the list lazily and returns it live, so callers add entities to it directly; there is
  // no setter.
  public List<SchemaEntityRefType> getSupportedSchemaEntity()
  {
    if (this.supportedSchemaEntity == null) {
      this.supportedSchemaEntity = new ArrayList();
    }
    return this.supportedSchemaEntity;
  }
  
  public String getRef()
  {
    return this.ref;
  }
  
  public void setRef(String value)
  {
    this.ref = value;
  }
}

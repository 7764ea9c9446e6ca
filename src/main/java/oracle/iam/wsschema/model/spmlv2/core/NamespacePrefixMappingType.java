/*
 * Maps one XML namespace prefix to a namespace. Both values are attributes marked required in the
 * schema mapping, and SelectionType holds a list of these alongside its path.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="NamespacePrefixMappingType")
public class NamespacePrefixMappingType
  extends ExtensibleType
  implements Serializable
{
  @XmlAttribute(name="prefix", required=true)
  protected String prefix;
  @XmlAttribute(name="namespace", required=true)
  protected String namespace;
  
  public String getPrefix()
  {
    return this.prefix;
  }
  
  public void setPrefix(String value)
  {
    this.prefix = value;
  }
  
  public String getNamespace()
  {
    return this.namespace;
  }
  
  public void setNamespace(String value)
  {
    this.namespace = value;
  }
}

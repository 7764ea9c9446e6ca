/*
 * Selects a component of an object by path and namespaceURI, both required attributes, with
 * namespacePrefixMap entries as child elements. ModificationType uses it as its component.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="SelectionType", propOrder={"namespacePrefixMap"})
public class SelectionType extends QueryClauseType implements Serializable
{
  protected List<NamespacePrefixMappingType> namespacePrefixMap;
  @XmlAttribute(name="path", required=true)
  protected String path;
  @XmlAttribute(name="namespaceURI", required=true)
  protected String namespaceURI;
  
  // Creates the list on first access and returns the same instance afterwards, so prefix mappings
  // are added to it in place.
  public List<NamespacePrefixMappingType> getNamespacePrefixMap()
  {
    if (this.namespacePrefixMap == null) {
      this.namespacePrefixMap = new ArrayList();
    }
    return this.namespacePrefixMap;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public void setPath(String value)
  {
    this.path = value;
  }
  
  public String getNamespaceURI()
  {
    return this.namespaceURI;
  }
  
  public void setNamespaceURI(String value)
  {
    this.namespaceURI = value;
  }
}

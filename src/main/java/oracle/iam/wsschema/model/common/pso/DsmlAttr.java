/*
 * JAXB binding of a named attribute: a name attribute plus a repeated value element list.
 */
package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A custom attribute of a provisioning object, by name, with its values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dsmlAttr", propOrder = { "value" })
public class DsmlAttr implements Serializable
{
  protected List<String> value;
  @XmlAttribute(name = "name")
  protected String name;

  public List<String> getValue()
  {
    // Creates the list on first access, so the getter never returns null; there is no setter, so
    // values are added through the returned list itself.
    if (value == null)
    {
      value = new ArrayList<String>();
    }
    return value;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String value)
  {
    this.name = value;
  }
}

/*
 * JAXB binding of a repeated value element list with one locale attribute that applies to every
 * value in the list.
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
 * The values of a multi-valued attribute in one locale.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localizedStrings", propOrder = { "value" })
public class LocalizedStrings implements Serializable
{
  protected List<String> value;
  @XmlAttribute(name = "locale")
  protected String locale;

  public List<String> getValue()
  {
    // Creates the list on first read, so the getter never returns null. With no setter, values are
    // added through the returned list, and an element with no value children reads back as an
    // empty list.
    if (value == null)
    {
      value = new ArrayList<String>();
    }
    return value;
  }

  public String getLocale()
  {
    return locale;
  }

  public void setLocale(String value)
  {
    this.locale = value;
  }
}

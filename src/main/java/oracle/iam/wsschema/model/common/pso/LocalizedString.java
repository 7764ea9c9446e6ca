/*
 * JAXB binding for one localized value. Element text goes to value and the locale attribute goes
 * to locale, both read and written through the fields directly. The setters store their argument
 * unchecked, so a missing locale attribute leaves locale null.
 */
package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The value of a single-valued attribute in one locale.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localizedString")
public class LocalizedString implements Serializable
{
  @XmlValue
  protected String value;
  @XmlAttribute(name = "locale")
  protected String locale;

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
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

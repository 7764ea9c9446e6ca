/*
 * Maps the three XML strings identity, role and member to enum constants and back, for JAXB
 * binding and for lookup by value.
 */
package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Target")
@XmlEnum
public enum Target
{
  @XmlEnumValue("identity") IDENTITY("identity"),  @XmlEnumValue("role") ROLE("role"),  @XmlEnumValue("member") MEMBER("member");

  private final String value;

  private Target(String v)
  {
    this.value = v;
  }

  public String value()
  {
    return this.value;
  }

  /**
   * Linear scan with an exact, case-sensitive match; any other string, null included, ends in
   * IllegalArgumentException.
   */
  public static Target fromValue(String v)
  {
    for (Target c : values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }
}

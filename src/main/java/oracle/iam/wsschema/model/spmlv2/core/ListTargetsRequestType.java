/*
 * Request to list available targets. Its only own data is the optional profile attribute, mapped
 * as anyURI and kept as a plain string with no checks here.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ListTargetsRequestType")
public class ListTargetsRequestType
  extends RequestType
  implements Serializable
{
  @XmlAttribute(name="profile")
  @XmlSchemaType(name="anyURI")
  protected String profile;
  
  public String getProfile()
  {
    return this.profile;
  }
  
  public void setProfile(String value)
  {
    this.profile = value;
  }
}

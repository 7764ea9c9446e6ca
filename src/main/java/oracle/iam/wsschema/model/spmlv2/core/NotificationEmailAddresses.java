/*
 * Holds a single emailAddress child element for notification recipients. Unlike most types here,
 * it has no superclass besides Object.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="NotificationEmailAddresses", propOrder={"emailAddress"})
public class NotificationEmailAddresses implements Serializable
{
  protected String emailAddress;
  
  public String getEmailAddress()
  {
    return this.emailAddress;
  }
  
  public void setEmailAddress(String value)
  {
    this.emailAddress = value;
  }
}

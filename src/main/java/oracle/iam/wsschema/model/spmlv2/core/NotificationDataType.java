/*
 * Notification options for a request: whether to send a notification, and a
 * NotificationEmailAddresses holding the recipient address, written as child elements in that
 * order.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="NotificationDataType", propOrder={"sendNotification", "sendNotificationTo"})
public class NotificationDataType
  extends ExtensibleType
  implements Serializable
{
  @XmlElement(defaultValue="true")
  protected Boolean sendNotification;
  protected NotificationEmailAddresses sendNotificationTo;
  
  // Returns the stored wrapper unchanged. The default of true declared on the element is not
  // applied by this getter, so an unset value reads as null.
  public Boolean isSendNotification()
  {
    return this.sendNotification;
  }
  
  public void setSendNotification(Boolean value)
  {
    this.sendNotification = value;
  }
  
  public NotificationEmailAddresses getSendNotificationTo()
  {
    return this.sendNotificationTo;
  }
  
  public void setSendNotificationTo(NotificationEmailAddresses value)
  {
    this.sendNotificationTo = value;
  }
}

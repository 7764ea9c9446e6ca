/*
 * Models a request to add a provisioning object. JAXB binds it to XML through its fields: psoID,
 * containerID, data and notificationData are written as child elements in that order, and targetID
 * and returnData are written as attributes. The getters and setters only store values, except
 * getReturnData, which supplies a default.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.ProvisioningObjectType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="AddRequestType", propOrder={"psoID", "containerID", "data", "notificationData"})
public class AddRequestType
  extends RequestType
  implements Serializable
{
  protected PSOIdentifierType psoID;
  protected PSOIdentifierType containerID;
  // Marked required in the schema mapping, so a request is expected to carry the object's data,
  // though the setter still accepts null.
  @XmlElement(required=true)
  protected ProvisioningObjectType data;
  protected NotificationDataType notificationData;
  @XmlAttribute(name="targetID")
  protected String targetID;
  @XmlAttribute(name="returnData")
  protected ReturnDataType returnData;
  
  public PSOIdentifierType getPsoID()
  {
    return this.psoID;
  }
  
  public void setPsoID(PSOIdentifierType value)
  {
    this.psoID = value;
  }
  
  public PSOIdentifierType getContainerID()
  {
    return this.containerID;
  }
  
  public void setContainerID(PSOIdentifierType value)
  {
    this.containerID = value;
  }
  
  public ProvisioningObjectType getData()
  {
    return this.data;
  }
  
  public void setData(ProvisioningObjectType value)
  {
    this.data = value;
  }
  
  public NotificationDataType getNotificationData()
  {
    return this.notificationData;
  }
  
  public void setNotificationData(NotificationDataType value)
  {
    this.notificationData = value;
  }
  
  public String getTargetID()
  {
    return this.targetID;
  }
  
  public void setTargetID(String value)
  {
    this.targetID = value;
  }
  
  // Returns EVERYTHING while the field is null but does not write that default into the field. An
  // unset value is therefore still omitted when marshalled, while callers always read a non-null
  // value.
  public ReturnDataType getReturnData()
  {
    if (this.returnData == null) {
      return ReturnDataType.EVERYTHING;
    }
    return this.returnData;
  }
  
  public void setReturnData(ReturnDataType value)
  {
    this.returnData = value;
  }
}

/*
 * Request to modify one provisioning object. The required psoID names the object, modification
 * elements follow in list order, and returnData is an attribute.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ModifyRequestType", propOrder={"psoID", "modification"})
public class ModifyRequestType
  extends RequestType
  implements Serializable
{
  @XmlElement(required=true)
  protected PSOIdentifierType psoID;
  @XmlElement(required=true)
  protected List<ModificationType> modification;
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
  
  // Creates the list on first access and returns it live, so modifications are appended to it.
  // Their order in the list is their order in the XML.
  public List<ModificationType> getModification()
  {
    if (this.modification == null) {
      this.modification = new ArrayList();
    }
    return this.modification;
  }
  
  // Reads as EVERYTHING while the field is null, leaving the field untouched.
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

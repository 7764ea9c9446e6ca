/*
 * Request to look up one provisioning object by its required psoID element, with a returnData
 * attribute choosing how much is sent back.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="LookupRequestType", propOrder={"psoID"})
public class LookupRequestType
  extends RequestType
  implements Serializable
{
  @XmlElement(required=true)
  protected PSOIdentifierType psoID;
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
  
  // Falls back to EVERYTHING when no value was set, without storing that default in the field, so
  // marshalling still omits the attribute.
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

/*
 * A provisioning object as carried in responses: the required psoID, its data as generic
 * extensible content, and its capability data, written in that order. Add, lookup and modify
 * responses each hold one of these.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="PSOType", propOrder={"psoID", "data", "capabilityData"})
public class PSOType
  extends ExtensibleType
  implements Serializable
{
  @XmlElement(required=true)
  protected PSOIdentifierType psoID;
  protected ExtensibleType data;
  protected List<CapabilityDataType> capabilityData;
  
  public PSOIdentifierType getPsoID()
  {
    return this.psoID;
  }
  
  public void setPsoID(PSOIdentifierType value)
  {
    this.psoID = value;
  }
  
  public ExtensibleType getData()
  {
    return this.data;
  }
  
  public void setData(ExtensibleType value)
  {
    this.data = value;
  }
  
  // Creates the list lazily on first read and returns it live. There is no setter, so entries are
  // added through this list.
  public List<CapabilityDataType> getCapabilityData()
  {
    if (this.capabilityData == null) {
      this.capabilityData = new ArrayList();
    }
    return this.capabilityData;
  }
}

/*
 * Describes one change to a provisioning object. component selects the part to change, data
 * carries new content, and capabilityData holds capability-specific changes, written as elements
 * in that order. modificationMode, an attribute, sets how the change is applied.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.ProvisioningObjectType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ModificationType", propOrder={"component", "data", "capabilityData"})
public class ModificationType
  extends ExtensibleType
  implements Serializable
{
  protected SelectionType component;
  protected ProvisioningObjectType data;
  protected List<CapabilityDataType> capabilityData;
  @XmlAttribute(name="modificationMode")
  protected ModificationModeType modificationMode;
  
  public SelectionType getComponent()
  {
    return this.component;
  }
  
  public void setComponent(SelectionType value)
  {
    this.component = value;
  }
  
  public ProvisioningObjectType getData()
  {
    return this.data;
  }
  
  public void setData(ProvisioningObjectType value)
  {
    this.data = value;
  }
  
  // Creates the list on first access and returns it live; entries added through it are what gets
  // marshalled.
  public List<CapabilityDataType> getCapabilityData()
  {
    if (this.capabilityData == null) {
      this.capabilityData = new ArrayList();
    }
    return this.capabilityData;
  }
  
  // Returns null when the attribute was not set. Unlike returnData in the request types, no
  // default mode is supplied here, so callers must handle null.
  public ModificationModeType getModificationMode()
  {
    return this.modificationMode;
  }
  
  public void setModificationMode(ModificationModeType value)
  {
    this.modificationMode = value;
  }
}

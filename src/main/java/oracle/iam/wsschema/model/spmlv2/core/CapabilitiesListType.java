/*
 * JAXB binding of a list of capability elements, extending the bare ExtensibleType base.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The capabilities that a target offers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="CapabilitiesListType", propOrder={"capability"})
public class CapabilitiesListType
  extends ExtensibleType
  implements Serializable
{
  protected List<CapabilityType> capability;
  
  public List<CapabilityType> getCapability()
  {
    // Creates the list on first call, so the getter never returns null; with no setter,
    // capabilities are added through the returned list.
    if (this.capability == null) {
      this.capability = new ArrayList<CapabilityType>();
    }
    return this.capability;
  }
}

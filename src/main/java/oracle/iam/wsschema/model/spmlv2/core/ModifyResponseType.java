/*
 * Response to a modify request, carrying a provisioning object as its single pso element, bound by
 * JAXB through the field.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ModifyResponseType", propOrder={"pso"})
public class ModifyResponseType
  extends ResponseType
  implements Serializable
{
  protected PSOType pso;
  
  public PSOType getPso()
  {
    return this.pso;
  }
  
  public void setPso(PSOType value)
  {
    this.pso = value;
  }
}

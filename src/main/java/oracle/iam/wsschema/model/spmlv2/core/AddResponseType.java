/*
 * Response to an add request, carrying a provisioning object as its single pso child element,
 * bound by JAXB through the field.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="AddResponseType", propOrder={"pso"})
public class AddResponseType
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

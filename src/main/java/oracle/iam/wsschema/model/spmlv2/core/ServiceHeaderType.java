/*
 * Header carrying one required serviceId element, with its XML type placed in the
 * urn:names:spml:ws:header namespace. Unlike the other types here, it does not implement
 * Serializable.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="serviceHeaderType", namespace="urn:names:spml:ws:header", propOrder={"serviceId"})
public class ServiceHeaderType
{
  @XmlElement(required=true)
  protected String serviceId;
  
  public String getServiceId()
  {
    return this.serviceId;
  }
  
  public void setServiceId(String value)
  {
    this.serviceId = value;
  }
}

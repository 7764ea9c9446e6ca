/*
 * JAXB-mapped body of the statusChangeRequest root element. It adds two things to the inherited
 * request data: a required status attribute and an optional roleSodConflicts child element. The
 * marshaller reads and writes both straight through the fields.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"roleSodConflicts"})
@XmlRootElement(name = "statusChangeRequest")
public class StatusChangeRequest extends BasicRequest implements Serializable
{
  // Marshalled as the only child element listed in propOrder; a null value leaves the element out.
  protected RoleSodConflicts roleSodConflicts;
  @XmlAttribute(name = "status", required = true)
  protected String status;

  public RoleSodConflicts getRoleSodConflicts()
  {
    return this.roleSodConflicts;
  }

  public void setRoleSodConflicts(RoleSodConflicts value)
  {
    this.roleSodConflicts = value;
  }

  public String getStatus()
  {
    return this.status;
  }

  public void setStatus(String value)
  {
    this.status = value;
  }
}

/*
 * Serializable JAXB type carrying free-form operation content plus two attributes: a justification
 * and a requestor identifier. Its content is held as arbitrary child elements rather than fixed
 * fields.
 */
package oracle.iam.wsschema.model.common.operationdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationDataType", propOrder = {
    "any"
})
public class OperationDataType implements Serializable{

  // With lax set, children whose element names map to known JAXB classes unmarshal into those
  // objects; any others are kept as DOM elements.
  @XmlAnyElement(lax = true)
  protected List<Object> any;
  // Marshalled as an XML attribute; it stays null when the attribute is absent.
  @XmlAttribute(name = "justification")
  protected String justification;
  @XmlAttribute(name = "requestorGUID")
  protected String requestorGUID;

  // Creates the list on first access and returns the live list, so callers add content to it
  // directly.
  public List<Object> getAny() {
    if (any == null) {
      any = new ArrayList<Object>();
    }
    return this.any;
  }

  public String getJustification() {
    return justification;
  }

  public void setJustification(String value) {
    this.justification = value;
  }

  public String getRequestorGUID() {
    return requestorGUID;
  }

  public void setRequestorGUID(String value) {
    this.requestorGUID = value;
  }

}

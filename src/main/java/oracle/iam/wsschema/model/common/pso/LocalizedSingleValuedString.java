package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for localizedSingleValuedString complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="localizedSingleValuedString">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xmlns.oracle.com/idm/identity/PSO}value" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localizedSingleValuedString", propOrder = { "value" })
public class LocalizedSingleValuedString implements Serializable 
{
  // This element is bound by reference to the PSO "value" element. The field name must match that
  // element's name, and each entry is a LocalizedString.
  @XmlElement(required = true)
  protected List<LocalizedString> value;

  /**
   * Gets the value of the value property.
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the value property.
   * <p> For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getValue().add(newItem);
   * </pre>
   * <p>Objects of the following type(s) are allowed in the list
   * {@link LocalizedString } 
   * @return Returns the value of the value property. 
   */
  public List<LocalizedString> getValue()
  {
    // Created lazily, so the method never returns null. Modifications to the returned list go
    // straight into this object.
    if (value == null)
    {
      value = new ArrayList<LocalizedString>();
    }
    return value;
  }

}

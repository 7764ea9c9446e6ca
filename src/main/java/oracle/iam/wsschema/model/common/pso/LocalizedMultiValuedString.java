package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for localizedMultiValuedString complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="localizedMultiValuedString">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="values" type="{http://xmlns.oracle.com/idm/identity/PSO}localizedStrings" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localizedMultiValuedString", propOrder = { "values" })
public class LocalizedMultiValuedString implements Serializable 
{
  
  // Each list entry becomes one repeated "values" element, in list order. The schema requires at
  // least one, but that is not enforced here.
  @XmlElement(required = true)
  protected List<LocalizedStrings> values;

  /**
   * Gets the value of the values property.
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the values property.
   * <p> For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getValues().add(newItem);
   * </pre>
   * <p>Objects of the following type(s) are allowed in the list
   * {@link LocalizedStrings } 
   * @return Returns the value of the values property. 
   */
  public List<LocalizedStrings> getValues()
  {
    // Created on first access and returned live. Callers populate it through add.
    if (values == null)
    {
      values = new ArrayList<LocalizedStrings>();
    }
    return values;
  }

}

package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for multiValuedBinary complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="multiValuedBinary">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}base64Binary" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "multiValuedBinary", propOrder = { "value" })
public class MultiValuedBinary implements Serializable
{
  
  // Each byte array becomes one base64Binary "value" element. The arrays are stored as given, so
  // changing an array after adding it changes the output.
  @XmlElement(required = true)
  protected List<byte[]> value;

  /**
   * Gets the value of the value property.
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the value property.
   * <p> For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getValue().add(newItem);
   * </pre>

   * <p>Objects of the following type(s) are allowed in the list
   * {@link byte[]  }
   * @return Returns the value of the value property. 
   */
  public List<byte[]> getValue() 
  {
    // Created lazily, and the same list is returned on every later call.
    if (value == null)
    {
      value = new ArrayList<byte[]>();
    }
    return this.value;
  }

}

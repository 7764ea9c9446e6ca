package oracle.iam.wsschema.model.common.policy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PolicySteps complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PolicySteps">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="parallelSteps" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="stepName" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="sequentialSteps" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="stepName" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolicySteps", propOrder = {
    "parallelSteps",
    "sequentialSteps"
})
public class PolicySteps implements Serializable 
{
  
  // Each group is optional. When both are present, parallelSteps is always written before
  // sequentialSteps, as propOrder requires.
  protected PolicySteps.ParallelSteps parallelSteps;
  protected PolicySteps.SequentialSteps sequentialSteps;

  /**
   * Gets the value of the parallelSteps property.
   * 
   * @return possible object is {@link PolicySteps.ParallelSteps }
   */
  public PolicySteps.ParallelSteps getParallelSteps()
  {
    return parallelSteps;
  }

  /**
   * Sets the value of the parallelSteps property.
   * 
   * @param value
   *            allowed object is {@link PolicySteps.ParallelSteps }
   */
  public void setParallelSteps(PolicySteps.ParallelSteps value)
  {
    parallelSteps = value;
  }

  /**
   * Gets the value of the sequentialSteps property.
   * 
   * @return possible object is {@link PolicySteps.SequentialSteps }
   */
  public PolicySteps.SequentialSteps getSequentialSteps()
  {
    return sequentialSteps;
  }

  /**
   * Sets the value of the sequentialSteps property.
   * 
   * @param value
   *            allowed object is {@link PolicySteps.SequentialSteps }
   */
  public void setSequentialSteps(PolicySteps.SequentialSteps value)
  {
    sequentialSteps = value;
  }

  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="stepName" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "stepName" })
  public static class ParallelSteps implements Serializable 
  {
    
    // The schema requires at least one stepName. However, an empty list marshals to a
    // parallelSteps element with no children, and nothing here prevents that.
    @XmlElement(required = true)
    protected List<String> stepName;

    /**
     * Gets the value of the stepName property.
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the stepName property.
     * <p> For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getStepName().add(newItem);
     * </pre>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String } 
     * @return Returns the value of the stepName property. 
     */
    public List<String> getStepName()
    {
      // Created lazily, so the getter never returns null. Callers add to the returned live list,
      // because there is no setter.
      if (stepName == null)
      {
        stepName = new ArrayList<String>();
      }
      return stepName;
    }

  }

  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="stepName" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "stepName" })
  public static class SequentialSteps implements Serializable 
  {
    
    // This is the same shape as ParallelSteps but a separate type. Changing one does not change
    // the other.
    @XmlElement(required = true)
    protected List<String> stepName;

    /**
     * Gets the value of the stepName property.
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the stepName property.
     * <p> For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getStepName().add(newItem);
     * </pre>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String } 
     * @return Returns the value of the stepName property. 
     */
    public List<String> getStepName()
    {
      // Created lazily, and the caller receives the live list to edit, the same as in
      // ParallelSteps.
      if (stepName == null)
      {
        stepName = new ArrayList<String>();
      }
      return stepName;
    }

  }

}

package oracle.iam.wsschema.model.common.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Steps complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Steps">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="validation" type="{http://xmlns.oracle.com/idm/identity/Policy}PolicySteps" minOccurs="0"/>
 *         &lt;element name="preProcessing" type="{http://xmlns.oracle.com/idm/identity/Policy}PolicySteps" minOccurs="0"/>
 *         &lt;element name="approval" type="{http://xmlns.oracle.com/idm/identity/Policy}PolicySteps" minOccurs="0"/>
 *         &lt;element name="postProcessing" type="{http://xmlns.oracle.com/idm/identity/Policy}PolicySteps" minOccurs="0"/>
 *         &lt;element name="completion" type="{http://xmlns.oracle.com/idm/identity/Policy}PolicySteps" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Steps", propOrder = {
    "validation",
    "preProcessing",
    "approval",
    "postProcessing",
    "completion"
})
public class Steps implements Serializable 
{
  
  // All five phases are optional PolicySteps. A null phase is omitted when marshalling.
  protected PolicySteps validation;
  // When marshalling, propOrder always writes the phases in this order: validation, preProcessing,
  // approval, postProcessing, completion. Reordering these fields does not change the XML.
  protected PolicySteps preProcessing;
  protected PolicySteps approval;
  // The field names become the element names, because field access is used. Renaming a field
  // changes the XML element name unless an @XmlElement name is added.
  protected PolicySteps postProcessing;
  protected PolicySteps completion;

  /**
   * Gets the value of the validation property.
   * 
   * @return possible object is {@link PolicySteps }
   */
  public PolicySteps getValidation()
  {
    return validation;
  }

  /**
   * Sets the value of the validation property.
   * 
   * @param value
   *            allowed object is {@link PolicySteps }
   */
  public void setValidation(PolicySteps value)
  {
    validation = value;
  }

  /**
   * Gets the value of the preProcessing property.
   * 
   * @return possible object is {@link PolicySteps }
   */
  public PolicySteps getPreProcessing()
  {
    return preProcessing;
  }

  /**
   * Sets the value of the preProcessing property.
   * 
   * @param value
   *            allowed object is {@link PolicySteps }
   */
  public void setPreProcessing(PolicySteps value)
  {
    preProcessing = value;
  }

  /**
   * Gets the value of the approval property.
   * 
   * @return possible object is {@link PolicySteps }
   */
  public PolicySteps getApproval()
  {
    return approval;
  }

  /**
   * Sets the value of the approval property.
   * 
   * @param value
   *            allowed object is {@link PolicySteps }
   */
  public void setApproval(PolicySteps value)
  {
    approval = value;
  }

  /**
   * Gets the value of the postProcessing property.
   * 
   * @return possible object is {@link PolicySteps }
   */
  public PolicySteps getPostProcessing()
  {
    return postProcessing;
  }

  /**
   * Sets the value of the postProcessing property.
   * 
   * @param value
   *            allowed object is {@link PolicySteps }
   */
  public void setPostProcessing(PolicySteps value)
  {
    postProcessing = value;
  }

  /**
   * Gets the value of the completion property.
   * 
   * @return possible object is {@link PolicySteps }
   */
  public PolicySteps getCompletion()
  {
    return completion;
  }

  /**
   * Sets the value of the completion property.
   * 
   * @param value
   *            allowed object is {@link PolicySteps }
   */
  public void setCompletion(PolicySteps value)
  {
    completion = value;
  }

}

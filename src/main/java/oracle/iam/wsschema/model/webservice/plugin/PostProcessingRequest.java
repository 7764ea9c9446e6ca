package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType>
 * &lt;complexContent>
 * &lt;extension base="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}basicRequest">
 * &lt;attribute name="correlationID" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/extension>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="postProcessingRequest")
public class PostProcessingRequest extends BasicRequest
	implements Serializable {

	/**
	 * Maps to an optional XML attribute named correlationID on postProcessingRequest; when the
	 * field is null, JAXB leaves the attribute out of the marshalled element.
	 */
	@XmlAttribute(name = "correlationID")
	protected String	correlationID;

	/**
	 * Gets the value of the correlationID property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCorrelationID() {
	    // Returns null when the incoming element carried no correlationID attribute.
	    return this.correlationID;
	}

	/**
	 * Sets the value of the correlationID property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCorrelationID(String value) {
	    // Null is accepted and removes the attribute from the next marshalled output.
	    this.correlationID = value;
	}
}

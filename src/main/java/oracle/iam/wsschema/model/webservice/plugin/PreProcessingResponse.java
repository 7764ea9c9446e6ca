package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * &lt;extension base="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}basicResponse">
 * &lt;sequence>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}requestData"/>
 * &lt;/sequence>
 * &lt;/extension>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"requestData"
})
@XmlRootElement(name="preProcessingResponse")
public class PreProcessingResponse extends BasicResponse
	implements Serializable {

	// The schema demands exactly one requestData child, but JAXB does not enforce required on
	// marshal unless schema validation is turned on, so a null value yields an element without it.
	@XmlElement(required = true)
	protected RequestData	requestData;

	/**
	 * Gets the value of the requestData property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link RequestData }
	 *     
	 */
	public RequestData getRequestData() {
	    // May be null on a response that was unmarshalled without schema validation.
	    return this.requestData;
	}

	/**
	 * Sets the value of the requestData property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link RequestData }
	 *     
	 */
	public void setRequestData(RequestData value) {
	    // The value is stored as given, not copied; later changes to it show up in this response.
	    this.requestData = value;
	}
}

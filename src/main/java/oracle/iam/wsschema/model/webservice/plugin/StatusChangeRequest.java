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
 * &lt;sequence>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}roleSodConflicts" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;attribute name="status" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/extension>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"roleSodConflicts"
})
@XmlRootElement(name="statusChangeRequest")
public class StatusChangeRequest extends BasicRequest
	implements Serializable {

	// Optional child; null omits the whole roleSodConflicts element.
	protected RoleSodConflicts	roleSodConflicts;
	// Required by the schema as a free string; no enumeration restricts its values here.
	@XmlAttribute(name = "status", required = true)
	protected String			status;

	/**
	 * Gets the value of the roleSodConflicts property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link RoleSodConflicts }
	 *     
	 */
	public RoleSodConflicts getRoleSodConflicts() {
	    // Null when the request carried no conflicts.
	    return this.roleSodConflicts;
	}

	/**
	 * Sets the value of the roleSodConflicts property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link RoleSodConflicts }
	 *     
	 */
	public void setRoleSodConflicts(RoleSodConflicts value) {
	    this.roleSodConflicts = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getStatus() {
	    return this.status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setStatus(String value) {
	    this.status = value;
	}
}

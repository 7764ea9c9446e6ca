package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * A class for ViolationSystemsDTO complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViolationSystemsDTO", propOrder = {
		"sysKey",
		"sysName"
})
public class ViolationSystemsDTO {

	// As in the other DTOs, a null wrapper means the element is omitted. A wrapper holding null
	// means an explicit nil.
	@XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> sysKey;
	@XmlElementRef(name = "sysName", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> sysName;

	/**
	 * Gets the value of the sysKey property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getSysKey() {
		// This may return null. Check for null before calling getValue().
		return sysKey;
	}

	/**
	 * Sets the value of the sysKey property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setSysKey(JAXBElement<String> value) {
		this.sysKey = value;
	}

	/**
	 * Gets the value of the sysName property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getSysName() {
		return sysName;
	}

	/**
	 * Sets the value of the sysName property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setSysName(JAXBElement<String> value) {
		this.sysName = value;
	}
}

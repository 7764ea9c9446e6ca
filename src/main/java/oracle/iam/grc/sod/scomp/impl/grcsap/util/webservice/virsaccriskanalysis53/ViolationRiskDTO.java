package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * A class for ViolationRiskDTO complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViolationRiskDTO", propOrder = {
		"riskDesc",
		"riskId",
		"riskLevel",
		"violationCount"
})
public class ViolationRiskDTO {

	// The wire order of elements follows propOrder. A new field must be added there as well, or
	// JAXB rejects the class.
	@XmlElementRef(name = "riskDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> riskDesc;
	@XmlElementRef(name = "riskId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> riskId;
	@XmlElementRef(name = "riskLevel", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> riskLevel;
	// This is a primitive int with no JAXBElement wrapper, so it cannot tell a missing element
	// from zero. A response without violationCount reads as 0.
	protected int violationCount;

	/**
	 * Gets the value of the riskDesc property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getRiskDesc() {
		return riskDesc;
	}

	/**
	 * Sets the value of the riskDesc property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setRiskDesc(JAXBElement<String> value) {
		this.riskDesc = value;
	}

	/**
	 * Gets the value of the riskId property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getRiskId() {
		return riskId;
	}

	/**
	 * Sets the value of the riskId property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setRiskId(JAXBElement<String> value) {
		this.riskId = value;
	}

	/**
	 * Gets the value of the riskLevel property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getRiskLevel() {
		return riskLevel;
	}

	/**
	 * Sets the value of the riskLevel property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setRiskLevel(JAXBElement<String> value) {
		this.riskLevel = value;
	}

	/**
	 * Gets the value of the violationCount property.
	 * 
	 */
	public int getViolationCount() {
		// This returns 0 both when the count is truly zero and when the element was absent.
		return violationCount;
	}

	/**
	 * Sets the value of the violationCount property.
	 * 
	 */
	public void setViolationCount(int value) {
		this.violationCount = value;
	}
}

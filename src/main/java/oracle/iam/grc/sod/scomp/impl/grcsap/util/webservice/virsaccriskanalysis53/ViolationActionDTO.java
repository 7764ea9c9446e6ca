package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * A class for ViolationActionDTO complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViolationActionDTO", propOrder = {
		"action",
		"actionDesc",
		"objid",
		"riskId",
		"roleDesc",
		"sysKey",
		"sysName"
})
public class ViolationActionDTO {

	// Each string field is wrapped in a JAXBElement so that an absent element, an element marked
	// xsi:nil and an element with empty text stay distinct. A null field means the element is left
	// out of the message entirely.
	@XmlElementRef(name = "action", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> action;
	// Every field here shares the dto namespace. Changing the namespace on one field alone would
	// make the server fail to match that element.
	@XmlElementRef(name = "actionDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> actionDesc;
	@XmlElementRef(name = "objid", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> objid;
	@XmlElementRef(name = "riskId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> riskId;
	@XmlElementRef(name = "roleDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> roleDesc;
	@XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> sysKey;
	@XmlElementRef(name = "sysName", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> sysName;

	/**
	 * Gets the value of the action property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getAction() {
		// This may return null when the response carried no action element. Callers must check for
		// null before calling getValue().
		return action;
	}

	/**
	 * Sets the value of the action property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setAction(JAXBElement<String> value) {
		// Passing null removes the element from the outgoing XML. To send an explicit nil element
		// instead, wrap a null value in a JAXBElement.
		this.action = value;
	}

	/**
	 * Gets the value of the actionDesc property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getActionDesc() {
		return actionDesc;
	}

	/**
	 * Sets the value of the actionDesc property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setActionDesc(JAXBElement<String> value) {
		this.actionDesc = value;
	}

	/**
	 * Gets the value of the objid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getObjid() {
		// The objid name is kept exactly as the schema spells it. The element name in the
		// annotation, not the Java name, decides what goes on the wire.
		return objid;
	}

	/**
	 * Sets the value of the objid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setObjid(JAXBElement<String> value) {
		this.objid = value;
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
		// The riskId value may be compared with the riskId on ViolationRiskDTO, since both use the
		// same element name and namespace.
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
	 * Gets the value of the roleDesc property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getRoleDesc() {
		return roleDesc;
	}

	/**
	 * Sets the value of the roleDesc property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setRoleDesc(JAXBElement<String> value) {
		this.roleDesc = value;
	}

	/**
	 * Gets the value of the sysKey property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getSysKey() {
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

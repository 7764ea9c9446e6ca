package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for roleSodConflict complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType name="roleSodConflict">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;attribute name="requestID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="targetGUID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="requestedRoleGUID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="conflictingWithRoleGUID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;attribute name="issuePath" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleSodConflict")
public class RoleSodConflict
	implements Serializable {
	
	/**
	 * All four ID attributes are required by the schema; null fields are dropped silently on
	 * marshal without validation.
	 */
	@XmlAttribute(name = "requestID", required = true)
	protected String	requestID;
	/**
	 * The schema types this as a plain string; no GUID format check happens here.
	 */
	@XmlAttribute(name = "targetGUID", required = true)
	protected String	targetGUID;
	/**
	 * Holds the role that was asked for, which is distinct from the role it conflicts with.
	 */
	@XmlAttribute(name = "requestedRoleGUID", required = true)
	protected String	requestedRoleGUID;
	/**
	 * Holds the role already in conflict with requestedRoleGUID.
	 */
	@XmlAttribute(name = "conflictingWithRoleGUID", required = true)
	protected String	conflictingWithRoleGUID;
	/**
	 * The only optional attribute on this type; null means no issuePath is written.
	 */
	@XmlAttribute(name = "issuePath")
	protected String	issuePath;

	/**
	 * Gets the value of the requestID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRequestID() {
	    return this.requestID;
	}

	/**
	 * Sets the value of the requestID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRequestID(String value) {
	    this.requestID = value;
	}

	/**
	 * Gets the value of the targetGUID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTargetGUID() {
	    return this.targetGUID;
	}

	/**
	 * Sets the value of the targetGUID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTargetGUID(String value) {
	    this.targetGUID = value;
	}

	/**
	 * Gets the value of the requestedRoleGUID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRequestedRoleGUID() {
	    return this.requestedRoleGUID;
	}

	/**
	 * Sets the value of the requestedRoleGUID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRequestedRoleGUID(String value) {
	    this.requestedRoleGUID = value;
	}

	/**
	 * Gets the value of the conflictingWithRoleGUID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConflictingWithRoleGUID() {
	    return this.conflictingWithRoleGUID;
	}

	/**
	 * Sets the value of the conflictingWithRoleGUID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setConflictingWithRoleGUID(String value) {
	    this.conflictingWithRoleGUID = value;
	}

	/**
	 * Gets the value of the issuePath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIssuePath() {
	    // Returns null when the input omitted issuePath.
	    return this.issuePath;
	}

	/**
	 * Sets the value of the issuePath property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIssuePath(String value) {
	    this.issuePath = value;
	}
}

package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Relation complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType name="Relation">
 * &lt;sequence>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}guid" maxOccurs="unbounded"/>
 * &lt;/sequence>
 * &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Relation", propOrder = {
	"guid"
})
public class Relation
	implements Serializable {
	
	// The schema allows one or more guid children; an empty list marshals to no guid elements,
	// which breaks that rule unless validation is enabled.
	@XmlElement(required = true)
	protected List<String>	guid;
	// The type attribute is required by the schema, yet a null field is simply omitted on marshal.
	@XmlAttribute(name = "type", required = true)
	protected String		type;

	/**
	 * Gets the value of the guid property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the guid property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 * getGuid().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getGuid() {
	    // Lazy creation means the getter never returns null, so callers can add to it directly.
	    if (guid == null) {
		guid = new ArrayList<String>();
	    }
	    // This is the live list; edits change what gets marshalled.
	    return this.guid;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
	    return this.type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
	    this.type = value;
	}
}

package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for roleSodConflicts complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType name="roleSodConflicts">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}roleSodConflict" maxOccurs="unbounded"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleSodConflicts", propOrder = {
	"roleSodConflict"
})
public class RoleSodConflicts
	implements Serializable {
	
	// The schema requires at least one roleSodConflict; an empty list marshals with no children.
	@XmlElement(required = true)
	protected List<RoleSodConflict>	roleSodConflict;

	/**
	 * Gets the value of the roleSodConflict property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the roleSodConflict property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 * getRoleSodConflict().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link RoleSodConflict }
	 * 
	 * 
	 */
	public List<RoleSodConflict> getRoleSodConflict() {
	    // Lazy init guarantees a non-null list for callers.
	    if (roleSodConflict == null) {
		roleSodConflict = new ArrayList<RoleSodConflict>();
	    }
	    // Edits to the returned list change this object, because the list is returned live.
	    return this.roleSodConflict;
	}
}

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
 * Java class for Relations complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType name="Relations">
 * &lt;sequence>
 * &lt;element ref="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}relation" maxOccurs="unbounded"/>
 * &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Relations", propOrder = {
	"relation"
})
public class Relations
	implements Serializable {
	
	// One or more relation elements are expected; an empty list writes none.
	@XmlElement(required = true)
	protected List<Relation>	relation;

	/**
	 * Gets the value of the relation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the relation property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 * getRelation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Relation }
	 * 
	 * 
	 */
	public List<Relation> getRelation() {
	    // Created on first access so that getRelation never returns null.
	    if (relation == null) {
		relation = new ArrayList<Relation>();
	    }
	    // This is the live list rather than a snapshot, which is why no setter exists.
	    return this.relation;
	}
}

/*
 * Wraps a sequence of modification elements, reached only through a lazily created live list.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Modifications complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Modifications", propOrder = {
    "modification"
})
public class Modifications
    implements Serializable
{

    // Null until first read or filled by unmarshalling; list order is the element order.
    @XmlElement(required = true)
    protected List<Modification> modification;

    /**
     * Gets the value of the modification property.
     * 
     */
    public List<Modification> getModification() {
        // Creating the list here lets callers add entries without a null check.
        if (modification == null) {
            modification = new ArrayList<Modification>();
        }
        // Changes to the returned list change this object directly.
        return this.modification;
    }

}

/*
 * Describes one permission entry as five wrapped string elements: action, field, high, low and
 * object. JAXB writes them in that alphabetical propOrder, and the accessors store and return the
 * JAXBElement wrappers as they are.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RERolePermissionDataDTO", propOrder = {
    "action",
    "field",
    "high",
    "low",
    "object"
})
public class RERolePermissionDataDTO {

    @XmlElementRef(name = "action", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> action;
    @XmlElementRef(name = "field", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> field;
    // high and low are separate strings. Nothing here checks how they relate or whether either is
    // set, so a reader unwrapping them must allow for a null wrapper, a nil value, or only one of
    // the two being present.
    @XmlElementRef(name = "high", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> high;
    @XmlElementRef(name = "low", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> low;
    @XmlElementRef(name = "object", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> object;

    public JAXBElement<String> getAction() {
        return action;
    }

    // Setters take a wrapper, not a plain String. To send a value, callers must build a
    // JAXBElement carrying this element's name and namespace.
    public void setAction(JAXBElement<String> value) {
        this.action = value;
    }

    public JAXBElement<String> getField() {
        return field;
    }

    public void setField(JAXBElement<String> value) {
        this.field = value;
    }

    public JAXBElement<String> getHigh() {
        return high;
    }

    public void setHigh(JAXBElement<String> value) {
        this.high = value;
    }

    public JAXBElement<String> getLow() {
        return low;
    }

    public void setLow(JAXBElement<String> value) {
        this.low = value;
    }

    public JAXBElement<String> getObject() {
        return object;
    }

    public void setObject(JAXBElement<String> value) {
        this.object = value;
    }
}

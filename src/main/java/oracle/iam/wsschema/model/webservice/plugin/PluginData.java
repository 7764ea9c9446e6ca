package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PluginData complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PluginData", propOrder = {
    "operationalData",
    "any"
})
public class PluginData
    implements Serializable
{

    // The element name is written in capitals, unlike the field name; renaming either breaks the
    // mapping.
    @XmlElement(name = "OperationalData")
    protected String operationalData;
    // With lax set, known elements unmarshal to bound objects and unknown ones stay as DOM
    // elements, so callers must check the type of the value.
    @XmlAnyElement(lax = true)
    protected Object any;

    /**
     * Gets the value of the operationalData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperationalData() {
        return operationalData;
    }

    /**
     * Sets the value of the operationalData property.
     * 
     * @see #getOperationalData()
     */
    public void setOperationalData(String value) {
        this.operationalData = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getAny() {
        // This may be a JAXB object, a DOM Element, or null.
        return any;
    }

    /**
     * Sets the value of the any property.
     * 
     * @see #getAny()
     */
    public void setAny(Object value) {
        this.any = value;
    }

}

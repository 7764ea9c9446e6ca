package oracle.iam.asyncwsclient.impl;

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

    // Serialized as the element "OperationalData", with a capital O, before any extension content.
    @XmlElement(name = "OperationalData")
    protected String operationalData;
    // Lax: known JAXB types are unmarshalled as objects, and unknown elements are kept as DOM
    // elements.
    @XmlAnyElement(lax = true)
    protected Object any;

    /**
     * Gets the value of the operationalData property.
     *
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getOperationalData() {
        return operationalData;
    }

    /**
     * Sets the value of the operationalData property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public Object getAny() {
        // May be a bound JAXB object or a DOM Element, depending on whether its type was known.
        return any;
    }

    /**
     * Sets the value of the any property.
     *
     * @param value
     *     allowed object is
     *     {@link Object }
     */
    public void setAny(Object value) {
        // Only one extension element is held. Setting a new one replaces the previous value.
        this.any = value;
    }

}

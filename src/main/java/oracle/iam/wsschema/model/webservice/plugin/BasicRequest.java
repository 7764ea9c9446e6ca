package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for BasicRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicRequest", propOrder = {
    "requestData"
})
public class BasicRequest
    implements Serializable
{

    // The only child element; every field after it is an attribute.
    @XmlElement(required = true)
    protected RequestData requestData;
    // Collapsing trims whitespace and squeezes runs of it, so " en  US " is read as "en US".
    @XmlAttribute(name = "locale")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "language")
    protected String locale;
    // Required is checked by the schema, not here; an unknown enum literal unmarshals as null.
    @XmlAttribute(name = "operation", required = true)
    protected Operation operation;
    // requestID and targetType are also marked required, yet nothing here enforces it and they can
    // be null.
    @XmlAttribute(name = "requestID", required = true)
    protected String requestID;
    // The GUID attributes are optional and remain null when absent.
    @XmlAttribute(name = "targetGUID")
    protected String targetGUID;
    @XmlAttribute(name = "tenantGUID")
    protected String tenantGUID;
    @XmlAttribute(name = "targetType", required = true)
    protected String targetType;

    /**
     * Gets the value of the requestData property.
     * 
     * @return
     *     possible object is
     *     {@link RequestData }
     *     
     */
    public RequestData getRequestData() {
        // Null when the element is missing despite the required flag.
        return requestData;
    }

    /**
     * Sets the value of the requestData property.
     * 
     * @see #getRequestData()
     */
    public void setRequestData(RequestData value) {
        this.requestData = value;
    }

    /**
     * Gets the value of the locale property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the value of the locale property.
     * 
     * @see #getLocale()
     */
    public void setLocale(String value) {
        this.locale = value;
    }

    /**
     * Gets the value of the operation property.
     * 
     * @return
     *     possible object is
     *     {@link Operation }
     *     
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     * Sets the value of the operation property.
     * 
     * @see #getOperation()
     */
    public void setOperation(Operation value) {
        this.operation = value;
    }

    /**
     * Gets the value of the requestID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * Sets the value of the requestID property.
     * 
     * @see #getRequestID()
     */
    public void setRequestID(String value) {
        this.requestID = value;
    }

    /**
     * Gets the value of the targetGUID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetGUID() {
        return targetGUID;
    }

    /**
     * Sets the value of the targetGUID property.
     * 
     * @see #getTargetGUID()
     */
    public void setTargetGUID(String value) {
        this.targetGUID = value;
    }

    /**
     * Gets the value of the tenantGUID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTenantGUID() {
        return tenantGUID;
    }

    /**
     * Sets the value of the tenantGUID property.
     * 
     * @see #getTenantGUID()
     */
    public void setTenantGUID(String value) {
        this.tenantGUID = value;
    }

    /**
     * Gets the value of the targetType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetType() {
        return targetType;
    }

    /**
     * Sets the value of the targetType property.
     * 
     * @see #getTargetType()
     */
    public void setTargetType(String value) {
        this.targetType = value;
    }

}

/*
 * JAXB base type shared by the callback request messages. It holds one required requestData
 * element plus attributes for locale, operation, request ID, target and tenant GUIDs, and target
 * type. XmlSeeAlso registers the six subclasses, so a JAXB context built from this type can also
 * bind them. FIELD access means the annotated fields, not the accessors, drive the XML mapping.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicRequest", propOrder = {
"requestData"
})
@XmlSeeAlso({
NotifyRequestType.class,
CompletionRequest.class,
PreProcessingRequest.class,
ValidationRequest.class,
StatusChangeRequest.class,
PostProcessingRequest.class
})
public class BasicRequest implements Serializable
{

    @XmlElement(required = true)
    protected RequestData requestData;
    // Bound as xs:language. On unmarshal, CollapsedStringAdapter trims the value and collapses
    // runs of whitespace inside it, so " en  US " arrives as "en US".
    @XmlAttribute(name = "locale")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "language")
    protected String locale;
    // required = true marks the attribute as mandatory in the schema; the setters accept null.
    @XmlAttribute(name = "operation", required = true)
    protected Operation operation;
    @XmlAttribute(name = "requestID", required = true)
    protected String requestID;
    @XmlAttribute(name = "targetGUID")
    protected String targetGUID;
    @XmlAttribute(name = "tenantGUID")
    protected String tenantGUID;
    @XmlAttribute(name = "targetType", required = true)
    protected String targetType;

    public RequestData getRequestData() {
        return requestData;
    }

    public void setRequestData(RequestData value) {
        this.requestData = value;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation value) {
        this.operation = value;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String value) {
        this.requestID = value;
    }

    public String getTargetGUID() {
        return targetGUID;
    }

    public void setTargetGUID(String value) {
        this.targetGUID = value;
    }

    public String getTenantGUID() {
        return tenantGUID;
    }

    public void setTenantGUID(String value) {
        this.tenantGUID = value;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String value) {
        this.targetType = value;
    }

}

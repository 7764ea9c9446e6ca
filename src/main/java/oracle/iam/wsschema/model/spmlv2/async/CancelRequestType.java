package oracle.iam.wsschema.model.spmlv2.async;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>A cancel request to cancel a previously queued asynchronous operation request.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CancelRequestType")
public class CancelRequestType extends RequestType implements Serializable {
	
    /**
     * <p>The attribute that uniquely identifies the queued asynchronous request.</p>
     */
    @XmlAttribute(name = "asyncRequestID", required = true)
    protected String asyncRequestID;

    /**
     * <p>Gets the value of the asyncRequestID property.</p>
     * @return possible object is {@link String }
     */
    public String getAsyncRequestID() {
        // Nothing checks the value here, so this may return null even though the schema marks the
        // attribute as required.
        return asyncRequestID;
    }

    /**
     * <p>Sets the value of the asyncRequestID property.</p>
     * @param  value allowed object is {@link String}
     */
    public void setAsyncRequestID(String value) {
        // Any string, including null, is stored as given; a null value is simply left out of the
        // XML when marshalled.
        this.asyncRequestID = value;
    }

}

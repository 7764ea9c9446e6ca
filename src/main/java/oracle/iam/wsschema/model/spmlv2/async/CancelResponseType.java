package oracle.iam.wsschema.model.spmlv2.async;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>The response to a CancelRequest.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CancelResponseType")
public class CancelResponseType extends ResponseType implements Serializable {
	
    /**
     * <p>The attribute that uniquely identifies the queued asynchronous request targeted by the
     * cancel request.</p>
     */
    @XmlAttribute(name = "asyncRequestID", required = true)
    protected String asyncRequestID;
    
    /**
     * <p>Gets the value of the asyncRequestID property.</p>
     * @return possible object is {@link String }
     */
    public String getAsyncRequestID() {
        // This may return null when the attribute is absent, because unmarshalling does not
        // enforce required = true.
        return asyncRequestID;
    }
    
    /**
     * <p>Sets the value of the asyncRequestID property.</p>
     * @param  value allowed object is {@link String}
     */
    public void setAsyncRequestID(String value) {
        // The value is stored without a check; the response carries the same ID as the cancel
        // request it answers.
        this.asyncRequestID = value;
    }

}

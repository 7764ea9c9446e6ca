package oracle.iam.wsschema.model.spmlv2.async;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>The request used to ask for status information associated with a previously executed
 * asynchronous request.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusRequestType")
public class StatusRequestType extends RequestType implements Serializable {
	
	/**
	 * <p>Indicates whether the status request should include the original results of the intermediate request.</p>
	 */
    @XmlAttribute(name = "returnResults")
    protected Boolean returnResults;
    
    /**
     * <p>The attribute that uniquely identifies a previous asynchronous request.</p>
     */
    @XmlAttribute(name = "asyncRequestID")
    protected String asyncRequestID;

    /**
     * <p>Gets the value of the returnResults property.</p>
     * @return the returnResults value, false if it is not set
     */
    public boolean isReturnResults() {
        // An absent attribute is treated as false, so callers never see null and do not need to
        // tell unset apart from false.
        if (returnResults == null) {
            return false;
        } else {
            // Auto-unboxing is safe here because the null case has already returned.
            return returnResults;
        }
    }

    /**
     * <p>Sets the value of the returnResults property.</p>
     * @param  value allowed object is {@link Boolean}
     */
    public void setReturnResults(Boolean value) {
        // Passing null clears the attribute, and the getter then reports false again.
        this.returnResults = value;
    }

    /**
     * <p>Gets the value of the asyncRequestID property.</p>
     * @return possible object is {@link String }
     */
    public String getAsyncRequestID() {
        // The attribute is optional in this type, so null is an expected result.
        return asyncRequestID;
    }

    /**
     * <p>Sets the value of the asyncRequestID property.</p>
     * @param  value allowed object is {@link String}
     */
    public void setAsyncRequestID(String value) {
        this.asyncRequestID = value;
    }

}

package oracle.iam.wsschema.model.spmlv2.async;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.AddResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ModifyResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>A response that provides status information about a previously queued operation.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusResponseType", propOrder = { "addResponse", "modifyResponse", "deleteResponse" })
public class StatusResponseType extends ResponseType implements Serializable {
	
    // There are no setters for these lists; callers change the live list returned by the getter,
    // which is how JAXB fills it.
    protected List<AddResponseType> addResponse;
    protected List<ModifyResponseType> modifyResponse;
    protected List<ResponseType> deleteResponse;
    /**
     * <p>The attribute that can be used to determine the status of an asynchronous request.</p>
     */
    @XmlAttribute(name = "asyncRequestStatus")
    protected String asyncRequestStatus;
    /**
     * <p>The attribute that identifies the asynchronous operation associated with the request.</p>    
     */
    @XmlAttribute(name = "asyncRequestID")
    protected String asyncRequestID;

    // The list is created on first access, so this never returns null, but calling it adds an
    // empty list to an object that had none.
    public List<AddResponseType> getAddResponse() {
        if (addResponse == null) {
            addResponse = new ArrayList<AddResponseType>();
        }
        return addResponse;
    }

    // The list is created on first access in the same way as addResponse, and changes to it affect
    // this object directly.
    public List<ModifyResponseType> getModifyResponse() {
        if (modifyResponse == null) {
            modifyResponse = new ArrayList<ModifyResponseType>();
        }
        return modifyResponse;
    }

    // Delete responses are typed only as ResponseType because they carry no fields beyond the base
    // response.
    public List<ResponseType> getDeleteResponse() {
        if (deleteResponse == null) {
            deleteResponse = new ArrayList<ResponseType>();
        }
        return deleteResponse;
    }

    /**
     * <p>Gets the value of the asyncRequestStatus property.</p>
     * @return possible object is {@link String }
     */
    public String getAsyncRequestStatus() {
        // This returns the raw attribute text; nothing here checks it against any set of allowed
        // status values.
        return asyncRequestStatus;
    }

    /**
     * <p>Sets the value of the asyncRequestStatus property.</p>
     * @param  value allowed object is {@link String }
     */
    public void setAsyncRequestStatus(String value) {
        this.asyncRequestStatus = value;
    }

    /**
     * <p>Gets the value of the asyncRequestID property.</p>
     * @return possible object is {@link String }
     */
    public String getAsyncRequestID() {
        // This may be null because the attribute is optional.
        return asyncRequestID;
    }

    /**
     * <p>Sets the value of the asyncRequestID property.</p>
     * @param  value allowed object is {@link String }
     */
    public void setAsyncRequestID(String value) {
        this.asyncRequestID = value;
    }
    
}

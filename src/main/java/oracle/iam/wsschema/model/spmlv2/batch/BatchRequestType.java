/*
 * Holds one SPML batch for XML binding: an ordered, mixed list of add, modify, delete and
 * reset-password requests, plus two optional attributes that control processing mode and error
 * handling. The getter creates the list on first use, and callers or the unmarshaller fill it. The
 * attribute getters report defaults when a value was never set.
 */
package oracle.iam.wsschema.model.spmlv2.batch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.AddRequestType;
import oracle.iam.wsschema.model.spmlv2.core.DeleteRequestType;
import oracle.iam.wsschema.model.spmlv2.core.ModifyRequestType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;
import oracle.iam.wsschema.model.spmlv2.password.ResetPasswordRequestType;

/**
 * <p>A request to associate multiple requests. A batch request is a container for multiple
 * request elements.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchRequestType", propOrder = { "addRequestAndModifyRequestAndDeleteRequest" })
public class BatchRequestType implements Serializable {
	
    // The element name written for each entry is picked from that entry's runtime class among
    // these four, so kinds can be mixed freely and their order is kept.
    @XmlElements({ 
        @XmlElement(name = "addRequest", type = AddRequestType.class), 
        @XmlElement(name = "modifyRequest", type = ModifyRequestType.class), 
        @XmlElement(name = "deleteRequest", type = DeleteRequestType.class),
        @XmlElement(name = "resetPasswordRequest", type = ResetPasswordRequestType.class) 
    })
    protected List<RequestType> addRequestAndModifyRequestAndDeleteRequest;
    // Null means the attribute was absent; getProcessing then reports a default instead of null.
    @XmlAttribute(name = "processing")
    protected ProcessingType processing;
    @XmlAttribute(name = "onError")
    protected OnErrorType onError;

    // Returns the live list and creates it on the first call; there is no setter, so callers add
    // requests to the returned list directly.
    public List<RequestType> getAddRequestAndModifyRequestAndDeleteRequest() {
        if (addRequestAndModifyRequestAndDeleteRequest == null) {
            addRequestAndModifyRequestAndDeleteRequest = new ArrayList<RequestType>();
        }
        return this.addRequestAndModifyRequestAndDeleteRequest;
    }

    public ProcessingType getProcessing() {
        if (processing == null) {
            // An unset value is reported as SEQUENTIAL but not stored, so marshalling still leaves
            // out the attribute.
            return ProcessingType.SEQUENTIAL;
        } else {
            return processing;
        }
    }

    public void setProcessing(ProcessingType value) {
        this.processing = value;
    }

    public OnErrorType getOnError() {
        if (onError == null) {
            // An unset value is reported as EXIT without being stored back into the field.
            return OnErrorType.EXIT;
        } else {
            return onError;
        }
    }

    public void setOnError(OnErrorType value) {
        this.onError = value;
    }
}

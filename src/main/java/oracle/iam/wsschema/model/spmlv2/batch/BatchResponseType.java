/*
 * Carries the per-operation responses of a batch as one ordered list of JAXBElement wrappers, and
 * inherits the common response fields from ResponseType.
 */
package oracle.iam.wsschema.model.spmlv2.batch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>A response that contains all of the individual operation responses associated with a previous request.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchResponseType", propOrder = { "addResponseAndModifyResponseAndDeleteResponse" })
public class BatchResponseType extends ResponseType implements Serializable {
	
    // Element references are used instead of plain elements because delete and reset-password
    // responses share the ResponseType class, so only the wrapper's QName tells them apart; build
    // entries with the batch ObjectFactory's scoped create methods.
    @XmlElementRefs({ 
        @XmlElementRef(name = "addResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class),
        @XmlElementRef(name = "modifyResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class),
        @XmlElementRef(name = "deleteResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class),
        @XmlElementRef(name = "resetPasswordResponse", namespace = "urn:oasis:names:tc:SPML:2:0:batch", type = JAXBElement.class) 
    })
    protected List<JAXBElement<? extends ResponseType>> addResponseAndModifyResponseAndDeleteResponse;

    // Returns the live list and creates it on the first call; no setter exists, so entries are
    // added through the returned list.
    public List<JAXBElement<? extends ResponseType>> getAddResponseAndModifyResponseAndDeleteResponse() {
        if (addResponseAndModifyResponseAndDeleteResponse == null) {
            addResponseAndModifyResponseAndDeleteResponse = new ArrayList<JAXBElement<? extends ResponseType>>();
        }
        return this.addResponseAndModifyResponseAndDeleteResponse;
    }

}

/*
 * Request body that carries one optional identity reference as its only element beyond the
 * inherited request fields.
 */
package oracle.iam.wsschema.model.spmlv2custom.username;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for LookupUsernamePolicyRequestType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupUsernamePolicyRequestType", propOrder = {
    "identityPSOID"
})
public class LookupUsernamePolicyRequestType
    extends RequestType
    implements Serializable
{

    // Unannotated, so field access maps it to an identityPSOID element; a null value leaves that
    // element out.
    protected PSOIdentifierType identityPSOID;

    // Returns the stored reference as is, which is null when the element was absent.
    public PSOIdentifierType getIdentityPSOID() {
        return identityPSOID;
    }

    /**
     * @see #getIdentityPSOID()
     */
    public void setIdentityPSOID(PSOIdentifierType value) {
        // Replaces the reference; passing null drops the element from the marshalled request.
        this.identityPSOID = value;
    }

}

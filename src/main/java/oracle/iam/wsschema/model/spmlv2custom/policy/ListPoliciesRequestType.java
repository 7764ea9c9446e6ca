package oracle.iam.wsschema.model.spmlv2custom.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for ListPoliciesRequestType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListPoliciesRequestType", propOrder = {
    "identityPSOID"
})
public class ListPoliciesRequestType
    extends RequestType
    implements Serializable
{

    // Carried as a child element, the only one listed in propOrder; the three fields below are
    // attributes of the same element.
    protected PSOIdentifierType identityPSOID;
    // Attributes carry no order rule; any of the three may be absent, leaving the field null.
    @XmlAttribute(name = "targetID")
    protected String targetID;
    @XmlAttribute(name = "entity")
    protected String entity;
    @XmlAttribute(name = "operation")
    protected String operation;

    // Null when the request carried no identityPSOID element.
    public PSOIdentifierType getIdentityPSOID() {
        return identityPSOID;
    }

    /**
     * @see #getIdentityPSOID()
     */
    public void setIdentityPSOID(PSOIdentifierType value) {
        // Passing null drops the element from the marshalled output.
        this.identityPSOID = value;
    }

    /**
     * Gets the value of the targetID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetID() {
        return targetID;
    }

    /**
     * Sets the value of the targetID property.
     * 
     * @see #getTargetID()
     */
    public void setTargetID(String value) {
        this.targetID = value;
    }

    /**
     * Gets the value of the entity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEntity() {
        return entity;
    }

    /**
     * Sets the value of the entity property.
     * 
     * @see #getEntity()
     */
    public void setEntity(String value) {
        this.entity = value;
    }

    /**
     * Gets the value of the operation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperation() {
        return operation;
    }

    /**
     * Sets the value of the operation property.
     * 
     * @see #getOperation()
     */
    public void setOperation(String value) {
        this.operation = value;
    }

}

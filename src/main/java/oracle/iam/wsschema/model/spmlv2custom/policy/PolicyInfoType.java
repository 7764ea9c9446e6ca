package oracle.iam.wsschema.model.spmlv2custom.policy;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ExtensibleType;

/**
 * <p>Java class for PolicyInfoType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolicyInfoType")
public class PolicyInfoType
    extends ExtensibleType
    implements Serializable
{

    /**
     * The required flag is recorded in the schema only; JAXB does not reject a null value on
     * marshal or unmarshal.
     */
    @XmlAttribute(name = "policyURI", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String policyURI;
    /**
     * A primitive boolean, so a missing attribute reads back as false and cannot be told apart
     * from an explicit false.
     */
    @XmlAttribute(name = "data", required = true)
    protected boolean data;
    /**
     * These optional attributes mirror those on ListPoliciesRequestType and are null when absent.
     */
    @XmlAttribute(name = "targetID")
    protected String targetID;
    @XmlAttribute(name = "entity")
    protected String entity;
    @XmlAttribute(name = "operation")
    protected String operation;

    /**
     * Gets the value of the policyURI property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPolicyURI() {
        return policyURI;
    }

    /**
     * Sets the value of the policyURI property.
     * 
     * @see #getPolicyURI()
     */
    public void setPolicyURI(String value) {
        this.policyURI = value;
    }

    /**
     * Gets the value of the data property.
     * 
     */
    public boolean isData() {
        // Returns false both for an explicit false and when the attribute was never set.
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     */
    public void setData(boolean value) {
        this.data = value;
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

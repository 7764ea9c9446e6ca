package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "completionRequest")
public class CompletionRequest
    extends BasicRequest
    implements Serializable
{

    /**
     * approval is optional, while status is required and free text rather than an enum.
     */
    @XmlAttribute(name = "approval")
    protected Approval approval;
    @XmlAttribute(name = "status", required = true)
    protected String status;

    /**
     * Gets the value of the approval property.
     * 
     * @return
     *     possible object is
     *     {@link Approval }
     *     
     */
    public Approval getApproval() {
        // Null when absent or when the literal does not match any Approval constant.
        return approval;
    }

    /**
     * Sets the value of the approval property.
     * 
     * @see #getApproval()
     */
    public void setApproval(Approval value) {
        this.approval = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @see #getStatus()
     */
    public void setStatus(String value) {
        this.status = value;
    }

}

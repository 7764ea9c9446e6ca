package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BasicResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicResponse", propOrder = {
    "errorMessage"
})
public class BasicResponse
    implements Serializable
{

    // Optional element; null on success responses that omit it.
    protected ErrorMessage errorMessage;
    // result is required in the schema and correlationID is optional.
    @XmlAttribute(name = "result", required = true)
    protected Result result;
    @XmlAttribute(name = "correlationID")
    protected String correlationID;

    /**
     * Gets the value of the errorMessage property.
     * 
     * @return
     *     possible object is
     *     {@link ErrorMessage }
     *     
     */
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the value of the errorMessage property.
     * 
     * @see #getErrorMessage()
     */
    public void setErrorMessage(ErrorMessage value) {
        this.errorMessage = value;
    }

    /**
     * Gets the value of the result property.
     * 
     * @return
     *     possible object is
     *     {@link Result }
     *     
     */
    public Result getResult() {
        // An unrecognised result literal unmarshals as null.
        return result;
    }

    /**
     * Sets the value of the result property.
     * 
     * @see #getResult()
     */
    public void setResult(Result value) {
        this.result = value;
    }

    /**
     * Gets the value of the correlationID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCorrelationID() {
        return correlationID;
    }

    /**
     * Sets the value of the correlationID property.
     * 
     * @see #getCorrelationID()
     */
    public void setCorrelationID(String value) {
        this.correlationID = value;
    }

}

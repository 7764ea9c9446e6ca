/*
 * JAXB base type for callback responses, extended by the three classes in XmlSeeAlso. It carries
 * an optional errorMessage element and the attributes result and correlationID, of which only
 * result is required.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicResponse", propOrder = {
"errorMessage"
})
@XmlSeeAlso({
PostProcessingResponse.class,
PreProcessingResponse.class,
ValidationResponse.class
})
public class BasicResponse implements Serializable
{

    // With no XmlElement annotation, this field maps to an optional element named errorMessage.
    protected ErrorMessage errorMessage;
    @XmlAttribute(name = "result", required = true)
    protected Result result;
    @XmlAttribute(name = "correlationID")
    protected String correlationID;

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage value) {
        this.errorMessage = value;
    }
    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        this.result = value;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(String value) {
        this.correlationID = value;
    }

}

/*
 * JAXB body element postProcessingRequest, sent through the port's initiate operation; it adds a
 * correlationID attribute to the fields inherited from BasicRequest.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "postProcessingRequest")
public class PostProcessingRequest extends BasicRequest implements Serializable {

    /**
     * Written as an XML attribute, not an element; when null it is left out.
     */
    @XmlAttribute(name = "correlationID")
    protected String correlationID;

    public String getCorrelationID() {
        return this.correlationID;
    }


    public void setCorrelationID(String value) {
        this.correlationID = value;
    }

}

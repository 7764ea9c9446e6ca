/*
 * JAXB root element preProcessingResponse: the BasicResponse fields followed by one requestData
 * element.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "requestData" })
@XmlRootElement(name = "preProcessingResponse")
public class PreProcessingResponse extends BasicResponse implements Serializable {

    // Declared required in the schema mapping, so a valid response always carries request data.
    @XmlElement(required = true)
    protected RequestData requestData;

    public RequestData getRequestData() {
        return this.requestData;
    }

    public void setRequestData(RequestData value) {
        this.requestData = value;
    }
}

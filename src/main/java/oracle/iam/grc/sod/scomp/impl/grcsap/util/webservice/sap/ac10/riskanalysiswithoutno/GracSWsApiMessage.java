/*
 * JAXB binding for the message element of the AC 10 risk analysis response. The unmarshaller fills
 * the three fields directly, and the setters let code build a message itself.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The message the risk analysis service (AC 10) returns with its answer: number, type and text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiMessage", propOrder = {
    "msgNo",
    "msgType",
    "msgStatement"
})
public class GracSWsApiMessage {

    // These fields are declared required and marshal in the order MsgNo, MsgType, MsgStatement.
    // JAXB does not validate by default, so a field stays null when the response omits its
    // element.
    @XmlElement(name = "MsgNo", required = true)
    protected String msgNo;
    @XmlElement(name = "MsgType", required = true)
    protected String msgType;
    @XmlElement(name = "MsgStatement", required = true)
    protected String msgStatement;

    public String getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(String value) {
        this.msgNo = value;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String value) {
        this.msgType = value;
    }

    public String getMsgStatement() {
        return msgStatement;
    }

    public void setMsgStatement(String value) {
        this.msgStatement = value;
    }
}

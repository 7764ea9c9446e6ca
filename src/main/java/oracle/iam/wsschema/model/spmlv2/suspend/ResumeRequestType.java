package oracle.iam.wsschema.model.spmlv2.suspend;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for ResumeRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="ResumeRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *       &lt;/sequence>
 *       &lt;attribute name="effectiveDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResumeRequestType", propOrder = {
		"psoID"
})
public class ResumeRequestType
        extends RequestType
        implements Serializable {

    // Required by the schema, yet only enforced when a schema is attached to the marshaller or
    // unmarshaller; otherwise null is possible here.
    @XmlElement(required = true)
    protected PSOIdentifierType psoID;
    // Optional attribute; null means no effectiveDate is sent, so the peer applies its own default
    // timing.
    @XmlAttribute(name = "effectiveDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar effectiveDate;

    /**
     * @return PSOIdentifierType psoID
     */
    public PSOIdentifierType getPsoID() {
        return psoID;
    }

    // A null value omits the required psoID element when marshalled.
    public void setPsoID(PSOIdentifierType value) {
        this.psoID = value;
    }

    /**
     * @return XMLGregorianCalendar effectiveDate
     */
    public XMLGregorianCalendar getEffectiveDate() {
        return effectiveDate;
    }

    // Stored by reference, not copied; later changes to the passed calendar show up in this
    // request.
    public void setEffectiveDate(XMLGregorianCalendar value) {
        this.effectiveDate = value;
    }

}

package oracle.iam.wsschema.model.spmlv2.suspend;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for ActiveRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="ActiveRequestType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}RequestType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:oasis:names:tc:SPML:2:0}psoID"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiveRequestType", propOrder = {
		"psoID"
})
public class ActiveRequestType
        extends RequestType
        implements Serializable {

    // The schema marks psoID required, but JAXB does not validate on unmarshal unless a schema is
    // set, so this field can still be null after reading a document that omits it.
    @XmlElement(required = true)
    protected PSOIdentifierType psoID;

    /**
     * @return PSOIdentifierType psoID
     */
    public PSOIdentifierType getPsoID() {
        return psoID;
    }

    // No null check: a null value leaves the required psoID element absent from the output, which
    // a schema-validating peer would reject.
    public void setPsoID(PSOIdentifierType value) {
        this.psoID = value;
    }

}

package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="rainputparam" type="{urn:com.virsa.cc.xsys.webservices.dto}WSRAInputParamDTO" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "rainputparam")
@XmlRootElement(name = "execRiskAnalysis", namespace = "urn:VirsaCCRiskAnalysisVI")
public class ExecRiskAnalysis {

    /**
     * The element is required but nillable. A null field is written as an empty element with
     * xsi:nil rather than being left out. This namespace differs from the DTO namespace used
     * inside WSRAInputParamDTO.
     */
    @XmlElement(namespace = "urn:VirsaCCRiskAnalysisVI", required = true, nillable = true)
    protected WSRAInputParamDTO rainputparam;

    /**
     * Gets the value of the rainputparam property.
     * 
     * @return
     *     possible object is
     *     {@link WSRAInputParamDTO }
     *     
     */
    public WSRAInputParamDTO getRainputparam() {
        // Null when the request element was nil.
        return rainputparam;
    }

    /**
     * Sets the value of the rainputparam property.
     * 
     * @param value
     *     allowed object is
     *     {@link WSRAInputParamDTO }
     *     
     */
    public void setRainputparam(WSRAInputParamDTO value) {
        // The DTO is held by reference. Changes made to it after this call still go into the
        // request.
        this.rainputparam = value;
    }

}

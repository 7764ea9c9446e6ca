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
 *         &lt;element name="Response" type="{urn:com.virsa.cc.xsys.webservices.dto}RAResultDTO" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "response")
@XmlRootElement(name = "execRiskAnalysisResponse", namespace = "urn:VirsaCCRiskAnalysisVI")
public class ExecRiskAnalysisResponse {

    /**
     * The XML name is "Response" with a capital R while the Java property is response. propOrder
     * uses the Java name. Being required and nillable, a null value marshals as xsi:nil.
     */
    @XmlElement(name = "Response", namespace = "urn:VirsaCCRiskAnalysisVI", required = true, nillable = true)
    protected RAResultDTO response;

    /**
     * Gets the value of the response property.
     * 
     * @return
     *     possible object is
     *     {@link RAResultDTO }
     *     
     */
    public RAResultDTO getResponse() {
        // May be null when the service sent a nil Response. Check before reading returnCode or the
        // lists.
        return response;
    }

    /**
     * Sets the value of the response property.
     * 
     * @param value
     *     allowed object is
     *     {@link RAResultDTO }
     *     
     */
    public void setResponse(RAResultDTO value) {
        // Stores the reference without copying.
        this.response = value;
    }

}

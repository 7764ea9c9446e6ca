package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.UserVO;

/**
 *
 * Java class for {@code anonymous} complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="in0" type="{http://domain.api.rbacx.vaau.com}UserVO"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "in0"
})
@XmlRootElement(name = "getAuditExceptionsByUser")
public class GetAuditExceptionsByUser {

    /** * user vo. */
    @XmlElement(nillable = true,
                    required = true)
    protected UserVO in0;

    /**
     * Gets the value of the in0 property.
     *
     * @return
     *     possible object is
     *     {@link UserVO }
     */
    public UserVO getIn0() {
        // Null may mean nil or absent in the XML.
        return in0;
    }

    /**
     * Sets the value of the in0 property.
     *
     * @param value
     *     allowed object is
     *     {@link UserVO }
     */
    public void setIn0(final UserVO value) {
        // Null is written as a nil element.
        this.in0 = value;
    }

}

package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAccountVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfRoleVO;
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
 *         &lt;element name="in1" type="{http://domain.api.rbacx.vaau.com}ArrayOfAccountVO"/>
 *         &lt;element name="in2" type="{http://domain.api.rbacx.vaau.com}ArrayOfRoleVO"/>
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
    "in0",
    "in1",
    "in2"
})
@XmlRootElement(name = "checkForAuditExceptions")
public class CheckForAuditExceptions {

    /** * user vo. */
    @XmlElement(nillable = true,
                    required = true)
    protected UserVO in0;

    /** * array of account vo. */
    @XmlElement(nillable = true,
                    required = true)
    protected ArrayOfAccountVO in1;

    /** * array of role vo. */
    @XmlElement(nillable = true,
                    required = true)
    protected ArrayOfRoleVO in2;

    /**
     * Gets the value of the in0 property.
     *
     * @return
     *     possible object is
     *     {@link UserVO }
     */
    public UserVO getIn0() {
        // Null may mean either nil in the XML or the element was missing; both read the same here.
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
        // A null value is written as a nil element, since the field is nillable and required.
        this.in0 = value;
    }

    /**
     * Gets the value of the in1 property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfAccountVO }
     */
    public ArrayOfAccountVO getIn1() {
        // Null may mean nil or absent in the XML.
        return in1;
    }

    /**
     * Sets the value of the in1 property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfAccountVO }
     */
    public void setIn1(final ArrayOfAccountVO value) {
        // Null is written as a nil element rather than left out.
        this.in1 = value;
    }

    /**
     * Gets the value of the in2 property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfRoleVO }
     */
    public ArrayOfRoleVO getIn2() {
        // Null may mean nil or absent in the XML.
        return in2;
    }

    /**
     * Sets the value of the in2 property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfRoleVO }
     */
    public void setIn2(final ArrayOfRoleVO value) {
        // Order of in0, in1, in2 on the wire is fixed by propOrder, not by call order of these
        // setters.
        this.in2 = value;
    }

}

package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 *         &lt;element name="in0" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="in1" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="in2" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
@XmlRootElement(name = "mitigateException")
public class MitigateException {

    /** * audit exception id.  */
    @XmlElement(type = Long.class, nillable = true,
                    required = true)
    protected Long in0;

    /** * note. */
    @XmlElement(nillable = true,
                    required = true)
    protected String in1;

    /** * mitigation date. */
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar in2;

    /**
     * Gets the value of the in0 property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     */
    public Long getIn0() {
        // Boxed so a nil element can be read as null, unlike the int in GetAuditExceptions.
        return in0;
    }

    /**
     * Sets the value of the in0 property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     */
    public void setIn0(final Long value) {
        // Null is written as a nil element.
        this.in0 = value;
    }

    /**
     * Gets the value of the in1 property.
     *
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getIn1() {
        // Null may mean nil or absent in the XML.
        return in1;
    }

    /**
     * Sets the value of the in1 property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setIn1(final String value) {
        // Null is written as a nil element.
        this.in1 = value;
    }

    /**
     * Gets the value of the in2 property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getIn2() {
        // Unlike in0 and in1 this element is not nillable, so a null here is simply left out on
        // marshal even though it is required.
        return in2;
    }

    /**
     * Sets the value of the in2 property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     */
    public void setIn2(final XMLGregorianCalendar value) {
        // A null value omits the element instead of writing nil.
        this.in2 = value;
    }

}

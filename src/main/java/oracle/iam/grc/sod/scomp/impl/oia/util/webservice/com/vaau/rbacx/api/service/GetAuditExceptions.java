package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element name="in0" type="{http://www.w3.org/2001/XMLSchema}int"/>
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
@XmlRootElement(name = "getAuditExceptions")
public class GetAuditExceptions {

    /** * in0. */
    protected int in0;

    /**
     * Gets the value of the in0 property.
     *
     */
    public int getIn0() {
        // A primitive, so a missing element reads as 0 and cannot be told apart from an explicit
        // 0.
        return in0;
    }

    /**
     * Sets the value of the in0 property.
     *
     */
    public void setIn0(final int value) {
        // Always written, since an int field cannot be null.
        this.in0 = value;
    }

}

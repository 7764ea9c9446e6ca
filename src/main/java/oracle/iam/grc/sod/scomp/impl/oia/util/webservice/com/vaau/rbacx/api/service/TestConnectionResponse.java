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
 *         &lt;element name="out" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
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
    "out"
})
@XmlRootElement(name = "testConnectionResponse")
public class TestConnectionResponse {

    /** * out. */
    protected boolean out;

    /**
     * Gets the value of the out property.
     *
     */
    public boolean isOut() {
        // A primitive, so a missing element reads as false, the same as a failed test.
        return out;
    }

    /**
     * Sets the value of the out property.
     *
     */
    public void setOut(final boolean value) {
        // Always written, since a boolean field cannot be null.
        this.out = value;
    }

}

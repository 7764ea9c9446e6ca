/*
 * JAXB root element getVersionResponse of the identity audit service, holding its single out
 * element.
 */
package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer of the identity audit service's getVersion: its version number.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name = "getVersionResponse")
public class GetVersionResponse {

    // This element is both required and nillable. An xsi:nil out element leaves the field null, so
    // callers should check it before use.
    @XmlElement(required = true, nillable = true)
    protected String out;

    public String getOut() {
        return out;
    }

    public void setOut(final String value) {
        this.out = value;
    }
}

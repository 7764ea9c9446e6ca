/*
 * JAXB type that wraps a single string in an AddlAttrib element, with no logic beyond the field's
 * getter and setter.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsAddlAttrib", propOrder = {
    "addlAttrib"
})
public class GracSWsAddlAttrib {

    // Declared required in the mapped schema, yet nothing here stops the field from staying null.
    @XmlElement(name = "AddlAttrib", required = true)
    protected String addlAttrib;

    public String getAddlAttrib() {
        return addlAttrib;
    }

    public void setAddlAttrib(String value) {
        this.addlAttrib = value;
    }

}

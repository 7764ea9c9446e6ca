/*
 * JAXB binding for a sequence of String elements of the AC 5.3 risk analysis service.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.lang;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of strings of the risk analysis service (AC 5.3), in the service's java/lang namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfString", namespace = "urn:java/lang", propOrder = {
    "string"
})
public class ArrayOfString {
    @XmlElement(name = "String", nillable = true)
    protected List<String> string;

    // Returns the live list, which is created empty when JAXB found no element. Because the
    // element is nillable, a null entry marshals as xsi:nil, and an xsi:nil element reads back as
    // null.
    public List<String> getString() {
        if (string == null) {
            string = new java.util.ArrayList<String>();
        }
        return this.string;
    }

}

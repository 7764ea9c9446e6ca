/*
 * JAXB wrapper of String elements, typed in the urn:java/lang namespace and used by the 5.2
 * service.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of String of the risk analysis service (5.2), as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfString", namespace = "urn:java/lang", propOrder = {
    "string"
})
public class ArrayOfString {
    @XmlElement(name = "String", nillable = true)
    protected List<String> string;

    // Returns a lazily created live list. An xsi:nil String element becomes a null entry rather
    // than an empty string.
    public List<String> getString() {
        if (string == null) {
            string = new java.util.ArrayList<String>();
        }
        return this.string;
    }

}

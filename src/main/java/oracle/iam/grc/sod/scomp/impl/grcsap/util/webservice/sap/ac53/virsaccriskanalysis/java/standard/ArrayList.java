/*
 * JAXB binding for the AC 5.3 service's untyped list, with each entry marshalled as an ArrayList
 * element.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.standard;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of values of the risk analysis service (AC 5.3), in the service's java:sap/standard namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayList", namespace = "java:sap/standard", propOrder = {
    "arrayList"
})
public class ArrayList {
    @XmlElement(name = "ArrayList")
    protected List<Object> arrayList;

    // Entries are plain Objects, so callers must cast them. The list is created on first call and
    // returned live. java.util.ArrayList is written in full because this class shadows the simple
    // name.
    public List<Object> getArrayList() {
        if (arrayList == null) {
            arrayList = new java.util.ArrayList<Object>();
        }
        return this.arrayList;
    }

}

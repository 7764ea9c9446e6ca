package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayList complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ArrayList" type="{java:java.util}List" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayList", namespace = "java:sap/standard", propOrder = {
    "arrayList"
})
public class ArrayList {

    // The element is unqualified and its items are typed Object, so each entry is marshalled by
    // its runtime class; a class unknown to the JAXBContext fails at marshal time.
    @XmlElement(name = "ArrayList")
    protected List<Object> arrayList;

    /**
     * Gets the value of the arrayList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arrayList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArrayList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getArrayList() {
        // Lazy creation means an empty or absent element and a never-touched list both read as an
        // empty list, never null.
        if (arrayList == null) {
            // This names java.util.ArrayList in full because the simple name ArrayList resolves to
            // this enclosing class.
            arrayList = new java.util.ArrayList<Object>();
        }
        // The live list is returned, so adding to it changes what gets marshalled; there is no
        // setter to replace it.
        return this.arrayList;
    }

}

package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfAccessPolicyVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfAccessPolicyVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AccessPolicyVO" type="{http://domain.api.rbacx.vaau.com}AccessPolicyVO" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAccessPolicyVO", propOrder = { "accessPolicyVO" })
public class ArrayOfAccessPolicyVO {

    // nillable lets individual entries be null, marshalled as xsi:nil items. Code iterating the
    // list must skip or handle nulls.
    @XmlElement(name = "AccessPolicyVO", nillable = true)
    protected List<AccessPolicyVO> accessPolicyVO;

    /**
     * Gets the value of the accessPolicyVO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the accessPolicyVO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAccessPolicyVO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AccessPolicyVO }
     * 
     * 
     */
    public List<AccessPolicyVO> getAccessPolicyVO() {
        // The list is created lazily, so the getter never returns null. An absent element and an
        // empty list both read as empty.
        if (this.accessPolicyVO == null) {
            // Creating the list here means every item must be added through this getter, since
            // there is no setter.
            this.accessPolicyVO = new ArrayList<AccessPolicyVO>();
        }
        return this.accessPolicyVO;
    }

}

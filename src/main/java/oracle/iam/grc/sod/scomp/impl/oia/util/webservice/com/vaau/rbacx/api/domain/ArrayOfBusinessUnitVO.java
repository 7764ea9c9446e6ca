package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfBusinessUnitVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfBusinessUnitVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="BusinessUnitVO" type="{http://domain.api.rbacx.vaau.com}BusinessUnitVO" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfBusinessUnitVO", propOrder = { "businessUnitVO" })
public class ArrayOfBusinessUnitVO {

    // Null items are allowed and correspond to xsi:nil entries in the sequence.
    @XmlElement(name = "BusinessUnitVO", nillable = true)
    protected List<BusinessUnitVO> businessUnitVO;

    /**
     * Gets the value of the businessUnitVO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the businessUnitVO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getBusinessUnitVO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BusinessUnitVO }
     * 
     * 
     */
    public List<BusinessUnitVO> getBusinessUnitVO() {
        // Never returns null; returns the same live list on every call after the first.
        if (this.businessUnitVO == null) {
            this.businessUnitVO = new ArrayList<BusinessUnitVO>();
        }
        return this.businessUnitVO;
    }

}

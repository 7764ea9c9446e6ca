package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfAuditExceptionVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfAuditExceptionVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AuditExceptionVO" type="{http://domain.api.rbacx.vaau.com}AuditExceptionVO" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAuditExceptionVO", propOrder = { "auditExceptionVO" })
public class ArrayOfAuditExceptionVO {

    // Nil entries unmarshal to null items, so loops over this list need null checks.
    @XmlElement(name = "AuditExceptionVO", nillable = true)
    protected List<AuditExceptionVO> auditExceptionVO;

    /**
     * Gets the value of the auditExceptionVO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the auditExceptionVO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAuditExceptionVO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AuditExceptionVO}
     * 
     * 
     */
    public List<AuditExceptionVO> getAuditExceptionVO() {
        // The list is created on first call; it is the only way to populate this property, as no
        // setter exists.
        if (this.auditExceptionVO == null) {
            this.auditExceptionVO = new ArrayList<AuditExceptionVO>();
        }
        return this.auditExceptionVO;
    }

}

package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfAccountVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfAccountVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AccountVO" type="{http://domain.api.rbacx.vaau.com}AccountVO" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAccountVO", propOrder = { "accountVO" })
public class ArrayOfAccountVO {

    // Entries may be null, written and read as xsi:nil items; iterate with null checks.
    @XmlElement(name = "AccountVO", nillable = true)
    protected List<AccountVO> accountVO;

    /**
     * Gets the value of the accountVO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the accountVO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAccountVO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AccountVO }
     * 
     * 
     */
    public List<AccountVO> getAccountVO() {
        // The getter never returns null: a missing or empty element yields a new empty list,
        // created on first call.
        if (this.accountVO == null) {
            this.accountVO = new ArrayList<AccountVO>();
        }
        return this.accountVO;
    }

}

package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfAttributeValueVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfAttributeValueVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AttributeValueVO" type="{http://domain.api.rbacx.vaau.com}AttributeValueVO" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAttributeValueVO", propOrder = { "attributeValueVO" })
public class ArrayOfAttributeValueVO {

    // Items may be null when the message carries nil entries; guard before dereferencing.
    @XmlElement(name = "AttributeValueVO", nillable = true)
    protected List<AttributeValueVO> attributeValueVO;

    /**
     * Gets the value of the attributeValueVO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the attributeValueVO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAttributeValueVO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttributeValueVO }
     * 
     * 
     */
    public List<AttributeValueVO> getAttributeValueVO() {
        // Lazy creation makes "no elements" and "empty list" indistinguishable to callers.
        if (this.attributeValueVO == null) {
            this.attributeValueVO = new ArrayList<AttributeValueVO>();
        }
        return this.attributeValueVO;
    }

}

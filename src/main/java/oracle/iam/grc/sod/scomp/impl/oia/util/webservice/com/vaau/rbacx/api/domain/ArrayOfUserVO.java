package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfUserVO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfUserVO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="UserVO" type="{http://domain.api.rbacx.vaau.com}UserVO" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfUserVO", propOrder = { "userVO" })
public class ArrayOfUserVO {

    // List items may be null for xsi:nil entries.
    @XmlElement(name = "UserVO", nillable = true)
    protected List<UserVO> userVO;

    /**
     * Gets the value of the userVO property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the userVO property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getUserVO().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link UserVO }
     * 
     * 
     */
    public List<UserVO> getUserVO() {
        // Lazily creates and keeps the list, so repeated calls share one live instance.
        if (this.userVO == null) {
            this.userVO = new ArrayList<UserVO>();
        }
        return this.userVO;
    }

}

package oracle.iam.wsschema.model.spmlv2.suspend;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for ActiveResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="ActiveResponseType">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:oasis:names:tc:SPML:2:0}ResponseType">
 *       &lt;attribute name="active" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiveResponseType")
public class ActiveResponseType
        extends ResponseType
        implements Serializable {

    /**
     * Boxed Boolean so that an absent attribute stays null and is told apart from an explicit
     * false; callers must not unbox it without a null check.
     */
    @XmlAttribute(name = "active")
    protected Boolean active;

    /**
     * @return Boolean active
     */
    public Boolean isActive() {
        return active;
    }

    /**
     * Passing null drops the active attribute from the marshalled XML instead of writing false.
     */
    public void setActive(Boolean value) {
        this.active = value;
    }

}

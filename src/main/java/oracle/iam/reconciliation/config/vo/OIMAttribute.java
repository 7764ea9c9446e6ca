package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The attribute of the product's entity that a target attribute is reconciled into: its name and
 * type, and the field (column) and field type that hold it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OIMAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * name is the attribute as the product knows it, and fieldName is the column that holds it:
     * for the generated key, re_key over RE_KEY.
     */
    @XmlAttribute
    private String name;

    @XmlAttribute
    private Type type;

    @XmlAttribute
    private String fieldName;

    @XmlAttribute
    private Type fieldType;

    /**
     * JAXB needs this constructor. All fields stay null until read from XML.
     */
    public OIMAttribute() {
    }

    public OIMAttribute(String name, Type type, String fieldName, Type fieldType) {
        this.name = name;
        this.type = type;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Type getFieldType() {
        return fieldType;
    }
}

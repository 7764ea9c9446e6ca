package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The column of a profile's staging table that holds a target attribute: its name, data type and length.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class StagingField implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private Type type;

    /**
     * An Integer, so a column may be given no length at all.
     */
    @XmlAttribute
    private Integer length;

    /**
     * No constructor sets it: only XML gives a precision, and it is 0 otherwise.
     */
    @XmlAttribute
    private int precision;

    /**
     * False unless the XML says otherwise.
     */
    @XmlAttribute
    private boolean indexed;

    public StagingField() {
    }

    /**
     * Precision and indexed keep their defaults, 0 and false.
     */
    public StagingField(String name, Type type, Integer length) {
        this.name = name;
        this.type = type;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    /** The digits after the decimal point of a number column; 0 when not given. */
    public int getPrecision() {
        return precision;
    }

    /** Whether the column is indexed. */
    public boolean isIndexed() {
        return indexed;
    }
}

package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * A metadata value of a catalog item, with the definition of its attribute.
 */
public class MetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set.
     */
    private MetaDataDefinition metaDataDefinition;
    /**
     * Held as text whatever the definition's Type is, so numbers, dates and booleans are stored as
     * strings.
     */
    private String value;

    public MetaDataDefinition getMetaDataDefinition() {
        return metaDataDefinition;
    }

    public void setMetaDataDefinition(MetaDataDefinition metaDataDefinition) {
        this.metaDataDefinition = metaDataDefinition;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

// Stand-in for the host platform's SchemaAttribute: a column of a repository table: name, type, default value, length, precision, nullability and the attribute it holds.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

/**
 * A column of a repository table: name, type, default value, length, precision, nullability and the attribute it holds.
 */
public class SchemaAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private Object defaultValue;
    private int length;
    private int precision;
    private boolean required;
    private String attributeName;

    public SchemaAttribute(String name, String type, Object defaultValue, int length, int precision,
            boolean required, String attributeName) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.length = length;
        this.precision = precision;
        this.required = required;
        this.attributeName = attributeName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }
}

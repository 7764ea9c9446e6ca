/*
 * Serializable description of a table column: an id plus three separate strings, columnName, name
 * and propertyName.
 */
package oracle.iam.oimcommon.vo;

import java.io.Serializable;

/**
 * SdkTableColumn.
 */
public class SdkTableColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * The three names are independent; setting columnName does not fill name or propertyName, so
     * any mapping between column and property relies on callers setting each one.
     */
    private String columnName;

    private String name;

    private String propertyName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}

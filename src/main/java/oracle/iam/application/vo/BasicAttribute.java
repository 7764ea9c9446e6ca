package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A basic configuration value of an application (a connection setting of its IT resource): an attribute with its display name and category.
 */
public class BasicAttribute extends Attribute implements Serializable {

    /**
     * Keep this value unchanged so that serialized copies stay readable.
     */
    private static final long serialVersionUID = 1L;

    private String displayName;
    private String category;

    public BasicAttribute() {
    }

    /**
     * The display name and category stay null until set.
     */
    public BasicAttribute(String name, String value) {
        super(name, value);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

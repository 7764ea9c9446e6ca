package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of an entity type's attributes: its name, the name it is shown under and its
 * attributes, in the order they are shown.
 */
public class CategoryDefinition implements Serializable {

    /**
     * Fixed at 1, so instances serialized before a field change still read back until this is
     * changed on purpose.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    private String displayName;

    private List<String> attributes = new ArrayList<String>();

    public CategoryDefinition(String name) {
        this.name = name;
        // The display name starts as the name and only differs once setDisplayName is called.
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The names of the category's attributes, in order. */
    public List<String> getAttributes() {
        // Returns the live list, not a copy; changes made through it change the category.
        return attributes;
    }

    /**
     * Duplicates and null are accepted as given; nothing checks them.
     */
    public void addAttribute(String attributeName) {
        attributes.add(attributeName);
    }
}

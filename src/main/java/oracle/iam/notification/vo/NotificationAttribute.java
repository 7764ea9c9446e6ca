/*
 * Serializable node in a tree of template data, whose children are listed in subtree.
 * EventXMLObject holds lists of these nodes for both its params and its static data. Fields are
 * plain and unchecked. subtree is null until set, so code walking the tree has to treat null like
 * an empty list.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A piece of data that a notification template can use: its name and type, the entity it comes
 * from, and the attributes beneath it.
 */
public class NotificationAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String entityName;
    /**
     * Both flags are primitives and read false until set.
     */
    private boolean required;
    private boolean searchable;
    /**
     * Child nodes of the same type, stored and returned by reference; null until set.
     */
    private List<NotificationAttribute> subtree;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public List<NotificationAttribute> getSubtree() {
        return subtree;
    }

    public void setSubtree(List<NotificationAttribute> subtree) {
        this.subtree = subtree;
    }
}

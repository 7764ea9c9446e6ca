/*
 * Mutable serializable bean for one step of a path: internal name, display name, owning entity
 * type, kind and data type. All fields start null and are filled through setters. toString yields
 * only the name, so a list of elements prints as its names.
 */
package oracle.iam.policyengine.vo;

import java.io.Serializable;

/**
 * An element of a path in the policy engine: an entity, attribute, value or complex element, with
 * the type of its data.
 */
public class PathElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String displayName;

    private String entityType;

    private PolicyConstants.PathElemType type;

    /**
     * Typed as OperatorType because the data type decides which operators a condition may apply to
     * this element.
     */
    private PolicyConstants.OperatorType dataType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public PolicyConstants.PathElemType getType() {
        return type;
    }

    public void setType(PolicyConstants.PathElemType type) {
        this.type = type;
    }

    public PolicyConstants.OperatorType getDataType() {
        return dataType;
    }

    public void setDataType(PolicyConstants.OperatorType dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}

/*
 * Holds an entity that a request acts on itself, with two lists of attribute data and a link to
 * its request. The type is kept only as a string: setRequestEntityType stores the platform enum's
 * name, and getRequestEntityType maps the string back to a constant on each call, so both setters
 * write the same field. Other members are plain accessors with no checks.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * An entity that a request acts on directly, such as a role to create, with its attribute data.
 */
public class RequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long key;

    private String entityKey;

    private String entityType;

    private String entitySubType;

    private String operation;

    /**
     * Both lists start empty rather than null; the setters may still replace them with null.
     */
    private List<RequestEntityAttribute> entityData = new ArrayList<RequestEntityAttribute>();

    private List<RequestEntityAttribute> additionalEntityData = new ArrayList<RequestEntityAttribute>();

    private Request request;

    public RequestEntity() {
    }

    /** The entity type as the platform names it, or null when the type is not one of them. */
    public OIMType getRequestEntityType() {
        if (entityType == null) {
            return null;
        }
        for (OIMType type : OIMType.values()) {
            // The string matches a constant when it equals its name or toString in any case, and
            // the first matching constant in declaration order is returned.
            if (type.name().equalsIgnoreCase(entityType) || type.toString().equalsIgnoreCase(entityType)) {
                return type;
            }
        }
        // A string that matches no constant gives null here, while getEntityType still returns it.
        return null;
    }

    public void setRequestEntityType(OIMType requestEntityType) {
        // Passing null clears the string, so it also wipes a type given earlier to setEntityType.
        this.entityType = requestEntityType == null ? null : requestEntityType.name();
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntitySubType() {
        return entitySubType;
    }

    public void setEntitySubType(String entitySubType) {
        this.entitySubType = entitySubType;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<RequestEntityAttribute> getEntityData() {
        return entityData;
    }

    public void setEntityData(List<RequestEntityAttribute> entityData) {
        this.entityData = entityData;
    }

    public List<RequestEntityAttribute> getAdditionalEntityData() {
        return additionalEntityData;
    }

    public void setAdditionalEntityData(List<RequestEntityAttribute> additionalEntityData) {
        this.additionalEntityData = additionalEntityData;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}

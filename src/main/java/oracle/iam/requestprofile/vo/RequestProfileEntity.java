/*
 * Describes one entity within a request profile: its ID, name and type, the operation to apply,
 * its attribute values and a back reference to the owning RequestProfile. The two directions of
 * that relationship are separate fields, so adding an entity to a profile's list does not set
 * requestProfile.
 */
package oracle.iam.requestprofile.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entity of a request profile: what is requested, with which operation and attribute values.
 */
public class RequestProfileEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityID;

    private String entityName;

    private String entityType;

    private String operation;

    /**
     * Starts as an empty ArrayList, unlike RequestProfile's entities list, so a fresh entity can
     * be iterated or added to at once; setAttributes may still replace it with null.
     */
    private List<RequestProfileEntityAttribute> attributes = new ArrayList<RequestProfileEntityAttribute>();

    private RequestProfile requestProfile;

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<RequestProfileEntityAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<RequestProfileEntityAttribute> attributes) {
        this.attributes = attributes;
    }

    public RequestProfile getRequestProfile() {
        return requestProfile;
    }

    public void setRequestProfile(RequestProfile requestProfile) {
        this.requestProfile = requestProfile;
    }
}

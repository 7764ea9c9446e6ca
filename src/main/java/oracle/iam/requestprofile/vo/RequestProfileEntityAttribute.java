/*
 * Holds one attribute value of a profile entity, and such values can form a tree: childAttributes
 * points down, parentEntityAttribute points up, and profileEntity points to the owning entity. The
 * value is kept as a Serializable in value or, for masked values, as bytes in
 * entityFieldValueBlob, and this class copies nothing between the two. Each link is an independent
 * field, so setting one side of a parent-child pair does not set the other.
 */
package oracle.iam.requestprofile.vo;

import java.io.Serializable;
import java.util.List;

/**
 * An attribute value of an entity of a request profile; masked values are kept as bytes.
 */
public class RequestProfileEntityAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Reads the hasChild flag, which is stored apart from childAttributes and not derived from it,
     * so a non-empty child list can sit beside a false flag.
     */
    public boolean hasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    private boolean hasChild;

    private Long key;

    private String name;

    private String type;

    private Serializable value;

    private boolean masked;

    private byte[] entityFieldValueBlob;

    /**
     * Starts null, since no empty list is created here.
     */
    private List<RequestProfileEntityAttribute> childAttributes;

    private RequestProfileEntityAttribute parentEntityAttribute;

    private RequestProfileEntity profileEntity;

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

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

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    public boolean isMasked() {
        return masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public byte[] getEntityFieldValueBlob() {
        return entityFieldValueBlob;
    }

    public void setEntityFieldValueBlob(byte[] entityFieldValueBlob) {
        this.entityFieldValueBlob = entityFieldValueBlob;
    }

    public List<RequestProfileEntityAttribute> getChildAttributes() {
        return childAttributes;
    }

    public void setChildAttributes(List<RequestProfileEntityAttribute> childAttributes) {
        this.childAttributes = childAttributes;
    }

    public RequestProfileEntityAttribute getParentEntityAttribute() {
        return parentEntityAttribute;
    }

    public void setParentEntityAttribute(RequestProfileEntityAttribute parentEntityAttribute) {
        this.parentEntityAttribute = parentEntityAttribute;
    }

    public RequestProfileEntity getProfileEntity() {
        return profileEntity;
    }

    public void setProfileEntity(RequestProfileEntity profileEntity) {
        this.profileEntity = profileEntity;
    }
}

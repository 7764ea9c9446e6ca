/*
 * Holds a request profile as a serializable bean: key, name and description, the list of
 * RequestProfileEntity objects it offers, and who created and last updated it and when. Getters
 * and setters store and return references unchanged, so the entities list is shared with the
 * caller. Nothing here links the entities back to the profile, so each RequestProfileEntity's own
 * requestProfile field must be set separately to keep both sides consistent.
 */
package oracle.iam.requestprofile.vo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A request profile: a named set of entities, with their attribute values, that users can request together.
 */
public class RequestProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long profileKey;

    private String profileName;

    private String description;

    /**
     * Starts null, not empty, so callers must check before iterating.
     */
    private List<RequestProfileEntity> entities;

    private String createdBy;

    /**
     * The audit fields are plain fields, and nothing here fills them on create or update.
     */
    private Timestamp createdOn;

    private String updatedBy;

    private Timestamp updatedOn;

    public Long getProfileKey() {
        return profileKey;
    }

    public void setProfileKey(Long profileKey) {
        this.profileKey = profileKey;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<RequestProfileEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<RequestProfileEntity> entities) {
        this.entities = entities;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }
}

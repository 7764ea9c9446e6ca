/*
 * Serializable value object describing a policy: id, name, description and comments, audit fields
 * for who created or last updated it and when, and three lists linking it to application
 * instances, attribute values and resources. Every accessor stores or returns the given reference
 * as is, with no validation, so a list passed to a setter stays shared with the caller.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * Policy.
 */
public class Policy implements Serializable {

    /**
     * A fixed version id lets serialized policies be read back after compatible field changes;
     * changing it makes existing serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private List<ApplicationInstance> applicationInstances;

    private List<PolicyAttributeValue> attributeValues;

    private String name;

    private List<Resource> resources;

    private String description;

    private String comments;

    private Long id;

    /**
     * Audit users are held as Strings here, whereas RoleGrant keeps its createdBy and updatedBy as
     * Long ids.
     */
    private String createdBy;

    private Date createDate;

    private String updatedBy;

    private Date updateDate;

    public List<ApplicationInstance> getApplicationInstances() {
        return applicationInstances;
    }

    public void setApplicationInstances(List<ApplicationInstance> applicationInstances) {
        this.applicationInstances = applicationInstances;
    }

    public List<PolicyAttributeValue> getAttributeValues() {
        return attributeValues;
    }

    public void setAttributeValues(List<PolicyAttributeValue> attributeValues) {
        this.attributeValues = attributeValues;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The stored Date object itself is returned, so mutating it changes this policy's create date
     * too.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}

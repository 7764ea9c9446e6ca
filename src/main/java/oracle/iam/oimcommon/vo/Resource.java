/*
 * Serializable value object naming a resource by id and name and recording its resource type both
 * as an id and as a name.
 */
package oracle.iam.oimcommon.vo;

import java.io.Serializable;

/**
 * Resource.
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private Long id;

    /**
     * The type id and type name are set separately; neither setter updates the other, so callers
     * keep them in step.
     */
    private Long resourceTypeId;

    private String resourceTypeName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getResourceTypeId() {
        return resourceTypeId;
    }

    public void setResourceTypeId(Long resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
    }

    public String getResourceTypeName() {
        return resourceTypeName;
    }

    public void setResourceTypeName(String resourceTypeName) {
        this.resourceTypeName = resourceTypeName;
    }
}

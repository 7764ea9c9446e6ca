/*
 * Holds an application instance's id, name, display name, resource type, catalog entry and map of
 * user-defined attributes, as plain getters and setters with no checks. ValueObjectsConverter
 * fills the id from the instance key, the resource type from the object name, and both names, but
 * not the catalog or the attribute map, which stay null until something sets them.
 */
package oracle.iam.oimcommon.vo;

import oracle.iam.catalog.vo.Catalog;

import java.util.Map;
import java.io.Serializable;

/**
 * ApplicationInstance.
 */
public class ApplicationInstance implements Serializable {

    /**
     * Kept fixed so Java serialization still accepts instances written before a compatible change
     * to the fields.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String resourceType;

    private Catalog catalog;

    /**
     * Stored and returned by reference, so later changes to the map are seen through this object.
     */
    private Map<String, Object> udfAttributeMap;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public Map<String, Object> getUdfAttributeMap() {
        return udfAttributeMap;
    }

    public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
        this.udfAttributeMap = udfAttributeMap;
    }

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}

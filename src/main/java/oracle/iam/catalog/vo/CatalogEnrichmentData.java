/*
 * Holds the raw bytes of one enrichment file together with the name and type of the entity it
 * describes and the key, name and type of that entity's parent, as a serializable bean with plain
 * accessors.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * Data of an enrichment file that the catalog harvest takes in for one entity.
 */
public class CatalogEnrichmentData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held by reference: setData stores the caller's array and getData returns that same array, so
     * a change made to it on either side shows in this object.
     */
    private byte[] data;
    private String entityName;
    private String parentKey;
    private String parentEntityName;
    private OIMType oimType;
    private OIMType parentEntityType;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public OIMType getOimType() {
        return oimType;
    }

    public void setOimType(OIMType oimType) {
        this.oimType = oimType;
    }

    public OIMType getParentEntityType() {
        return parentEntityType;
    }

    public void setParentEntityType(OIMType parentEntityType) {
        this.parentEntityType = parentEntityType;
    }
}

package oracle.iam.catalog.vo;

import java.io.Serializable;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * Value object: a catalog item named only by its entity: the entity key and type.
 */
public class CatalogLightVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the entity key as text, as Catalog's entityKey does.
     */
    private String entityId;

    /**
     * The platform OIMType, not the catalog package's enum of that name.
     */
    private OIMType entityType;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public OIMType getEntityType() {
        return entityType;
    }

    public void setEntityType(OIMType entityType) {
        this.entityType = entityType;
    }
}

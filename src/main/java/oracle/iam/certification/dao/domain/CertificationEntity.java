/*
 * Keeps a certification entity's type and parent type as integer keys, turning them into and back
 * from the EntityType enum through findByKey in the setters and getters. Equality and hash code
 * rest on the entity type together with the entity id the class inherits. The user id is carried
 * alongside and affects neither.
 */
package oracle.iam.certification.dao.domain;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.base.AbstractDomainObject;

public class CertificationEntity extends AbstractDomainObject 
{

    /**
     * Stored key behind getEntityType; null means no type has been set.
     */
    private Integer entityTypeKey;
    private CertificationConstants.EntityType entityType;
    private Integer parentEntityTypeKey;
    private CertificationConstants.EntityType parentEntityType;

    private Long iamUserId;

    /** The row number its queries give (rownum as id), which keys the certificationEntity result mapping. */
    private Long id;

    /**
     * A null argument leaves the stored parent key as it was, so passing null does not clear an
     * earlier value.
     */
    public void setParentEntityType(CertificationConstants.EntityType parentEntityType) 
    {
        if (parentEntityType != null)
            this.parentEntityTypeKey = parentEntityType.key();
    }

    /** 
     *  Get the parent entity type
     * @return CertificationConstants.EntityType, or null if parent entity type not set
     */
    public CertificationConstants.EntityType getParentEntityType() 
    {
        if (parentEntityTypeKey == null)
            return null;
        CertificationConstants.EntityType type = CertificationConstants.EntityType.findByKey(this.parentEntityTypeKey);
        return type;
    }

    public void setEntityType(CertificationConstants.EntityType entityType) 
    {
        if (entityType != null)
            this.entityTypeKey = entityType.key();
    }

    /**
     * Method returns the type of the certification entity
     * @return CertificationConstants.EntityType, or null if certification entity type not set
     */
    public CertificationConstants.EntityType getEntityType() 
    {
        if (entityTypeKey == null)
            return null;
        CertificationConstants.EntityType type = CertificationConstants.EntityType.findByKey(this.entityTypeKey);
        return type;
    }

    @Override
    public boolean equals(Object o) 
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CertificationEntity that = (CertificationEntity)o;

        // Objects match only when both entity type and entity id are non-null and equal, so two
        // distinct objects whose type or id is null are never equal, even to each other.
        if (this.getEntityType() != null && this.getEntityType().equals(that.getEntityType()) && this.getEntityId() != null && this.getEntityId().equals(that.getEntityId()))
            return true;
        else 
            return false;
    }

    @Override
    public int hashCode() 
    {
        int hash = 1;
        // Hashes the id and then the type with multiplier 31, so equal objects, which share both,
        // hash alike; with id hash h1 and type hash h2 the result is 31*(31+h1)+h2.
        hash = hash * 31 + ((getEntityId() != null) ? getEntityId().hashCode() : 0);
        hash = hash * 31 + ((getEntityType() != null) ? getEntityType().hashCode() : 0);
        return hash;
    }

    public void setIamUserId(Long userId) 
    {
        this.iamUserId = userId;
    }

    public Long getIamUserId() 
    {
        return this.iamUserId;
    }
}

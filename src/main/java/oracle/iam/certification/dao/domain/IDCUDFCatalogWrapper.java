/*
 * Serializable row that pairs a named UDF attribute and its value with the key of the entity it
 * belongs to and that entity's type code.
 */
package oracle.iam.certification.dao.domain;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.io.Serializable;

/**
 * IDCUDFCatalogWrapper.
 */
public class IDCUDFCatalogWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String udfAttributeName;

    /**
     * The value is held as a string whatever the attribute's kind, so any conversion to numbers or
     * dates is left to the caller.
     */
    private String udfValue;

    private Long idcEntityKey;

    /**
     * This is a plain Integer rather than the EntityType enum used by IDCActionHistoryScope, so
     * any code or null can be stored here.
     */
    private Integer entityType;

    public String getUdfAttributeName() {
        return udfAttributeName;
    }

    public void setUdfAttributeName(String udfAttributeName) {
        this.udfAttributeName = udfAttributeName;
    }

    public String getUdfValue() {
        return udfValue;
    }

    public void setUdfValue(String udfValue) {
        this.udfValue = udfValue;
    }

    public Long getIdcEntityKey() {
        return idcEntityKey;
    }

    public void setIdcEntityKey(Long idcEntityKey) {
        this.idcEntityKey = idcEntityKey;
    }

    public Integer getEntityType() {
        return entityType;
    }

    public void setEntityType(Integer entityType) {
        this.entityType = entityType;
    }
}

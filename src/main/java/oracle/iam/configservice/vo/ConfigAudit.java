package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * An audit row of a change to an entity type's configuration: the entity type, the operation (reason), the new configuration XML, who made it and when.
 */
public class ConfigAudit implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The row's key, given by the persistence session when the row is written. */
    private Long id;

    /**
     * Together with updatedOn this says which entity type's configuration changed and when.
     */
    private String entityType;

    private String reason;

    private String cfgXml;

    /**
     * Who made the change, kept as a numeric key, unlike the text creator fields of Sdc and Sdp.
     */
    private Long updatedBy;

    private Date updatedOn;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCfgXml() {
        return cfgXml;
    }

    public void setCfgXml(String cfgXml) {
        this.cfgXml = cfgXml;
    }

    public Long getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(Long updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * The Date is handed over by reference, not copied, so changing a returned Date changes this
     * row.
     */
    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }
}

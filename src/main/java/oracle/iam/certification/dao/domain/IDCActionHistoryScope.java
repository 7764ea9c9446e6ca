/*
 * Serializable record that ties a scope id and an event id to a certification, a line item, and
 * one detail of that line item together with the detail's EntityType and an integer certification
 * type. Only getters and setters are present, so nothing in the class fills, links or checks these
 * ids.
 */
package oracle.iam.certification.dao.domain;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.io.Serializable;

/**
 * IDCActionHistoryScope.
 */
public class IDCActionHistoryScope implements Serializable {

    /**
     * The fixed version id keeps serialized copies compatible while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private Long eventId;

    private Long certId;

    private Long lineItemEId;

    private Long lineItemDetailEId;

    /**
     * This is typed as the EntityType enum, whereas certType below is a raw Integer. Only this
     * field is therefore limited to a fixed set of values by the compiler, although either may be
     * null.
     */
    private EntityType lineItemDetailType;

    private Integer certType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public Long getLineItemEId() {
        return lineItemEId;
    }

    public void setLineItemEId(Long lineItemEId) {
        this.lineItemEId = lineItemEId;
    }

    public Long getLineItemDetailEId() {
        return lineItemDetailEId;
    }

    public void setLineItemDetailEId(Long lineItemDetailEId) {
        this.lineItemDetailEId = lineItemDetailEId;
    }

    public EntityType getLineItemDetailType() {
        return lineItemDetailType;
    }

    public void setLineItemDetailType(EntityType lineItemDetailType) {
        this.lineItemDetailType = lineItemDetailType;
    }

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }
}

/*
 * Reads the audit settings of an entity type action from its entity attributes: three String flags
 * and a Long data level. It has no setters of its own, so the values come through the attribute
 * methods inherited from AbstractEntity.
 */
package oracle.iam.auditevent.vo;

import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * An entity of type AuditEventEntityTypeAction of the entity manager; its values are its attributes.
 */
public class AuditEventEntityTypeAction extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public AuditEventEntityTypeAction() {
    }

    public AuditEventEntityTypeAction(String entityId) {
        super(entityId, false);
    }

    public String getEntityType() {
        return "AuditEventEntityTypeAction";
    }

    public String getAuditDisabled() {
        return (String) getAttribute("auditDisabled");
    }

    public String getAuditSuccess() {
        return (String) getAttribute("auditSuccess");
    }

    public String getAuditFailures() {
        return (String) getAttribute("auditFailures");
    }

    /**
     * The value is cast to Long, so an Integer stored under dataLevel fails with
     * ClassCastException.
     */
    public Long getDataLevel() {
        return (Long) getAttribute("dataLevel");
    }
}

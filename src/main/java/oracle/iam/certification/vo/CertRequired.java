/*
 * Pairs an entity id with a listener name in a serializable holder; both fields are null until
 * set, and the setters store whatever they get without checks.
 */
package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * CertRequired.
 */
public class CertRequired implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entityId;

    private String listenerName;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }
}

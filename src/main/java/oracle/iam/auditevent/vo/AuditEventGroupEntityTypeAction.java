/*
 * Pairs a group id with an entity type action id, both fixed at construction. Any extra link
 * values go into a map of its own that starts empty.
 */
package oracle.iam.auditevent.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * That an audit event group holds an entity type and action.
 */
public class AuditEventGroupEntityTypeAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String groupId;
    private final String entityTypeActionId;
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    public AuditEventGroupEntityTypeAction(String groupId, String entityTypeActionId) {
        this.groupId = groupId;
        this.entityTypeActionId = entityTypeActionId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEntityTypeActionId() {
        return entityTypeActionId;
    }

    /**
     * Returns null both for a name that was never set and for one that was set to null.
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * A second call with the same name replaces the earlier value.
     */
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}

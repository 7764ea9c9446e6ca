/*
 * Holds an audit event as named attributes of the entity manager's AbstractEntity, so each typed
 * getter and setter reads or writes one attribute key. getEventValuesAddedAsMap turns the added
 * values into text. getSHA256Hash joins sixteen of the attribute values in a fixed order and
 * digests the result. Both helpers only read attributes, so their results reflect the values at
 * the moment of the call.
 */
package oracle.iam.auditevent.vo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * An audit event, an entity of the entity manager: who did what to which entity, when, how, with
 * which values added and removed, and the hash that shows the event is unchanged.
 */
public class AuditEvent extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public AuditEvent() {
    }

    public AuditEvent(String entityId) {
        super(entityId, false);
    }

    /**
     * This is the fixed type of this entity class. It is not the type of the audited entity, which
     * getContainedEntityType reads from the attribute key entityType.
     */
    public String getEntityType() {
        return "AuditEvent";
    }

    /**
     * Each getter casts the stored attribute, so a value of another type under the same key fails
     * with ClassCastException here rather than when it is set.
     */
    public String getEventActorId() {
        return (String) getAttribute("eventActorId");
    }

    public void setEventActorId(String eventActorId) {
        setAttribute("eventActorId", eventActorId);
    }

    public String getEventActorName() {
        return (String) getAttribute("eventActorName");
    }

    public void setEventActorName(String eventActorName) {
        setAttribute("eventActorName", eventActorName);
    }

    /**
     * Only the Java names carry the Contained prefix; the attribute keys are plain entityType,
     * entityId and entityName.
     */
    public String getContainedEntityType() {
        return (String) getAttribute("entityType");
    }

    public void setContainedEntityType(String containedEntityType) {
        setAttribute("entityType", containedEntityType);
    }

    public String getContainedEntityId() {
        return (String) getAttribute("entityId");
    }

    public void setContainedEntityId(String containedEntityId) {
        setAttribute("entityId", containedEntityId);
    }

    public String getContainedEntityName() {
        return (String) getAttribute("entityName");
    }

    public void setContainedEntityName(String containedEntityName) {
        setAttribute("entityName", containedEntityName);
    }

    /**
     * The value is cast to java.sql.Timestamp, so a plain java.util.Date stored under eventDate
     * fails here.
     */
    public Timestamp getEventDate() {
        return (Timestamp) getAttribute("eventDate");
    }

    public void setEventDate(Timestamp eventDate) {
        setAttribute("eventDate", eventDate);
    }

    public String getEventAction() {
        return (String) getAttribute("eventAction");
    }

    public void setEventAction(String eventAction) {
        setAttribute("eventAction", eventAction);
    }

    public String getToEntityId() {
        return (String) getAttribute("toEntityId");
    }

    public void setToEntityId(String toEntityId) {
        setAttribute("toEntityId", toEntityId);
    }

    public String getToEntityType() {
        return (String) getAttribute("toEntityType");
    }

    public void setToEntityType(String toEntityType) {
        setAttribute("toEntityType", toEntityType);
    }

    public String getToEntityName() {
        return (String) getAttribute("toEntityName");
    }

    public void setToEntityName(String toEntityName) {
        setAttribute("toEntityName", toEntityName);
    }

    /**
     * The cast is unchecked: only the map itself is checked at runtime, so a wrong key or value
     * type shows up later, in the caller.
     */
    public Map<String, Object> getEventValuesAdded() {
        return (Map<String, Object>) getAttribute("eventValuesAdded");
    }

    public void setEventValuesAdded(Map<String, Object> eventValuesAdded) {
        setAttribute("eventValuesAdded", eventValuesAdded);
    }

    public Map<String, Object> getEventValuesRemoved() {
        return (Map<String, Object>) getAttribute("eventValuesRemoved");
    }

    public void setEventValuesRemoved(Map<String, Object> eventValuesRemoved) {
        setAttribute("eventValuesRemoved", eventValuesRemoved);
    }

    public String getEventMechanism() {
        return (String) getAttribute("eventMechanism");
    }

    public void setEventMechanism(String eventMechanism) {
        setAttribute("eventMechanism", eventMechanism);
    }

    public String getEventStatus() {
        return (String) getAttribute("eventStatus");
    }

    public void setEventStatus(String eventStatus) {
        setAttribute("eventStatus", eventStatus);
    }

    /**
     * The stored hash is not one of the parts that getSHA256Hash reads, so setting it does not
     * change the computed value.
     */
    public String getEventHash() {
        return (String) getAttribute("eventHash");
    }

    public void setEventHash(String eventHash) {
        setAttribute("eventHash", eventHash);
    }

    public String getEventRequestId() {
        return (String) getAttribute("eventRequestId");
    }

    public void setEventRequestId(String eventRequestId) {
        setAttribute("eventRequestId", eventRequestId);
    }

    public String getEventFailReason() {
        return (String) getAttribute("eventFailReason");
    }

    public void setEventFailReason(String eventFailReason) {
        setAttribute("eventFailReason", eventFailReason);
    }

    /**
     * The values added, each as its text.
     */
    public Map<String, String> getEventValuesAddedAsMap() {
        // Builds a new map on each call, which is empty when no values were added. Each value
        // becomes its toString and a null stays null; for example {count=3} gives {count="3"}.
        Map<String, String> map = new HashMap<String, String>();
        Map<String, Object> added = getEventValuesAdded();
        if (added != null) {
            for (Map.Entry<String, Object> e : added.entrySet()) {
                map.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        return map;
    }

    /**
     * The SHA-256 hash (hex) of what the event records: its actor, action, entities, date,
     * mechanism, status and values; null when the digest is not available.
     */
    public String getSHA256Hash() {
        StringBuilder sb = new StringBuilder();
        // The order of the parts is fixed, so reordering them, adding one or changing a value's
        // toString changes every hash. The value maps are copied into TreeMaps so that their text
        // lists the keys in sorted order, whatever the source map's order; a null key there throws
        // NullPointerException.
        Object[] parts = { getEventActorId(), getEventActorName(), getEventAction(), getContainedEntityType(),
                getContainedEntityId(), getContainedEntityName(), getToEntityType(), getToEntityId(), getToEntityName(),
                getEventDate(), getEventMechanism(), getEventStatus(), getEventRequestId(), getEventFailReason(),
                getEventValuesAdded() == null ? null : new TreeMap<String, Object>(getEventValuesAdded()),
                getEventValuesRemoved() == null ? null : new TreeMap<String, Object>(getEventValuesRemoved()) };
        for (Object part : parts) {
            // StringBuilder writes a null part as the text null, so an event with no values set
            // gives sixteen "null|" pieces. The Timestamp appears in its toString form.
            sb.append(part).append('|');
        }
        try {
            // Encoding as UTF-8 gives the same bytes, and so the same digest, whatever the
            // platform's default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero and writes a negative byte as its unsigned value, so
                // 10 gives 0a and -1 gives ff. The 32-byte digest therefore always yields 64
                // lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run, but
            // callers should still handle a null result.
            return null;
        }
    }
}

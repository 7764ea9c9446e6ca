package oracle.iam.identity.vo;

import java.util.HashMap;

/**
 * A relationship between two identities (a user's membership of a role or organization, a role
 * in a role): its own key and attributes, and the two identities it joins.
 */
public class Relationship extends Identity {

    private static final long serialVersionUID = 1L;

    /**
     * Both ends are null until set; getID1 and getID2 then return null rather than failing.
     */
    private Identity id1Entity;

    private Identity id2Entity;

    public Relationship(String entityId) {
        super(entityId);
    }

    public Relationship(String entityId, HashMap<String, Object> attributes) {
        super(entityId, attributes);
    }

    public Identity getId1Entity() {
        return id1Entity;
    }

    public void setId1Entity(Identity id1Entity) {
        this.id1Entity = id1Entity;
    }

    public Identity getId2Entity() {
        return id2Entity;
    }

    public void setId2Entity(Identity id2Entity) {
        this.id2Entity = id2Entity;
    }

    /** The key of the first identity of the relationship (the role or organization). */
    public String getID1() {
        // Null also when the identity is set but its own entity key is null.
        return id1Entity == null ? null : id1Entity.getEntityId();
    }

    /** The key of the second identity of the relationship (the user or child role). */
    public String getID2() {
        return id2Entity == null ? null : id2Entity.getEntityId();
    }
}

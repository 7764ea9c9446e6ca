// Stand-in for the host platform's Relation: a relation between entities: the participants by role name, and the relation attributes.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A relation between entities: the participants by role name, and the relation attributes.
 */
public class Relation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String relationType;
    private Map<String, Entity> participants;
    private Map<String, Object> attributes;

    public Relation(String relationType, Map<String, Entity> participants, Map<String, Object> attributes) {
        this.relationType = relationType;
        this.participants = participants;
        this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
    }

    public String getRelationType() {
        return relationType;
    }

    public Map<String, Entity> getParticipants() {
        return participants;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}

// Stand-in for the host platform's RelationMetadata: the metadata of a relation type: its name and attribute definitions.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The metadata of a relation type: its name and attribute definitions.
 */
public class RelationMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String relationType;
    private Map<String, AttributeDefinition> attributes = new HashMap<String, AttributeDefinition>();

    public RelationMetadata(String relationType) {
        this.relationType = relationType;
    }

    public String getRelationType() {
        return relationType;
    }

    public AttributeDefinition getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, AttributeDefinition> getAttributes() {
        return attributes;
    }
}

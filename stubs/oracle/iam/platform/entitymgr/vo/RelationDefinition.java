// Stand-in for the host platform's RelationDefinition: the definition of a relation type: the names of its attributes.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.Set;

/**
 * The definition of a relation type: the names of its attributes.
 */
public class RelationDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<String> attributeNames;

    public RelationDefinition(Set<String> attributeNames) {
        this.attributeNames = attributeNames;
    }

    public Set<String> getAttributeNames() {
        return attributeNames;
    }
}

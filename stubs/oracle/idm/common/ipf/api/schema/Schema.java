// Stand-in for oracle.idm.common.ipf.api.schema.Schema, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.schema;

import java.util.List;
import java.util.Map;

/** The identity store attributes that the framework uses, and the object classes of a user. */
public class Schema {

    private final Map<AttributeSchema.Id, AttributeSchema> statusAttributes;

    private final List<String> objectClasses;

    public Schema(Map<AttributeSchema.Id, AttributeSchema> statusAttributes, List<String> objectClasses) {
        this.statusAttributes = statusAttributes;
        this.objectClasses = objectClasses;
    }

    public AttributeSchema getStatusAttrForId(AttributeSchema.Id id) {
        return statusAttributes.get(id);
    }

    public List<String> getObjclassValues() {
        return objectClasses;
    }
}

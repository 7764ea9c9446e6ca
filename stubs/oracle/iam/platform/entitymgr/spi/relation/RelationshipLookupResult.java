// Stand-in for the host platform's RelationshipLookupResult: the result of looking up a relation: its attribute values and row version.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.HashMap;

/**
 * The result of looking up a relation: its attribute values and row version.
 */
public class RelationshipLookupResult extends ProviderResult {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> relationData;
    private Date timestamp;

    public RelationshipLookupResult(Status status, HashMap<String, Object> relationData, Date timestamp) {
        super(status);
        this.relationData = relationData;
        this.timestamp = timestamp;
    }

    public HashMap<String, Object> getRelationData() {
        return relationData;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}

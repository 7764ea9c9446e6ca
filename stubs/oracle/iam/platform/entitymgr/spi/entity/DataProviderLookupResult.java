// Stand-in for the host platform's DataProviderLookupResult: the result of looking up an entity: its key, attribute values and row version.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

/**
 * The result of looking up an entity: its key, attribute values and row version.
 */
public class DataProviderLookupResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> result;
    private Date timestamp;

    public DataProviderLookupResult(Status status, HashMap<String, Object> result, Date timestamp) {
        this(status, null, result, timestamp);
    }

    public DataProviderLookupResult(Status status, String id, HashMap<String, Object> result, Date timestamp) {
        super(status);
        setId(id);
        this.result = result;
        this.timestamp = timestamp;
    }

    public DataProviderLookupResult(Status status, String id, HashMap<String, Object> result, Date timestamp,
            Exception cause) {
        this(status, id, result, timestamp);
        setReason(cause);
    }

    public HashMap<String, Object> getResult() {
        return result;
    }

    public Object get(String attributeName) {
        return result == null ? null : result.get(attributeName);
    }

    public Date getTimestamp() {
        return timestamp;
    }
}

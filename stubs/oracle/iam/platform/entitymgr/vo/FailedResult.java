// Stand-in for the host platform's FailedResult: a key that a bulk operation failed for, with its attributes and the reason.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A key that a bulk operation failed for, with its attributes and the reason.
 */
public class FailedResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private HashMap<String, Object> attributes;
    private Exception reason;

    public FailedResult(String id, HashMap<String, Object> attributes, Exception reason) {
        this.id = id;
        this.attributes = attributes;
        this.reason = reason;
    }

    public String getId() {
        return id;
    }

    public Exception getReason() {
        return reason;
    }
}

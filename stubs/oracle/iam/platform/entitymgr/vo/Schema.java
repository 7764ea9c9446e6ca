// Stand-in for the host platform's Schema: the schema of a table of a repository: its columns by name.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The schema of a table of a repository: its columns by name.
 */
public class Schema implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, SchemaAttribute> attributes = new HashMap<String, SchemaAttribute>();

    public Map<String, SchemaAttribute> getAllAttributes() {
        return attributes;
    }
}

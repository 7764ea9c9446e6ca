package oracle.iam.notification.vo;

import java.util.HashMap;

/**
 * A notification template found by a search: its attributes by name.
 */
public class SearchResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * final fixes only the reference; the map stays mutable and is the very one the caller passed
     * in.
     */
    private final HashMap<String, Object> attributes;

    public SearchResult(HashMap<String, Object> attributes) {
        this.attributes = attributes;
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}

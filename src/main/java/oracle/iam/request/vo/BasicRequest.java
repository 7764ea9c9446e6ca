package oracle.iam.request.vo;

import java.util.HashMap;

/**
 * A request built from the request data that a caller hands in.
 */
public class BasicRequest extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * Neither constructor fills this map; it stays null until setAttributes is called.
     */
    private HashMap<String, Object> attributes;

    public BasicRequest() {
        super();
    }

    public BasicRequest(RequestData requestData) {
        super(requestData);
    }

    /** The details of the requester, shown with the request. */
    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, Object> attributes) {
        this.attributes = attributes;
    }
}

/*
 * Wraps the Identity base as the organization value object, adding only two constructors.
 */
package oracle.iam.identity.orgmgmt.vo;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.vo.Identity;

/**
 * An organization: its key (act_key) and its attributes.
 */
public class Organization extends Identity {

    private static final long serialVersionUID = 1L;

    public Organization(String entityId) {
        super(entityId);
    }

    /**
     * A non-null map is copied into a new HashMap before Identity receives it; null is passed on
     * as null.
     */
    public Organization(String entityId, Map<String, ? extends Object> attributes) {
        super(entityId, attributes == null ? null : new HashMap<String, Object>(attributes));
    }
}

// Stand-in for the host platform's Capability: a capability: an action on a resource that an admin role or a user himself may take.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

/**
 * A capability: an action on a resource that an admin role or a user himself may take.
 */
public class Capability implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether the capability is an admin role's or the user's own.
     */
    public enum Type {
        ADMIN, SELF
    }

    private String resourceName;
    private String actionName;
    private boolean enabled;

    public Capability(String actionName, boolean enabled) {
        this(null, actionName, enabled);
    }

    public Capability(String resourceName, String actionName, boolean enabled) {
        this.resourceName = resourceName;
        this.actionName = actionName;
        this.enabled = enabled;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getActionName() {
        return actionName;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

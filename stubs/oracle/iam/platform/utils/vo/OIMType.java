// Stand-in for the host platform's entity types (oracle.iam.platform.utils.vo.OIMType).
package oracle.iam.platform.utils.vo;

/**
 * The types of the platform's entities that requests and the catalog work on.
 */
public enum OIMType {
    User, Role, ApplicationInstance, Entitlement, Resource;

    /** The type's name, as entity types are written. */
    public String getValue() {
        return name();
    }
}

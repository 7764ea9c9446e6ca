package oracle.iam.catalog.vo;

/**
 * The kinds of entity that the catalog holds or refers to.
 */
public enum OIMType {
    Role, ApplicationInstance, Entitlement, User, Resource;

    /**
     * Same as name(). Distinct from the platform OIMType that Catalog uses, so values of the two
     * never compare equal.
     */
    public String getValue() {
        return name();
    }
}

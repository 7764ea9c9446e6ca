// Stand-in for the host platform's operations (oracle.iam.platform.utils.vo.Operation).
package oracle.iam.platform.utils.vo;

/**
 * What is done with an entity.
 */
public enum Operation {
    Create, Update, Delete;

    public String getValue() {
        return name();
    }
}

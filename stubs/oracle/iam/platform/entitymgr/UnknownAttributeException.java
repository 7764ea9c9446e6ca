// Stand-in for the host platform's UnknownAttributeException: thrown when an attribute is not defined for an entity type.
package oracle.iam.platform.entitymgr;

import java.util.Set;

/**
 * Thrown when an attribute is not defined for an entity type.
 */
public class UnknownAttributeException extends RuntimeException {

    private String errorCode;
    private Object[] args;

    public UnknownAttributeException(String message) {
        super(message);
    }

    public UnknownAttributeException(Set<String> attributes) {
        super("Unknown attributes: " + attributes);
    }

    public UnknownAttributeException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public UnknownAttributeException(String message, String errorCode, Object[] args) {
        super(message);
        this.errorCode = errorCode;
        this.args = args;
    }
}

package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: target identifier.
 */
public class TargetIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;
}

package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: access policy.
 */
public class AccessPolicy implements Serializable {

    private static final long serialVersionUID = 1L;
}

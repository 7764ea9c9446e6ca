package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: access policy element.
 */
public class AccessPolicyElement implements Serializable {

    private static final long serialVersionUID = 1L;
}

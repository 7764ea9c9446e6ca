package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: child attribute.
 */
public class ChildAttribute implements Serializable {

    private static final long serialVersionUID = 1L;
}

package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: child record.
 */
public class ChildRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}

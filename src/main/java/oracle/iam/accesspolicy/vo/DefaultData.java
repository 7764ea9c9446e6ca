package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: default data.
 */
public class DefaultData implements Serializable {

    private static final long serialVersionUID = 1L;
}

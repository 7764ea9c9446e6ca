package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: record.
 */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;
}

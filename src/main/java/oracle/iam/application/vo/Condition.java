package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * Value object: condition.
 */
public class Condition implements Serializable {

    private static final long serialVersionUID = 1L;
}

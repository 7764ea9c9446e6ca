package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * Value object: action.
 */
public class Action implements Serializable {

    private static final long serialVersionUID = 1L;
}

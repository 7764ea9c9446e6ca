package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: account change.
 */
public class AccountChange implements Serializable {

    private static final long serialVersionUID = 1L;
}

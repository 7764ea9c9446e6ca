package oracle.iam.accesspolicy.vo;

import java.io.Serializable;

/**
 * Value object: account profile changes.
 */
public class AccountProfileChanges implements Serializable {

    private static final long serialVersionUID = 1L;
}

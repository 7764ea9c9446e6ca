package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * Value object: grant.
 */
public class Grant implements Serializable {

    private static final long serialVersionUID = 1L;
}

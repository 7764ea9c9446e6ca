package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * Value object: application objectclass capability.
 */
public class ApplicationObjectclassCapability implements Serializable {

    private static final long serialVersionUID = 1L;
}

/*
 * Serializable value class with no fields; it only fixes its serial version.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * Value object: application objectclass.
 */
public class ApplicationObjectclass implements Serializable {

    private static final long serialVersionUID = 1L;
}

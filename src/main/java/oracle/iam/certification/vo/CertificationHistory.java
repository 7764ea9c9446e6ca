/*
 * Serializable class with no fields besides its serialization version id.
 */
package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * CertificationHistory.
 */
public class CertificationHistory implements Serializable {

    private static final long serialVersionUID = 1L;
}

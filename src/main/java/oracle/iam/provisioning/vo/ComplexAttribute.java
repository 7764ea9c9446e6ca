package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * Value object: complex attribute.
 */
public class ComplexAttribute implements Serializable {

    private static final long serialVersionUID = 1L;
}

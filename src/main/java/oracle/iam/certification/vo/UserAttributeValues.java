package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * UserAttributeValues.
 */
public class UserAttributeValues implements Serializable {

    private static final long serialVersionUID = 1L;
}

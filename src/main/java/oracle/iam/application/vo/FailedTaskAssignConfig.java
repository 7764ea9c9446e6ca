package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * To whom a failed provisioning task of a capability is assigned; an object class's setting is
 * handed to each of its capabilities.
 */
public class FailedTaskAssignConfig implements Serializable {

    /**
     * Has no fields of its own.
     */
    private static final long serialVersionUID = 1L;
}

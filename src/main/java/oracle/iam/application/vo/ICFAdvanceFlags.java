package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * Value object: icf advance flags.
 */
public class ICFAdvanceFlags implements Serializable {

    private static final long serialVersionUID = 1L;
}

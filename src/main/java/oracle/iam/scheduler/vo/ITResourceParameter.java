package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A parameter of the IT resource given as a job parameter.
 */
public class ITResourceParameter implements Serializable {

    private static final long serialVersionUID = 1L;

}

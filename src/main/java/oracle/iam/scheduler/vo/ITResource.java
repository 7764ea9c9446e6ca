package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A job parameter whose value is an IT resource.
 */
public class ITResource implements Serializable {

    private static final long serialVersionUID = 1L;

}

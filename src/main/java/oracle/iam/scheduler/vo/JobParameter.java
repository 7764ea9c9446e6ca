package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A parameter of a scheduled task, with its value in a job.
 */
public class JobParameter implements Serializable {

    private static final long serialVersionUID = 1L;

}

package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A result line written by a run of a job.
 */
public class JobResult implements Serializable {

    private static final long serialVersionUID = 1L;

}

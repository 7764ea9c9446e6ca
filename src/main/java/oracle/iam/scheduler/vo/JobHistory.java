package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * One run of a job: when it started and ended, its status and what it failed with.
 */
public class JobHistory implements Serializable {

    private static final long serialVersionUID = 1L;

}

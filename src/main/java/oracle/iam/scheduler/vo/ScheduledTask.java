package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A scheduled task definition: the task class, its parameters and its defaults.
 */
public class ScheduledTask implements Serializable {

    private static final long serialVersionUID = 1L;

}

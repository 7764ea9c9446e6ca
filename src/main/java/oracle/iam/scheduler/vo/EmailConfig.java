package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Who is mailed about the runs of a job.
 */
public class EmailConfig implements Serializable {

    /**
     * It defines no fields, so an instance carries no recipients.
     */
    private static final long serialVersionUID = 1L;

}

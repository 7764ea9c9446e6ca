package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A trigger that runs a job at once, repeated a number of times until an end time.
 */
public class NowTrigger extends Trigger {

    private static final long serialVersionUID = 1L;

    public NowTrigger(String name, int repeatCount, Date endTime) {
        // Starts at construction time, not when scheduled, with 0 between repeats.
        super(name, new Date(), 0, repeatCount, endTime);
    }

}

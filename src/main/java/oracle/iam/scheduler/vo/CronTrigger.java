package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A trigger that runs a job by a cron expression.
 */
public class CronTrigger extends Trigger {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as given; the cron expression is not parsed here.
     */
    private String triggerExpression;

    public String getTriggerExpression() {
        return triggerExpression;
    }

    public void setTriggerExpression(String triggerExpression) {
        this.triggerExpression = triggerExpression;
    }

}

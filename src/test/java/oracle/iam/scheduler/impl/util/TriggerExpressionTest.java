package oracle.iam.scheduler.impl.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.quartz.CronExpression;

/**
 * The cron expressions that the trigger builders make, read by Quartz as a cron trigger reads them.
 */
public class TriggerExpressionTest {

    /** A weekly schedule on Wednesdays that starts on the last Wednesday of January fires a week later. */
    @Test
    public void everyWeekFiresAWeekApartAcrossTheMonthEnd() throws Exception {
        Date start = new GregorianCalendar(2025, Calendar.JANUARY, 29, 10, 0, 0).getTime();
        CronExpression cron = new CronExpression(
                TriggerExpression.getWeeklyExpressionWithRepeatation(start, new int[] {Calendar.WEDNESDAY}, 1));
        Date first = cron.getNextValidTimeAfter(new Date(start.getTime() - 1000));
        assertEquals(start, first);
        assertEquals(new GregorianCalendar(2025, Calendar.FEBRUARY, 5, 10, 0, 0).getTime(),
                cron.getNextValidTimeAfter(first));
    }
}

package oracle.iam.scheduler.impl.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import oracle.iam.scheduler.exception.InvalidParameterForExpressionException;
import oracle.iam.scheduler.resources.LRB;

public class TriggerExpression implements Serializable {
    private static final String QMARK = "?";
    private static final String STAR = "*";
    private static final String SPACE = " ";
    private static final String SLASH = "/";
    private static final String COMMA = ",";
    private static final String BLANK = "";
    private static final int NOOFDAYSINWEEK = 7;
    /**
     * All seven fields are static and shared by every caller, so each builder overwrites them and
     * later builders keep any field they do not set; the builders are synchronized so concurrent
     * calls do not mix parts of different expressions.
     */
    private static String triggerExpression = "";
    private static String secondStr = STAR;
    private static String minsStr = STAR;
    private static String hoursStr = STAR;
    private static String dayOfMonth = STAR;
    private static String monthStr = STAR;
    private static String dayOfWeek = QMARK;
    private static String yearStr = STAR;


    /**
     * Joins the seven fields into one space-separated expression in the order second, minute,
     * hour, day of month, month, day of week, year.
     */
    private static void makeExpression() {
        triggerExpression =
                secondStr + SPACE + minsStr + SPACE + hoursStr + SPACE +
                dayOfMonth + SPACE + monthStr + SPACE + dayOfWeek + SPACE +
                yearStr;

    }


    /**
     * Creates Daily Weekday Expression
     *
     * */
    public static synchronized String getDailyWeekdayExpression(Date startDate) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);

        secondStr = calendar.get(Calendar.SECOND) + "";
        minsStr = calendar.get(Calendar.MINUTE) + "";
        hoursStr = calendar.get(Calendar.HOUR_OF_DAY) + "";

        // Day of month left as "?" with day of week Monday to Friday, so the trigger fires on
        // weekdays at the start time in every month; year keeps whatever the last builder left.
        dayOfMonth = QMARK;
        dayOfWeek = "2-6";
        monthStr = STAR;

        makeExpression();
        return triggerExpression;
    }

    /**
     * Creates Weekly expression with n weeks gap between repetations
     *
     * */
    public static synchronized String
        getWeeklyExpressionWithRepeatation(Date startDate, int[] weekDays,
                                           int repeatEvery) throws InvalidParameterForExpressionException {
        // An interval of one week or less falls back to the plain weekly form, which fires on the
        // selected week days every week.
        if (repeatEvery <= 1) {
            //  If repeat interval is not set, then passing
            //  control to getWeeklyExpression
            return getWeeklyExpression(startDate, weekDays);
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        secondStr = calendar.get(Calendar.SECOND) + "";
        minsStr = calendar.get(Calendar.MINUTE) + "";
        hoursStr = calendar.get(Calendar.HOUR_OF_DAY) + "";

        int startWeekDay = calendar.get(Calendar.DAY_OF_WEEK);

        //  Repeat interval is in weeks, e.g. Every 2 weeks
        //  Value of repeatEvery = 2
        //  repeatAfterDays = 7 * 2 = 14
        //  Each selected week day then gets the expression
        //  DAYOFMONTH/REPEATAFTERDAYS, where DAYOFMONTH is the first
        //  occurrence of that week day on or after startDate

        int repeatAfterDays = repeatEvery * NOOFDAYSINWEEK;

        if (weekDays == null || weekDays.length == 0) {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
            throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038")); 
        }
        dayOfWeek = QMARK;
        monthStr = STAR;
        for (int i = 0; i < weekDays.length; i++) {
            //  Week days value other than range 1 to 7 is invalid
            if ((weekDays[i] < 1) || (weekDays[i] > 7)) {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
                throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
            }
            // Computes how many days after startDate the selected week day first falls, always
            // from 0 to 6.
            int dayOfWeekShifted = 0;

            // Reset to startDate on each pass so the shift is not added to the previous day's
            // result.
            calendar.setTime(startDate);
            if (startWeekDay > weekDays[i]) {
                // e.g. startWeekDay = SATURDAY = 7
                //    weekDays[i] = SUNDAY = 1
                //    dayOfWeekShifted = 7 - 7 + 1
                dayOfWeekShifted = (NOOFDAYSINWEEK - startWeekDay) + weekDays[i];
            } else {
                // e.g. startWeekDay = MONDAY = 2
                //    weekDays[i] = WEDNESDAY = 4
                //    dayOfWeekShifted = 4 - 2
                dayOfWeekShifted = weekDays[i] - startWeekDay;
            }
            // Adding days may roll into the next month; only the day of month is kept, so for a
            // start of Jan 30 a shift of 3 gives "2/14".
            calendar.add(Calendar.DAY_OF_MONTH, dayOfWeekShifted);

            //  weekDays[i] = 1 is Sunday
            //  weekDays[i] = 2 is Monday
            //  weekDays[i] = 3 is Tuesday
            //  ..
            //  ..
            //  weekDays[i] = 7 is Saturday

            if (i == 0)
                dayOfMonth =
                        calendar.get(Calendar.DAY_OF_MONTH) + SLASH + repeatAfterDays +
                        "";
            else
                dayOfMonth =
                        dayOfMonth + COMMA + calendar.get(Calendar.DAY_OF_MONTH) +
                        SLASH + repeatAfterDays;
        }

        makeExpression();

        return triggerExpression;
    }


    /**
     * Creates daily expression with daysBetweenRuns days gap between repetations
     *
     * @param startDate
     * @param daysBetweenRuns
     * @return String
     */
    public static synchronized String getDailyExpression(Date startDate,
                                            int daysBetweenRuns) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        secondStr = calendar.get(Calendar.SECOND) + "";
        minsStr = calendar.get(Calendar.MINUTE) + "";
        hoursStr = calendar.get(Calendar.HOUR_OF_DAY) + "";

        dayOfWeek = QMARK;
        monthStr = STAR;
        // With zero gap dayOfMonth is every day. Otherwise, for a
        // start on the 10th with a gap of 3 it becomes "10/3".
        if (daysBetweenRuns != 0)
            dayOfMonth = startDate.getDate() + SLASH + daysBetweenRuns;
        else
            dayOfMonth = STAR;

        makeExpression();

        return triggerExpression;
    }


    /**
     * Creates Weekly expression by selecting Weekdays.
     *
     * @param startDate Date
     * @param weekDays Array of Integer. Number between 1 to 7 where 1 = sunday.
     * @return
     */
    public static synchronized String getWeeklyExpression(Date startDate,
                                             int[] weekDays) throws InvalidParameterForExpressionException {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        secondStr = calendar.get(Calendar.SECOND) + "";
        minsStr = calendar.get(Calendar.MINUTE) + "";
        hoursStr = calendar.get(Calendar.HOUR_OF_DAY) + "";
        if (weekDays == null || weekDays.length == 0) {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
            throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
        }
        // Day of week carries the selection here, so day of month must be "?"; the two fields are
        // never both set in this form.
        dayOfWeek = BLANK;
        dayOfMonth = QMARK;
        monthStr = STAR;
        for (int i = 0; i < weekDays.length; i++) {
            if ((weekDays[i] < 1) || (weekDays[i] > 7)) {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
                throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
            }
            // Builds a comma list such as "2,4,6" for Monday, Wednesday and Friday.
            if (i == 0)
                dayOfWeek = weekDays[i] + "";
            else
                dayOfWeek = dayOfWeek + COMMA + weekDays[i];
        }
        makeExpression();
        return triggerExpression;
    }


    /**
     * Creates Monthly expression on the given days of the month
     *
     * @param startDate Date
     * @param days Array of Integer value.
     * @return
     */
    public static synchronized String getMonthlyExpression(Date startDate,
                                              int[] days) throws InvalidParameterForExpressionException {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        secondStr = calendar.get(Calendar.SECOND) + "";
        minsStr = calendar.get(Calendar.MINUTE) + "";
        hoursStr = calendar.get(Calendar.HOUR_OF_DAY) + "";

        if (days == null || days.length == 0) {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
            throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
        }
        dayOfMonth = BLANK;
        dayOfWeek = QMARK;
        monthStr = STAR;

        for (int i = 0; i < days.length; i++) {
            // Zero passes this check, so the accepted range is 0 to 31.
            if ((days[i] < 0) || (days[i] > 31)) {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
                throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
            }
            if (i == 0)
                dayOfMonth = days[i] + "";
            else
                dayOfMonth = dayOfMonth + COMMA + days[i];
        }

        makeExpression();
        return triggerExpression;
    }


    /**
     * @param startDate Date
     * @param weekDays Array of String Ex - 1#1 means First SUNDAY . 1#3 means Third SUNDAY
     * @return
     */
    public static synchronized String getMonthlyOnWeekDaysExpression(Date startDate,
                                                        String[] weekDays) throws InvalidParameterForExpressionException {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        secondStr = calendar.get(Calendar.SECOND) + "";
        minsStr = calendar.get(Calendar.MINUTE) + "";
        hoursStr = calendar.get(Calendar.HOUR_OF_DAY) + "";
        if (weekDays == null || weekDays.length == 0) {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
            throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
        }
        dayOfWeek = BLANK;
        dayOfMonth = QMARK;
        monthStr = STAR;
        for (int i = 0; i < weekDays.length; i++) {
            // Each entry must be "weekday#weekNumber"; only the week day part is range-checked,
            // and a non-numeric part throws NumberFormatException rather than the parameter
            // exception.
            String weekdaystr[] = weekDays[i].split("#");
            if (weekdaystr.length != 2) {
                TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
                throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
            } else {
                if ((Integer.parseInt(weekdaystr[0]) < 1) || (Integer.parseInt(weekdaystr[0]) > 7)) {
                    TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
                    throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
                }
                // Entries are copied unchanged, e.g. {"2#1","6#3"} gives "2#1,6#3".
                if (i == 0)
                    dayOfWeek = weekDays[i];
                else
                    dayOfWeek = dayOfWeek + COMMA + weekDays[i];
            }
        }
        makeExpression();
        return triggerExpression;
    }


    /**
     * Creates yearly expression on the month and day of startDate.
     *
     * @param startDate Date
     * @return
     */
    public static synchronized String getYearlyExpression(Date startDate) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        secondStr = calendar.get(Calendar.SECOND) + "";
        minsStr = calendar.get(Calendar.MINUTE) + "";
        hoursStr = calendar.get(Calendar.HOUR_OF_DAY) + "";
        // Fires once a year on startDate's day and month, in any year allowed by yearStr.
        dayOfMonth = calendar.get(Calendar.DATE) + "";
        //  In GregorianCalendar, month start from '0'
        //  Hence Januaray is '0', February is '1'.....December is '11'
        //  Hence adjusting Month value to map with Oracle's Expression
        monthStr = calendar.get(Calendar.MONTH) + 1 + "";
        dayOfWeek = QMARK;

        makeExpression();

        return triggerExpression;
    }


    /**
     * Matching ignores case; 1 is Sunday through 7 is Saturday, and any other text throws. A null
     * weekDay throws NullPointerException.
     */
    public static int convertWeekDays(String weekDay) throws InvalidParameterForExpressionException {
        if (weekDay.equalsIgnoreCase("SUNDAY")) {
            return 1;
        } else if (weekDay.equalsIgnoreCase("MONDAY")) {
            return 2;
        } else if (weekDay.equalsIgnoreCase("TUESDAY")) {
            return 3;
        } else if (weekDay.equalsIgnoreCase("WEDNESDAY")) {
            return 4;
        } else if (weekDay.equalsIgnoreCase("THURSDAY")) {
            return 5;
        } else if (weekDay.equalsIgnoreCase("FRIDAY")) {
            return 6;
        } else if (weekDay.equalsIgnoreCase("SATURDAY")) {
            return 7;
        } else {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
            throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
        }
    }

    /**
     * Only FIRST to FIFTH are accepted, giving 1 to 5; anything else throws.
     */
    public static int convertWeekNumbers(String weekNum) throws InvalidParameterForExpressionException {
        if (weekNum.equalsIgnoreCase("FIRST")) {
            return 1;
        } else if (weekNum.equalsIgnoreCase("SECOND")) {
            return 2;
        } else if (weekNum.equalsIgnoreCase("THIRD")) {
            return 3;
        } else if (weekNum.equalsIgnoreCase("FOURTH")) {
            return 4;
        } else if (weekNum.equalsIgnoreCase("FIFTH")) {
            return 5;
        } else {
            TriggerLogs.LOGGER.log(Level.INFO, "IAM-1020038");
            throw new InvalidParameterForExpressionException(LRB.DEFAULT.getString("IAM-1020038"));
        }
    }

    /**
     * Expects "<week number> <week day>", e.g. "Third Monday" gives "2#3"; fewer than two
     * space-separated parts throws ArrayIndexOutOfBoundsException.
     */
    public static String convertWeekDaysString(String weekDay) throws InvalidParameterForExpressionException {
        String weekParts[] = weekDay.split(" ");
        return new String(convertWeekDays(weekParts[1]) + "#" +
                          convertWeekNumbers(weekParts[0]));
    }


}
